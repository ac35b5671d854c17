/*
 * Runs PhotoDatabase against a real SQLite file under Robolectric, covering the tables and default
 * password of a new database, inserts, updates and deletes on the folder, photo and video tables,
 * the orders that photo queries return, and the upgrade steps on a version-3 file. Each test opens
 * its own helper, and tearDown closes it.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.Folder;

@RunWith(RobolectricTestRunner.class)
public class PhotoDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PhotoDatabase db;

    @After
    public void tearDown() {
        if (db != null) db.close();
    }

    /**
     * Reads the named column from each remaining row in cursor order, then closes the cursor; a
     * wrong column name throws and fails the test.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }

    private static String columns(SQLiteDatabase sql, String table) {
        // limit 0 returns no rows, but the cursor still carries the column names in table order.
        Cursor c = sql.rawQuery("select * from " + table + " limit 0", null);
        String names = String.join(",", c.getColumnNames());
        c.close();
        return names;
    }

    /**
     * Dates are year/month/day strings, so sorting them as text gives date order, which the date
     * sorts below rely on.
     */
    private void addPhoto(String path, String folderId, int order, String date) {
        ContentValues v = new ContentValues();
        v.put("path", path);
        v.put("folder_id", folderId);
        v.put("myorder", order);
        v.put("date", date);
        db.insert("photo_tb", v);
    }

    @Test
    public void freshDatabaseHasTablesAndDefaultPassword() {
        db = new PhotoDatabase(context);
        List<String> tables = column(db.getWritableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table'", null), "name");
        for (String t : new String[]{"floder_tb", "photo_tb", "login_tb", "video_floder_tb", "video_tb"}) {
            assertTrue(t, tables.contains(t));
        }
        // A new database accepts 1234 and rejects another code; setPassword then replaces 1234
        // rather than adding a second code.
        assertTrue(db.checkPassword("1234"));
        assertFalse(db.checkPassword("0000"));
        db.setPassword("5678");
        assertFalse(db.checkPassword("1234"));
        assertTrue(db.checkPassword("5678"));
    }

    @Test
    public void foldersAndPhotosInsertedUpdatedAndDeleted() {
        db = new PhotoDatabase(context);
        ContentValues f = new ContentValues();
        f.put("folder_name", "A");
        f.put("color", 3);
        f.put("myorder", 5);
        long id = db.insert("floder_tb", f);
        db.updateOrder("floder_tb", String.valueOf(id), 1);
        assertEquals(List.of("1"), column(db.queryAll("floder_tb"), "myorder"));

        addPhoto("/a.jpg", "1", 1, "2020/01/01");
        addPhoto("/b.jpg", "1", 2, "2020/01/02");
        ContentValues v = new ContentValues();
        v.put("path", "/a.jpg");
        db.insert("video_tb", v);
        // Taken before the delete so the check below can show that deleteByPath leaves this
        // connection open for later calls.
        SQLiteDatabase open = db.getWritableDatabase();
        // One call removes /a.jpg from photo_tb and from video_tb, as the two checks below show,
        // leaving only /b.jpg.
        db.deleteByPath("/a.jpg");
        assertTrue(open.isOpen());
        assertEquals(List.of("/b.jpg"), column(db.queryPaths(), "path"));
        assertEquals(0, column(db.queryAll("video_tb"), "path").size());

        db.addVideoFolder("V1", "#112233", "0");
        db.addVideoFolder("V2", "#445566", "1");
        Folder first = db.getVideoFolders().get(0);
        // An empty colour keeps the old one, as the colour check shows, while the name and the
        // last argument, read back as locked, are replaced.
        db.updateVideoFolder(first.getId(), "Renamed", "", "", "1");
        List<Folder> folders = db.getVideoFolders();
        assertEquals(2, folders.size());
        assertEquals("Renamed", folders.get(0).getName());
        assertEquals("#112233", folders.get(0).getColor());
        assertEquals("1", folders.get(0).getLocked());
        assertEquals(List.of("1", "2"), column(db.queryAll("video_floder_tb"), "myorder"));
    }

    @Test
    public void photoQueriesByFolderInEachSortOrder() {
        db = new PhotoDatabase(context);
        addPhoto("/x.jpg", "1", 2, "2021/05/03");
        addPhoto("/y.jpg", "1", 1, "2021/05/01");
        addPhoto("/z.jpg", "1", 3, "2021/05/02");
        addPhoto("/other.jpg", "2", 0, "2021/05/04");
        // Sort "0" orders by myorder ascending: y has 1, x has 2, z has 3; /other.jpg is in folder
        // 2 and is filtered out.
        assertEquals(List.of("/y.jpg", "/x.jpg", "/z.jpg"), column(db.query("photo_tb", "folder_id = 1", "0"), "path"));
        // Sort "1" orders by date, newest first: x 05/03, z 05/02, y 05/01.
        assertEquals(List.of("/x.jpg", "/z.jpg", "/y.jpg"), column(db.query("photo_tb", "folder_id = 1", "1"), "path"));
        // Sort "2" orders by date, oldest first.
        assertEquals(List.of("/y.jpg", "/z.jpg", "/x.jpg"), column(db.query("photo_tb", "folder_id = 1", "2"), "path"));
        // With no sort argument, rows come by myorder ascending, so /other.jpg with 0 leads; every
        // row passes folder_id <> 9.
        assertEquals(List.of("/other.jpg", "/y.jpg", "/x.jpg", "/z.jpg"), column(db.query("photo_tb", "folder_id <> 9"), "path"));
        assertEquals(4, column(db.query("photo_tb", null, "1"), "path").size());
    }

    @Test
    public void upgradesOnAnOldDatabaseRunTwiceWithoutFailingOrDuplicating() {
        // A database as the old helper left it: version 3, no lock or later columns, no video tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("photofolder_db"), null);
        old.execSQL("create table floder_tb ( id integer primary key autoincrement not null , folder_name text, path text, color text, myorder integer );");
        old.execSQL("create table photo_tb ( id integer primary key autoincrement not null , path text, photo_name text, comment text, folder_id text, myorder integer, date text );");
        old.execSQL("create table login_tb ( id integer primary key autoincrement not null , folder_id text, login_pass text );");
        old.setVersion(3);
        old.close();
        db = new PhotoDatabase(context);
        // Each step runs twice, so a step that re-added a column or table, or created the default
        // folders again, would throw or leave extra rows.
        for (int i = 0; i < 2; i++) {
            db.addColumns();
            db.createDefaultFolders(context);
            db.addThumbnailColumns();
            db.addRotateColumn();
            db.addDeleteColumn();
            db.addVideoTable(context);
        }
        SQLiteDatabase sql = db.getWritableDatabase();
        // lock lands last on floder_tb, and thumbnail, rotation and delete_flag follow the old
        // photo columns in that order.
        assertEquals("id,folder_name,path,color,myorder,lock", columns(sql, "floder_tb"));
        String photoColumns = "id,path,photo_name,comment,folder_id,myorder,date,thumbnail,rotation,delete_flag";
        assertEquals(photoColumns, columns(sql, "photo_tb"));
        // Exactly six folders with colours 0 to 5 remain after two runs, so createDefaultFolders
        // adds none the second time.
        assertEquals(List.of("0", "1", "2", "3", "4", "5"), column(db.queryAll("floder_tb"), "color"));
        assertEquals(0, db.getVideoFolders().size());
        db.close();

        // A fresh install ends with the same columns in the same order.
        context.deleteDatabase("photofolder_db");
        db = new PhotoDatabase(context);
        // Only these two steps run, yet the table matches photoColumns, so a new database already
        // has rotation and delete_flag, and the steps add nothing twice.
        db.addColumns();
        db.addThumbnailColumns();
        assertArrayEquals(photoColumns.split(","), columns(db.getWritableDatabase(), "photo_tb").split(","));
        assertEquals("id,folder_name,path,color,myorder,lock", columns(db.getWritableDatabase(), "floder_tb"));
    }
}
