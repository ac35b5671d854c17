package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import util.FileUtils;
import util.PhotoDatabase;

/**
 * Background pass over photo_tb that fills the thumbnail and rotation columns the upgrades added:
 * a small JPEG of each photo in the app's thumbnail folder, and the degrees its EXIF orientation
 * asks for. Only rows with the column still empty and a file on disk are done; it stops when
 * cancelled.
 */
public class PhotoScanTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final boolean thumbnails;
    private final boolean rotations;

    public PhotoScanTask(Context context, boolean thumbnails, boolean rotations) {
        this.context = context.getApplicationContext();
        this.thumbnails = thumbnails;
        this.rotations = rotations;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PhotoDatabase db = new PhotoDatabase(context);
        Cursor c = db.query("photo_tb", "thumbnail is null or rotation is null");
        File dir = new File(context.getFilesDir(), "thumbnail");
        dir.mkdirs();
        while (c != null && c.moveToNext() && !isCancelled()) {
            String id = c.getString(c.getColumnIndexOrThrow("id"));
            String path = c.getString(c.getColumnIndexOrThrow("path"));
            if (path == null || !new File(path).exists()) continue;
            ContentValues values = new ContentValues();
            if (thumbnails && c.isNull(c.getColumnIndexOrThrow("thumbnail"))) {
                Bitmap bitmap = FileUtils.decodeBitmap(context.getResources(), path, 200, 200);
                File thumb = new File(dir, id + ".jpg");
                if (bitmap != null) {
                    try (FileOutputStream out = new FileOutputStream(thumb)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        values.put("thumbnail", thumb.getAbsolutePath());
                    } catch (Exception e) {
                    }
                    bitmap.recycle();
                }
            }
            if (rotations && c.isNull(c.getColumnIndexOrThrow("rotation"))) {
                try {
                    values.put("rotation", String.valueOf(new ExifInterface(path).getRotationDegrees()));
                } catch (Exception e) {
                }
            }
            if (values.size() > 0) {
                db.getWritableDatabase().update("photo_tb", values, "id = ?", new String[]{id});
            }
        }
        if (c != null) c.close();
        db.close();
        return null;
    }
}
