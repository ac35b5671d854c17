package mo.in.en.photofolder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Data and taps shared by the tests of the older screens (P_*). */
final class OldScreens {

    private OldScreens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The palette P_Top seeds before any folder screen opens. */
    static void seedPalette() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("COLOR_KEY", "#00afcc,#777e41,#b33e5c,#eedcb3,#418b89,#6c2735,#dc6b9a,#ede4e1,#0068b7,#f19ca7")
                .putBoolean("ADD_COLOR", true).commit();
    }

    static long folder(String name, int color, int order, String lock) {
        P_DBHelper db = new P_DBHelper(app());
        db.addColumns();
        ContentValues v = new ContentValues();
        v.put("folder_name", name);
        v.put("color", color);
        v.put("myorder", order);
        v.put("lock", lock);
        long id = db.getWritableDatabase().insert("floder_tb", null, v);
        db.close();
        return id;
    }

    static long photo(long folderId, String path, String comment, String date, int order) {
        P_DBHelper db = new P_DBHelper(app());
        ContentValues v = new ContentValues();
        v.put("path", path);
        v.put("photo_name", new File(path).getName());
        v.put("comment", comment);
        v.put("folder_id", String.valueOf(folderId));
        v.put("myorder", order);
        v.put("date", date);
        long id = db.getWritableDatabase().insert("photo_tb", null, v);
        db.close();
        return id;
    }

    /** Rows of a P_DBHelper query, each as its values joined by commas. */
    static List<String> rows(String sql, String... args) {
        P_DBHelper db = new P_DBHelper(app());
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        List<String> out = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            out.add(sb.toString());
        }
        c.close();
        db.close();
        return out;
    }

    static String jpeg(String name, int w, int h) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Opens the screen's slide menu through its menu button handler's view and taps the item. */
    static void slideItem(Activity activity, int itemId) {
        SlideMenu menu = activity.findViewById(R.id.slideMenu);
        menu.show();
        ListView list = (ListView) menu.getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SlideMenu.SlideMenuItem) list.getAdapter().getItem(i)).id == itemId) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no slide menu item " + itemId);
    }

    /** Starts the screen as its caller does; its AsyncTasks run inline and post their results. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhotoFixture.forgetFileProviderRoots();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Binds a new cell to position 0 while its photo (loading) still loads, rebinds the cell to position 1
     * whose photo (cached) is in the image cache, then lets the load end; true when the cell shows the cached one.
     */
    static boolean recycledCellKeepsCachedPhoto(Adapter adapter, ViewGroup parent, String loading, String cached) {
        Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        P_ImageCache.setImage(cached, photo);
        P_ImageCache.imageCache.remove(loading);
        List<Runnable> pending = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        View cell = adapter.getView(0, null, parent);
        ImageView image = cell.findViewWithTag(loading);
        adapter.getView(1, cell, parent);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pending.get(0).run();
        idle();
        return ((BitmapDrawable) image.getDrawable()).getBitmap() == photo;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** Registers the device's image list (MediaStore); rows are added with add(). */
    static MediaProvider media() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Two photos in the folder: a.jpg "sea" (2020/01/02) then b.jpg "hill" (2021/05/06). */
    static String[] twoPhotos(long folder, int w, int h) throws Exception {
        String a = jpeg("a.jpg", w, h), b = jpeg("b.jpg", w, h);
        photo(folder, a, "sea", "2020/01/02", 1);
        photo(folder, b, "hill", "2021/05/06", 2);
        return new String[] {a, b};
    }

    /** Device images as MediaStore lists them; records the deletes it is asked for. */
    public static class MediaProvider extends FakeMediaStore {
        final List<Object[]> images = new ArrayList<Object[]>();
        final List<String> deletes = new ArrayList<String>();

        void add(long id, String path, long dateAdded) {
            String name = new File(path).getName();
            images.add(new Object[] {id, path, name, name, dateAdded});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "_display_name", "title", "date_added"});
            if (uri.getPath().contains("/images/media")) {
                for (Object[] row : images) {
                    if (args == null || args.length == 0 || args[0].equals(row[1])) {
                        c.addRow(row);
                    }
                }
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deletes.add(uri.getPath() + " " + selection + (args == null ? "" : " " + args[0]));
            return 1;
        }
    }
}
