/*
 * Lets the user pick device images for one folder and save the picked ones to the local photo
 * table. onCreate reads the folder id and name from the intent and loads the paths already saved
 * for that folder. It then attaches an adapter that starts empty. Pressing search clears the four
 * parallel lists, builds an optional date_added range, refills the lists through getPhotoFromSD
 * (skipping saved paths), resizes imageSelected to match and refreshes the grid. savePhoto then
 * writes every checked index to photo_tb and closes the activity.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.util.HashMap;
import java.util.Map;

public class P_ThePhotos extends Activity{
	
	/**
	 * Table and column names used when reading saved rows in getSavedPath and inserting new rows
	 * in savePhoto.
	 */
	private final String TABLE_PHOTO = "photo_tb";
	private final String DATE = "date";
	private final String FOLDER_ID = "folder_id";
	private final String FOLDER_NAME = "folder_name";
	private final String ID = "id";
	private final String ORDER = "myorder";
	private final String PATH = "path";
	private final String PHOTO_NAME = "photo_name";

	private final int EVENT_TIME_TO_CLOSE_DIALOG = 100;
	
	/**
	 * Ends of the search range: the 1 fields follow the first date button and the 2 fields follow
	 * the second.
	 */
	private int day1;
	private int day2;
	private int month1;
	private int month2;
	
	
	/**
	 * Range bounds in whole seconds since the epoch, the same unit as MediaStore's date_added
	 * column, so they can go straight into the where clause.
	 */
	private int timestamp1;
	private int timestamp2;
	private int year1;
	private int year2;
	private LinearLayout photoLayout;

	private LinearLayout searchLayout;

	private TextView photos;
	
	private TextView mySearch;
	
	
	private GridView gridview;
	private Button time1;
	private Button time2;
	
	private String selectedFolder_id;
	private String selectedFolder_name;
	private String timeStr1;
	private String timeStr2;

	private ImageAdapter imageAdapter;
	private RadioButton rAllday;

	private RadioButton rSelectday;

	/**
	 * One flag per grid position, indexed the same way as the four lists below; its length must
	 * equal filePathList.size() before the adapter draws.
	 */
	private boolean[] imageSelected;
	/**
	 * These four lists are parallel: index i in each describes the same image, so they are only
	 * ever cleared or appended together.
	 */
	private ArrayList<String> fileDateList = new ArrayList<String>();
	private ArrayList<String> fileIdList = new ArrayList<String>();
	private ArrayList<String> filePathList = new ArrayList<String>();
	private ArrayList<String> fileTitleList = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_the_photo);
		
		searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		photoLayout = (LinearLayout)findViewById(R.id.photo_layout);
		
		ImageButton titleSearch = (ImageButton)findViewById(R.id.title_search);
		mySearch = (TextView)findViewById(R.id.my_search);
		photos = (TextView)findViewById(R.id.photos);
		
		rAllday = (RadioButton)findViewById(R.id.r_allday);
		rSelectday = (RadioButton)findViewById(R.id.r_selectday);
		time1 = (Button) findViewById(R.id.time1);
		time2 = (Button) findViewById(R.id.time2);
		
		Button search = (Button)findViewById(R.id.search);
		rSelectday.setChecked(true);
		
		Calendar calendar = Calendar.getInstance();
		year1 = year2 = calendar.get(Calendar.YEAR);
		// month1 and month2 are held one-based because the date pickers subtract one before
		// opening.
		month1 = calendar.get(Calendar.MONTH)+1;
		month2 = calendar.get(Calendar.MONTH)+1;
		day1 = day2 = calendar.get(Calendar.DAY_OF_MONTH);
		timeStr1 = String.valueOf(year1) + "/" + changeDate(String.valueOf(month1)) + "/" + changeDate(String.valueOf(day1));
		timeStr2 = String.valueOf(year2) + "/" + changeDate(String.valueOf(month2)) + "/" + changeDate(String.valueOf(day2));
		time1.setText(timeStr1);
		time2.setText(timeStr2);
		
		
		titleSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchLayout.setVisibility(View.VISIBLE);
				photoLayout.setVisibility(View.GONE);
				
			}
		});
		time1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDatePicker1();
				
			}
		});
		time2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDatePicker2();
				
			}
		});
		
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.VISIBLE);
				// Nulled while the lists are refilled; a fresh array of the new size is set once
				// the query is done.
				imageSelected = null;
				
				filePathList.clear();
				fileDateList.clear();
				fileTitleList.clear();
				fileIdList.clear();
				String where;
				if(rAllday.isChecked()){
					mySearch.setText(getString(R.string.allselect));
					
					getPhotoFromSD(null);
				}else{
					mySearch.setText(timeStr1+getString(R.string.kara)+timeStr2);
					
					// Both strings are parsed as local midnight, e.g. "2024/03/05" becomes the
					// seconds value of 00:00 on that day.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					try {
						Date d = sdf.parse(timeStr1);
						timestamp1 = (int)(d.getTime()/1000);
						d = sdf.parse(timeStr2);
						timestamp2 = (int)(d.getTime()/1000);
						
						
						// Same day chosen: the upper bound moves one day (86400 s) ahead, so the
						// strict comparisons keep everything added after midnight and before the
						// next midnight.
						if(timestamp1==timestamp2){
							timestamp2 = timestamp2+1*60*60*24;
							
							where = timestamp1 +" < date_added and date_added < "+timestamp2;
						}else{
							// Dates entered in reverse are swapped in the clause, and one day is
							// added to the later date (timestamp1 here), so the whole later day is
							// included.
							if(timestamp1>timestamp2){
								timestamp1 = timestamp1 +1*60*60*24;
								
								where = timestamp2 +" < date_added and date_added < "+timestamp1;
							}else{
								timestamp2 = timestamp2 +1*60*60*24;
								
								where = timestamp1 +" < date_added and date_added < "+timestamp2;
							}
						}
						
						
						// If either date fails to parse, no query runs and the lists stay empty,
						// so the count shows 0.
						getPhotoFromSD(where);
					} catch (ParseException e) {
						
					}
					
				}
				photos.setText("("+String.valueOf(filePathList.size())+")"+
						getString(R.string.counts));
				// Re-created after every search so each flag starts false and the indexes line up
				// with the new lists.
				imageSelected = new boolean[filePathList.size()];
				for (int i = 0; i < imageSelected.length; i++) {
					imageSelected[i] = false;
				}
				imageAdapter.notifyDataSetChanged();
				
			}
		});
		
		// get Intent
		selectedFolder_id = (String) getIntent().getExtras().get("id");
		selectedFolder_name = (String) getIntent().getExtras().get("folder_name");
		TextView folderName = (TextView)findViewById(R.id.folder_name);
		folderName.setText(selectedFolder_name);
		
		
		// Must run before any search, because getPhotoFromSD filters against savedfilePathList.
		getSavedPath();
		
		// set adapter
		gridview = (GridView) findViewById(R.id.gridview);
		
		// No search has run yet, so the constructor sizes imageSelected to 0 and the grid starts
		// empty.
		imageAdapter = new ImageAdapter(this);
		
		
		gridview.setAdapter(imageAdapter);
		
		/**
		 * 滚动时取消范围外的加载任务
		 */
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Running tasks in loadTasks with keys below firstVisibleItem-3, or from
				// visibleItemCount+4 up to loadTasks.size()-1, are cancelled.
				int prev = firstVisibleItem-3;
				int next = visibleItemCount+3;
				for(int i=0; i< prev; i++){
					P_ImageGetTask task = loadTasks.get(i);
					if(task!=null){
						if(task.getStatus() == AsyncTask.Status.RUNNING){
							task.onCancelled();
						}
					}
				}
				for(int i=next+1; i<loadTasks.size(); i++){
					P_ImageGetTask task = loadTasks.get(i);
					if(task!=null){
						if(task.getStatus() == AsyncTask.Status.RUNNING){
							task.onCancelled();
						}
					}
				}

			}
		});
		
		
		// Sent through the handler, so P_PhotoGrid3's progress dialog is closed on the main thread
		// once this activity's setup is done.
		Message message = mHandler.obtainMessage(EVENT_TIME_TO_CLOSE_DIALOG);  
        mHandler.sendMessage(message);
	}
	
	/**
	 * Unchecks every image and redraws the grid; imageSelected must already exist.
	 */
	public void onclear(View v){
		for (int i = 0; i < imageSelected.length; i++) {
			imageSelected[i] = false;
		}
		imageAdapter.notifyDataSetChanged();
	}
	/**
	 * Checks every image in the current result list and redraws the grid.
	 */
	public void onAllSelect(View v){
		for (int i = 0; i < imageSelected.length; i++) {
			imageSelected[i] = true;
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds grid cells from filePathList and fileIdList and mirrors their checkbox state in
	 * imageSelected.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Bitmap bitmap;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
			imageSelected = new boolean[filePathList.size()];
			for (int i = 0; i < imageSelected.length; i++) {
				imageSelected[i] = false;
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

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.p_galleryitem_pick2, null);
				holder.imageview = (ImageView) v.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) v.findViewById(R.id.itemCheckBox);
				holder.imagelayout = (RelativeLayout) v.findViewById(R.id.imagelayout);
				holder.progress_bar = (ProgressBar)v.findViewById(R.id.progress_bar);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			
			holder.progress_bar.setVisibility(View.VISIBLE);
			holder.imagelayout.setVisibility(View.INVISIBLE);
			// The position is stored as the view id so the click listener can find its flag even
			// after the cell is recycled.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					// The toggle reads the array rather than the checkbox, so the stored flag
					// decides the new state.
					if (imageSelected[id]) {
						cb.setChecked(false);
						imageSelected[id] = false;
					} else {
						cb.setChecked(true);
						imageSelected[id] = true;
					}
				}
			});
			// The micro thumbnail is fetched on the calling thread by MediaStore id. The progress
			// bar shown above is hidden again before getView returns.
			Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					Integer.parseInt(fileIdList.get(position)),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			
			holder.imageview.setImageBitmap(bmp);
			holder.imagelayout.setVisibility(View.VISIBLE);
			holder.progress_bar.setVisibility(View.GONE);
			// A recycled cell may still show a check from another position, so the state is set
			// again from the array.
			holder.checkbox.setChecked(imageSelected[position]);
			holder.id = position;
			return v;
		}
		
		class ViewHolder {
			ImageView imageview;
			CheckBox checkbox;
			int id;
			RelativeLayout imagelayout;
			ProgressBar progress_bar;
		}
	}
    
	
	/**
	 * Image-loading tasks keyed by grid position. The scroll listener only reads this map to
	 * cancel tasks that are still running.
	 */
	public Map<Integer, P_ImageGetTask> loadTasks = new HashMap<Integer, P_ImageGetTask>();
	
	/**
	 * Runs on the main thread. Only EVENT_TIME_TO_CLOSE_DIALOG has an effect; other codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what){  
                case EVENT_TIME_TO_CLOSE_DIALOG:  
                	P_PhotoGrid3.closeProgressDialog();
                	break;  
                default:  
                    break;  
            }  
        }

		
    };
    
    /**
     * Paths already stored for this folder. Results whose path is in this list are left out of the
     * grid, so the same image is not saved twice.
     */
    private ArrayList<String> savedfilePathList = new ArrayList<String>(); 
	public void getSavedPath(){
		P_DBHelper dbHelper = new P_DBHelper(this);
		
		// The folder id is joined straight into the where clause, so it must be the plain value
		// taken from the intent.
		String where = FOLDER_ID + " = " +selectedFolder_id;
		Cursor cur = dbHelper.getData(TABLE_PHOTO, where);
		while(cur.moveToNext())
		{
			// The path is taken from column index 1 of the cursor returned by P_DBHelper.getData.
			savedfilePathList.add(cur.getString(1));
		}
		cur.close();
		dbHelper.close();
	}
	
	/**
	 * Inserts one row per checked index, using the same index into all four lists, then closes the
	 * activity whether or not anything was checked.
	 */
	public void savePhoto(View v){
		P_DBHelper dbHelper = new P_DBHelper(this);
		
		for(int i = 0; i < imageSelected.length; i++){
			if(imageSelected[i]){
				ContentValues values = new ContentValues();
				
				values.put(PATH, filePathList.get(i));
				values.put(FOLDER_ID, selectedFolder_id);
				values.put(PHOTO_NAME, fileTitleList.get(i));
				// The order is the image's grid position. Because results are sorted newest first,
				// 0 is the most recently added image.
				values.put(ORDER, i);
				values.put(DATE, fileDateList.get(i));
				dbHelper.insertData(TABLE_PHOTO, values);
				
			}
		}

		dbHelper.close();
		
		finish();
	}
	
	/**
	 * Appends matching images to the four lists without clearing them first, so callers must clear
	 * the lists beforehand. A null where returns every external image.
	 */
	public void getPhotoFromSD(String where) {
		// GET PHOTOS
		String[] proj = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media._ID};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, where, null, "date_added DESC");

		if (cursor.moveToFirst()) {
		do {
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			cursor.getString(columnIndex);

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String fileFullPath = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			String fileDate = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			String fileTitle = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			String fileId = cursor.getString(columnIndex);

			// date_added is in seconds. Multiplying by 1000 gives milliseconds for Date, which is
			// then stored as a "yyyy/MM/dd" string.
			Long timestamp = Long.parseLong(fileDate)*1000;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String date = sdf.format(new Date(timestamp));
			
			if(savedfilePathList.contains(fileFullPath)){
				
				
			}else{

				filePathList.add(fileFullPath);
				fileDateList.add(date);
				fileTitleList.add(fileTitle);
				fileIdList.add(fileId);
			}
		} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void viewDatePicker1() {
		// DatePickerDialog uses zero-based months, hence month1-1 here and monthOfYear + 1 when
		// the date is stored. The listener updates both the button text and timeStr1, which the
		// search parses.
		DatePickerDialog datePicker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			
			/**update daytext*/
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				year1 = year;
				month1 = monthOfYear + 1;
				day1 = dayOfMonth;
				String viewTime = String.valueOf(year)+"/"+changeDate(String.valueOf(monthOfYear + 1))+"/"+changeDate(String.valueOf(dayOfMonth));
				time1.setText(viewTime);
				timeStr1 = viewTime;
			}
		},year1,month1-1,day1);
		
		datePicker.show();
		
	}

	private void viewDatePicker2() {
		// Same as viewDatePicker1, but for the second end of the range: it writes
		// year2/month2/day2 and timeStr2.
		DatePickerDialog datePicker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			
			/**update daytext*/
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				year2 = year;
				month2 = monthOfYear + 1;
				day2 = dayOfMonth;
				String viewTime = String.valueOf(year)+"/"+changeDate(String.valueOf(monthOfYear + 1))+"/"+changeDate(String.valueOf(dayOfMonth));
				time2.setText(viewTime);
				timeStr2 = viewTime;
			}
		},year2,month2-1,day2);
		
		datePicker.show();
		
	}
	/**
	 * Pads a one-character number with a leading zero: "3" becomes "03" and "12" stays "12". This
	 * keeps the text matching the "yyyy/MM/dd" pattern used for parsing.
	 */
	public String changeDate(String str){
		if(str.length()==1){
			str = "0"+str;
		}
		
		return str;
	}
	
	

    
}
