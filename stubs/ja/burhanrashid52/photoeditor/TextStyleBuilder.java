// Stands in for the PhotoEditor library's TextStyleBuilder (com.burhanrashid52:photoeditor): the colour of added text.
package ja.burhanrashid52.photoeditor;

import android.graphics.Color;

public class TextStyleBuilder {
    int textColor = Color.BLACK;

    public TextStyleBuilder withTextColor(int color) {
        textColor = color;
        return this;
    }
}
