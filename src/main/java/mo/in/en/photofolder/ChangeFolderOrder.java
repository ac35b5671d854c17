/*
 * Lets the user reorder, edit and delete either photo folders or video folders, chosen by the int
 * extra "type" (1 for video, any other value for photo), which picks floder_tb or video_floder_tb
 * for every query. onCreate reads the folder colors from the COLOR_KEY preference, loadFolders
 * fills the shared folders list, and FolderAdapter draws that list in the drag list. A row click
 * opens showEditFolderDialog, whose delete button leads to confirmDeleteFolder. After an edit or
 * delete, onRestart is called directly to reread the colors and rows and attach a fresh adapter.
 * reSetOrder saves the displayed order and closes the screen.
 */
package mo.in.en.photofolder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivity;
import util.FileUtils;
import util.PhotoDatabase;

public class ChangeFolderOrder extends BaseActivity {

	public final String videoFolderTable = "video_floder_tb";
	private final String colorColumn = "color";
	private final String folderNameColumn = "folder_name";
	private final String idColumn = "id";
	private final String lockColumn = "lock";
	private final String orderColumn = "myorder";
	private final String pathColumn = "path";
	private final String folderTable = "floder_tb";
	private DragListViewFolder dragList;
	private FolderAdapter adapter = null;
	private SharedPreferences activityPrefs;
	private String colorPrefValue;
	private final int[] defaultColors = FileUtils.DEFAULT_COLORS;
	/**
	 * Comma-split COLOR_KEY preference; for photo folders the color column holds an index into
	 * this array rather than a color. Example: a preference of "#FF0000,#00FF00" gives two
	 * entries, and a stored color of "1" resolves to "#00FF00".
	 */
	private String[] folderColors;
	/**
	 * Rows of the chosen folder table, one map per folder keyed by the column-name fields; the
	 * same list instance is handed to every FolderAdapter and is cleared and refilled in place by
	 * loadFolders.
	 */
	private final List<Map<String, String>> folders = new ArrayList<Map<String, String>>();
	// type 1 for video other value for photo
	private int type;

	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_folder_order);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; a
		// missing "type" key yields 0, which is photo mode.
		type = getIntent().getExtras().getInt("type");

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title1);
		toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
		if (type == 1) {
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.primary2));
		}
		setSupportActionBar(toolbar);
		// get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();

		// Enable the Up button
		ab.setDisplayHomeAsUpEnabled(true);

		// The colors are loaded before the adapter is attached because FolderAdapter.getView
		// resolves photo-folder colors through folderColors.
		activityPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		colorPrefValue = activityPrefs.getString("COLOR_KEY", "");
		folderColors = TextUtils.split(colorPrefValue, ",");

		loadFolders();
		dragList = findViewById(R.id.drag_list);
		adapter = new FolderAdapter(this, folders);
		dragList.setAdapter(adapter);
		dragList.setOnItemClickListener(new FolderClickListener());
		Toast.makeText(this, getString(R.string.show_hint2), Toast.LENGTH_LONG)
				.show();

	}

	@SuppressLint("InflateParams")
	private void showEditFolderDialog(final String folderID, String foldername,
			String color, String lock) {
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.new_photofolder, null);
		final EditText nameInput = dialoglayout
				.findViewById(R.id.addfoldername);
		nameInput.setText(foldername);
		final CheckBox changCol = dialoglayout
				.findViewById(R.id.changeColor);
		final CheckBox lockBox = dialoglayout.findViewById(R.id.lock);
		final CheckBox backImg = dialoglayout
				.findViewById(R.id.folderImg);
		// lock arrives as "0" or as the stored string from loadFolders; only "1" pre-checks the
		// box.
		if (lock.equals("1")) lockBox.setChecked(true);
		final ColorPicker picker = dialoglayout.findViewById(R.id.picker);
		SVBar svBar = dialoglayout.findViewById(R.id.svbar);
		picker.addSVBar(svBar);
		// Photo folders store a color index, so the old color is looked up in folderColors; video
		// folders store the hex string itself and have the background-image box hidden.
		int oldColor;
		// set old color
		if (type == 1) {
			backImg.setVisibility(View.GONE);
			oldColor = Color.parseColor(color);
		} else {
			oldColor = Color.parseColor(folderColors[Integer.parseInt(color)]);
		}

		picker.setOldCenterColor(oldColor);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title1));
		builder.setView(dialoglayout);

		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newFolderName = nameInput.getText().toString()
								.trim();

						// trim() has already returned a non-null string, so only the empty check
						// decides; a name made only of blanks falls through to showError.
						if (newFolderName != null
								&& !newFolderName.equals("")) {
							// Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex
							// digits; for example, a picked color of 0xFF00A0FF becomes "#00A0FF".
							String hexColor = String.format("#%06X",
									(0xFFFFFF & picker.getColor()));
							// For type 0 the picked color is appended to COLOR_KEY on every
							// confirm, whether or not the change-color box is checked.
							// folderColors still holds the list split before this append, so its
							// length is the index where the new color lands. Example: with two
							// saved colors the length is 2, and the appended color becomes entry
							// 2.
							if (type == 0) {
								colorPrefValue = colorPrefValue + "," + hexColor;
								activityPrefs.edit()
										.putString("COLOR_KEY", colorPrefValue)
										.commit();
							}
							ContentValues values = new ContentValues();
							values.put(folderNameColumn, nameInput.getText()
									.toString().trim());
							// The color column changes only when the box is checked: video folders
							// get the hex string, and photo folders get the index of the color
							// appended above.
							if (changCol.isChecked()) {
								values.put(
										colorColumn,
										type == 1 ? hexColor : String
												.valueOf(folderColors.length));
							}
							values.put(lockColumn, lockBox.isChecked());
							// An empty path clears the folder's background image.
							if (backImg.isChecked()) {
								values.put(pathColumn, "");
							}
							PhotoDatabase helper = new PhotoDatabase(
									ChangeFolderOrder.this);
							SQLiteDatabase database = helper
									.getWritableDatabase();
							try {
								// folderID is concatenated into the where clause, so it has to be
								// the numeric id taken from loadFolders.
								database.update(
										type == 1 ? videoFolderTable
												: folderTable, values,
										idColumn + " = " + folderID, null);
								// onRestart is called directly to reload the colors and rows and
								// rebuild the adapter; it runs only when update returns without
								// throwing.
								onRestart();
							} catch (Exception ex) {
							}
							helper.close();

						} else {
							showError(getString(R.string.no_put_name));
						}

					}
				});

		builder.setNeutralButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDeleteFolder(folderID);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * Refills folders from the chosen table, reading columns by position: 0 id, 1 name, 2 path, 3
	 * color, 4 order, 5 lock. A row whose name equals the livewallpaper string is left out of the
	 * list.
	 */
	private void loadFolders() {

		folders.clear();
		PhotoDatabase helper = new PhotoDatabase(ChangeFolderOrder.this);
		Cursor mCursor = helper.queryAll(
				(type == 1 ? videoFolderTable : folderTable));

		while (mCursor.moveToNext()) {
			if (!mCursor.getString(1).equals(
					getString(R.string.livewallpaper))) {
				Map<String, String> folder = new HashMap<String, String>();
				folder.put(idColumn, mCursor.getString(0));
				folder.put(folderNameColumn, mCursor.getString(1));
				folder.put(pathColumn, mCursor.getString(2));
				folder.put(colorColumn, mCursor.getString(3));
				folder.put(orderColumn, mCursor.getString(4));
				String lock;
				// A null or empty lock becomes "0", so the edit dialog always receives a string.
				if (mCursor.getString(5) == null
						|| mCursor.getString(5).equals("")) {
					lock = "0";
				} else {
					lock = mCursor.getString(5);
				}
				Log.v("mou", "----lock" + lock);
				folder.put(lockColumn, lock);
				folders.add(folder);
			}
		}
		mCursor.close();
		helper.close();
	}

	private void showError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error));
		builder.setMessage(msg);
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the Action Bar.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class FolderClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// position indexes the shared folders list, which is the list the current adapter
			// draws.
			final String folderId = ((FolderAdapter) dragList.getAdapter())
					.getFolders().get(position).get(idColumn);
			final String folderColor = ((FolderAdapter) dragList.getAdapter())
					.getFolders().get(position).get(colorColumn);

			final String folderName = ((FolderAdapter) dragList.getAdapter())
					.getFolders().get(position).get(folderNameColumn);
			final String lock = ((FolderAdapter) dragList.getAdapter())
					.getFolders().get(position).get(lockColumn);
			showEditFolderDialog(folderId, folderName, folderColor, lock);

		}

	}

	/**
	 * Removes the folder row and then every row of the matching item table whose folder_id equals
	 * the id. The helper is closed and onRestart reloads the list even when a delete throws.
	 */
	public void confirmDeleteFolder(final String id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmation));
		builder.setMessage(getString(R.string.confirmation_message1));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhotoDatabase helper = new PhotoDatabase(
								ChangeFolderOrder.this);
						SQLiteDatabase database = helper.getWritableDatabase();
						try {
							String table, photoTable;
							if (type == 1) {
								table = videoFolderTable;
								photoTable = "video_tb";
							} else {
								table = folderTable;
								photoTable = "photo_tb";
							}

							database.delete(table, idColumn + " = " + id, null);
							database.delete(photoTable,
									"folder_id = " + id, null);

						} catch (Exception ex) {
						}
						helper.close();
						onRestart();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Called directly after edits and deletes as well as by the framework. COLOR_KEY is reread
	 * before loadFolders so that rows using a newly appended color index resolve in getView.
	 */
	@Override
	protected void onRestart() {

		colorPrefValue = activityPrefs.getString("COLOR_KEY",
				"");
		folderColors = TextUtils.split(colorPrefValue, ",");
		loadFolders();
		adapter = new FolderAdapter(this, folders);
		dragList.setAdapter(adapter);
		super.onRestart();
	}

	/**
	 * Draws each folder as its name beside a color swatch.
	 */
	public class FolderAdapter extends ArrayAdapter<Map<String, String>> {
		public FolderAdapter(Context context, List<Map<String, String>> objects) {
			super(context, 0, objects);
		}

		public List<Map<String, String>> getFolders() {
			return folders;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> folder = getItem(position);

			// A new row view is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.row_folder, null);

			TextView tv = v.findViewById(R.id.foldername);
			tv.setText(folder.get(folderNameColumn));
			ImageView iv = v.findViewById(R.id.folder);
			// Video folders parse the stored hex string. Photo folders parse the stored value as
			// an index into folderColors, so an index past the end of the array throws.
			iv.setBackgroundColor(Color.parseColor(type == 1 ? folder
					.get(colorColumn) : folderColors[Integer.parseInt(folder
					.get(colorColumn))]));

			return v;

		}

		@Override
		public boolean isEnabled(int position) {

			return super.isEnabled(position);
		}

	}

	/**
	 * Writes each displayed row's position, starting at 1, as that folder's order through
	 * updateOrder, then leaves the screen. Example: with three rows, the top folder gets 1 and the
	 * bottom folder gets 3.
	 */
	public void reSetOrder(View v) {
		PhotoDatabase helper = new PhotoDatabase(
				ChangeFolderOrder.this);
		String tableName;
		if (type == 1) {
			tableName = videoFolderTable;
		} else {
			tableName = folderTable;
		}
		int size = dragList.getAdapter().getCount();
		int index = 1;
		while (index <= size) {
			String id = ((FolderAdapter) dragList.getAdapter()).getFolders()
					.get(index - 1).get(idColumn);

			helper.updateOrder(tableName, id, index);
			index++;
		}
		helper.close();
		onBackPressed();
	}
}
