/*
 * Exercises the slide show, puzzle and live wallpaper screens under Robolectric. The slider test
 * waits for the first photo to load, then changes the switching interval through its settings
 * dialog. The puzzle tests start a game on a fixed screen size, tap one tile, restart, and check
 * that an unreadable path ends in an error dialog. The wallpaper test reads the service's private
 * fields by reflection and advances the main looper clock to watch the photo index change at the
 * stored interval.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import mo.in.en.photofolder.view.PuzzleView;

@RunWith(RobolectricTestRunner.class)
public class P_ShowsTest {

    @Test
    public void sliderShowsTheFolderPhotosAtTheChosenInterval() throws Exception {
        long trips = OldScreens.folder("Trips", 1, 1, "0");
        OldScreens.photo(trips, OldScreens.jpeg("a.jpg", 8, 8), "", "", 1);
        Intent intent = new Intent(OldScreens.app(), P_Slider.class);
        intent.putExtra("myclass", 0);
        intent.putExtra("selectedFolder_id", (int) trips);
        P_Slider slider = OldScreens.start(P_Slider.class, intent);
        ImageSwitcher switcher = slider.findViewById(R.id.imageSwitcher);
        // The photo is loaded asynchronously, so the loop sleeps in real time and drains the main
        // looper until a drawable appears, giving up after 10 s so the assertion below reports the
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (((ImageView) switcher.getCurrentView()).getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            OldScreens.idle();
        }
        assertNotNull(((ImageView) switcher.getCurrentView()).getDrawable());

        // Opens the interval dialog directly, without passing a view.
        slider.goSetting(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // r2 is checked when the dialog first opens, so it is the default; r4 is then chosen and
        // is expected to be saved as 4000 ms.
        assertTrue(((RadioButton) dialog.findViewById(R.id.r2)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.r4)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
        // The fallback of 0 makes a missing key fail the assertion instead of matching.
        assertEquals(4000, PreferenceManager.getDefaultSharedPreferences(slider).getInt("IMAGE_INTERVAL_SWITCHING_SLIDER", 0));
        slider.finish();
    }

    private static void tap(View view, float x, float y) {
        // Sends a down and an up at the same point 50 ms apart, so the view sees a tap and not a
        // drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void puzzleStartsMovesATileAndRestarts() throws Exception {
        Intent intent = new Intent(OldScreens.app(), P_Puzzle.class);
        // A 400 x 600 photo on the 480 x 800 mdpi screen set by the Config qualifier.
        intent.putExtra("image", OldScreens.jpeg("p.jpg", 400, 600));
        P_Puzzle puzzle = OldScreens.start(P_Puzzle.class, intent);
        PuzzleView board = puzzle.findViewById(R.id.myView);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.timeLayout).getVisibility());

        OldScreens.click(puzzle.findViewById(R.id.start_btn));
        // Advances the paused main looper by 2.1 s so work posted by the start button runs before
        // the tile is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // the tile left of the empty bottom-right slot (tiles of 100 x 125 px)
        tap(board, 250, 437);
        // One accepted tile move counts as one step.
        assertEquals(1, board.getStep());

        OldScreens.click(puzzle.findViewById(R.id.restart_btn));
        // Restart resets both the board's step count and the counter text on screen.
        assertEquals(0, board.getStep());
        assertEquals("0", ((TextView) puzzle.findViewById(R.id.steps_show)).getText().toString());
        puzzle.finish();
    }

    // native graphics: as on a device, a strip of zero height throws
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void puzzleCutsALargePhotoOnAnotherDisplayWidth() throws Exception {
        Intent intent = new Intent(OldScreens.app(), P_Puzzle.class);
        // A 600 x 900 photo on a 360 dp mdpi display; reaching the visible timer means the photo
        // was cut into tiles without throwing.
        intent.putExtra("image", OldScreens.jpeg("p.jpg", 600, 900));
        P_Puzzle puzzle = OldScreens.start(P_Puzzle.class, intent);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.timeLayout).getVisibility());
        puzzle.finish();
    }

    @Test
    public void undecodablePhotoEndsThePuzzleWithAnError() {
        Intent intent = new Intent(OldScreens.app(), P_Puzzle.class);
        // A path that does not exist, so decoding fails and the puzzle shows the error_deal
        // message.
        intent.putExtra("image", "/nowhere/p.jpg");
        P_Puzzle puzzle = OldScreens.start(P_Puzzle.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(puzzle.getString(R.string.error_deal), shadowOf(dialog).getMessage().toString());
        // The negative button of the error dialog is expected to close the puzzle.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        OldScreens.idle();
        assertTrue(puzzle.isFinishing());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void liveWallpaperCyclesThroughTheWallpaperFolder() throws Exception {
        // The folder named by the app's livewallpaper string is the one whose photos the service
        // cycles through.
        long folder = OldScreens.folder(OldScreens.app().getString(R.string.livewallpaper), 0, 1, "0");
        OldScreens.photo(folder, OldScreens.jpeg("w1.jpg", 8, 8), "", "", 1);
        OldScreens.photo(folder, OldScreens.jpeg("w2.jpg", 8, 8), "", "", 2);
        // The interval is stored as a string choice; this test expects choice "2" to switch after
        // 10 s.
        PreferenceManager.getDefaultSharedPreferences(OldScreens.app()).edit().putString("IMAGE_INTERVAL_SWITCHING", "2").commit();
        P_Wallpaper service = Robolectric.setupService(P_Wallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);
        OldScreens.idle();

        // Read with get(null), so list is a static field shared by all service instances.
        Field list = P_Wallpaper.class.getDeclaredField("list");
        list.setAccessible(true);
        assertEquals(2, ((List<?>) list.get(null)).size());
        Field index = P_Wallpaper.class.getDeclaredField("currentimageindex");
        index.setAccessible(true);
        // Once the engine becomes visible the index is 1, the first of the two photos.
        assertEquals(1, index.getInt(service));
        // the next photo comes after the chosen 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // After 9 s nothing has switched; 2 more seconds bring the total to 11 s, past the 10 s
        // interval, and the index moves to 2.
        assertEquals(1, index.getInt(service));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, index.getInt(service));
        engine.onVisibilityChanged(false);
    }
}
