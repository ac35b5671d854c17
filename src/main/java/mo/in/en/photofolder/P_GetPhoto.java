/*
 * Lets the user pick device images from MediaStore and add them to the folder whose id and name
 * arrive in the launching intent's extras. onCreate sets up the search panel and the grid. The
 * search button then runs getSavedPath, which gathers the paths already stored in the photo table,
 * and then getPhotoFromSD, which fills the path, date and title lists while skipping those stored
 * paths. ImageAdapter draws one cell per listed path and records each tick in imagemultiselected,
 * which uses the same indexes as the lists. savePhoto writes one photo-table row per ticked index
 * and finishes the activity.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class P_GetPhoto extends Activity {

	/**
	 * Value of msg.what that mHandler treats as the signal to close the dialog; onCreate sends it
	 * as its very last step.
	 */
	private final int EVENT_TIME_TO_CLOSE_DIALOG = 100;
	private GridView gridview;
	private ImageAdapter imageadapter;
	/**
	 * One flag per entry of filePathList, at the same index; it is rebuilt at the new size after
	 * each search and flipped by the grid's checkboxes.
	 */
	private boolean[] imagemultiselected;
	/**
	 * filePathList, fileDateList and fileTitleList are appended together in getPhotoFromSD, so one
	 * index names the same image in each; savePhoto relies on this when it builds rows.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>();
	private ArrayList<String> fileDateList = new ArrayList<String>();
	private ArrayList<String> fileIdList = new ArrayList<String>();
	private ArrayList<String> fileTitleList = new ArrayList<String>();
	/**
	 * Taken from the intent; written into every saved row and used in getSavedPath's condition.
	 */
	private String selectedFolder_id;
	/**
	 * Table and column names handed to P_DBHelper and to the ContentValues built in savePhoto.
	 */
	private final String TABLE_FOLDER = "floder_tb";
	private final String TABLE_PHOTO = "photo_tb";
	private final String ID = "id";
	private final String FOLDER_ID = "folder_id";
	private final String FOLDER_NAME = "folder_name";
	private final String PATH = "path";
	private final String PHOTO_NAME = "photo_name";
	private final String ORDER = "myorder";
	private final String DATE = "date";
	private TextView photos;
	private String selectedFolder_name;
	private LinearLayout searchLayout;
	private LinearLayout photoLayout;
	private TextView mySearch;
	/**
	 * Start (1) and end (2) of the date range; months are kept 1-based here and turned back to
	 * 0-based when a DatePickerDialog is opened.
	 */
	private int year1, year2;
	private int month1, month2;
	private int day1, day2;
	/**
	 * Range bounds as yyyy/MM/dd text, shown on the two buttons and parsed again when the search
	 * runs.
	 */
	private String timeStr1, timeStr2;
	private Button time1, time2;
	private RadioButton rAllday, rSelectday;
	/**
	 * Seconds since the epoch, the same unit as the MediaStore date_added column the selection
	 * compares against.
	 */
	private int timestamp1, timestamp2;
	private CheckBox searchType;
	/**
	 * Mirror of the search_type checkbox, persisted under SEARCH_TYPE; getSavedPath branches on it
	 * to decide which stored photos to hide.
	 */
	private Boolean checked;
	private TextView livewallpaperText;
	private SharedPreferences sp;
	/**
	 * The my_viewtype preference, "1" when unset; it sets the grid's column count and, in getView,
	 * which cell layout is inflated.
	 */
	String myViewType;
	/**
	 * Created on the UI thread, so the message sent at the end of onCreate closes P_PhotoGrid3's
	 * progress dialog only after onCreate has returned.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EVENT_TIME_TO_CLOSE_DIALOG:
				P_PhotoGrid3.closeProgressDialog();
				break;
			}
		}
	};

	/**
	 * Paths already in the photo table that match getSavedPath's condition; getPhotoFromSD leaves
	 * them out of the grid.
	 */
	private ArrayList<String> savedfilePathList = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_getphoto);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference has never been saved.
		checked = sp.getBoolean("SEARCH_TYPE", true);

		searchType = (CheckBox) findViewById(R.id.search_type);
		livewallpaperText = (TextView) findViewById(R.id.livewallpaper_text);
		if (checked) {
			searchType.setChecked(true);
		}

		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		ImageButton titleSearch = (ImageButton) findViewById(R.id.title_search);
		mySearch = (TextView) findViewById(R.id.my_search);
		photos = (TextView) findViewById(R.id.photos);
		rAllday = (RadioButton) findViewById(R.id.r_allday);
		rSelectday = (RadioButton) findViewById(R.id.r_selectday);

		time1 = (Button) findViewById(R.id.time1);
		time2 = (Button) findViewById(R.id.time2);

		Button search = (Button) findViewById(R.id.search);
		// SearchLayout selectday change
		rSelectday.setChecked(true);

		// SearchLayout date initialize
		Calendar calendar1 = Calendar.getInstance();
		// Setting day 1 and then subtracting one day lands on the last day of the previous month,
		// so year1 and month1 name the previous month, rolling back a year in January.
		calendar1.set(Calendar.DATE, 1);
		calendar1.add(Calendar.DATE, -1);
		year1 = calendar1.get(Calendar.YEAR);
		month1 = calendar1.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so one is added for display.
		month1 += 1;

		Calendar calendar2 = Calendar.getInstance();
		year2 = calendar2.get(Calendar.YEAR);
		month2 = calendar2.get(Calendar.MONTH);
		month2 += 1;
		day2 = calendar2.get(Calendar.DATE);
		// The start takes today's day number, so the default range runs from this day last month
		// to today, e.g. from the 15th of last month to the 15th of this month.
		day1 = day2;
		timeStr1 = String.valueOf(year1) + "/" + changeDate(String.valueOf(month1)) + "/"
				+ changeDate(String.valueOf(day1));
		timeStr2 = String.valueOf(year2) + "/" + changeDate(String.valueOf(month2)) + "/"
				+ changeDate(String.valueOf(day2));
		time1.setText(timeStr1);
		time2.setText(timeStr2);
		// searchbutton click
		titleSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				searchLayout.setVisibility(LinearLayout.VISIBLE);
				photoLayout.setVisibility(LinearLayout.GONE);

			}
		});
		// time1 Button click
		time1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				viewDatePicker1();
			}
		});
		// time2 Button click
		time2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				viewDatePicker2();
			}
		});

		// Search Button
		search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Read and saved before getSavedPath is called, because getSavedPath branches on
				// checked.
				checked = searchType.isChecked();
				// Save Data
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("SEARCH_TYPE", checked);
				editor.commit();

				// Must run before getPhotoFromSD, whose exclusion test reads savedfilePathList.
				getSavedPath();

				searchLayout.setVisibility(LinearLayout.GONE);
				photoLayout.setVisibility(LinearLayout.VISIBLE);
				String selection = null;
				imagemultiselected = null;
				filePathList.clear();
				fileDateList.clear();
				fileTitleList.clear();
				if (rAllday.isChecked()) {
					mySearch.setText(getString(R.string.allselect));
					// A null selection means no WHERE clause, so every external image is returned.
					selection = null;
					getPhotoFromSD(selection);
				} else {
					mySearch.setText(timeStr1 + getString(R.string.kara) + timeStr2);
					// change Date type to int

					SimpleDateFormat pattern = new SimpleDateFormat("yyyy/MM/dd");
					Date date;
					try {
						date = pattern.parse(timeStr1);
						timestamp1 = (int) (date.getTime() / 1000);

						date = pattern.parse(timeStr2);
						timestamp2 = (int) (date.getTime() / 1000);
						// Same day: the end moves to the next midnight, so the query covers t <
						// date_added < t + 86400, that one whole day.
						if (timestamp1 == timestamp2) {
							timestamp2 = timestamp2 + 24 * 60 * 60;
							selection = timestamp1 + " < date_added and date_added < " + timestamp2;
						} else if (timestamp1 > timestamp2) {
							timestamp1 = timestamp1 + 24 * 60 * 60;
							selection = timestamp2 + " < date_added and date_added < " + timestamp1;
						} else {
							// Adding one day to the end makes the end date inclusive.
							timestamp2 = timestamp2 + 24 * 60 * 60;
							selection = timestamp1 + " < date_added and date_added < " + timestamp2;
						}
						getPhotoFromSD(selection);
					} catch (ParseException e) {
					}
				}
				// The count covers only images not already stored, since getPhotoFromSD skipped
				// those.
				photos.setText("(" + String.valueOf(filePathList.size()) + ")" + getString(R.string.counts));
				// Sized to the new list so every grid position has its own flag, all starting
				// unticked.
				imagemultiselected = new boolean[filePathList.size()];
				for (int idx = 0; idx < imagemultiselected.length; idx++) {
					imagemultiselected[idx] = false;
				}
				imageadapter.notifyDataSetChanged();
			}
		});

		// get selected id from folder
		Intent intent = getIntent();
		// Both extras are read without checks, so the launching intent must carry id and
		// folder_name as strings.
		selectedFolder_id = (String) intent.getExtras().get("id");
		selectedFolder_name = (String) intent.getExtras().get("folder_name");
		TextView folder_name = (TextView) findViewById(R.id.folder_name);
		folder_name.setText(selectedFolder_name);
		// The live wallpaper folder is recognised by any of three localized names; for it the
		// search_type checkbox is hidden and livewallpaper_text is shown instead.
		if (selectedFolder_name.equals("Live Wallpaper") || selectedFolder_name.equals("ライブ壁紙")
				|| selectedFolder_name.equals("动态壁纸")) {
			searchType.setVisibility(View.GONE);
			livewallpaperText.setVisibility(View.VISIBLE);
		}

		gridview = (GridView) findViewById(R.id.gridview);
		myViewType = PreferenceManager.getDefaultSharedPreferences(this).getString("my_viewtype", "1");
		// P_Common maps the view type to a column count.
		gridview.setNumColumns(P_Common.getColumns(myViewType));
		// The adapter constructor sizes imagemultiselected to the still-empty list, so the grid
		// stays empty until the first search.
		imageadapter = new ImageAdapter(this);
		gridview.setAdapter(imageadapter);
		Message message = mHandler.obtainMessage(EVENT_TIME_TO_CLOSE_DIALOG);
		mHandler.sendMessage(message);
	}

	// go back
	public void goBack(View view) {
		finish();
	}

	// clear all select images
	public void onclear(View view) {
		// The array length always matches the current list, since each search rebuilds it.
		for (int idx = 0; idx < imagemultiselected.length; idx++) {
			imagemultiselected[idx] = false;
		}
		imageadapter.notifyDataSetChanged();
	}

	// all select images
	public void onAllSelect(View view) {
		for (int idx = 0; idx < imagemultiselected.length; idx++) {
			imagemultiselected[idx] = true;
		}
		imageadapter.notifyDataSetChanged();
	}

	public void getSavedPath() {
		// With checked set, this finds the live wallpaper folder's id (column 0) by its name
		// (column 1). In that folder only its own photos are hidden; in any other folder, photos
		// stored in every folder except the wallpaper one are hidden. When unchecked, only this
		// folder's photos are hidden.
		savedfilePathList.clear();
		P_DBHelper dbhelper = new P_DBHelper(this);
		Cursor cur;
		String condition;
		if (checked) {
			cur = dbhelper.getData(TABLE_FOLDER);
			String foldId = "";
			// Stops at the first folder row whose name matches one of the three names.
			while (cur.moveToNext()) {
				if (cur.getString(1).equals("Live Wallpaper")) {
					foldId = cur.getString(0);
					break;
				} else if (cur.getString(1).equals("ライブ壁紙")) {
					foldId = cur.getString(0);
					break;
				} else if (cur.getString(1).equals("动态壁纸")) {
					foldId = cur.getString(0);
					break;
				}
			}
			cur.close();
			if (selectedFolder_id.equals(foldId)) {
				condition = FOLDER_ID + " = " + foldId;
			} else {
				condition = FOLDER_ID + " <> " + foldId;
			}
		} else {
			condition = FOLDER_ID + " = " + selectedFolder_id;
		}

		cur = dbhelper.getData(TABLE_PHOTO, condition);
		if (cur != null) {
			while (cur.moveToNext()) {
				// Column 1 of each photo row is compared with MediaStore DATA paths, so it must
				// hold paths in that same form.
				savedfilePathList.add(cur.getString(1));
			}
			cur.close();
			dbhelper.close();
		}
	}

	// save select images Path to Database
	public void savePhoto(View view) {
		P_DBHelper dbhelper = new P_DBHelper(this);
		// Writes one row per ticked index with myorder set to the grid index, which keeps the
		// newest-first order of the search. Nothing is written when no box is ticked, and the
		// activity closes either way.
		for (int idx = 0; idx < imagemultiselected.length; idx++) {
			if (imagemultiselected[idx]) {
				ContentValues values = new ContentValues();
				values.put(PATH, filePathList.get(idx));
				values.put(FOLDER_ID, selectedFolder_id);
				values.put(PHOTO_NAME, fileTitleList.get(idx));
				values.put(ORDER, idx);
				values.put(DATE, fileDateList.get(idx));
				dbhelper.insertData(TABLE_PHOTO, values);
			}
		}
		dbhelper.close();
		finish();
	}

	// select Photo from SD
	public void getPhotoFromSD(String selection) {

		Cursor cursor = null;
		try {
			// get data from sdcard
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID };

			// Newest images come first, so grid index 0 is the most recent match.
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, null,
					sortOrder);

			// On an empty result the first getString throws, as does moveToFirst on a null cursor;
			// the catch then shows the not-found dialog.
			cursor.moveToFirst();
			int columnIndex;
			do {
				columnIndex = cursor.getColumnIndex(proj[0]);
				String photoPath = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex(proj[2]);
				String photoDate = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex(proj[3]);
				String photoTitle = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex(proj[4]);
				String photoId = cursor.getString(columnIndex);
				// date_added holds seconds, so it is multiplied by 1000 for Date and formatted as
				// yyyy/MM/dd, the form savePhoto stores.
				Long photoDateMillis = Long.parseLong(photoDate) * 1000;
				photoDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(photoDateMillis));
				// A path already stored is skipped, so none of the lists grow for it.
				if (!(savedfilePathList.contains(photoPath))) {
					filePathList.add(photoPath);
					fileDateList.add(photoDate);
					fileTitleList.add(photoTitle);
					fileIdList.add(photoId);
				}
			} while (cursor.moveToNext());
		} catch (Exception e) {
			showError(getString(R.string.error_no_found));
		}
		if (cursor != null) cursor.close();
	}

	/** This will show a date picker to the user. */
	private void viewDatePicker1() {

		DatePickerDialog datepick = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				year1 = year;
				// The dialog reports a 0-based month; it is stored 1-based and reopens at month1 -
				// 1.
				month1 = monthOfYear + 1;
				day1 = dayOfMonth;
				String timeStr = (String.valueOf(year)) + "/" + changeDate(String.valueOf(monthOfYear + 1)) + "/"
						+ changeDate(String.valueOf(dayOfMonth));
				time1.setText(timeStr);
				timeStr1 = timeStr;

			}

		}, year1, month1 - 1, day1);
		datepick.show();
	}

	/** This will show a date picker to the user. */
	private void viewDatePicker2() {

		DatePickerDialog datepick = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				year2 = year;
				month2 = monthOfYear + 1;
				day2 = dayOfMonth;
				String timeStr = (String.valueOf(year)) + "/" + changeDate(String.valueOf(monthOfYear + 1)) + "/"
						+ changeDate(String.valueOf(dayOfMonth));
				time2.setText(timeStr);
				timeStr2 = timeStr;

			}

		}, year2, month2 - 1, day2);

		datepick.show();
	}

	/**
	 * Pads a one-character number with a leading zero, e.g. "3" becomes "03" while "12" stays as
	 * it is, so the dates read yyyy/MM/dd.
	 */
	public String changeDate(String orgDate) {
		if (orgDate.length() == 1) {
			return "0" + orgDate;
		}
		return orgDate;

	}

	public void showError(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);

		// OK also switches back to the search panel, so the user can choose another range after an
		// empty result.
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				searchLayout.setVisibility(LinearLayout.VISIBLE);
				photoLayout.setVisibility(LinearLayout.GONE);

			}
		});

		alert.show();
	}

	/**
	 * Serves one cell per entry of filePathList; getItem and getItemId both return the position
	 * itself. Cells are recycled through ViewHolder tags, so each bind resets the progress,
	 * checkbox and image state.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private Bitmap bitmap;

		public ImageAdapter(Context c) {
			mContext = c;
			imagemultiselected = new boolean[filePathList.size()];
			for (int idx = 0; idx < imagemultiselected.length; idx++) {
				imagemultiselected[idx] = false;
			}
		}

		public int getCount() {
			return filePathList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			CheckBox checkbox;
			ImageView imageview;
			int id;
			RelativeLayout imagelayout;
			ProgressBar progress_bar;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// View types "0" and "1" share the pick2 cell layout; every other value uses
				// pick3.
				if (myViewType.equals("0") || myViewType.equals("1")) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem_pick2, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem_pick3, null);
				}
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.imagelayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Every bind starts in the loading state; either the task or the cache branch below
			// reveals the image.
			holder.progress_bar.setVisibility(View.VISIBLE);
			holder.imagelayout.setVisibility(View.INVISIBLE);
			// The checkbox id carries the position, so the click listener reads which flag to flip
			// from the clicked view itself.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// Flips the flag and the box together, keeping imagemultiselected the only
					// record of the ticks.
					if (imagemultiselected[id]) {
						cb.setChecked(false);
						imagemultiselected[id] = false;
					} else {
						cb.setChecked(true);
						imagemultiselected[id] = true;
					}
				}
			});
			String photoPath = filePathList.get(position);
			bitmap = P_ImageCache.getImage(photoPath);
			if (bitmap == null) {
				try {
					// The tag must be set before the task is built: P_ImageGetTask reads it in its
					// constructor and later compares it to spot a recycled view.
					holder.imageview.setTag(photoPath);
					P_ImageGetTask task = new P_ImageGetTask(holder.imageview, holder.progress_bar, holder.imagelayout,
							P_GetPhoto.this);
					task.execute(photoPath);
				} catch (Exception e) {

				}
			} else {
				// Cache hit: shown at once without starting a task. The tag names this path, so a
				// task still loading the row's previous path leaves it alone.
				holder.imageview.setTag(photoPath);
				holder.imageview.setImageBitmap(bitmap);
				holder.imagelayout.setVisibility(View.VISIBLE);
				holder.progress_bar.setVisibility(View.GONE);
			}
			// A recycled view still carries its previous box state, so the box is reset from the
			// array.
			holder.checkbox.setChecked(imagemultiselected[position]);
			holder.id = position;
			return convertView;
		}

	}
}
