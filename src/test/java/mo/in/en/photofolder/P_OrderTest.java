/*
 * Tests the drag-to-reorder screens P_ChangeFolderOrder and P_ChangePhotoOrder, both built on
 * DragListViewFolder. Tests tap rows to edit or delete through dialogs, then fake a drag with a
 * DOWN touch near the right edge of the first row and an UP over the last row, and call reSetOrder
 * to write the order. Results are read back as "id,myorder" rows, so deletes must happen before
 * the drag for the expected orders to hold.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_OrderTest {

    /**
     * Ids of folders A, B and C; the Live Wallpaper folder is never listed, so its id is not kept.
     */
    private long a, b, c;

    @Before
    public void data() {
        OldScreens.seedPalette();
        a = OldScreens.folder("A", 1, 1, "0");
        b = OldScreens.folder("B", 2, 2, "0");
        c = OldScreens.folder("C", 3, 3, "0");
        OldScreens.folder("Live Wallpaper", 0, 4, "0");
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0, enough for a single touch
        // step.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Drags the first row by its handle onto the last row. */
    private static void dragFirstToLast(DragListViewFolder list) {
        View first = list.getChildAt(0);
        // Both rows come from laid-out children, so the list must have been laid out after any
        // change; tests idle first.
        View last = list.getChildAt(list.getChildCount() - 1);
        // x at width - 5 hits the handle at the right end of the row; the DOWN goes through
        // onInterceptTouchEvent and the UP through onTouchEvent.
        list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, list.getWidth() - 5, first.getTop() + 5));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, list.getWidth() - 5, last.getTop() + 5));
    }

    private static AlertDialog tapRow(DragListViewFolder list, int position) {
        // The row position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        OldScreens.idle();
    }

    @Test
    public void foldersAreReorderedByDragEditedAndDeleted() {
        P_ChangeFolderOrder screen = OldScreens.start(P_ChangeFolderOrder.class, new Intent(OldScreens.app(), P_ChangeFolderOrder.class));
        DragListViewFolder list = screen.findViewById(R.id.drag_list);
        // the live wallpaper folder is not listed
        assertEquals(3, list.getAdapter().getCount());

        AlertDialog edit = tapRow(list, 1);
        ((EditText) edit.findViewById(R.id.addfoldername)).setText("Bee");
        ((CheckBox) edit.findViewById(R.id.lock)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // The edit dialog saves the new name and lock = 1 for B.
        assertEquals("Bee,1", OldScreens.rows("select folder_name, lock from floder_tb where id = ?", String.valueOf(b)).get(0));

        OldScreens.photo(c, "/sdcard/c.jpg", "", "", 0);
        // Row 2 is C, which has a photo so that deleting it can be checked to remove photo_tb rows
        // too.
        tapRow(list, 2);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(OldScreens.rows("select id from floder_tb where id = ?", String.valueOf(c)).isEmpty());
        assertTrue(OldScreens.rows("select id from photo_tb where folder_id = ?", String.valueOf(c)).isEmpty());
        // The adapter shrinks to two rows right after the delete.
        assertEquals(2, list.getAdapter().getCount());

        OldScreens.idle();
        dragFirstToLast(list);
        screen.reSetOrder(null);
        // Dragging A below B numbers the rows from 1: B gets 1 and A gets 2, replacing their
        // earlier orders.
        assertEquals(Arrays.asList(b + ",1", a + ",2"), OldScreens.rows("select id, myorder from floder_tb where id in (?, ?) order by myorder", String.valueOf(a), String.valueOf(b)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFolderNameIsRefused() {
        P_ChangeFolderOrder screen = OldScreens.start(P_ChangeFolderOrder.class, new Intent(OldScreens.app(), P_ChangeFolderOrder.class));
        AlertDialog edit = tapRow((DragListViewFolder) screen.findViewById(R.id.drag_list), 0);
        ((EditText) edit.findViewById(R.id.addfoldername)).setText("  ");
        // A name of only spaces counts as empty and shows photo_added_null_message.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.photo_added_null_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused edit leaves the name unchanged.
        assertEquals("A", OldScreens.rows("select folder_name from floder_tb where id = ?", String.valueOf(a)).get(0));
    }

    @Test
    public void photosAreReorderedByDragEditedAndDeleted() throws Exception {
        String p1 = OldScreens.jpeg("p1.jpg", 8, 8), p2 = OldScreens.jpeg("p2.jpg", 8, 8), p3 = OldScreens.jpeg("p3.jpg", 8, 8);
        long i1 = OldScreens.photo(a, p1, "one", "", 1);
        long i2 = OldScreens.photo(a, p2, "two", "", 2);
        long i3 = OldScreens.photo(a, p3, "three", "", 3);
        Intent intent = new Intent(OldScreens.app(), P_ChangePhotoOrder.class);
        // selectedFolder_id is an int here, unlike the String extras passed to other screens.
        intent.putExtra("selectedFolder_id", (int) a);
        P_ChangePhotoOrder screen = OldScreens.start(P_ChangePhotoOrder.class, intent);
        DragListViewFolder list = screen.findViewById(R.id.drag_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(OldScreens.recycledCellKeepsCachedPhoto(list.getAdapter(), list, p1, p2));

        AlertDialog edit = tapRow(list, 0);
        ((EditText) edit.findViewById(R.id.edit_photocomment)).setText("first");
        ((CheckBox) edit.findViewById(R.id.back_folder)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.back_top)).setChecked(true);
        // back_folder stores p1's path as the folder's cover in floder_tb, and back_top stores it
        // in the TOPBACK preference.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("first", OldScreens.rows("select comment from photo_tb where id = ?", String.valueOf(i1)).get(0));
        assertEquals(p1, OldScreens.rows("select path from floder_tb where id = ?", String.valueOf(a)).get(0));
        assertEquals(p1, PreferenceManager.getDefaultSharedPreferences(screen).getString("TOPBACK", ""));

        OldScreens.MediaProvider media = OldScreens.media();
        tapRow(list, 2);
        // The neutral button opens a delete-choice dialog; radio1 also asks the media provider to
        // delete p3's file.
        press(DialogInterface.BUTTON_NEUTRAL);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio1)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(OldScreens.rows("select id from photo_tb where id = ?", String.valueOf(i3)).isEmpty());
        // The first deletion sent to the fake media provider must end with p3's path.
        assertTrue(media.deletes.get(0), media.deletes.get(0).endsWith(p3));

        OldScreens.idle();
        dragFirstToLast(list);
        screen.reSetOrder(null);
        // With p3 gone, dragging p1 below p2 gives p2 order 1 and p1 order 2.
        assertEquals(Arrays.asList(i2 + ",1", i1 + ",2"), OldScreens.rows("select id, myorder from photo_tb where folder_id = ? order by myorder", String.valueOf(a)));
    }
}
