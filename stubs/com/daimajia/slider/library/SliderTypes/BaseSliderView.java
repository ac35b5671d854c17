// Stands in for BaseSliderView of com.daimajia.slider:library 1.1.5: a slide's image address and scale type, loaded with Glide.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    /**
     * Only two scale types exist here; the library's enum also offers CenterCrop and
     * FitCenterCrop.
     */
    public enum ScaleType { Fit, CenterInside }

    protected final Context context;
    private String url;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public abstract View getView();

    protected void bindImage(ImageView target) {
        target.setScaleType(scaleType == ScaleType.CenterInside
                ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
        target.setTag(this);
        Glide.with(context).load(url).into(target);
    }
}
