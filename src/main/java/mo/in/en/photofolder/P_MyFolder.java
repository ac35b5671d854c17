/*
 * Shows the app's home screen: a grid of photo folders read from the SQLite folder table, three
 * fixed entries (unfiled, filed and the live-wallpaper folder), and a slide menu for the camera,
 * new folders and other screens. onCreate runs one-time setup steps, each guarded by a
 * SharedPreferences flag, then calls setView, which calls getFolderData to fill the shared lists
 * and builds a tile for each folder. Folder colours live as a comma-separated string in
 * preferences, and each folder row stores an index into that split array. Any dialog that changes
 * the folder table calls onRestart to reload colours and rebuild the grid, so tile tags always
 * match positions in list.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_MyFolder extends Activity implements
		SlideMenuInterface.OnSlideMenuItemClickListener  {

	/**
	 * Paths below the external storage root; checkFile creates them and the camera writes captured
	 * JPEGs into PATH_PHOTO.
	 */
	final String PATH_3Q = "/3Q";
	final String PATH_PF = "/3Q/PhotoFolder";
	final String PATH_PHOTO = "/3Q/PhotoFolder/Photo";
	/**
	 * Table and column names used in raw SQL and ContentValues; they must match the schema that
	 * P_DBHelper creates.
	 */
	private final String TABLE_FOLDER = "floder_tb";
	private final String TABLE_PHOTO = "photo_tb";
	private final String FOLDER_ID = "folder_id";
	private final String PHOTO_NAME = "photo_name";
	private final String PATH = "path";
	private final String DATE = "date";
	private final String ORDER = "myorder";
	private final String COLOR = "color";
	private final String MYCLASS = "myclass";
	private final String ID = "id";
	private final String TABLE_LOGIN = "login_tb";
	private final String LOGINPASS = "login_pass";
	/**
	 * Password passed to insertAdminPass when the login table is first created.
	 */
	private final String DEFORT_PASS1 = "1234";
	/**
	 * Request code that links startActivityForResult for the camera to onActivityResult.
	 */
	private final int TAKE_PICTURE = 0;

	private Spinner folderSpinner;
	private Bitmap bit;
	private Uri imageUri;
	private SharedPreferences sp;
	private LinearLayout adLayout;

	/** Using TableLayout to create Folder **/
	private TableLayout tableLayout;
	private TableRow row;

	/**
	 * One map per folder shown in the grid, keyed by the column constants; the live-wallpaper
	 * folder is left out of it.
	 */
	private List<Map<String, String>> list;

	private ArrayAdapter<String> adapterFolder;
	/**
	 * Parallel to listFolderName, so index i in both lists is the same folder; savePhotoToFolder
	 * depends on this to turn a checked list position into a folder id.
	 */
	private ArrayList<String> listFolderId;
	private ArrayList<String> listFolderName;

	private SlideMenu slidemenu;
	/**
	 * Colour string from preference COLOR_KEY; colorArray is its split form and is indexed by a
	 * folder's COLOR value.
	 */
	private String colorStr;
	private String[] colorArray;
	private String path;
	private Bitmap bitmap;
	private File photo;
	private String photoName;
	/**
	 * Capture date taken when the camera starts, stored later with the photo row.
	 */
	private Integer yyyy, mm, dd;
	/**
	 * Largest ORDER value seen by getFolderData; a new folder gets this plus one so it sorts last.
	 */
	private int theBigOrder;
	/**
	 * Id of the live-wallpaper folder, found by getFolderData and passed to the fixed folder
	 * screens.
	 */
	private String wallpaperId;
	/**
	 * Whether the unfiled and filed entries need a password, mirrored from preferences LOCK_UNFILE
	 * and LOCK_FILE.
	 */
	private Boolean isLockUnfile;
	private ImageView unfile_lock_img;
	private ImageView filed_lock_img;
	private Boolean isLockFile;
	private final String FOLDER_NAME = "folder_name";
	private final String LOCK = "lock";

	public P_MyFolder() {
		bitmap = null;
		list = new ArrayList<Map<String, String>>();
		listFolderId = new ArrayList<String>();
		listFolderName = new ArrayList<String>();
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		photoName = "";
		theBigOrder = 0;
		wallpaperId = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_myfolder);

		// colorArray must be filled before setView, because every tile looks up its colour here.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		colorStr = sp.getString("COLOR_KEY", "");
		colorArray = TextUtils.split(colorStr, ",");

		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		P_Common.addAdView(P_MyFolder.this, adLayout, sp);

		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.init(this, R.menu.slide5, this, 200);

		// One-time schema step: add columns, create the login table and seed the admin password.
		// The flag is set even if creation throws, so this block runs at most once for this
		// preference store.
		Boolean isAdded = sp.getBoolean("ADDED_COLUMNS", false);
		if (!isAdded) {
			P_DBHelper dbHelper = new P_DBHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			dbHelper.addColumns();

			StringBuilder sql = new StringBuilder();
			sql.append(" create table ");
			sql.append(TABLE_LOGIN);
			sql.append(" ( ");
			sql.append(ID);
			sql.append(" integer primary key autoincrement not null , ");
			sql.append(FOLDER_ID);
			sql.append(" text, ");
			sql.append(LOGINPASS);
			sql.append(" text ");
			sql.append(" );");
			try {
				db.execSQL(sql.toString());
				dbHelper.insertAdminPass(db, DEFORT_PASS1);
			} catch (Exception e) {
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("ADDED_COLUMNS", true);
			editor.commit();
			db.close();
			dbHelper.close();

		}

		// One-time default folder data; a failure is ignored and the flag is still set, so it is
		// not retried.
		Boolean isSet = sp.getBoolean("SET_DEFULT_FOLDER", false);
		if (isSet == false) {
			P_DBHelper dbHelper = new P_DBHelper(this);
			try {
				dbHelper.setDefultData(this);
			} catch (Exception e) {
			}
			dbHelper.close();

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("SET_DEFULT_FOLDER", true);
			editor.commit();
		}

		tableLayout = (TableLayout) findViewById(R.id.table_layout);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Creates the photo directories only until checkFile records "mkfile" as true.
		Boolean ismkfile = sp.getBoolean("mkfile", false);
		if (ismkfile == false) {
			checkFile();
		}

		// Inserts the live-wallpaper folder once. The flag is set only if no exception occurs, so
		// a failed insert is tried again on the next start.
		Boolean isAddedWallpaperFolder = sp.getBoolean(
				"ADD_WALLPAPER_FOLDER", false);
		if (!isAddedWallpaperFolder) {
			ContentValues values = new ContentValues();

			values.put(FOLDER_NAME, getString(R.string.livewallpaper));
			values.put(COLOR, 0);
			// theBigOrder has not been read from the table yet at this point, so the order stored
			// is 0 + 1 = 1.
			values.put(ORDER, theBigOrder + 1);
			values.put(LOCK, "0");

			P_DBHelper dbHelper = new P_DBHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.insert(TABLE_FOLDER, null, values);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("ADD_WALLPAPER_FOLDER", true);
				editor.commit();
			} catch (Exception e) {
			}

			db.close();
			dbHelper.close();
		}

		// unfiled folder
		RelativeLayout unfiled = (RelativeLayout) findViewById(R.id.unfiledLayout);
		unfile_lock_img = (ImageView) findViewById(R.id.unfile_lock_img);
		// The lock icon is shown only when the preference is already true;
		// showFileAndUnfileLockAlert later toggles both the icon and the field.
		isLockUnfile = sp.getBoolean("LOCK_UNFILE", false);
		if (isLockUnfile == true) {
			unfile_lock_img.setVisibility(View.VISIBLE);
		}

		unfiled.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				if (isLockUnfile) {
					// Position 0 is ignored here; the "unfiled" target alone tells
					// askPasswordToEdit to show the unfiled lock dialog.
					askPasswordToEdit(0, "unfiled");
				} else {
					showFileAndUnfileLockAlert("LOCK_UNFILE");
				}
				return true;
			}
		});

		unfiled.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!isLockUnfile) {
					Intent intent = new Intent();
					intent.setClass(P_MyFolder.this, P_PhotoGrid2.class);
					// The unfiled view passes MYCLASS 1 and the filed view passes 0. askPasswordToOpen
					// must pass the same values.
					intent.putExtra(MYCLASS, 1);
					// wallpaperId is filled by getFolderData inside setView at the end of
					// onCreate, which finishes before any click can reach this listener.
					intent.putExtra(ID, wallpaperId);
					startActivity(intent);
				} else {
					askPasswordToOpen(0, "unfiled");
				}
			}
		});

		// filed folder
		RelativeLayout filed = (RelativeLayout) findViewById(R.id.filedLayout);
		filed_lock_img = (ImageView) findViewById(R.id.filed_lock_img);
		isLockFile = sp.getBoolean("LOCK_FILE", false);
		if (isLockFile == true) {
			filed_lock_img.setVisibility(View.VISIBLE);
		}

		filed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLockFile) {
					Intent intent = new Intent();
					intent.setClass(P_MyFolder.this, P_PhotoGrid2.class);
					intent.putExtra(ID, wallpaperId);
					intent.putExtra(MYCLASS, 0);
					startActivity(intent);
				} else {
					askPasswordToOpen(0, "filed");
				}
			}
		});

		filed.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (isLockFile) {
					askPasswordToEdit(0, "filed");
				} else {
					showFileAndUnfileLockAlert("LOCK_FILE");
				}
				return true;
			}
		});

		// live wallpaper folder
		RelativeLayout filedWallpaper = (RelativeLayout) findViewById(R.id.filed_wallpaper);
		// The wallpaper folder is never password-checked and opens the same folder screen as
		// normal tiles, with its stored id and its localized name.
		filedWallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(P_MyFolder.this, P_PhotoGrid3.class);
				intent.putExtra(ID, wallpaperId);
				intent.putExtra(FOLDER_NAME,
						getString(R.string.livewallpaper));
				startActivity(intent);
			}
		});

		setView();
	}

	public void goMenu(View v) {
		slidemenu.show();
	}

	public void goSearch(View v) {
		Intent intent = new Intent();
		intent.setClass(P_MyFolder.this, ImageSearch.class);
		startActivity(intent);
	}

	/**
	 * Each menu id opens a screen or starts an action; the camera case prepares a file and waits
	 * for onActivityResult.
	 */
	public void onSlideMenuItemClick(int itemId) {

		Intent intent = new Intent();

		switch (itemId) {
		case R.id.item_update:

			intent.setClass(P_MyFolder.this, P_PhotoArrangement.class);
			startActivity(intent);

			break;
		case R.id.item_camera:
			Calendar cal = Calendar.getInstance();

			// Calendar.MONTH counts from 0, so one is added to store the month as 1 to 12.
			yyyy = cal.get(Calendar.YEAR);
			mm = cal.get(Calendar.MONTH) + 1;
			dd = cal.get(Calendar.DAY_OF_MONTH);

			long now = cal.getTimeInMillis();
			// The file name comes from the current epoch milliseconds, so captures made in
			// different milliseconds get different names.
			photoName = "3q_" + now + ".jpg";
			photo = new File(path + PATH_PHOTO, photoName);

			// The file is exposed through this FileProvider authority so the camera app can write
			// to it; the same authority has to be declared for the provider in the manifest.
			imageUri = FileProvider.getUriForFile(this, "mo.in.en.photofolder.provider", photo);
			if (imageUri != null) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cameraIntent.putExtra("orientation", 0);
				startActivityForResult(cameraIntent, TAKE_PICTURE);
			} else {
				Toast.makeText(this, getString(R.string.try_again),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_new:
			addAlert();
			break;
		case R.id.item_edit_folder:
			intent.setClass(P_MyFolder.this, P_ChangeFolderOrder.class);
			startActivity(intent);
			break;
		case R.id.item_setting:
			intent.setClass(P_MyFolder.this, P_UserPass_P.class);
			startActivity(intent);
			break;
		case R.id.item_app:
			intent.setClass(P_MyFolder.this, Setting.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates each directory level in turn if missing, then records "mkfile" so onCreate skips
	 * this afterwards. A failed mkdirs is not checked, and the flag is set anyway.
	 */
	public void checkFile() {
		File file3Q = new File(path + PATH_3Q);
		if (!file3Q.exists()) {
			file3Q.mkdirs();
		}

		File filePhotoFolder = new File(path + PATH_PF);
		if (!filePhotoFolder.exists()) {
			filePhotoFolder.mkdirs();
		}

		File filePhoto = new File(path + PATH_PHOTO);
		if (!filePhoto.exists()) {
			filePhoto.mkdirs();
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("mkfile", true);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture with a prepared imageUri leads to the folder picker; a
		// cancelled capture does nothing.
		switch (requestCode) {
		case TAKE_PICTURE:

			if (resultCode == Activity.RESULT_OK) {
				if (imageUri != null) {
					savePhotoToFolder();
				}else {
					Toast.makeText(this, getString(R.string.try_again),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	// build the folder grid
	public void setView() {

		// Refills list and the parallel id and name lists; the loop below depends on them being
		// current.
		getFolderData();

		for (int i = 0; i < list.size(); i++) {

			// Tiles go three to a row. For example, with 4 folders, rows are created at i = 0 and
			// i = 3, and tile 3 goes alone into the second row.
			if (i % 3 == 0) {
				// every 3 folders start a new table row
				row = new TableRow(this);
				tableLayout.addView(row, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}

			final String selectedId = list.get(i).get(ID);
			final String theColor = list.get(i).get(COLOR);
			final String theName = list.get(i).get(FOLDER_NAME);
			final String theLock = list.get(i).get(LOCK);
			final String thePath = list.get(i).get(PATH);
			final RelativeLayout relativeL = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.p_thefolder, null);
			// The tag is the folder's index in list. askPasswordToOpen and askPasswordToEdit look the
			// folder up by it, so list must not change without the grid being rebuilt.
			relativeL.setTag(i);
			relativeL.setBackgroundResource(R.drawable.a_button_c);
			relativeL.setPadding(10, 10, 10, 10);


			TextView folderName = (TextView) relativeL
					.findViewById(R.id.foldername);
			ImageView folderBody = (ImageView) relativeL
					.findViewById(R.id.folder_body);
			ImageView folder_top = (ImageView) relativeL
					.findViewById(R.id.folder_top);
			ImageView lock_img = (ImageView) relativeL
					.findViewById(R.id.lock_img);

			folderName.setText(theName);

			// theColor is an index into colorArray, so a stored value of 2 uses the third colour
			// saved in COLOR_KEY.
			folder_top.setBackgroundColor(Color.parseColor(colorArray[Integer
					.parseInt(theColor)]));
			folderBody.setBackgroundColor(Color.parseColor(colorArray[Integer
					.parseInt(theColor)]));

			// A folder with a saved path shows that image as a thumbnail on its body; otherwise
			// only the colour is shown.
			if (thePath != null && !thePath.equals("")) {
				folderBody.setImageBitmap(P_Common.decodeThumbnail(thePath));
			}

			// Lock values are strings; getFolderData turns null or empty into "0", so only "1"
			// means locked.
			if (theLock.equals("1")) {
				lock_img.setVisibility(View.VISIBLE);
			}

			relativeL.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The tag is read back rather than capturing i, because askPasswordToOpen and
					// askPasswordToEdit look the folder up in list by this position.
					int tag = (Integer) relativeL.getTag();

					if (theLock.equals("1")) {
						askPasswordToOpen(tag, "");
					} else {
						Intent intent = new Intent();
						intent.setClass(P_MyFolder.this, P_PhotoGrid3.class);
						intent.putExtra(ID, selectedId);
						intent.putExtra(FOLDER_NAME, theName);
						startActivity(intent);
					}
				}
			});

			relativeL.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int tag = (Integer) relativeL.getTag();

					if (theLock.equals("1")) {
						askPasswordToEdit(tag, "");
					} else {
						addAlert(selectedId, theName, theColor, theLock);
					}
					return true;
				}
			});

			row.addView(relativeL, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// When the count is a multiple of three (including zero) an extra empty row is added, so 3
		// folders give two rows, the second one empty.
		if (list.size() % 3 == 0) {
			// every 3 folders start a new table row
			row = new TableRow(this);
			tableLayout.addView(row, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Reads every folder row by column position: 0 id, 1 name, 2 path, 3 colour, 4 order, 5 lock.
	 * Any exception ends the read silently and leaves the lists as filled so far.
	 */
	private void getFolderData() {

		try {

			// All three lists are cleared together so their indexes stay aligned.
			list.clear();
			listFolderId.clear();
			listFolderName.clear();

			P_DBHelper dbHelper = new P_DBHelper(this);
			Cursor cur = dbHelper.getData(TABLE_FOLDER);

			while (cur.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(ID, cur.getString(0));
				map.put(FOLDER_NAME, cur.getString(1));
				map.put(PATH, cur.getString(2));
				map.put(COLOR, cur.getString(3));
				map.put(ORDER, cur.getString(4));

				// Null or empty lock values become "0", so the grid's equals("1") checks never see
				// null.
				String lock = "0";

				if (cur.getString(5) != null && !cur.getString(5).equals("")) {
					lock = cur.getString(5);
				}
				map.put(LOCK, lock);

				// theBigOrder only grows here; it is never reset, so rows deleted since the last
				// read do not lower it.
				if (Integer.parseInt(cur.getString(4)) > theBigOrder) {
					theBigOrder = Integer.parseInt(cur.getString(4));
				}

				// check the title before adding to list; the wallpaper folder is kept apart
				Log.v("mou", cur.getString(0));
				// The wallpaper folder is found by matching its name against three fixed strings
				// and is kept out of the grid and the save dialog; only its id is kept.
				if (!(cur.getString(1).equals("Live Wallpaper")
						|| cur.getString(1).equals("ライブ壁紙") || cur
						.getString(1).equals("动态壁纸"))) {

					list.add(map);
					listFolderId.add(cur.getString(0));
					listFolderName.add(cur.getString(1));
				} else {

					wallpaperId = cur.getString(0);
				}
			}
			cur.close();
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	// user want to add new folder
	private void addAlert() {

		// Creates a folder from the name, lock box and picked colour; the same layout is reused by
		// the edit overload below.
		View view = getLayoutInflater().inflate(R.layout.p_new_photofolder,
				null);

		final EditText editName = (EditText) view
				.findViewById(R.id.addfoldername);

		final CheckBox lockCheck = (CheckBox) view.findViewById(R.id.lock);

		final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
		picker.addSVBar((SVBar) view.findViewById(R.id.svbar));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.dialog_title1));
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String name = editName.getText().toString()
								.trim();
						if (name == null || name.equals("")) {
							showAlert(getString(R.string.no_put_name));
						} else {


							// The alpha byte is masked off so the colour formats as six hex
							// digits; for example, 0xFF3366CC becomes "#3366CC".
							int c = picker.getColor();
						    c = c & 0x00ffffff;
						    String hexColor = String.format("#%06X", c);

						    // The new colour is appended to the saved list rather than replacing
						    // an entry, so each save adds one colour.
						    colorStr = colorStr + "," + hexColor;
						    sp.edit().putString("COLOR_KEY", colorStr).commit();

							ContentValues values = new ContentValues();
							values.put(FOLDER_NAME, editName.getText()
									.toString().trim());

							// colorArray still holds the list from before the append, so its
							// length is the index of the colour just added; with 4 saved colours
							// the new one is at index 4.
							values.put(COLOR, colorArray.length+"");
							values.put(ORDER, theBigOrder + 1);
							// The checkbox is stored as a Boolean, which SQLite keeps as 1 or 0,
							// so getFolderData reads it back as the string "1" or "0".
							values.put(LOCK, lockCheck.isChecked());

							SQLiteDatabase db = new P_DBHelper(P_MyFolder.this)
									.getWritableDatabase();
							try {
								db.insert(TABLE_FOLDER, null, values);
								// onRestart is called directly to reload colorArray and rebuild
								// the grid with the new folder.
								onRestart();
							} catch (Exception e) {
							}
							db.close();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();

	}

	/**
	 * position selects a grid folder only when target is empty; "filed" and any other target open
	 * the fixed filed or unfiled views.
	 */
	private void askPasswordToOpen(final int position, final String target) {
		View view = getLayoutInflater().inflate(R.layout.p_put_pass, null);
		final EditText myPass = (EditText) view.findViewById(R.id.mypass);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.put_puss);
		alert.setView(view);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								myPass.getWindowToken(), 0);
						Boolean result = certification_user(myPass.getText()
								.toString());
						if (result) {
							// list must be unchanged since the dialog opened, or position may
							// point to a different folder.
							if (target.equals("")) {
								Intent intent = new Intent();
								intent.setClass(P_MyFolder.this,
										P_PhotoGrid3.class);
								intent.putExtra(ID,
										list.get(position).get(ID));
								intent.putExtra(
										FOLDER_NAME,
										list.get(position).get(FOLDER_NAME));
								startActivity(intent);
							} else if (target.equals("filed")) {
								Intent intent = new Intent();
								intent.setClass(P_MyFolder.this,
										P_PhotoGrid2.class);
								intent.putExtra(ID, wallpaperId);
								intent.putExtra(MYCLASS, 0);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(P_MyFolder.this,
										P_PhotoGrid2.class);
								intent.putExtra(MYCLASS, 1);
								intent.putExtra(ID, wallpaperId);
								startActivity(intent);
							}

						} else {
							showAlert(getString(R.string.invalid_pass));
						}

					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * After a correct password, opens the edit dialog for a grid folder, or the lock choice dialog
	 * for the fixed filed or unfiled entry.
	 */
	private void askPasswordToEdit(final int position, final String target) {
		View view = getLayoutInflater().inflate(R.layout.p_put_pass, null);
		final EditText myPass = (EditText) view.findViewById(R.id.mypass);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.put_puss);
		alert.setView(view);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								myPass.getWindowToken(), 0);
						Boolean result = certification_user(myPass.getText()
								.toString());
						if (result) {
							// Reads the folder's values from list by position, as setView's
							// long-click does without a password.
							if (target.equals("")) {
								final String selectedId = list.get(position).get(ID);
								final String theColor = list.get(position).get(COLOR);
								final String theName = list.get(position).get(FOLDER_NAME);
								final String theLock = list.get(position).get(LOCK);

								addAlert(selectedId, theName, theColor, theLock);


							} else if (target.equals("filed")) {
								showFileAndUnfileLockAlert("LOCK_FILE");
							} else {
								showFileAndUnfileLockAlert("LOCK_UNFILE");
							}
						} else {
							showAlert(getString(R.string.invalid_pass));
						}

					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * Called by the system and also directly after each insert, update or delete. It reloads
	 * colours first, because the rebuilt tiles index colorArray.
	 */
	protected void onRestart() {

		super.onRestart();
		colorStr = sp.getString("COLOR_KEY", "");
		colorArray = TextUtils.split(colorStr, ",");

		// Old tiles are removed before setView adds new ones; otherwise the grid would show every
		// folder twice.
		tableLayout.removeAllViews();
		list.clear();

		setView();

		adLayout.removeAllViews();
		P_Common.addAdView(P_MyFolder.this, adLayout, sp);
		// Each call also advances the rating prompt counter in setComment.
		setComment();
	}

	/**
	 * Checks the password through P_DBHelper and returns false if the check throws.
	 */
	private Boolean certification_user(String pass) {
		Boolean result = false;
		P_DBHelper dbHelper = new P_DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			result = dbHelper.userCertification(db, pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return result;

	}

	private void showAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.error));
		alert.setMessage(message);
		alert.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * Yes locks and No unlocks the entry named by lockKey; each writes the preference, the icon
	 * and the matching field together so they stay in step. Cancel changes nothing.
	 */
	private void showFileAndUnfileLockAlert(final String lockKey) {

		final ImageView lockImage;
		// Any key other than "LOCK_UNFILE" is treated as the filed entry.
		if (lockKey.equals("LOCK_UNFILE")) {
			lockImage = unfile_lock_img;
		} else {
			lockImage = filed_lock_img;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.confirmation));
		alert.setMessage(getString(R.string.is_lock));

		alert.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(lockKey, true);
						editor.commit();
						lockImage.setVisibility(View.VISIBLE);

						if (lockKey.equals("LOCK_UNFILE")) {
							isLockUnfile = true;
						} else {
							isLockFile = true;
						}
					}
				});

		alert.setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(lockKey, false);
						editor.commit();

						lockImage.setVisibility(View.GONE);
						if (lockKey.equals("LOCK_UNFILE")) {
							isLockUnfile = false;
						} else {
							isLockFile = false;
						}
					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alert.show();

	}

	/**
	 * Asks which folder gets the last captured photo and inserts a photo row pointing at the file
	 * written by the camera.
	 */
	private void savePhotoToFolder() {
		// The dialog shows the names in listFolderName, so a checked position maps to the same
		// index in listFolderId.
		String [] ary = listFolderName.toArray(new String[listFolderName.size()]);

		final ListView listView = new ListView(P_MyFolder.this);
		listView.setBackgroundResource(R.color.white);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_single_choice, ary);
		listView.setAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// show folder dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(P_MyFolder.this);
		alert.setTitle(R.string.select_folder);
		alert.setView(listView);
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With nothing checked the position is -1, no row is written and the
						// dialog closes without saving.
						if (listView.getCheckedItemPosition()!=-1) {
							P_DBHelper dbHelper = new P_DBHelper(
									P_MyFolder.this);
							ContentValues values = new ContentValues();
							values.put(PATH,
									photo.getAbsolutePath());
							values.put(FOLDER_ID,
									listFolderId.get(
											listView.getCheckedItemPosition()));
							values.put(PHOTO_NAME, photoName);
							// Date is stored without zero padding, for example year/3/7 rather
							// than year/03/07.
							values.put(DATE, yyyy + "/" + mm + "/" + dd);
							// ORDER is left empty for new photos.
							values.put(ORDER, "");
							dbHelper.insertData(TABLE_PHOTO, values);
							dbHelper.close();
							dialog.cancel();
							Toast.makeText(P_MyFolder.this,
									getString(R.string.saved),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		alert.show();

	}

	// user wants to edit or delete a folder
	private void addAlert(final String selectedId, String theName, String theColor, String isLock) {

		// Edit form for an existing folder, pre-filled with its name, lock state and current
		// colour; it also offers Delete.
		View view = getLayoutInflater().inflate(R.layout.p_new_photofolder,
				null);

		final EditText editName = (EditText) view
				.findViewById(R.id.addfoldername);
		editName.setText(theName);

		final CheckBox lockCheck = (CheckBox) view.findViewById(R.id.lock);

		if (isLock.equals("1")) {
			lockCheck.setChecked(true);
		}

		final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
		picker.addSVBar((SVBar) view.findViewById(R.id.svbar));

		// Shows the folder's current colour as the picker's old centre colour for comparison.
		picker.setOldCenterColor(Color.parseColor(colorArray[Integer.parseInt(theColor)]));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.dialog_title1));
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String name = editName.getText().toString()
								.trim();
						if (name == null || name.equals("")) {
							showAlert(getString(R.string.no_put_name));
						} else {

							// As in the create dialog, the picked colour is appended even if
							// unchanged, and COLOR points to the new entry at index
							// colorArray.length.
							int c = picker.getColor();
						    c = c & 0x00ffffff;
						    String hexColor = String.format("#%06X", c);

						    colorStr = colorStr + "," + hexColor;
						    sp.edit().putString("COLOR_KEY", colorStr).commit();

							ContentValues values = new ContentValues();
							values.put(FOLDER_NAME, editName.getText()
									.toString().trim());

							values.put(COLOR, colorArray.length+"");
							values.put(LOCK, lockCheck.isChecked());

							SQLiteDatabase db = new P_DBHelper(P_MyFolder.this)
									.getWritableDatabase();
							try {
								// The id is placed directly into the WHERE clause; it comes from
								// the folder table's own id column.
								String where = "id = " + selectedId;
								db.update(TABLE_FOLDER, values, where, null);
								onRestart();
							} catch (Exception e) {
							}
							db.close();
						}
					}
				});

		// Delete opens a second confirmation before anything is removed.
		builder.setNeutralButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// show delete confirmation
						showDeleteConfirmation(selectedId);
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();

	}

	// show confirm message to user before delete
	public void showDeleteConfirmation(final String selectedId) {

		// Removes the folder row, then the photo and password rows linked by folder_id, then
		// rebuilds the grid.
		AlertDialog.Builder alert = new AlertDialog.Builder(P_MyFolder.this);

		alert.setTitle(getString(R.string.confirmation));
		alert.setMessage(getString(R.string.confirmation_message1));

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						P_DBHelper dbHelper = new P_DBHelper(P_MyFolder.this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();

						try {
							// delete the folder from table
							String where = "id = " + selectedId;
							db.delete(TABLE_FOLDER, where, null);

							// delete all photo in this folder
							where = FOLDER_ID + "  = " + selectedId;
							db.delete(TABLE_PHOTO, where, null);

							// delete password in this folder
							where = FOLDER_ID + " = " + selectedId;
							db.delete(TABLE_LOGIN, where, null);

						} catch (Exception e) {
						}

						db.close();
						dbHelper.close();
						// Rebuilding drops the deleted folder's tile and shifts tile tags to the
						// new list positions.
						onRestart();
					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alert.show();

	}

	/**
	 * Releases the pixel memory of either bitmap field if one is still held.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Start and stop calls are paired to track time on this screen for Analytics.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
		// Sends queued analytics hits when the screen stops.
		GAServiceManager.getInstance().dispatch();
	}

	/**
	 * Counts calls in preference COMMENT_VIEW and shows a rating prompt when the count before this
	 * call is 20 or 200.
	 */
	public void setComment() {
		int showComment = sp.getInt("COMMENT_VIEW", 0);

		// Exact matches only, so the prompt appears at most twice per preference store, on the
		// 21st and 201st calls.
		if (showComment == 20 || showComment == 200) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.my_comment));
			alert.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			alert.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// OK opens a market details URI for this package in whatever app
							// handles that scheme.
							Uri uri = Uri
									.parse("market://details?id=mo.in.en.photofolder");
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					});
			alert.show();
		}

		// The counter is advanced even when no dialog is shown, so each onRestart moves it forward
		// by one.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("COMMENT_VIEW", showComment + 1);
		editor.commit();
	}
}
