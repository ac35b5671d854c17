// Stands in for the Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper): a photo with a movable crop frame.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * This is a plain View, while the library's CropImageView is a FrameLayout that holds the image
 * and a separate crop overlay.
 */
public class CropImageView extends View {
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    /** The crop frame in bitmap pixels; it starts 10% in from each side. */
    final RectF cropRect = new RectF();
    private final Matrix toView = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragCorner = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        cropRect.set(w * .1f, h * .1f, w * .9f, h * .9f);
        invalidate();
    }

    /** The part of the bitmap inside the crop frame. */
    public Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(cropRect.left)), top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, toView, null);
        RectF frame = new RectF();
        toView.mapRect(frame, cropRect);
        canvas.drawRect(frame, framePaint);
    }

    /** A touch near a corner moves that corner; elsewhere it moves the whole frame. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library's overlay also lets each side be dragged on its own and keeps a minimum
        // frame size; here only a corner or the whole frame moves, and the frame can shrink to one
        // bitmap pixel.
        if (bitmap == null) return false;
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        float x = p[0], y = p[1];
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] cx = {cropRect.left, cropRect.right, cropRect.left, cropRect.right};
            float[] cy = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
            float reach = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 10f;
            dragCorner = -1;
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(x - cx[i], y - cy[i]) < reach) dragCorner = i;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = x - lastX, dy = y - lastY;
            if (dragCorner < 0) {
                dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                cropRect.offset(dx, dy);
            } else {
                x = Math.max(0, Math.min(x, bitmap.getWidth()));
                y = Math.max(0, Math.min(y, bitmap.getHeight()));
                if (dragCorner % 2 == 0) cropRect.left = Math.min(x, cropRect.right - 1);
                else cropRect.right = Math.max(x, cropRect.left + 1);
                if (dragCorner < 2) cropRect.top = Math.min(y, cropRect.bottom - 1);
                else cropRect.bottom = Math.max(y, cropRect.top + 1);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
