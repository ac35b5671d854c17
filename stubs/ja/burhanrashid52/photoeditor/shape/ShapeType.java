// Stands in for the PhotoEditor library's ShapeType (com.burhanrashid52:photoeditor), the enum form the editor calls.
package ja.burhanrashid52.photoeditor.shape;

public enum ShapeType {
    BRUSH, RECTANGLE
}
