/*
 * Robolectric tests for ViewPhotos, the full-screen photo pager. They cover paging with title,
 * date and comment, the gallery strip, and the popup actions: backgrounds, effect, full screen,
 * rotation, info, wallpaper and share. They also cover editing, moving and deleting, print, puzzle
 * and editor hand-offs, and the tap hint. open seeds three photo rows in the Trips folder and
 * hands a matching PhotoList to the application before building the activity, so rows and list
 * stay in step. Rotation and wallpaper finish on other threads, so those checks poll the main
 * looper with short sleeps. popup goes through the overflow item to reach each entry.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static mo.in.en.photofolder.PhotoGridTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import model.PhotoItem;
import model.PhotoList;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ViewPhotosTest {

    /**
     * The fields are set up again for each test instance: Trips first, Home second, which is why
     * spinner row 1 moves a photo to Home.
     */
    private final String trips = folder("Trips");
    private final String home = folder("Home");

    private ViewPhotos open(int type, int selected) {
        // Turning the tap hint off keeps its dialog from being the latest one when a test starts.
        AppPrefs.get(app()).edit().putBoolean("IS_SHOW_VIWE_TAP_INFO", false).commit();
        PhotoList list = new PhotoList();
        // in the grid's order when none was chosen (newest first), which the order column does not follow
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            int n = list.getItems().size();
            // With n = 0, 1 and 2, the third argument is 2, 1 and 0 and the day is 03, 02 and 01,
            // so a.jpg is the newest and c.jpg the oldest.
            String id = photo(trips, name, 2 - n, "2024/01/0" + (3 - n), "note " + name);
            PhotoItem item = new PhotoItem();
            item.setId(id);
            item.setPath(path(name));
            item.setFolderId(trips);
            item.setComment("note " + name);
            item.setDate("2024/01/0" + (3 - n));
            list.add(item);
        }
        // Only a.jpg gets real pixels, a PNG 120 wide and 80 high, so rotation, info, wallpaper
        // and backgrounds have a bitmap to decode.
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 80,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(path("a.jpg")));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        ((AFApplication) app()).setPhotoList(list);
        // selected is the zero-based page shown first; the folder id goes in as an Integer.
        Intent intent = new Intent(app(), ViewPhotos.class).putExtra("selected", selected).putExtra("folerType", type)
                .putExtra("selectedFolder_id", Integer.valueOf(trips));
        return Robolectric.buildActivity(ViewPhotos.class, intent).setup().get();
    }

    private static void popup(ViewPhotos viewer, int item) {
        // Clicks the overflow item, idles so the popup window shows, then clicks the entry in the
        // latest popup and idles again.
        shadowOf(viewer).clickMenuItem(R.id.item_others);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the page in front shows a photo taller than wide (portrait) or not; says whether it did. */
    private static boolean frontShows(ViewPager pager, boolean portrait) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds. The front page is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                Drawable shown = ((ImageView) page.findViewById(R.id.image)).getDrawable();
                if (page.getLeft() == pager.getScrollX() && shown != null
                        && shown.getIntrinsicHeight() > shown.getIntrinsicWidth() == portrait) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void swipesThroughPhotosWithDateCommentAndThumbnails() {
        // An unknown effect name is replaced with "Standard" when the viewer opens.
        AppPrefs.get(app()).edit().putString("Effect", "NoSuchEffect").commit();
        ViewPhotos viewer = open(2, 1);
        // The title is the one-based page over the count, so selected 1 shows "2/3".
        assertEquals("2/3", viewer.getSupportActionBar().getTitle().toString());
        assertEquals("note b.jpg", text(viewer, R.id.comment));
        assertEquals("Standard", AppPrefs.get(app()).getString("Effect", ""));

        ((ViewPager) viewer.findViewById(R.id.viewPlipper)).setCurrentItem(2);
        assertEquals("3/3", viewer.getSupportActionBar().getTitle().toString());
        assertEquals("2024/01/01", text(viewer, R.id.date_photo));

        viewer.findViewById(R.id.galleryBtn).performClick();
        ViewPager strip = viewer.findViewById(R.id.gallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(3, strip.getAdapter().getCount());
        // The strip's first page is built by hand; the last child added is that page, and clicking
        // it jumps the viewer to photo 1.
        strip.getAdapter().instantiateItem(strip, 0);
        ((View) strip.getChildAt(strip.getChildCount() - 1)).performClick();
        assertEquals("1/3", viewer.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void popupSetsBackgroundsEffectFullScreenAndShowsInfo() throws Exception {
        ViewPhotos viewer = open(2, 0);
        popup(viewer, R.id.item_top_bg);
        // The top background pref receives the front photo's path and a success toast is shown.
        assertEquals(path("a.jpg"), AppPrefs.get(app()).getString("TOPBACK", ""));
        assertEquals(viewer.getString(R.string.success_set_to_top_bg), ShadowToast.getTextOfLatestToast());
        popup(viewer, R.id.item_set_folder_bg);
        assertEquals(path("a.jpg"), value("select path from floder_tb where id = ?", trips));

        popup(viewer, R.id.item_effect);
        // Item 2 of the effect list is CubeIn.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("CubeIn", AppPrefs.get(app()).getString("Effect", ""));

        popup(viewer, R.id.item_full_screen);
        assertTrue(AppPrefs.get(app()).getBoolean("IS_FULL_SCREEN", false));
        // Full screen is saved in IS_FULL_SCREEN and hides the bottom bar.
        assertEquals(View.GONE, viewer.findViewById(R.id.bottombar).getVisibility());

        // the 120x80 photo turns, in its file and on its page
        ViewPager pager = viewer.findViewById(R.id.viewPlipper);
        // The 120x80 page first shows wider than tall, then taller than wide after rotation.
        assertTrue(frontShows(pager, false));
        popup(viewer, R.id.item_rotate);
        assertTrue(frontShows(pager, true));

        popup(viewer, R.id.item_photo_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(path("a.jpg"), ((TextView) info.findViewById(R.id.photoInfoPathTV)).getText().toString());
        assertEquals("Size", ((TextView) info.findViewById(R.id.photoInfoDpTitleTV)).getText().toString());
        // The size is read after rotation and shows 80 × 120.
        assertEquals("80 \u00d7 120", ((TextView) info.findViewById(R.id.photoInfoDpTV)).getText().toString());

        popup(viewer, R.id.item_favorite);
        WallpaperManager wallpaper = WallpaperManager.getInstance(viewer);
        // The wallpaper is set off the main thread, so the loop waits up to about ten seconds for
        // the system bitmap.
        for (int i = 0; i < 1000 && shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(viewer.getString(R.string.success_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        popup(viewer, R.id.item_share);
        Intent chooser = next(viewer);
        // The share intent travels inside a chooser as its EXTRA_INTENT, with the photo as
        // EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.jpg"));
    }

    @Test
    public void editMovesThePhotoAndDeleteRemovesItWithItsFile() {
        // Moves and deletes here touch files, so write storage permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPhotos viewer = open(2, 0);
        // Tapping the comment opens the edit dialog; saving with the same folder keeps the photo
        // in front.
        viewer.findViewById(R.id.comment).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_photocomment)).setText("seen");
        click(AlertDialog.BUTTON_POSITIVE);
        // the same photo stays in front, with its saved comment; once moved away, the next one shows
        assertEquals("seen", text(viewer, R.id.comment));

        viewer.findViewById(R.id.comment).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_photocomment)).setText("moved");
        ((Spinner) edit.findViewById(R.id.folderspinner)).setSelection(1);
        // Idling delivers the spinner selection before the save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(home, value("select folder_id from photo_tb where path = ?", path("a.jpg")));
        assertEquals("moved", value("select comment from photo_tb where path = ?", path("a.jpg")));
        // The photo moved to Home leaves this folder's pager, so 3 pages drop to 2 and b.jpg comes
        // to the front.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPlipper)).getAdapter().getCount());
        assertEquals("note b.jpg", text(viewer, R.id.comment));

        viewer.findViewById(R.id.comment).performClick();
        // The edit dialog's neutral button starts delete; choosing radio1 and confirming removes
        // both the row and the file.
        click(AlertDialog.BUTTON_NEUTRAL);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio1)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("path = ?", path("b.jpg")));
        assertFalse(new File(path("b.jpg")).exists());
        // After the move and the delete one photo is left, so the title reads "1/1".
        assertEquals("1/1", viewer.getSupportActionBar().getTitle().toString());

        // the last photo moves away too: the viewer closes
        viewer.findViewById(R.id.comment).performClick();
        ((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.folderspinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unfiledPhotoIsDeletedWithItsFileFromThePopup() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // In the unfiled view, starting on b.jpg, each delete removes the front file. After the
        // first one "1/2" remains, and two more empty the list.
        ViewPhotos viewer = open(0, 1);
        popup(viewer, R.id.item_delete);
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("b.jpg")).exists());
        assertEquals("1/2", viewer.getSupportActionBar().getTitle().toString());
        for (int i = 0; i < 2; i++) {
            popup(viewer, R.id.item_delete);
            click(AlertDialog.BUTTON_POSITIVE);
        }
        // with the last photo gone the viewer closes
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void editInTheFiledViewKeepsItsPhotos() {
        ViewPhotos viewer = open(1, 1);
        viewer.findViewById(R.id.comment).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_photocomment)).setText("seen");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("seen", value("select comment from photo_tb where path = ?", path("b.jpg")));
        assertEquals("seen", text(viewer, R.id.comment));
        // In the filed view an edit keeps all three pages and only saves the comment.
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewPlipper)).getAdapter().getCount());
    }

    @Test
    public void printAsksATitleAndOtherScreensTakeThePhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPhotos viewer = open(2, 0);
        popup(viewer, R.id.item_print);
        click(AlertDialog.BUTTON_POSITIVE);
        // An empty title starts nothing. The next title " Trip " is trimmed, and
        // PrintDialogActivity receives the photo as its data.
        assertNull(next(viewer));
        popup(viewer, R.id.item_print);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etPrintName)).setText(" Trip ");
        click(AlertDialog.BUTTON_POSITIVE);
        Intent print = next(viewer);
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("Trip", print.getStringExtra("title"));
        assertTrue(print.getData().toString().endsWith("a.jpg"));

        shadowOf(viewer).clickMenuItem(R.id.item_puzzle);
        assertEquals(path("a.jpg"), next(viewer).getStringExtra("image"));

        // External storage is marked mounted before the editor menu item is used.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(viewer).clickMenuItem(R.id.item_photo_edit);
        Intent editor = next(viewer);
        assertEquals(NFPhotoEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(path("a.jpg"), editor.getStringExtra("image"));

        String edited = file("edited.jpg");
        // The editor's result is delivered by hand with the edited file's path and name; a folder
        // list dialog then asks where to file it.
        shadowOf(viewer).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("ImagePath", edited).putExtra("ImageName", "edited.jpg"));
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setItemChecked(0, true);
        click(AlertDialog.BUTTON_POSITIVE);
        // Checking row 0 files the edited image under Trips and adds a fourth page.
        assertEquals(trips, value("select folder_id from photo_tb where path = ?", edited));
        assertEquals(4, ((ViewPager) viewer.findViewById(R.id.viewPlipper)).getAdapter().getCount());
    }

    @Test
    public void tapHintCanBeTurnedOffAndEmptyListCloses() {
        ViewPhotos viewer = open(2, 0);
        AppPrefs.get(app()).edit().putBoolean("IS_SHOW_VIWE_TAP_INFO", true).commit();
        // The hint is turned back on and the viewer rebuilt with the same intent, so the hint
        // dialog is the latest one; its negative button turns it off for good.
        viewer = Robolectric.buildActivity(ViewPhotos.class, viewer.getIntent()).setup().get();
        assertEquals(viewer.getString(R.string.tap_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppPrefs.get(app()).getBoolean("IS_SHOW_VIWE_TAP_INFO", true));

        ((AFApplication) app()).setPhotoList(new PhotoList());
        // With an empty list on the application, the viewer finishes during setup.
        assertTrue(Robolectric.buildActivity(ViewPhotos.class, viewer.getIntent()).setup().get().isFinishing());
    }
}
