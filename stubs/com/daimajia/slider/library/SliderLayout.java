// Stands in for SliderLayout of com.daimajia.slider:library 1.1.5 (its classes need android.support.v4 at run time).
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/** A pager of slides that moves on to the next slide every duration ms, with a preset page transformer. */
public class SliderLayout extends RelativeLayout {

    public enum Transformer { Default, Accordion, CubeIn, FlipHorizontal, RotateDown, RotateUp, Stack, Tablet }

    private final List<BaseSliderView> slides = new ArrayList<BaseSliderView>();
    private final ViewPager pager;
    private final PagerIndicator indicator;
    private DescriptionAnimation customAnimation;
    private long duration = 4000;

    private final Runnable cycle = new Runnable() {
        public void run() {
            if (!slides.isEmpty()) {
                // From the last slide, the modulo jumps back to slide 0 and scrolls back past
                // every slide, whereas the library's pager loops without end and keeps moving
                // forward.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            }
            postDelayed(this, duration);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        public int getCount() {
            return slides.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * The attributes go only to RelativeLayout here; the library's SliderLayout also reads its own
     * slider attributes from them, such as auto cycling and indicator visibility.
     */
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PagerIndicator(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                indicator.select(position);
                View page = pager.findViewWithTag(slides.get(position));
                if (customAnimation != null && page != null) {
                    customAnimation.onNextItemAppear(page);
                }
            }
        });
        // The cycle starts here, and no touch pauses it, unlike the library, which pauses cycling
        // while the slider is touched.
        postDelayed(cycle, duration);
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        indicator.setCount(slides.size(), pager.getCurrentItem());
    }

    public void setPresetTransformer(final Transformer transformer) {
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {
                float w = page.getWidth();
                float h = page.getHeight();
                page.setRotation(0);
                page.setRotationY(0);
                page.setScaleX(1);
                page.setTranslationX(0);
                page.setAlpha(1);
                page.setPivotX(w / 2);
                page.setPivotY(h / 2);
                switch (transformer) {
                    case Tablet:
                        page.setRotationY((position < 0 ? 30f : -30f) * Math.abs(position));
                        break;
                    case CubeIn:
                        page.setPivotX(position > 0 ? 0 : w);
                        page.setPivotY(0);
                        page.setRotationY(-90f * position);
                        break;
                    case FlipHorizontal:
                        page.setTranslationX(-w * position);
                        page.setRotationY(180f * position);
                        page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
                        break;
                    case Stack:
                        page.setTranslationX(position < 0 ? 0f : -w * position);
                        break;
                    case RotateUp:
                        page.setPivotY(0);
                        page.setRotation(-15f * position);
                        break;
                    case RotateDown:
                        page.setPivotY(h);
                        page.setRotation(18.75f * position);
                        break;
                    case Accordion:
                        page.setPivotX(position < 0 ? 0 : w);
                        page.setScaleX(position < 0 ? 1f + position : 1f - position);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        customAnimation = animation;
    }

    /** The time each slide stays before the next one comes in; restarts the cycle. */
    public void setDuration(long duration) {
        this.duration = duration;
        removeCallbacks(cycle);
        postDelayed(cycle, duration);
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        indicator.setVisibility(visibility == PagerIndicator.IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }
}
