/*
 * Lets the user pick photos from the device's media store and file them into one of the app's
 * SQLite folders. The search panel takes a date range and a checkbox; Search saves the checkbox to
 * preferences, gathers already-filed paths, queries the media store, and fills four index-aligned
 * lists. It then rebuilds the selection array to the same length and refreshes the grid. The
 * adapter draws each cell from the image cache or starts a background load. Saving asks for
 * confirmation, inserts one photo row per checked cell into the spinner's folder, and closes the
 * activity.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class P_PhotoArrangement extends Activity
{
	private ImageAdapter	   imageAdapter;
	private GridView	        gridview;
	private Spinner	  folderSpinner;
	/**
	 * Default preferences; SEARCH_TYPE holds the checkbox state, and my_viewtype picks the grid
	 * column count and cell layout.
	 */
	private SharedPreferences  sp;
	/**
	 * Mirrors the search-type checkbox; getSavedPhotos collects already-filed paths only while it
	 * is true, so those photos drop out of results.
	 */
	private Boolean checked;

	// sqlite
	private final String       TABLE_FOLDER = "floder_tb";
	private final String       TABLE_PHOTO  = "photo_tb";
	private final String       FOLDER_ID    = "folder_id";
	private final String       PATH         = "path";
	private final String       PHOTO_NAME   = "photo_name";
	private final String       DATE         = "date";
	private final String       ORDER        = "myorder";

	/**
	 * One flag per entry of filePathList, same index; rebuilt after each search and read when
	 * saving.
	 */
	private boolean	           imageSelected[];

	/**
	 * These four lists are appended together in getPhotoFromSD, so index i describes the same
	 * image in each.
	 */
	private ArrayList<String>  fileDateList          = new ArrayList<String>();
	private ArrayList<String>  fileIdList          	= new ArrayList<String>();
	private ArrayList<String>  filePathList          = new ArrayList<String>();
	private ArrayList<String>  fileTitleList         = new ArrayList<String>();
	/**
	 * Paths already stored in the photo table, used to leave those images out of search results.
	 */
	private ArrayList<String>  savedfilePathList     = new ArrayList<String>();
	/**
	 * Filled in step with listFolderName by getFolderData, so a spinner position indexes both.
	 */
	private ArrayList<String>  listFolderId          = new ArrayList<String>();

	private ArrayList<String>  listFolderName        = new ArrayList<String>();
	private ArrayAdapter<String> adapterFolder;
	private LinearLayout       searchLayout,	photoLayout;
	private RadioButton rAllday, rSelectday;
	private Button time1, time2;
	private int year1, month1, day1, year2, month2, day2, timestamp1, timestamp2;
	private String timeStr1, timeStr2, selectedFolderId, selectedFolderName;
	private CheckBox searchType;

	/**
	 * Background loads keyed by grid position, looked up by the scroll listener to cancel
	 * off-screen work.
	 */
	private Map<Integer,P_ImageGetTask> loadTasks = new HashMap<Integer,P_ImageGetTask>();
	String myViewType = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_photo_arrangement);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		checked = sp.getBoolean("SEARCH_TYPE", true);

		searchType = (CheckBox) findViewById(R.id.search_type);
		if (checked)
		{
			searchType.setChecked(true);
		}

		searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		photoLayout = (LinearLayout)findViewById(R.id.photo_layout);
		ImageButton titleSearch = (ImageButton)findViewById(R.id.title_search);
		rAllday = (RadioButton)findViewById(R.id.r_allday);
		rSelectday = (RadioButton)findViewById(R.id.r_selectday);
		time1 = (Button)findViewById(R.id.time1);
		time2 = (Button)findViewById(R.id.time2);
		Button search = (Button)findViewById(R.id.search);

		rSelectday.setChecked(true);

		// get default time
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.DATE, 1);
		c1.add(Calendar.DATE, -1);
		year1 = c1.get(Calendar.YEAR);
		month1 = (c1.get(Calendar.MONTH) + 1);
		
		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = (c2.get(Calendar.MONTH) + 1);
		day1 = day2 = c2.get(Calendar.DATE);

		// Both strings use the yyyy/MM/dd form the search handler parses back into timestamps.
		timeStr1 = year1 + "/" +  changeDate(String.valueOf(month1)) + "/" + changeDate(String.valueOf(day1));
		timeStr2 = year2 + "/" +  changeDate(String.valueOf(month2)) + "/" + changeDate(String.valueOf(day2));

		time1.setText(timeStr1);
		time2.setText(timeStr2);

		// search title
		titleSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				searchLayout.setVisibility(View.VISIBLE);
				photoLayout.setVisibility(View.GONE);
			}
		});

		// set time
		time1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewDatePicker1();
			}
		});

		time2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewDatePicker2();
			}
		});

		// click search
		search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// SD search option
				checked = searchType.isChecked();
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("SEARCH_TYPE", checked);
				editor.commit();

				// get saved photos
				getSavedPhotos();

				searchLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.VISIBLE);

					// Results are rebuilt from scratch on each search; the selection array is
					// cleared here and reallocated below.
					imageSelected = null;
					filePathList.clear();
					fileDateList.clear();
					fileTitleList.clear();
					fileIdList.clear();

					if (rAllday.isChecked())
					{
						getPhotoFromSD(null);
					}
					else
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
						try
						{
							Date d = sdf.parse(timeStr1);
							// Parsed as local midnight and divided to seconds, the unit of the
							// media store's date_added column.
							timestamp1 = (int)(d.getTime() / 1000);

							d = sdf.parse(timeStr2);
							timestamp2 = (int)(d.getTime() / 1000);

							String selection = null;

							// Whole days are made inclusive by pushing the later bound forward
							// 86400 seconds, one day. Equal dates give a one-day window, and if
							// the start is after the end the two are swapped, so picking the same
							// day for both gives (midnight, next midnight). Both bounds use strict
							// less-than.
							if (timestamp1 == timestamp2)
							{
								timestamp2 = timestamp2 + 86400;
								selection = timestamp1 + " < date_added and date_added < " + timestamp2;
							}
							else if (timestamp1 > timestamp2)
							{
								timestamp1 = timestamp1 + 86400;
								selection = timestamp2 + " < date_added and date_added < " + timestamp1;
							}
							else
							{
								timestamp2 = timestamp2 + 86400;
								selection = timestamp1 + " < date_added and date_added < " + timestamp2;
							}

							getPhotoFromSD(selection);
						}
						catch (ParseException e)
						{
						}
					}

					// Sized after the query so every result has a flag, all starting unchecked.
					imageSelected = new boolean[filePathList.size()];
					for (int i = 0; i < imageSelected.length; i++)
					{
						imageSelected[i] = false;
					}

					imageAdapter.notifyDataSetChanged();
			}
		});

		folderSpinner = (Spinner) findViewById(R.id.folderspinner);
		// The listener fires once the adapter is set, which fills selectedFolderId before the user
		// can save.
		folderSpinner.setOnItemSelectedListener(new folderSelected());
		getFolderData();
		adapterFolder = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listFolderName);
		adapterFolder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		folderSpinner.setAdapter(adapterFolder);

		gridview = (GridView) findViewById(R.id.gridview);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		myViewType = sp.getString("my_viewtype", "1");
    	int numColumns = P_Common.getColumns(myViewType);
		gridview.setNumColumns(numColumns);

		imageAdapter = new ImageAdapter(this);
		gridview.setAdapter(imageAdapter);

		gridview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				int preLoad = 3;
				// Running tasks whose position lies more than three before the first visible cell
				// are cancelled; with first visible 10, keys 0 through 6 are checked.
				for (int i = 0; i < firstVisibleItem - preLoad; i++)
				{
					P_ImageGetTask imageLoadTask = loadTasks.get(i);
					if (imageLoadTask != null && imageLoadTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						imageLoadTask.onCancelled();
					}
				}

				// A second pass checks keys from visibleItemCount plus four up to the map's size.
				for (int i = visibleItemCount + preLoad + 1; i < loadTasks.size(); i++)
				{
					P_ImageGetTask imageLoadTask = loadTasks.get(i);
					if (imageLoadTask != null && imageLoadTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						imageLoadTask.onCancelled();
					}
				}
			}
		});
	}

	public void goBack(View v)
	{
		finish();
	}

	/**
	 * Works on the selection array built by the last search and redraws the grid so checkboxes
	 * match it.
	 */
	public void onclear(View v)
	{
		for (int i = 0; i < imageSelected.length; i++)
		{
			imageSelected[i] = false;
		}
		imageAdapter.notifyDataSetChanged();
	}

	public void onAllSelect(View v)
	{
		for (int i = 0; i < imageSelected.length; i++)
		{
			imageSelected[i] = true;
		}
		imageAdapter.notifyDataSetChanged();
	}

	// get all saved photos
	public void getSavedPhotos()
	{
		savedfilePathList.clear();

		P_DBHelper dbHelper = new P_DBHelper(this);

		if (checked)
		{
			// search DB for liveWallpaer folder Id
			Cursor liveCursor = dbHelper.getData(TABLE_FOLDER);
			String liveFolderId = "";
			while (liveCursor.moveToNext())
			{
				// Column 1 holds the folder name and column 0 its id.
				if (liveCursor.getString(1).equals("Live Wallpaper") || liveCursor.getString(1).equals("ライブ壁紙") || liveCursor.getString(1).equals("动态壁纸"))
				{
					liveFolderId = liveCursor.getString(0);
					break;
				}
			}
			liveCursor.close();

			// Rows filed in that folder are kept out of savedfilePathList, so their images can
			// still appear in search results.
			String selection = FOLDER_ID + " <> " + liveFolderId;

			Cursor cursor = dbHelper.getData(TABLE_PHOTO, selection);

			if (cursor == null)
			{
				return;
			}

			while (cursor.moveToNext())
			{
				savedfilePathList.add(cursor.getString(1));
			}

			cursor.close();
			dbHelper.close();
		}
	}

	public void savePhoto(View v)
	{
		showConfirmation();
	}

	/**
	 * Loads the spinner's folder names and ids, skipping the same three names that getSavedPhotos
	 * looks for.
	 */
	private void getFolderData()
	{
		P_DBHelper dbHelper = new P_DBHelper(this);

		Cursor cursor = dbHelper.getData(TABLE_FOLDER);

		while (cursor.moveToNext())
		{
			if (cursor.getString(1).equals("Live Wallpaper") || cursor.getString(1).equals("ライブ壁紙") || cursor.getString(1).equals("动态壁纸"))
			{
				continue;
			}
			listFolderName.add(cursor.getString(1));
			listFolderId.add(cursor.getString(0));
		}

		cursor.close();
		dbHelper.close();
	}

	class folderSelected implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Works only because names and ids were appended at the same index.
			selectedFolderId = listFolderId.get(position);
			selectedFolderName = listFolderName.get(position);
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	// get SD Card photo
	public void getPhotoFromSD(String selection)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = 
			{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID };

			cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			cursor.moveToFirst();

			do
			{
				int index;

				index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				String date = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
				String title = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				String id = cursor.getString(index);
				
				// date_added is in seconds, so it is scaled to milliseconds before formatting as
				// yyyy/MM/dd.
				Long timestamp = Long.parseLong(date) * 1000;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				
				String newdate = sdf.format(new Date(timestamp));

				// All four lists are appended together, or not at all, which keeps them aligned.
				if (!savedfilePathList.contains(path))
				{
					filePathList.add(path);
					fileDateList.add(newdate);
					fileTitleList.add(title);
					fileIdList.add(id);
				}
			}
			while (cursor.moveToNext());

		}
		catch (Exception ex)
		{
			showError(getString(R.string.error_no_found));
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * On OK, each checked index becomes one photo row in the chosen folder; the order column gets
	 * the grid index, so order follows the newest-first listing.
	 */
	public void showConfirmation()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.confirmation));
		alert.setMessage(getString(R.string.confirmation_message3) + selectedFolderName + getString(R.string.confirmation_message4));
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				P_DBHelper dbHelper = new P_DBHelper(P_PhotoArrangement.this);

				for (int i = 0; i < imageSelected.length; i++)
				{
					if (!imageSelected[i])
					{
						continue;
					}
					ContentValues values = new ContentValues();
					{
						values.put(PATH, filePathList.get(i));
						values.put(FOLDER_ID, selectedFolderId);
						values.put(PHOTO_NAME, fileTitleList.get(i));
						values.put(DATE, fileDateList.get(i));
						values.put(ORDER, i);
						dbHelper.insertData(TABLE_PHOTO, values);
					}
				}

				dbHelper.close();
				// Closing after the insert returns the user to the calling screen.
				finish();
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		alert.show();
	}

	/**
	 * The picker opens on the stored start date; its month is zero-based, hence the minus one here
	 * and the plus one on return.
	 */
	private void viewDatePicker1()
	{
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				year1 = year;
				month1 = (monthOfYear + 1);
				day1 = dayOfMonth;

				String timeStr = year + "/" + changeDate(String.valueOf(monthOfYear+1)) + "/" + changeDate(String.valueOf(dayOfMonth));
				time1.setText(timeStr);
				timeStr1 = timeStr;
			}
		}, year1, (month1-1), day1);
		dialog.show();
	}

	/**
	 * Same as the start picker, but it updates the end date fields and button.
	 */
	private void viewDatePicker2()
	{
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				year2 = year;
				month2 = (monthOfYear + 1);
				day2 = dayOfMonth;

				String timeStr = year + "/" + changeDate(String.valueOf(monthOfYear+1)) + "/" + changeDate(String.valueOf(dayOfMonth));
				time2.setText(timeStr);
				timeStr2 = timeStr;

			}
		}, year2, (month2-1), day2);
		dialog.show();
	}

	/**
	 * Left-pads one-digit numbers so dates match yyyy/MM/dd: "3" becomes "03", while "12" is
	 * returned unchanged.
	 */
	public String changeDate(String s)
	{
		if (s.length() == 1)
		{
			return ("0" + s);
		}
		return s;
	}

	/**
	 * Grid adapter over filePathList, reading selection state from imageSelected in the enclosing
	 * activity.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context	mContext;
		private Bitmap		bitmap;

		public ImageAdapter(Context context)
		{
			mContext = context;
		}

		class ViewHolder
		{
			ImageView    imageview;
			CheckBox	 checkbox;
			RelativeLayout	imagelayout;
			ProgressBar  progress_bar;
			int	       id;
		}

		public int getCount()
		{
			return filePathList.size();
		}

		public Object getItem(int position)
		{
			// Positions stand in for items; callers look up data in the activity's lists.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled cells through ViewHolder. View types "0" and "1" use one cell layout and
		 * all others use another.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ViewHolder holder = null;
			
			if (convertView == null)
			{
				holder = new ViewHolder();
				
				if (myViewType.equals("0") || myViewType.equals("1"))
				{
					view = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem_pick2, null);
				}
				else
				{
					view = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem_pick3, null);
				}
				
				holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);
				holder.imagelayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
				holder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
				
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The spinner shows and the image hides until a bitmap is set, either below from the
			// cache or by the background task.
			holder.progress_bar.setVisibility(View.VISIBLE);
			holder.imagelayout.setVisibility(View.INVISIBLE);
			
			// The checkbox id carries the position so its click handler can find its flag after
			// the cell is recycled.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					// The array, not the widget's own toggle, decides the new state, so the flag
					// and box stay in step.
					if (imageSelected[id])
					{
						cb.setChecked(false);
						imageSelected[id] = false;
					}
					else
					{
						cb.setChecked(true);
						imageSelected[id] = true;
					}
				}
			});

			String path = filePathList.get(position);
			bitmap = P_ImageCache.getImage(path);
			if (bitmap == null)
			{
				try
				{
					// The path tag lets the loader check that the image view still shows this path
					// when the bitmap arrives.
					holder.imageview.setTag(path);
					P_ImageGetTask imageLoadTask = new P_ImageGetTask(holder.imageview, holder.progress_bar,holder.imagelayout,P_PhotoArrangement.this);
					imageLoadTask.execute(path);
				}
				catch (Exception e)
				{
					
				}
			}
			else
			{
				holder.imageview.setTag(path);
				holder.progress_bar.setVisibility(View.GONE);
				holder.imageview.setImageBitmap(bitmap);
				holder.imagelayout.setVisibility(View.VISIBLE);
			}

			// Re-applies the stored state because a recycled cell may still show another
			// position's check.
			holder.checkbox.setChecked(imageSelected[position]);
			holder.id = position;
			return view;
		}
	}

	/**
	 * Dismissing the dialog returns to the search panel so another search can be tried.
	 */
	public void showError(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				searchLayout.setVisibility(View.VISIBLE);
				photoLayout.setVisibility(View.GONE);
			}
		});
		alert.show();
	}
}
