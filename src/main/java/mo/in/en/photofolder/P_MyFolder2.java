/*
 * Shows the user's photo folders as colored tiles, plus two fixed entries for unfiled and filed
 * photos, and opens a photo picker for whichever one is tapped. getFolderData loads the folder
 * rows into list, and setView lays them out three tiles per table row; the live wallpaper folder
 * stays out of the grid, and only its id is kept in wallpaperId for the two fixed entries. Locked
 * entries must first pass askPasswordToOpen. Every picker is started with myRequestCode, and a
 * picked photo path is handed back to this screen's caller as a file Uri.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_MyFolder2 extends Activity {
	private final String TABLE_FOLDER = "floder_tb";
	private final String FOLDER_NAME = "folder_name";
	private final String ID = "id";
	private final String PATH = "path";
	private final String COLOR = "color";
	private final String ORDER = "myorder";
	private final String LOCK = "lock";
	private final String MYCLASS = "myclass";

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Bitmap bitmap = null;

	private TableLayout tableLayout;
	private TableRow row;
	private Bitmap bit;

	/**
	 * Resource ids used by MyAdapter as swatch backgrounds.
	 */
	private int[] color = P_Common.color;

	private SharedPreferences sp;

	private String colorStr;
	/**
	 * Hex color strings split from the COLOR_KEY preference; each folder's color column is an
	 * index into this array.
	 */
	private String[] colorArray;

	private RelativeLayout unfiled;
	private RelativeLayout filed;

	private Boolean isLockUnfile;
	private Boolean isLockFile;

	private ImageView unfile_lock_img;
	private ImageView filed_lock_img;

	private ArrayList<String> listFolderId = new ArrayList<String>();
	private ArrayList<String> listFolderName = new ArrayList<String>();

	/**
	 * Request code shared by every picker this screen starts; onActivityResult acts only on this
	 * code.
	 */
	private final int myRequestCode = 777;

	private int theBigOrder = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_myfolder2);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		Boolean isAddColor = sp.getBoolean("ADD_COLOR", false);

		// On the first run the twenty default colors are stored as one comma-joined string, and
		// ADD_COLOR is set so that later runs keep whatever COLOR_KEY holds.
		if (!isAddColor) {

			String[] defaultColors = { "#00afcc", "#777e41", "#b33e5c",
					"#eedcb3", "#418b89", "#6c2735", "#dc6b9a", "#ede4e1",
					"#0068b7", "#f19ca7", "#b2cbe4", "#9fa09e", "#001e43",
					"#c5a05a", "#a688bd", "#fdede4", "#e4007f", "#f8b500",
					"#6c272d", "#4e454a" };

			String colorString = TextUtils.join(",", defaultColors);

			sp.edit().putString("COLOR_KEY", colorString).commit();
			sp.edit().putBoolean("ADD_COLOR", true).commit();
		}

		// colorArray is read only after the seeding above, so it is filled even on the first run.
		colorStr = sp.getString("COLOR_KEY", "");
		colorArray = TextUtils.split(colorStr, ",");

		tableLayout = (TableLayout) findViewById(R.id.table_layout);

		unfiled = (RelativeLayout) findViewById(R.id.unfiledLayout);
		unfile_lock_img = (ImageView) findViewById(R.id.unfile_lock_img);
		// The lock flags for the two fixed entries come from preferences, not from the folder
		// table, and are read once here, so a change made elsewhere shows only when this screen is
		// created again.
		isLockUnfile = sp.getBoolean("LOCK_UNFILE", false);

		if (isLockUnfile) {
			unfile_lock_img.setVisibility(View.VISIBLE);
		}

		unfiled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When unlocked, the unfiled entry opens P_PhotoGridPick2 with MYCLASS 1 and the
				// live wallpaper folder id; wallpaperId is set by setView at the end of onCreate,
				// before any tap can arrive.
				if (!isLockUnfile) {
					Intent intent = new Intent();
					intent.setClass(P_MyFolder2.this, P_PhotoGridPick2.class);

					intent.putExtra(MYCLASS, 1);
					intent.putExtra(ID, wallpaperId);
					startActivityForResult(intent, myRequestCode);
				} else {

					// The position is not used for this entry; the target alone picks the screen
					// after the password check.
					askPasswordToOpen(0, "unfiled");
				}
			}
		});

		filed = (RelativeLayout) findViewById(R.id.filedLayout);
		filed_lock_img = (ImageView) findViewById(R.id.filed_lock_img);
		isLockFile = sp.getBoolean("LOCK_FILE", false);

		if (isLockFile) {
			filed_lock_img.setVisibility(View.VISIBLE);
		}

		filed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filed entry mirrors the unfiled one but passes MYCLASS 0.
				if (!isLockFile) {
				Intent intent = new Intent();
				intent.setClass(P_MyFolder2.this, P_PhotoGridPick2.class);

				intent.putExtra(ID, wallpaperId);
				intent.putExtra(MYCLASS, 0);
				startActivityForResult(intent, myRequestCode);
				} else {
					askPasswordToOpen(0, "filed");
				}
			}
		});

		// Builds the folder grid and also sets wallpaperId, which both listeners above read when
		// tapped.
		setView();
	}

	public void goBack(View v) {

		finish();
	}

	private String wallpaperId = "";

	public void setView() {
		getFolderData();

		for (int i = 0; i < list.size(); i++) {

			// A new row starts at every third folder: with five folders, rows begin at indexes 0
			// and 3 and hold tiles 0–2 and 3–4.
			if (i % 3 == 0) {
				row = new TableRow(this);
				tableLayout.addView(row, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}

			// Values are copied into finals so each tile's click listener keeps its own folder's
			// data.
			final String selectedId = list.get(i).get(ID);
			final String theColor = list.get(i).get(COLOR);
			final String theName = list.get(i).get(FOLDER_NAME);
			final String theLock = list.get(i).get(LOCK);
			final String thePath = list.get(i).get(PATH);

			final RelativeLayout relativeL = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.p_thefolder, null);
			// The tag holds the list index, which askPasswordToOpen uses to look the folder up again
			// after the password.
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

			// The color column is an index into colorArray; for example, a stored "2" paints both
			// the top and the body with the third color string.
			folder_top.setBackgroundColor(Color.parseColor(colorArray[Integer
					.parseInt(theColor)]));
			folderBody.setBackgroundColor(Color.parseColor(colorArray[Integer
					.parseInt(theColor)]));

			// A thumbnail is decoded only when the folder has a non-empty path; otherwise the tile
			// stays a plain colored shape.
			if (thePath != null && !thePath.equals("")) {
				folderBody.setImageBitmap(P_Common.decodeThumbnail(thePath));
			}

			// getFolderData turns a null or empty lock into "0", so theLock is never null here.
			if (theLock.equals("1")) {
				lock_img.setVisibility(View.VISIBLE);
			}

			relativeL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = (Integer) relativeL.getTag();

					// A locked tile asks for the password with its list index; an unlocked tile
					// opens P_PhotoGridPick directly with the folder id and name.
					if (theLock.equals("1")) {
						askPasswordToOpen(position, "");
					} else {
						Intent intent = new Intent();
						intent.setClass(P_MyFolder2.this, P_PhotoGridPick.class);
						intent.putExtra(ID, selectedId);
						intent.putExtra(FOLDER_NAME, theName);
						startActivityForResult(intent, myRequestCode);
					}

				}
			});

			// row always points to the most recent row created above, so tiles are appended to it
			// in list order.
			row.addView(relativeL, new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		}

		// When the folder count is a multiple of three, zero included, one more empty row is added
		// after the last row.
		if (list.size() % 3 == 0) {
			row = new TableRow(this);
			tableLayout.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}

	}

	private void getFolderData() {
		// Any exception silently ends loading and keeps whatever rows were added before it.
		try {
			
			// The three lists are cleared first so a repeated call does not duplicate entries.
			list.clear();
			listFolderId.clear();
			listFolderName.clear();
			
			P_DBHelper dbHelper = new P_DBHelper(this);

			Cursor cur = dbHelper.getData(TABLE_FOLDER);

			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();
				
				// Columns are read by position, 0 through 5, from the rows that getData returns
				// for the folder table.
				map.put(ID, cur.getString(0));
				map.put(FOLDER_NAME, cur.getString(1));
				map.put(PATH, cur.getString(2));
				map.put(COLOR, cur.getString(3));
				map.put(ORDER, cur.getString(4));
				
				String lock;
				
				// A missing or empty lock value is stored as "0", meaning unlocked.
				if (cur.getString(5) != null && !cur.getString(5).equals("")) {
					lock = cur.getString(5);
				} else {
					lock = "0";
				}
				
				map.put(LOCK, lock);

				if (Integer.parseInt(cur.getString(3)) > theBigOrder) {
					theBigOrder = Integer.parseInt(cur.getString(3));
				}

				// the live wallpaper folder is kept out of the list, only its id is remembered
				if (cur.getString(1).equals(getString(R.string.livewallpaper))) {
					wallpaperId = cur.getString(0);

				} else {
					list.add(map);

					// listFolderId and listFolderName receive the same rows as list, in the same
					// order.
					listFolderId.add(cur.getString(0));
					listFolderName.add(cur.getString(1));
				}
			}

			cur.close();
			dbHelper.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Asks for the password. On success, target picks the screen: "" opens the folder at list index
	 * position, "filed" opens P_PhotoGridPick2 with MYCLASS 0, and anything else opens it with
	 * MYCLASS 1.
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

						// The keyboard is hidden before the check so it does not stay open over
						// the next screen or the error dialog.
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								myPass.getWindowToken(), 0);
						Boolean result = certification_user(myPass.getText()
								.toString());

						if (result) {
							
							if (target.equals("")) {
								Intent intent = new Intent();
								intent.setClass(P_MyFolder2.this,
										P_PhotoGridPick.class);
								intent.putExtra(ID, list.get(position).get(ID));
								intent.putExtra(FOLDER_NAME, list.get(position).get(FOLDER_NAME));
								startActivityForResult(intent, myRequestCode);
							} else if (target.equals("filed")){
								Intent intent = new Intent();
								intent.setClass(P_MyFolder2.this, P_PhotoGridPick2.class);

								intent.putExtra(ID, wallpaperId);
								intent.putExtra(MYCLASS, 0);
								startActivityForResult(intent, myRequestCode);
							} else {
								Intent intent = new Intent();
								intent.setClass(P_MyFolder2.this, P_PhotoGridPick2.class);

								intent.putExtra(MYCLASS, 1);
								intent.putExtra(ID, wallpaperId);
								startActivityForResult(intent, myRequestCode);
							}
						} else {
							// A wrong password shows an error dialog and opens nothing.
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
	 * Returns false when userCertification throws; the database and the helper are closed on both
	 * paths.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case myRequestCode:

			if (resultCode == RESULT_OK) {
				// The picker returns the chosen file path in the photoPath extra; it is wrapped as
				// a file Uri, set on the intent that started this screen, and returned with
				// RESULT_OK so the choice reaches this screen's caller. Any other result code
				// leaves this screen open.
				Bundle bundle = data.getExtras();
				String filePath = bundle.getString("photoPath");
				Uri uri = Uri.fromFile(new File(filePath));
				Intent intent = getIntent();
				intent.setData(uri);

				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each bitmap field is recycled only if it is still held and not already recycled.
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Shows one color swatch per entry of P_Common.color instead of the strings it is given:
	 * getCount uses the color array's length, and each view's background is set from
	 * color[position] as a resource id.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		Context context;

		public MyAdapter(Context context, int textViewResourceId, List list) {
			super(context, textViewResourceId, list);
			this.context = context;
		}

		@Override
		public int getCount() {
			return color.length;
		}

		@Override
		public long getItemId(int i) {
			return (long) i; 
		}

		@Override
		public View getDropDownView(int position, View Convertview,
				ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);
			// A fresh row is inflated on every call, and the passed-in view is not reused.
			View row = inflater.inflate(R.layout.p_adapter_drop, null);

			TextView textView = (TextView) row.findViewById(R.id.backcolor);
			textView.setBackgroundResource(color[position]);

			return row;
		}

		public View getView(int position, View Convertview, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);
			View row = inflater.inflate(R.layout.p_adapter_view, null);

			TextView textView = (TextView) row.findViewById(R.id.backcolor);
			textView.setBackgroundResource(color[position]);
			return row;
		}
	}
}
