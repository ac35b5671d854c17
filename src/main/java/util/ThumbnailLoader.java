package util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import model.PhotoItem;

/**
 * Decodes a small thumbnail of a photo file off the UI thread into LruBitmapCache, and shows it if
 * the row's ImageView still shows that photo (the view is tagged with the path).
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

    private static final int SIZE = 128;
    private final String path;
    private final WeakReference<ImageView> target;

    public ThumbnailLoader(PhotoItem photo, ImageView target) {
        this.path = photo.getPath();
        this.target = new WeakReference<ImageView>(target);
        target.setTag(path);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = FileUtils.decodeBitmap(null, path, SIZE, SIZE);
        if (bitmap != null) {
            LruBitmapCache.INSTANCE.putBitmap(path, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = target.get();
        if (view != null && bitmap != null && path.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
