// Stands in for PagerIndicator of com.daimajia.slider:library 1.1.5: one dot per slide, the current one white.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    public enum IndicatorVisibility { Visible, Invisible }

    public PagerIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setCount(int count, int current) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            addView(new View(getContext()), params);
        }
        select(current);
    }

    public void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }
}
