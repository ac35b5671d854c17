// Stands in for the JazzyViewPager library: a ViewPager with named page transition effects and a paging lock.
package mo.in.en.photofolder.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    /** The effects by the names of the jazzy_effects array. */
    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
        RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean locked;
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /** The adapter names the page view of each position, which the effects move. */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // a zoomed page's multi-touch can hand the pager a pointer it never saw
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        View left = pageAt(position);
        View right = pageAt(position + 1);
        reset(left);
        reset(right);
        if (offset > 0) {
            animate(left, offset, offsetPixels, false);
            animate(right, offset, offsetPixels, true);
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private View pageAt(int position) {
        Object object = objects.get(position);
        return object instanceof View ? (View) object : null;
    }

    private static void reset(View page) {
        if (page == null) {
            return;
        }
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationX(0);
        page.setAlpha(1);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
    }

    // offset runs 0..1 as the right page comes in; the right page's share is 1 - offset.
    private void animate(View page, float offset, int offsetPixels, boolean right) {
        if (page == null) {
            return;
        }
        float w = page.getWidth();
        float h = page.getHeight();
        float gone = right ? offset - 1 : offset;
        switch (effect) {
            case Tablet:
                page.setRotationY(-30 * gone);
                break;
            case CubeIn:
                page.setPivotX(right ? w : 0);
                page.setRotationY(-90 * gone);
                break;
            case CubeOut:
                page.setPivotX(right ? 0 : w);
                page.setRotationY(90 * gone);
                break;
            case FlipHorizontal:
            case FlipVertical:
                // each page stays in place while it turns over, showing only its front half
                page.setTranslationX(right ? offsetPixels - w : offsetPixels);
                page.setAlpha(right == offset >= 0.5f ? 1 : 0);
                if (effect == TransitionEffect.FlipHorizontal) {
                    page.setRotationY(-180 * gone);
                } else {
                    page.setRotationX(180 * gone);
                }
                break;
            case Stack:
                if (!right) {
                    page.setTranslationX(offsetPixels);
                }
                break;
            case ZoomIn:
                page.setScaleX(1 + 0.5f * gone);
                page.setScaleY(1 + 0.5f * gone);
                break;
            case ZoomOut:
                page.setScaleX(1 - 0.5f * Math.abs(gone));
                page.setScaleY(1 - 0.5f * Math.abs(gone));
                break;
            case RotateUp:
                page.setPivotY(0);
                page.setRotation(30 * gone);
                break;
            case RotateDown:
                page.setPivotY(h);
                page.setRotation(-30 * gone);
                break;
            case Accordion:
                page.setPivotX(right ? w : 0);
                page.setScaleX(1 - Math.abs(gone));
                break;
            default:
                break;
        }
    }
}
