package util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import model.PhotoItem;

/** Deletes photo and video files with their MediaStore entries, and rotates photo files. */
public class FileDeleter {

    private final Context context;

    public FileDeleter(Context context) {
        this.context = context;
    }

    /** Deletes the file and its MediaStore image or video row; true if the file is gone. */
    public boolean delete(String path) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {path};
        try {
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
        } catch (Exception e) {
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    /** Turns the photo's file a quarter turn clockwise, rewriting it in its own format. */
    public void rotatePhoto(PhotoItem photo, int arg) {
        String path = photo.getPath();
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            rotated.compress(format, 95, out);
        } catch (Exception e) {
        }
    }
}
