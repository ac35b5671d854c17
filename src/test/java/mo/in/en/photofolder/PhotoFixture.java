/*
 * Shared helpers for Robolectric tests. They add folder and photo rows through PhotoDatabase and
 * write small decodable PNG files under external storage. They also read single values back with
 * SQL and click dialog or on-screen buttons. MediaProvider is registered under the media authority
 * and serves image queries and deletes from an in-memory SQLite table, which mediaImage fills. The
 * provider is set up again whenever app() returns a different application from the one it was
 * registered for.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.PhotoDatabase;

/** Test data: folders and photos in the app's database, photo files, device images in MediaStore. */
class PhotoFixture {

    // a 1x1 PNG, so the files decode
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * PhotoDatabase.insert's result becomes the string id that photo rows take as folder_id. color
     * and myorder are fixed at 0.
     */
    static String folder(String name) {
        ContentValues v = new ContentValues();
        v.put("folder_name", name);
        v.put("color", "0");
        v.put("myorder", 0);
        return String.valueOf(new PhotoDatabase(app()).insert("floder_tb", v));
    }

    /**
     * Writes the PNG bytes under external storage, making missing parent directories and
     * overwriting an existing file, then returns the path. IOException is rethrown unchecked so
     * callers need no throws clause.
     */
    static String file(String name) {
        forgetFileProviderRoots();
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f.getPath();
    }

    // FileProvider keeps its roots in a static map; each test has its own external storage folder.
    static void forgetFileProviderRoots() {
        try {
            // sCache is a private static field of androidx FileProvider, reached by reflection; if
            // it cannot be found, a RuntimeException follows.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A photo row of folderId whose file exists; returns its id. */
    static String photo(String folderId, String name, int order, String date, String comment) {
        ContentValues v = new ContentValues();
        // name is both the file's path under external storage and photo_name; comment and date are
        // stored as given.
        v.put("path", file(name));
        v.put("photo_name", name);
        v.put("comment", comment);
        v.put("folder_id", folderId);
        v.put("myorder", order);
        v.put("date", date);
        return String.valueOf(new PhotoDatabase(app()).insert("photo_tb", v));
    }

    static String path(String name) {
        // Gives the same path file(name) returns without touching the disk.
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    /** The first column of the first row of sql, or null. */
    static String value(String sql, String... args) {
        Cursor c = new PhotoDatabase(app()).getReadableDatabase().rawQuery(sql, args);
        // No rows gives null rather than an exception; the cursor is closed before returning.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static int count(String where, String... args) {
        // where is put into the SQL text as is, while its ? placeholders take args. count(*)
        // always yields one row, so parseInt gets a number.
        return Integer.parseInt(value("select count(*) from photo_tb where " + where, args));
    }

    /** A device image in MediaStore with its file, added dateAdded seconds after the epoch. */
    static String mediaImage(String name, long dateAdded) {
        // The provider's state lives in statics, so it is set up only for the first image of each
        // application; the next test's application gets a fresh provider and table.
        if (MediaProvider.owner != app()) {
            MediaProvider.owner = app();
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }
        ContentValues v = new ContentValues();
        v.put("_data", file(name));
        v.put("_display_name", name);
        v.put("title", name);
        v.put("date_added", dateAdded);
        // Rows go straight into the table, bypassing insert, which returns null.
        MediaProvider.db.insert("images", null, v);
        return path(name);
    }

    /** Clicks a button of the latest dialog and lets its handler run. */
    static android.app.AlertDialog click(int button) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted before the caller checks results. The
        // dialog is returned so it can still be inspected after it closes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Clicks the first button under root showing text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
    }

    static void clickText(Activity activity, int text) {
        clickText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Depth-first in child order, matching only Button instances with exactly that text; the first
     * match in that order wins.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MediaStore's images table, in memory; other media answer nothing. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so helpers reach the table without the provider instance; onCreate replaces it
         * each time the provider is set up.
         */
        static SQLiteDatabase db;
        static Context owner;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this handle.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, "
                    + "_display_name text, title text, date_added integer)");
            return true;
        }

        static String count() {
            Cursor c = db.rawQuery("select count(*) from images", null);
            c.moveToFirst();
            String n = c.getString(0);
            c.close();
            return n;
        }

        private static boolean images(Uri uri) {
            // Any path ending in images/media matches, whatever volume comes before it. Other URIs
            // get null from query and 0 from delete.
            return uri.getPath().endsWith("images/media");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return images(uri) ? db.query("images", projection, selection, args, null, null, sort) : null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return images(uri) ? db.delete("images", selection, args) : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
