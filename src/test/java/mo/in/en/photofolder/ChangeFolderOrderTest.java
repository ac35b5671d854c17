/*
 * Robolectric tests of the folder reorder screen: started with type 1 it lists video folders, with
 * type 0 photo folders. Rows are seeded straight into the database, then dragged by raw touch
 * events or tapped to open an edit dialog whose buttons are pressed, and the results are read back
 * from the tables, the list adapter or the preferences.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import prefs.AppPrefs;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class ChangeFolderOrderTest {

    /**
     * Runs the activity through its whole setup with the type extra, then idles the main looper so
     * work posted during startup has run before the test reads the list.
     */
    private static ChangeFolderOrder start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeFolderOrder.class).putExtra("type", type);
        ChangeFolderOrder activity = Robolectric.buildActivity(ChangeFolderOrder.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Inserts a photo folder row directly into floder_tb; here the colour is a palette index
     * string such as "0" or "1", not a hex colour.
     */
    private static void addPhotoFolder(String name, String color) {
        ContentValues v = new ContentValues();
        v.put("folder_name", name);
        v.put("color", color);
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        db.insert("floder_tb", v);
        db.close();
    }

    /** Taps the row at position and returns the edit dialog's view. */
    private static View edit(ChangeFolderOrder activity, int position) {
        DragListViewFolder list = activity.findViewById(R.id.drag_list);
        list.performItemClick(list.getChildAt(position), position, position);
        // The dialog's custom view, where the name field and the colour and lock checkboxes live.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idled so anything the button handler posts has run before the next check or click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and no meta keys are held.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragByTheHandleReordersVideoFoldersAndSaveWritesTheOrder() {
        String a = VideoTestDb.addFolder("A", "#111111", "0");
        String b = VideoTestDb.addFolder("B", "#222222", "0");
        String c = VideoTestDb.addFolder("C", "#333333", "0");
        ChangeFolderOrder activity = start(1);
        DragListViewFolder list = activity.findViewById(R.id.drag_list);
        View first = list.getChildAt(0);
        View last = list.getChildAt(2);

        // A down 5 px from the right edge on the first row starts a drag through the intercept
        // path; the up over the third row drops it there, so A moves behind C and the order
        // becomes B, C, A.
        list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, list.getWidth() - 5, first.getTop() + 5));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, list.getWidth() - 5, last.getTop() + 5));
        // The save action, called directly with no view.
        activity.reSetOrder(null);

        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(b, c, a), Arrays.asList(
                db.getVideoFolders().get(0).getId(), db.getVideoFolders().get(1).getId(), db.getVideoFolders().get(2).getId()));
        db.close();
        // Saving also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledDragTakesItsFloatingRowAwayAndMovesNothing() {
        VideoTestDb.addFolder("A", "#111111", "0");
        VideoTestDb.addFolder("B", "#222222", "0");
        ChangeFolderOrder activity = start(1);
        DragListViewFolder list = activity.findViewById(R.id.drag_list);
        // The window manager's shadow lists every view added as a window, so the floating drag row
        // shows up as one more entry.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, list.getWidth() - 5, list.getChildAt(0).getTop() + 5));
        assertEquals(before + 1, windows.getViews().size());
        // A cancel over the second row must remove that window and leave A first.
        list.onTouchEvent(event(MotionEvent.ACTION_CANCEL, list.getWidth() - 5, list.getChildAt(1).getTop() + 5));
        assertEquals(before, windows.getViews().size());
        assertEquals("A", ((Map<?, ?>) list.getAdapter().getItem(0)).get("folder_name"));
    }

    @Test
    public void editsAVideoFolderNameColourAndLock() {
        VideoTestDb.addFolder("A", "#111111", "0");
        View view = edit(start(1), 0);
        ((EditText) view.findViewById(R.id.addfoldername)).setText("Holidays");
        ((CheckBox) view.findViewById(R.id.changeColor)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.lock)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Holidays"), VideoTestDb.column("video_floder_tb", "folder_name"));
        assertEquals(Arrays.asList("1"), VideoTestDb.column("video_floder_tb", "lock"));
        // The new colour's value isn't fixed here, only its form: # and six upper-case hex digits.
        assertTrue(VideoTestDb.column("video_floder_tb", "color").get(0).matches("#[0-9A-F]{6}"));
    }

    @Test
    public void photoFolderColourIsANewPaletteIndexAndWallpaperIsNotListed() {
        // A palette of two colours, indexes 0 and 1.
        AppPrefs.get(RuntimeEnvironment.getApplication()).edit().putString("COLOR_KEY", "#111111,#222222").commit();
        // A folder named with the live wallpaper string is left out of the list, so only Family is
        // shown, at position 0.
        addPhotoFolder(RuntimeEnvironment.getApplication().getString(R.string.livewallpaper), "0");
        addPhotoFolder("Family", "1");
        ChangeFolderOrder activity = start(0);
        assertEquals(1, ((DragListViewFolder) activity.findViewById(R.id.drag_list)).getAdapter().getCount());

        View view = edit(activity, 0);
        ((CheckBox) view.findViewById(R.id.changeColor)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);

        // Row 1 is Family; changing its colour appends a third palette entry and stores its index,
        // so "#111111,#222222" grows to three entries and the colour becomes "2".
        assertEquals("2", VideoTestDb.column("floder_tb", "color").get(1));
        assertEquals(3, AppPrefs.get(RuntimeEnvironment.getApplication()).getString("COLOR_KEY", "").split(",").length);
    }

    @Test
    public void emptyNameIsRefused() {
        VideoTestDb.addFolder("A", "#111111", "0");
        View view = edit(start(1), 0);
        ((EditText) view.findViewById(R.id.addfoldername)).setText(" ");
        // A name of only a space counts as empty: a message alert appears and the row keeps its
        // name.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_put_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("A"), VideoTestDb.column("video_floder_tb", "folder_name"));
    }

    @Test
    public void deletesAFolderWithItsVideos() {
        String a = VideoTestDb.addFolder("A", "#111111", "0");
        String b = VideoTestDb.addFolder("B", "#222222", "0");
        VideoTestDb.addVideo("/sd/a.mp4", a, "2020/01/01");
        VideoTestDb.addVideo("/sd/b.mp4", b, "2020/01/01");
        ChangeFolderOrder activity = start(1);
        edit(activity, 0);
        // Neutral asks to delete, and positive in the following dialog confirms it.
        click(AlertDialog.BUTTON_NEUTRAL);
        click(AlertDialog.BUTTON_POSITIVE);

        // Folder A and its video are gone while B and its video stay, and the list drops to one
        // row.
        assertEquals(Arrays.asList(b), VideoTestDb.column("video_floder_tb", "id"));
        assertEquals(Arrays.asList("/sd/b.mp4"), VideoTestDb.column("video_tb", "path"));
        assertEquals(1, ((DragListViewFolder) activity.findViewById(R.id.drag_list)).getAdapter().getCount());
    }
}
