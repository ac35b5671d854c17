/*
 * Creates and serves the app's SQLite database of folders, photos and a login password, with
 * generic insert, update, delete and query helpers that match rows by the id column. The query
 * helpers return open cursors sorted by the myorder column unless a date order is requested, and
 * callers must close them. Most write and query errors are caught and dropped, so the caller sees
 * no row change or a null cursor. The password helpers instead rethrow, and they work on a
 * database handed in by the caller rather than opening their own.
 */
package mo.in.en.photofolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class P_DBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "photofolder_db";
	/**
	 * onUpgrade leaves the tables unchanged, so raising this number alone alters no schema.
	 */
	public static final int DATABASE_VERSION = 3;
	private static final String LOGINPASS = "login_pass";
	private static final String DEFORT_PASS1 = "1234";
	private static final String TABLE_LOGIN = "login_tb";
	
	
	/**
	 * The column-name constants below are shared by the folder, photo and login tables, and other
	 * classes use them as map keys and in where clauses.
	 */
	public static final String TABLE_FOLDER = "floder_tb";
	public static final String ID = "id";
	public static final String FOLDER_NAME = "folder_name";
	public static final String PATH = "path";
	public static final String COLOR = "color";
	/**
	 * Ordering column of the folder and photo tables; the one- and two-argument getData overloads
	 * always sort by it, so on a table without it, such as the login table, the query throws and
	 * they return null.
	 */
	public static final String ORDER = "myorder";
	/**
	 * Not part of the folder table built in onCreate; addColumns adds it afterwards.
	 */
	public static final String LOCK = "lock";
	
	
	public static final String TABLE_PHOTO = "photo_tb";
	public static final String PHOTO_NAME = "photo_name";
	public static final String COMMENT = "comment";
	public static final String DATE = "date";
	public static final String FOLDER_ID = "folder_id";



	
	public P_DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Folder table: id, name, path, color and myorder.
		StringBuilder sb = new StringBuilder();
		sb.append(" create table ");
		sb.append(TABLE_FOLDER);
		sb.append(" ( ");
		sb.append(ID);
		sb.append(" integer primary key autoincrement not null , ");
		sb.append(FOLDER_NAME);		
		sb.append(" text, ");
		sb.append(PATH);
		sb.append(" text, ");
		sb.append(COLOR);
		sb.append(" text, ");
		sb.append(ORDER);
		sb.append(" integer ");
		sb.append(" );");
				
		// Callers read this column order by index (id, path, photo_name, comment, folder_id,
		// myorder, date), so reordering it breaks them; for example, P_DeletePhoto reads the path
		// at index 1.
		StringBuilder sb2 = new StringBuilder();
		sb2.append(" create table ");
		sb2.append(TABLE_PHOTO);
		sb2.append(" ( ");
		sb2.append(ID);
		sb2.append(" integer primary key autoincrement not null , ");
		sb2.append(PATH);		
		sb2.append(" text, ");
		sb2.append(PHOTO_NAME);
		sb2.append(" text, ");
		sb2.append(COMMENT);
		sb2.append(" text, ");
		sb2.append(FOLDER_ID);
		sb2.append(" text, ");
		sb2.append(ORDER);
		sb2.append(" integer, ");
		sb2.append(DATE);
		sb2.append(" text ");
		sb2.append(" );");
		
		// Login table holding password rows, with an optional folder id.
		StringBuilder sb3 = new StringBuilder();
		sb3.append(" create table ");
		sb3.append(TABLE_LOGIN);
		sb3.append(" ( ");
		sb3.append(ID);
		sb3.append(" integer primary key autoincrement not null , ");
		sb3.append(FOLDER_ID);		
		sb3.append(" text, ");
		sb3.append(LOGINPASS);
		sb3.append(" text ");
		sb3.append(" );");
		
		// All three creates and the seeding share one try, so a failure skips every later step,
		// swallows the error and leaves the database partly created.
		try{
		
			db.execSQL(sb.toString());
			db.execSQL(sb2.toString());
			db.execSQL(sb3.toString());
			// Uses the db passed to onCreate, because calling getWritableDatabase from inside
			// onCreate would reopen the helper recursively and throw.
			insertAdminPass(db, DEFORT_PASS1);		
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Inserts one row and ignores failures; nothing is returned, so callers cannot learn the new
	 * id.
	 */
	public void insertData(String TABLE, ContentValues cv) {

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.insert(TABLE, null, cv);
		} catch (Exception e) {
			
		}
	}
	
	
	public void deleteData(String TABLE ,String _id) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Quotes the id as a string; for example, _id 7 gives the clause id='7';
		String where = ID + "='" + _id + "';";

		try {
			db.delete(TABLE, where, null);
		} catch (Exception e) {
			
		}
	}
	
	
	
	public void updateData(String TABLE, ContentValues cv, String _id) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Here the id is not quoted, so _id has to be numeric text for the clause to compare
		// against the id column.
		String where = ID + " = " + _id + " ;";
		try {
			db.update(TABLE, cv, where, null);
		} catch (Exception e) {
			
		}
	}
	
	
	
	/**
	 * Returns every row and column of TABLE sorted by myorder, or null if the query throws.
	 */
	public Cursor getData(String TABLE) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = null;
		String[] colums = { "*" };
		String order = ORDER + " asc";

		try {
			cur = db.query(TABLE, colums, null, null, null, null, order);
		} catch (Exception e) {
			
		}

		return cur;
	}
	
	
	
	/**
	 * Same as above, filtered by a raw where clause that has no bound arguments.
	 */
	public Cursor getData(String TABLE, String where) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = null;
		String[] colums = { "*" };
		String order = ORDER + " asc";

		try {
			cur = db.query(TABLE, colums, where, null, null, null, order);
		} catch (Exception e) {
			
		}

		return cur;
	}
	
	
	
	/**
	 * Code 0 sorts by myorder ascending, 1 by date descending and 2 by date ascending, with dates
	 * compared as text. Any other code leaves order empty, so no sort clause is applied, and a
	 * null code throws before the query runs.
	 */
	public Cursor getData(String TABLE, String where, String orderBy) {

		String order= "";
		
		if(orderBy.equals("0")){	// 指定順
		
			order = ORDER + " asc";

		} else if(orderBy.equals("1")){	// 日時（新しい順）
		
			order = DATE + " desc";
		
		} else if(orderBy.equals("2")){	// 日時（古い順）
		
			order = DATE + " asc";
		}
	
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = null;
		String[] colums = { "*" };
		

		try {
			cur = db.query(TABLE, colums, where, null, null, null, order);
		} catch (Exception e) {
			
		}

		return cur;
	}
	
	
	
	/**
	 * Sets myorder on one row; for example, changeOrder(TABLE_FOLDER, "5", 2) writes myorder = 2
	 * where id = '5'. Errors are ignored.
	 */
	public void changeOrder(String TABLE, String _id, int newOrder) {
		
		SQLiteDatabase db = this.getWritableDatabase();

		String where = ID + "= '" + _id + "';";
		ContentValues cv = new ContentValues();
		cv.put(ORDER, newOrder);
		
		try {
			db.update(TABLE, cv, where, null);
			
		} catch (Exception e) {
			
		}

	}
	
	
	/**
	 * Adds one password row with no folder id; errors propagate to the caller.
	 */
	public void insertAdminPass(SQLiteDatabase db, String pass) throws Exception{
		
		ContentValues cv = new ContentValues();
		cv.put(LOGINPASS, pass);
		
		try{
		
			db.insert(TABLE_LOGIN, null, cv);
		
		} catch (Exception e) {
			
			throw e;
		}
		
	}
		
		
		
	/**
	 * Removes every login row, so a following insertAdminPass leaves only the new password.
	 */
	public void deleteAdminPass(SQLiteDatabase db) throws Exception{
		
		try{
				
			db.delete(TABLE_LOGIN, null, null);
			
		} catch (Exception e) {
			
			throw  e;
		}
			
	}
		
	
	
	/**
	 * Returns true when at least one login row holds exactly this password. The value is passed as
	 * a bound argument, the cursor is closed before returning, and query errors propagate.
	 */
	public Boolean userCertification(SQLiteDatabase db, String pass) throws Exception{
	
		Boolean certification = false;
		String[] colums = { ID };
		String where = LOGINPASS + " = ?";
		
		try{
	
			Cursor cur = db.query(TABLE_LOGIN, colums, where, new String[]{ String.valueOf(pass) }, null, null, null);
			
			if(cur.getCount()>0){
				certification = true;
			} 
			cur.close();
		} catch (Exception e) {
			
			throw e;
		}

		return certification;
	}
	
	
	/**
	 * Seeds six folders named from string resources, each with color code and myorder equal to its
	 * index; for example, the third folder gets folder_name3, color 2 and order 2. Nothing checks
	 * for existing rows, so every call adds six more.
	 */
	public void setDefultData(Context c){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		String[] name= new String[6]; 
		int[] color = new int[6];
		
		name[0] = c.getString(R.string.folder_name1);
		name[1] = c.getString(R.string.folder_name2);
		name[2] = c.getString(R.string.folder_name3);
		name[3] = c.getString(R.string.folder_name4);
		name[4] = c.getString(R.string.folder_name5);
		name[5] = c.getString(R.string.folder_name6);
		
		color[0]=0;
		color[1]=1;
		color[2]=2;
		color[3]=3;
		color[4]=4;
		color[5]=5;
		
		for(int i=0; i<name.length; i++){
			
			ContentValues values = new ContentValues();
			values.put(FOLDER_NAME, name[i]);
			values.put(COLOR, color[i]);
			values.put(ORDER, i);
			try{
				db.insert(TABLE_FOLDER, null,values);
			}catch (Exception e) {
				
			}
			
		}
												
	}
	
	
	public void addColumns(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Adds a lock column with no declared type; if the column already exists, execSQL throws
		// and the catch ignores it, so a repeated call changes nothing.
		String sql = "alter table "+ TABLE_FOLDER + " add lock ;";
		
		try{
			db.execSQL(sql);
		}
		catch(Exception e){
			
		}
		
		
		
	}

	
	
	
}
