// Stands in for DefaultSliderView of com.daimajia.slider:library 1.1.5: a slide that is just its image.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    public View getView() {
        ImageView view = new ImageView(context);
        bindImage(view);
        return view;
    }
}
