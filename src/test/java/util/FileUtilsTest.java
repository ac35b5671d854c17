/*
 * Tests two FileUtils lookups: a folder colour chosen by a string index from a palette array, with
 * fallbacks, and the grid column count chosen by a view-type string.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void folderColourComesFromThePaletteWithFallbacks() {
        // TextUtils.split keeps the empty middle field, so "#333333" stays at index 2 and index 1
        // is blank.
        String[] palette = TextUtils.split("#111111,,#333333", ",");
        assertEquals("#111111", FileUtils.getFolderColor(palette, "0"));
        assertEquals("#333333", FileUtils.getFolderColor(palette, "2"));
        // A blank or missing entry takes the default palette's colour at that index.
        assertEquals("#777e41", FileUtils.getFolderColor(palette, "1"));
        // An empty string splits to an empty array, so index 10 is read from the default palette
        // alone.
        assertEquals("#b2cbe4", FileUtils.getFolderColor(TextUtils.split("", ","), "10"));
        // No usable index at all gives the unfiled colour.
        assertEquals(FileUtils.FOLDER_COLORS[0], FileUtils.getFolderColor(palette, "99"));
        assertEquals(FileUtils.FOLDER_COLORS[0], FileUtils.getFolderColor(palette, "x"));
        assertEquals(FileUtils.FOLDER_COLORS[0], FileUtils.getFolderColor(palette, null));
    }

    @Test
    public void columnCountFollowsTheViewType() {
        assertEquals(3, FileUtils.getColumnCount("1"));
        assertEquals(4, FileUtils.getColumnCount("2"));
        assertEquals(5, FileUtils.getColumnCount("3"));
        // Type 0, outside 1 to 3, gets 4 columns, the same as type 2.
        assertEquals(4, FileUtils.getColumnCount("0"));
    }
}
