/*
 * Shows a 4-column grid of photos to pick from and returns the chosen file path to the caller as
 * the "photoPath" extra with RESULT_OK. The myclass extra picks the source: 0 lists rows of
 * photo_tb whose folder_id differs from the passed id, and any other value lists MediaStore images
 * whose path is not in any such row. Both loaders fill the shared dataList, which ImageAdapter and
 * the click handler then read by position. onRestart reloads the list and installs a fresh adapter
 * so the grid and count follow database or media changes.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class P_PhotoGridPick2 extends Activity {
    private TextView folderName;
    /**
     * Folder id from the "id" extra; both database queries exclude rows whose folder_id equals it.
     */
    private String wallpaperId;
    /**
     * Mode from the "myclass" extra: 0 lists filed photos, anything else lists unfiled device
     * images.
     */
    private int theClass;
    private static ProgressDialog myDialog;
    private GridView gridview;
    private P_PhotoDataList dataList = new P_PhotoDataList();
    /**
     * Paths of database rows outside the current folder, used by getPhotoFromSD to drop images
     * that are already filed.
     */
    private ArrayList<String> savedfilePathList = new ArrayList<String>();
    /**
     * Sort flag: "1" orders MediaStore results newest first, anything else oldest first;
     * getFiledPhotos also passes it to P_DBHelper.getData.
     */
    private String selectedRb = "1";
    private TextView numbers;
    
    /**
     * Photo table Data
     */
    private final String TABLE_PHOTO = "photo_tb";
    private final String ID = "id";
    private final String PATH = "path";
    private final String PHOTO_NAME = "photo_name";
    private final String COMMENT = "comment";
    private final String DATE = "date";
    private final String MYCLASS = "myclass";
    private final String FOLDER_ID = "folder_id";
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_photo_grid_pick2);
        
        // The cast to Integer unboxes, so the caller must put myclass as an int extra, and id as a
        // String.
        theClass = (Integer) this.getIntent().getExtras().get(MYCLASS);
        wallpaperId  = (String) this.getIntent().getExtras().get(ID);
        folderName = (TextView) findViewById(R.id.foldername);
        numbers = (TextView) findViewById(R.id.numbers);
        if( theClass == 0){
        	folderName.setText(getString(R.string.filed));
			getFiledPhotos();
        }else{
        	folderName.setText(getString(R.string.unfiled));
        	// getSavedPaths must run first, because getPhotoFromSD filters against the list it
        	// fills.
        	getSavedPaths();
        	getPhotoFromSD();
		}
        
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setNumColumns(4);
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Position indexes dataList directly, so the list must not change between building
            	// the adapter and the click.
            	confirmSelection(dataList.getDataList().get(position).get(PATH));
				
            }
        });
        // Shows the item count, for example "( 12 )" for twelve photos.
        if(dataList.getDataList().isEmpty()){
        	numbers.setText("( 0 )");
        }else{
        	numbers.setText("( "+dataList.getDataList().size()+" )");
        }
        
    }
    
	/**
	 * return button on click action
	 * @param v View
	 */
	public void goBack(View v){
		this.finish();
	}
	
	
	
	public static void closeProgressDialog(){
    	if(myDialog != null)
    		myDialog.dismiss();
    }
    
    /**
     * get data from database
     */
    public void getFiledPhotos(){
    	try{
    	// Clearing first keeps a reload from onRestart from duplicating entries; any exception
    	// leaves the list empty or partly filled without a message.
    	dataList.clearData();
    	Map<String, String> map;
		//get data from database
		P_DBHelper dBHelper = new P_DBHelper(this);
		// Builds, for example, "folder_id != 3" when the id extra is "3".
		String where = FOLDER_ID + " != "+wallpaperId;
		Cursor cur = dBHelper.getData(TABLE_PHOTO,where, selectedRb);
		if(cur != null){
			while (cur.moveToNext()) {
				map = new HashMap<String, String>();
				// Columns are read by position, 0 id, 1 path, 2 name, 3 comment, 6 date, so the
				// table's column order must match.
				map.put(ID, cur.getString(0));
				map.put(PATH, cur.getString(1));
				map.put(PHOTO_NAME, cur.getString(2));
				map.put(COMMENT, cur.getString(3));
				map.put(DATE, cur.getString(6));
				dataList.addPhotoData(map);
			}
			cur.close();
		}
		dBHelper.close();
    	}
    	catch(Exception e){
    		
    	}
	}
    
    /**
     * Unlike getFiledPhotos this has no catch, so a database exception propagates out of onCreate
     * or onRestart.
     */
    public void getSavedPaths(){
    	savedfilePathList.clear();
    	//get data from database
		P_DBHelper dBHelper = new P_DBHelper(this);
		String where = FOLDER_ID + " != "+wallpaperId;
		Cursor cur = dBHelper.getData(TABLE_PHOTO,where);
		if(cur != null){
			while (cur.moveToNext()) {
				savedfilePathList.add(cur.getString(1));
			}
			cur.close();
		}
		dBHelper.close();
	}
    
    /**
     * get photo from SDcard
     */
	@SuppressWarnings("deprecation")
	public void getPhotoFromSD(){
		// Declared outside the try so the cursor can be closed after an error.
		Cursor cursor = null;
		try{
		dataList.clearData();
		Map<String, String> map;
		
		String[] proj = {
				Media.DATA,
				Media.DISPLAY_NAME,
				Media.DATE_ADDED,
				Media.TITLE,
				Media._ID
				};
		if(selectedRb.equals("1")){
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
		            proj, null, null, Media.DATE_ADDED + " DESC");
		}
		else{
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
		            proj, null, null, Media.DATE_ADDED + " ASC");
		}
		// With no rows, moveToFirst returns false and the first getString throws; the catch then
		// shows the not-found error, whose OK button closes the activity.
		cursor.moveToFirst();

		do{
			int columnIndex = cursor.getColumnIndex(Media.DATA);
			String path = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(Media.DATE_ADDED);
			String date = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(Media.TITLE);
			String title = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(Media._ID);
			String id = cursor.getString(columnIndex);
			
			// DATE_ADDED is in seconds and Date needs milliseconds: 1,500,000,000 becomes
			// 1,500,000,000,000.
			Long timestamp = Long.parseLong(date)*1000;
            String newdate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));
            // contains scans the whole list for each image, so the cost grows with images times
            // saved paths.
            if(!savedfilePathList.contains(path) ){
	            map = new HashMap<String, String>();
				map.put(ID, id);
				map.put(PATH, path);
				map.put(PHOTO_NAME, title);
				map.put(COMMENT, "");
				map.put(DATE, newdate);
				dataList.addPhotoData(map);
	        }
		}while(cursor.moveToNext());
		
		}
		catch (Exception e) {
			showError(getString(R.string.error_no_found2));
		}
		if(cursor != null) cursor.close();
	}
	
	@Override
    protected void onRestart(){
	    super.onRestart();
	    // Repeats the onCreate load so the grid reflects changes made while another activity was
	    // in front.
	    if( theClass == 0){
			getFiledPhotos();
        }else{
        	getSavedPaths();
        	getPhotoFromSD();
		}
	    // A new adapter is needed because getCount and getView read dataList, which was just
	    // rebuilt.
	    gridview.setAdapter(new ImageAdapter(this));
	    if(dataList.getDataList().isEmpty()){
        	numbers.setText("( 0 )");
        }else{
        	numbers.setText("( "+dataList.getDataList().size()+" )");
        }
	}
    
	
	/**
	 * -------------------------------------------------------------------------
	 * ImageAdapter
	 *--------------------------------------------------------------------------
	 */
	
	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    Bitmap bitmap;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }
	    
	    class ViewHolder{
	    	CheckBox checkbox;
	    	int id;
	    	ImageView imageView;
	    	ProgressBar progress_bar;
	    	
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	// View-holder pattern: a recycled row keeps its looked-up views in the tag, so
	    	// findViewById runs once per created row.
	    	if (convertView == null) { // if it's not recycled, initialize some attributes
	    	  holder = new ViewHolder();
	  	      convertView = LayoutInflater.from(mContext)
	  	          .inflate(R.layout.p_galleryitem3, null);
	  	    	
	      	  holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImage);
	      		
	      	  holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
	      	
	      	  convertView.setTag(holder);
	        } else {
	          holder = (ViewHolder) convertView.getTag();
	        }
	    	  // Reset on each call because a recycled view may still show an earlier photo or a
	    	  // hidden spinner.
	    	  holder.progress_bar.setVisibility(View.VISIBLE);
			    holder.imageView.setVisibility(View.INVISIBLE);
			  final String path = dataList.getDataList().get(position).get(PATH);
			  // A cache hit is shown at once; a miss starts P_ImageGetTask, which is given the
			  // image view and spinner.
			  bitmap = P_ImageCache.getImage(path);
			        
			  if(bitmap == null){
			    	  try{

			    		  // The tag records which path this possibly recycled view now stands for.
			    		  holder.imageView.setTag(path);
			    	      P_ImageGetTask task = new P_ImageGetTask(holder.imageView, holder.progress_bar, null, P_PhotoGridPick2.this);
			    	      task.execute(path);
			    	      
			    	     
			    	  }catch (Exception e1) {
						
					}
		          }
			  else{
				    holder.imageView.setTag(path);
				    holder.progress_bar.setVisibility(View.GONE);
				    holder.imageView.setImageBitmap(bitmap);
				    holder.imageView.setVisibility(View.VISIBLE);
			  }
			  
	        holder.id=position;
	        
	        return convertView;
	    }

	    public int getCount() {
	        return dataList.getDataList().size();
	    }

	    /**
	     * Returns the position rather than the photo map; the click listener reads dataList
	     * itself.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	}
	
	/**
     * display error message
     * @param message String
     */
    public void showError(String message){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);  
	    alert.setMessage(message);
	    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Dismissing the error also closes the activity, so a failed load returns to the
				// caller.
				P_PhotoGridPick2.this.finish();
			}
		});
	    
		alert.show();  
    }
	
    /**
     * select photo confirmation 
     * @param path String  
     */
    public void confirmSelection(final String path){
    	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);  
	    alert.setMessage(getString(R.string.conformation_selected));
	    // The OK label sits on the negative button and Cancel on the positive one; OK returns the
	    // path, Cancel only dismisses.
	    alert.setNegativeButton(
	    		getString(android.R.string.ok),
	    		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						final Intent data = new Intent();
    	            	final Bundle bundle = new Bundle();
    	            	bundle.putString("photoPath", path);
    	            	data.putExtras(bundle);
    	            	setResult(Activity.RESULT_OK, data);
    	            	P_PhotoGridPick2.this.finish(); 
						
					}
				});
	    alert.setPositiveButton(
	    		getString(android.R.string.cancel),
	    		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						
						
					}
				});
	    
		alert.show();  
    }
    
}
