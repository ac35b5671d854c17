/*
 * Image view that lets the parent measure it normally, then replaces the measured height with the
 * measured width.
 */
package mo.in.en.photofolder.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// A view that is always square.
public final class SquaredImageView extends AppCompatImageView {
    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call must come first, because getMeasuredWidth below reads the value it stores; for
        // example, a 300x500 measure becomes 300x300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set a square layout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
