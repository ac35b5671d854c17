/*
 * Each helper opens its own PhotoDatabase on the Robolectric application and closes it before
 * returning, so the activity under test sees committed rows. Ids come back as strings to match the
 * string-typed folder_id values the tests pass around.
 */
package mo.in.en.photofolder;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import util.PhotoDatabase;

/** Rows for the video tests: folders and video_tb rows in, one column of a table out. */
class VideoTestDb {
    static String addFolder(String name, String color, String lock) {
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        // The id from addVideoFolder is the one later passed as folder_id and to a Folder.
        long id = db.addVideoFolder(name, color, lock);
        db.close();
        return String.valueOf(id);
    }

    static String addVideo(String path, String folderId, String date) {
        ContentValues v = new ContentValues();
        v.put("path", path);
        v.put("folder_id", folderId);
        // The path doubles as the video name.
        v.put("video_name", path);
        v.put("date", date);
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        long id = db.insert("video_tb", v);
        db.close();
        return String.valueOf(id);
    }

    /** One column of a table's rows, in id order. */
    static List<String> column(String table, String name) {
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        // Ordering by "id" requires that the table have an id column; the values come back as
        // strings whatever their stored type.
        Cursor c = db.getReadableDatabase().query(table, new String[]{name}, null, null, null, null, "id");
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        db.close();
        return values;
    }
}
