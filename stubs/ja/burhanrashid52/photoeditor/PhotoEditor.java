// Stands in for the PhotoEditor library's PhotoEditor (com.burhanrashid52:photoeditor): the edit calls the editor screen makes.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;

public class PhotoEditor {
    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final PhotoEditorView editorView;
    private final DrawingView drawingView;
    /** The photo before any filter, and the drawable that the last filter produced. */
    private Bitmap unfiltered;
    private Drawable filtered;

    private PhotoEditor(Builder builder) {
        editorView = builder.editorView;
        drawingView = editorView.drawingView;
        drawingView.pinchTextScalable = builder.pinchTextScalable;
        drawingView.clipSourceImage = builder.clipSourceImage;
    }

    public void setShape(ShapeBuilder shapeBuilder) {
        drawingView.shape = shapeBuilder;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        drawingView.drawing = brushDrawingMode;
        drawingView.erasing = false;
    }

    public void brushEraser() {
        drawingView.drawing = true;
        drawingView.erasing = true;
    }

    public boolean undo() {
        return drawingView.undo();
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        drawingView.addText(text, styleBuilder.textColor);
    }

    public void setFilterEffect(PhotoFilter filter) {
        Drawable current = editorView.getSource().getDrawable();
        if (!(current instanceof BitmapDrawable)) return;
        if (current != filtered) unfiltered = ((BitmapDrawable) current).getBitmap();
        editorView.getSource().setImageBitmap(filter == PhotoFilter.NONE ? unfiltered : filter.apply(unfiltered));
        filtered = editorView.getSource().getDrawable();
    }

    /** Writes the edited photo as a PNG to imagePath, then tells the listener. */
    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        // Encoding and writing happen on the calling thread, and the listener is called before
        // this method returns; the library saves in a background task.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            drawingView.render(saveSettings.transparencyEnabled).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
            return;
        }
        if (saveSettings.clearViewsEnabled) drawingView.clear();
        onSaveListener.onSuccess(imagePath);
    }

    public static class Builder {
        private final PhotoEditorView editorView;
        private boolean pinchTextScalable = true;
        private boolean clipSourceImage;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            editorView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean textScalable) {
            pinchTextScalable = textScalable;
            return this;
        }

        public Builder setClipSourceImage(boolean clip) {
            clipSourceImage = clip;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
