// Stands in for the Android Image Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): crops the photo and returns the new file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decoded full-size with no EXIF rotation, unlike the library, which samples the image
            // down and turns it upright by its EXIF orientation.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            sendError(e);
            return;
        }
        if (bitmap == null) {
            sendError(new IOException("Cannot read image: " + source));
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop, new LinearLayout.LayoutParams(-1, -2));
        cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(bitmap);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(layout);
    }

    /** Writes the framed part to a new file in the cache folder and returns its uri. */
    void crop() {
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            sendError(e);
            return;
        }
        // a path uri: ImageView.setImageURI reads it with Drawable.createFromPath
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.parse(out.getPath())));
        finish();
    }

    private void sendError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
