// Stands in for the PhotoEditor library's drawing layer (com.burhanrashid52:photoeditor): strokes, rectangles, eraser and text.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

/**
 * Text here is painted onto the same layer as the strokes, so the eraser, undo and clear act on it
 * like a stroke; the library adds each text as its own view, with a frame for moving, scaling and
 * removing it.
 */
class DrawingView extends View {
    /** One stroke, rectangle or text, in the photo's coordinates (so it stays on the photo when this view is resized). */
    static class Item {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path;
        RectF rect;
        String text;
        float x, y;

        void draw(Canvas canvas) {
            if (text != null) canvas.drawText(text, x, y, paint);
            else if (rect != null) canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
            else canvas.drawPath(path, paint);
        }
    }

    final List<Item> items = new ArrayList<>();
    final ImageView source;
    ShapeBuilder shape = new ShapeBuilder();
    boolean drawing, erasing, pinchTextScalable, clipSourceImage;
    private Item current;
    private float startX, startY;
    private final ScaleGestureDetector scaleDetector;

    DrawingView(Context context, ImageView source) {
        super(context);
        this.source = source;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (current == null || current.text == null || !pinchTextScalable) return false;
                current.paint.setTextSize(current.paint.getTextSize() * detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    void addText(String text, int color) {
        Item item = new Item();
        item.text = text;
        item.paint.setColor(color);
        Matrix toPhoto = toPhoto();
        item.paint.setTextSize(toPhoto.mapRadius(18 * getResources().getDisplayMetrics().scaledDensity));
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        toPhoto.mapPoints(center);
        item.x = center[0] - item.paint.measureText(text) / 2;
        item.y = center[1];
        items.add(item);
        invalidate();
    }

    boolean undo() {
        if (items.isEmpty()) return false;
        items.remove(items.size() - 1);
        invalidate();
        return true;
    }

    void clear() {
        items.clear();
        invalidate();
    }

    /** From this view's coordinates to the photo's. */
    private Matrix toPhoto() {
        Matrix toPhoto = new Matrix();
        source.getImageMatrix().invert(toPhoto);
        return toPhoto;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix toPhoto = toPhoto();
        float[] point = {event.getX(), event.getY()};
        toPhoto.mapPoints(point);
        float x = point[0], y = point[1];
        if (!drawing) {
            return dragText(event, x, y);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Item();
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setStrokeWidth(toPhoto.mapRadius(shape.getShapeSize()));
                current.paint.setColor(shape.getShapeColor());
                if (erasing) {
                    current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // Every shape type other than RECTANGLE becomes a freehand stroke here, while the
                // library draws its other shapes, such as ovals and lines, as those shapes.
                if (shape.getShapeType() == ShapeType.RECTANGLE && !erasing) {
                    current.rect = new RectF(x, y, x, y);
                } else {
                    current.path = new Path();
                    current.path.moveTo(x, y);
                }
                startX = x;
                startY = y;
                items.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) break;
                if (current.rect != null) {
                    current.rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                } else {
                    current.path.lineTo(x, y);
                }
                break;
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** Outside drawing mode a text item can be moved with one finger and, if allowed, scaled with two. */
    private boolean dragText(MotionEvent event, float x, float y) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            current = null;
            for (int i = items.size() - 1; i >= 0 && current == null; i--) {
                Item item = items.get(i);
                if (item.text != null && x >= item.x && x <= item.x + item.paint.measureText(item.text)
                        && y <= item.y + item.paint.descent() && y >= item.y + item.paint.ascent()) {
                    current = item;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && current != null && event.getPointerCount() == 1) {
            current.x += x - startX;
            current.y += y - startY;
            invalidate();
        }
        startX = x;
        startY = y;
        return current != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = source.getDrawable();
        if (clipSourceImage && d != null) {
            RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            source.getImageMatrix().mapRect(bounds);
            canvas.clipRect(bounds);
        }
        int layer = canvas.saveLayer(null, null);
        canvas.concat(source.getImageMatrix());
        for (Item item : items) item.draw(canvas);
        canvas.restoreToCount(layer);
    }

    /** The photo at its own size with the items drawn over it. */
    Bitmap render(boolean transparency) {
        Drawable d = source.getDrawable();
        Bitmap photo = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        int w = photo != null ? photo.getWidth() : getWidth();
        int h = photo != null ? photo.getHeight() : getHeight();
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        for (Item item : items) item.draw(layerCanvas);

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!transparency) canvas.drawColor(Color.WHITE);
        if (photo != null) canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        return out;
    }
}
