package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local record of the images uploaded to the cloud: each image's id (the UUID of its S3 key) and
 * the path of the file it came from. A database of its own, so photofolder_db keeps its version.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "cloud_db";
    public static final String TABLE_UPLOADED = "uploaded_image_tb";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_UPLOADED + " ( id integer primary key autoincrement not null , "
                + "image_id text, image_path text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reopens the database when the screen has already closed this helper. */
    public long saveUploadedImage(ContentValues values) {
        return getWritableDatabase().insert(TABLE_UPLOADED, null, values);
    }
}
