package util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Thumbnails of photo files by path, held up to an eighth of the app's memory. */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public static final LruBitmapCache INSTANCE = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));

    private LruBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    /** The cached thumbnail of path, or null. */
    public Bitmap getBitmap(String path) {
        return get(path);
    }

    public void putBitmap(String path, Bitmap bitmap) {
        put(path, bitmap);
    }
}
