/*
 * Tests the photo pager screen. Before each test two folders, Trips and Home, are created, two 40
 * x 30 photos are added to Trips, and the viewer opens on Trips at index 1. Menu items chosen
 * through OldScreens.slideItem drive the page effect, zoom and puzzle launches, full screen, the
 * edit and delete dialogs, rotation, wallpaper and sharing. Results are read back from
 * preferences, database rows, the media provider's delete log and the started intents.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.photofolder.jazzyviewpager.JazzyViewPager;

@RunWith(RobolectricTestRunner.class)
public class P_ViewPhotosTest {

    /**
     * Folder row ids, reused in the SQL checks and the spinner move.
     */
    private long trips, home;
    /**
     * a is on the first page, whose comment is "sea", and b on the second, where the viewer opens.
     */
    private String a, b;
    private P_ViewPhotos viewer;

    @Before
    public void open() throws Exception {
        trips = OldScreens.folder("Trips", 1, 1, "0");
        home = OldScreens.folder("Home", 2, 2, "0");
        String[] ab = OldScreens.twoPhotos(trips, 40, 30);
        a = ab[0];
        b = ab[1];
        Intent intent = new Intent(OldScreens.app(), P_ViewPhotos.class);
        intent.putExtra("myclass", 0);
        // The selected index counts from 0, so 1 shows as "2/2".
        intent.putExtra("selected", 1);
        intent.putExtra("selectedFolder_id", (int) trips);
        intent.putExtra("folder_name", "Trips");
        viewer = OldScreens.start(P_ViewPhotos.class, intent);
    }

    private String position() {
        return ((TextView) viewer.findViewById(R.id.theposition)).getText().toString();
    }

    /**
     * Finds the pager child whose comment text matches; it fails unless the pager holds that page
     * as a child at the time.
     */
    private View page(String comment) {
        ViewGroup pager = viewer.findViewById(R.id.viewPlipper);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.comment)).getText().toString().equals(comment)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + comment);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        OldScreens.idle();
    }

    @Test
    public void swipesThroughTheFolderWithTheChosenEffectAndOpensTheZoomView() {
        assertEquals("Trips", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals("2/2", position());
        JazzyViewPager pager = viewer.findViewById(R.id.viewPlipper);
        // After switching to item 0 and draining the looper, the position label reads "1/2".
        pager.setCurrentItem(0);
        OldScreens.idle();
        assertEquals("1/2", position());

        OldScreens.slideItem(viewer, R.id.item_effect);
        // Item 2 of the effect list is expected to store "CubeIn" under Effect.
        shadowOf(dialog()).clickOnItem(2);
        OldScreens.idle();
        assertEquals("CubeIn", PreferenceManager.getDefaultSharedPreferences(viewer).getString("Effect", ""));

        // Tapping the image on a's page starts P_TouchPhoto with target "1" and a's path.
        OldScreens.click(page("sea").findViewById(R.id.image));
        Intent touch = shadowOf(viewer).getNextStartedActivity();
        assertEquals(P_TouchPhoto.class.getName(), touch.getComponent().getClassName());
        assertEquals("1", touch.getStringExtra("target"));
        assertEquals(a, touch.getStringExtra("image"));

        OldScreens.slideItem(viewer, R.id.item_puzzle);
        Intent puzzle = shadowOf(viewer).getNextStartedActivity();
        assertEquals(P_Puzzle.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(a, puzzle.getStringExtra("image"));

        OldScreens.slideItem(viewer, R.id.item_full_screen);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean("IS_FULL_SCREEN", false));
    }

    @Test
    public void editMovesThePhotoAndSetsCoversThenDeleteRemovesIt() {
        // Menu id 777 brings up the edit dialog for the current photo, b.
        OldScreens.slideItem(viewer, 777);
        ((EditText) dialog().findViewById(R.id.edit_photocomment)).setText("peak");
        ((Spinner) dialog().findViewById(R.id.folderspinner)).setSelection(1);
        ((CheckBox) dialog().findViewById(R.id.back_folder)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.back_top)).setChecked(true);
        OldScreens.idle();
        // After OK, b has the comment "peak" and the Home folder (spinner index 1), Trips uses b
        // as its cover path, and TOPBACK is b.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("peak," + home, OldScreens.rows("select comment, folder_id from photo_tb where path = ?", b).get(0));
        assertEquals(b, OldScreens.rows("select path from floder_tb where id = ?", String.valueOf(trips)).get(0));
        assertEquals(b, PreferenceManager.getDefaultSharedPreferences(viewer).getString("TOPBACK", ""));

        // The media provider is kept so its deletes log can be read after the delete.
        OldScreens.MediaProvider media = OldScreens.media();
        OldScreens.slideItem(viewer, 777);
        // The neutral button of the edit dialog opens the delete dialog; since b has moved to
        // Home, the current photo is now a.
        press(DialogInterface.BUTTON_NEUTRAL);
        ((RadioButton) dialog().findViewById(R.id.radio1)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(OldScreens.rows("select id from photo_tb where path = ?", a).isEmpty());
        // The delete record itself is the failure message, and it has to end with a's path.
        assertTrue(media.deletes.get(0), media.deletes.get(0).endsWith(a));
    }

    @Test
    public void setsTheWallpaperAfterReturningToTheScreen() {
        // The activity is rebuilt from the same intent and paused and resumed, so the wallpaper
        // item is used after a return to the screen.
        P_ViewPhotos back = Robolectric.buildActivity(P_ViewPhotos.class, viewer.getIntent()).setup().pause().resume().get();
        OldScreens.idle();
        OldScreens.slideItem(back, R.id.item_wallpaper);
        assertEquals(back.getString(R.string.success_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatesTheFileSetsTheWallpaperAndSharesIt() {
        // Rotation rewrites b on disk: the 40 x 30 photo becomes 30 wide and 40 high, read back
        // from its bounds only.
        OldScreens.slideItem(viewer, R.id.item_rotate);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(b, o);
        assertEquals(30, o.outWidth);
        assertEquals(40, o.outHeight);

        OldScreens.slideItem(viewer, R.id.item_wallpaper);
        assertEquals(viewer.getString(R.string.success_wallpaper), ShadowToast.getTextOfLatestToast());
        // The wallpaper manager holds a bitmap for the system wallpaper afterwards.
        assertTrue(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        OldScreens.slideItem(viewer, R.id.item_share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent arrives wrapped in a chooser, and its stream Uri uses the content
        // scheme rather than a file path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
