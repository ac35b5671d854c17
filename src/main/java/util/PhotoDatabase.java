package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mo.in.en.photofolder.R;
import model.Folder;

/**
 * The app's SQLite store, photofolder_db version 3, with the tables of P_DBHelper plus the columns
 * and video tables the later upgrades add. Methods leave the database open; callers close the helper
 * and the cursors they get.
 */
public class PhotoDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "photofolder_db";
    public static final int DATABASE_VERSION = 3;

    public PhotoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // A fresh install gets the schema an upgraded install ends with, columns in the same order.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table floder_tb ( id integer primary key autoincrement not null , "
                + "folder_name text, path text, color text, myorder integer , lock );");
        db.execSQL("create table photo_tb ( id integer primary key autoincrement not null , "
                + "path text, photo_name text, comment text, folder_id text, myorder integer, date text, "
                + "thumbnail text, rotation text, delete_flag text );");
        db.execSQL("create table login_tb ( id integer primary key autoincrement not null , "
                + "folder_id text, login_pass text );");
        createVideoTables(db);
        ContentValues cv = new ContentValues();
        cv.put("login_pass", "1234");
        db.insert("login_tb", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void createVideoTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists video_floder_tb ( id integer primary key autoincrement not null , "
                + "folder_name text, path text, color text, myorder integer, lock text );");
        db.execSQL("create table if not exists video_tb ( id integer primary key autoincrement not null , "
                + "path text, folder_id text, video_name text, date text, myorder integer, duration text );");
    }

    /** All rows of a table or those matching where; sortCode "0" myorder asc, "1" date desc, "2" date asc. */
    public Cursor query(String table, String where, String sortCode) {
        String order = null;
        if ("0".equals(sortCode)) {
            order = "myorder asc";
        } else if ("1".equals(sortCode)) {
            order = "date desc";
        } else if ("2".equals(sortCode)) {
            order = "date asc";
        }
        try {
            return getWritableDatabase().query(table, null, where, null, null, null, order);
        } catch (Exception e) {
            return null;
        }
    }

    public Cursor query(String table, String where) {
        return query(table, where, "0");
    }

    public Cursor queryAll(String table) {
        return query(table, null);
    }

    /** The path of every photo the folders hold. */
    public Cursor queryPaths() {
        try {
            return getWritableDatabase().rawQuery("select path from photo_tb", null);
        } catch (Exception e) {
            return null;
        }
    }

    public long insert(String table, ContentValues values) {
        try {
            return getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Removes every photo and video row that points at path. */
    public void deleteByPath(String path) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("photo_tb", "path = ?", new String[]{path});
        db.delete("video_tb", "path = ?", new String[]{path});
    }

    public void updateOrder(String table, String id, int order) {
        ContentValues cv = new ContentValues();
        cv.put("myorder", order);
        getWritableDatabase().update(table, cv, "id = ?", new String[]{id});
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    /** True when any stored password equals pass. */
    public boolean checkPassword(String pass) {
        Cursor c = getWritableDatabase().query("login_tb", new String[]{"id"}, "login_pass = ?",
                new String[]{String.valueOf(pass)}, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    public void clearPassword() {
        getWritableDatabase().delete("login_tb", null, null);
    }

    public void savePassword(String pass) {
        ContentValues cv = new ContentValues();
        cv.put("login_pass", pass);
        getWritableDatabase().insertOrThrow("login_tb", null, cv);
    }

    /** Replaces every stored password with pass. */
    public void setPassword(String pass) {
        clearPassword();
        savePassword(pass);
    }

    // Adds a column unless the table has it already.
    private void addColumn(String table, String column, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // table_info reads the current schema; a cached "select *" would still show the old columns.
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        boolean exists = false;
        while (c.moveToNext()) {
            exists |= column.equals(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        if (!exists) {
            db.execSQL("alter table " + table + " add " + column + " " + type);
        }
    }

    public void addColumns() {
        addColumn("floder_tb", "lock", "");
    }

    public void addThumbnailColumns() {
        addColumn("photo_tb", "thumbnail", "text");
    }

    public void addRotateColumn() {
        addColumn("photo_tb", "rotation", "text");
    }

    public void addDeleteColumn() {
        addColumn("photo_tb", "delete_flag", "text");
    }

    public void addVideoTable(Context context) {
        createVideoTables(getWritableDatabase());
    }

    /** Adds the six default folders (colour and order 0 to 5), each only if no folder has its name. */
    public void createDefaultFolders(Context c) {
        int[] names = {R.string.folder_name1, R.string.folder_name2, R.string.folder_name3,
                R.string.folder_name4, R.string.folder_name5, R.string.folder_name6};
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < names.length; i++) {
            String name = c.getString(names[i]);
            db.execSQL("insert into floder_tb (folder_name, color, myorder) select ?, ?, ? "
                            + "where not exists (select 1 from floder_tb where folder_name = ?)",
                    new Object[]{name, i, i, name});
        }
    }

    /** Adds a video folder at the end of the order. */
    public long addVideoFolder(String name, String colorHex, String lock) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select ifnull(max(myorder), 0) + 1 from video_floder_tb", null);
        c.moveToFirst();
        int order = c.getInt(0);
        c.close();
        ContentValues cv = new ContentValues();
        cv.put("folder_name", name);
        cv.put("path", "");
        cv.put("color", colorHex);
        cv.put("myorder", order);
        cv.put("lock", lock);
        return db.insert("video_floder_tb", null, cv);
    }

    /** Sets a video folder's name and lock; an empty path or colour leaves that column as it is. */
    public void updateVideoFolder(String id, String name, String path, String colorHex, String lock) {
        ContentValues cv = new ContentValues();
        cv.put("folder_name", name);
        cv.put("lock", lock);
        if (path != null && !path.equals("")) {
            cv.put("path", path);
        }
        if (colorHex != null && !colorHex.equals("")) {
            cv.put("color", colorHex);
        }
        getWritableDatabase().update("video_floder_tb", cv, "id = ?", new String[]{id});
    }

    /** Every video folder in myorder order. */
    public List<Folder> getVideoFolders() {
        List<Folder> folders = new ArrayList<Folder>();
        Cursor c = queryAll("video_floder_tb");
        if (c == null) {
            return folders;
        }
        while (c.moveToNext()) {
            String lock = c.getString(c.getColumnIndexOrThrow("lock"));
            folders.add(new Folder(c.getString(c.getColumnIndexOrThrow("id")),
                    c.getString(c.getColumnIndexOrThrow("folder_name")),
                    c.getString(c.getColumnIndexOrThrow("path")),
                    c.getString(c.getColumnIndexOrThrow("color")),
                    c.getString(c.getColumnIndexOrThrow("myorder")),
                    "1".equals(lock) ? "1" : "0"));
        }
        c.close();
        return folders;
    }
}
