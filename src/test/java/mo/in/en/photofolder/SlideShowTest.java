/*
 * Tests SlideShow, which shows the PhotoList held by AFApplication in a ViewPager and turns pages
 * at an interval and with an effect kept in AppPrefs. setUp hands three photos to the application,
 * and start builds a visible activity and takes the pager as the first child of R.id.slider.
 * clickButton reaches the effect and interval buttons over the show. idle advances the main
 * looper's clock, so page turns can be timed to the millisecond.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import model.PhotoItem;
import model.PhotoList;
import prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {
    private SlideShow show;
    private ViewPager pager;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        PhotoList photos = new PhotoList();
        for (int i = 0; i < 3; i++) {
            PhotoItem p = new PhotoItem();
            p.setPath("/sdcard/photo" + i + ".jpg");
            photos.add(p);
        }
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(photos);
        prefs = AppPrefs.get(RuntimeEnvironment.getApplication());
    }

    private void start() {
        show = Robolectric.buildActivity(SlideShow.class).setup().visible().get();
        pager = (ViewPager) ((ViewGroup) show.findViewById(R.id.slider)).getChildAt(0);
    }

    /** The two buttons over the show: 0 effect, 1 interval. */
    private void clickButton(int index) {
        // The buttons sit in the second child of the content root's first view.
        ViewGroup root = (ViewGroup) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(index).performClick();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsHandedOverPhotosAtTheIntervalChosenInSettings() {
        start();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // With no saved interval the first turn comes after 3000 ms.
        idle(3000);
        assertEquals(1, pager.getCurrentItem());

        clickButton(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.r5).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The r5 choice saves 5000 ms.
        assertEquals(5000, prefs.getInt("IMAGE_INTERVAL_SWITCHING_SLIDER", 0));
        // The 5000 ms count restarts at OK: 4900 ms later it is still page 1, at 5000 page 2, and
        // 5000 more wraps from the last page back to 0.
        idle(4900);
        assertEquals(1, pager.getCurrentItem());
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        idle(5000);
        assertEquals(0, pager.getCurrentItem());

        // the dialog opens on the saved interval
        clickButton(1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.id.r5, ((android.widget.RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void nextShowTurnsAtTheSavedInterval() {
        // Saved before start, so the new show uses it from the first turn.
        prefs.edit().putInt("IMAGE_INTERVAL_SWITCHING_SLIDER", 5000).commit();
        start();
        idle(4900);
        assertEquals(0, pager.getCurrentItem());
        idle(100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void effectChosenInSettingsTurnsThePages() {
        start();
        clickButton(0);
        // Item 2 stores "CubeIn"; item 7 stores "Standard" below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("CubeIn", prefs.getString("Effect", null));

        // an effect the slider has no preset for falls back to Standard
        clickButton(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        assertEquals("Standard", prefs.getString("Effect", null));

        prefs.edit().putString("Effect", "CubeIn").commit();
        start();
        idle(100);
        // Takes the smallest rotationY among the pager's children; 100 ms into a cube show a
        // neighbouring page is turned to -90 degrees, which Standard would leave at 0.
        float turned = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            turned = Math.min(turned, page.getRotationY());
        }
        assertEquals(-90f, turned, 0.01f);
    }
}
