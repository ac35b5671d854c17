// Replaces android-maps-utils' IconGenerator: draws its content view, with the text in the view's amu_text view when there is one, into a marker icon bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private View contentView;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        View view = contentView.findViewById(context.getResources().getIdentifier("amu_text", "id", context.getPackageName()));
        textView = view instanceof TextView ? (TextView) view : null;
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A fixed width or height in the view's layout params is kept, as the library's container keeps it.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params == null) {
            contentView.measure(unspecified, unspecified);
        } else {
            contentView.measure(ViewGroup.getChildMeasureSpec(unspecified, 0, params.width),
                    ViewGroup.getChildMeasureSpec(unspecified, 0, params.height));
        }
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        Bitmap icon = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(icon));
        return icon;
    }
}
