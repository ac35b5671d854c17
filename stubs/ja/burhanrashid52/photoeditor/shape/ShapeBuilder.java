// Stands in for the PhotoEditor library's ShapeBuilder (com.burhanrashid52:photoeditor): type, size and colour of strokes.
package ja.burhanrashid52.photoeditor.shape;

import android.graphics.Color;

public class ShapeBuilder {
    private ShapeType shapeType = ShapeType.BRUSH;
    private float shapeSize = 25f;
    private int shapeColor = Color.BLACK;

    public ShapeBuilder withShapeType(ShapeType type) {
        shapeType = type;
        return this;
    }

    public ShapeBuilder withShapeSize(float size) {
        shapeSize = size;
        return this;
    }

    public ShapeBuilder withShapeColor(int color) {
        shapeColor = color;
        return this;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public float getShapeSize() {
        return shapeSize;
    }

    public int getShapeColor() {
        return shapeColor;
    }
}
