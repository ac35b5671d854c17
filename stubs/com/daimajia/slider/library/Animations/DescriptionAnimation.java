// Stands in for DescriptionAnimation of com.daimajia.slider:library 1.1.5: slides a slide's description up as it appears.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation {

    /** Moves the view tagged "description" (a slide that has one) up from the bottom edge. */
    public void onNextItemAppear(View slide) {
        View description = slide.findViewWithTag("description");
        if (description != null) {
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(400).start();
        }
    }
}
