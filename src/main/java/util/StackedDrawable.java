/*
 * Draws at most the first four drawables of its list as a stack inside its own bounds, each later
 * one nearer the front and one step down and right; alpha and colour filter go to every listed
 * layer, drawn or not.
 */
package util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Up to four photos drawn as a stack: each one a step lower and further right than the one
 * behind it, the first at the back.
 */
public class StackedDrawable extends Drawable {

    private final List<Drawable> layers;

    public StackedDrawable(List<Drawable> layers) {
        this.layers = layers;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = Math.min(4, layers.size());
        Rect bounds = getBounds();
        // A step is an eighth of the shorter side, and each layer shrinks by count-1 steps so the
        // front one ends at the far corner: bounds of 100 by 80 with four layers give a step of 10
        // and layers of 70 by 50, the last at offset 30.
        int step = Math.min(bounds.width(), bounds.height()) / 8;
        int width = bounds.width() - step * (count - 1);
        int height = bounds.height() - step * (count - 1);
        for (int i = 0; i < count; i++) {
            Drawable layer = layers.get(i);
            layer.setBounds(bounds.left + step * i, bounds.top + step * i, bounds.left + step * i + width, bounds.top + step * i + height);
            layer.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable layer : layers) {
            layer.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable layer : layers) {
            layer.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
