/*
 * Shows a grid of photo thumbnails from one of two sources, chosen by the MYCLASS extra: rows of
 * the photo table (0), or media-store images whose paths are not in that table (any other value).
 * Loaders clear and refill the shared dataList, and ImageAdapter reads it, so every reload is
 * followed by a new adapter and a fresh count label. Tapping a cell or choosing slideshow
 * serializes the whole list into the next activity. The slide menu changes the sort order in
 * selectedRb or the column type in myViewType, and both trigger a reload. onRestart repeats the
 * load when the user comes back.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_PhotoGrid2 extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener{

	private GridView gridview;
	private LinearLayout adLayout;
	private SharedPreferences sp;
	private String myViewType, wallpaperId;
	private SlideMenu slidemenu;
	/**
	 * Dismissed by closeProgressDialog only when it is not null.
	 */
	private static ProgressDialog myDialog = null;
	private TextView folderName, numbers;
	/**
	 * Source selector copied from the MYCLASS extra, read again by the menu, the order dialog and
	 * onRestart.
	 */
	private int theClass;
	private final String 
		ID = "id",
		FOLDER_ID="folder_id",
		FOLDER_NAME="folder_name",
		PHOTO_NAME="photo_name",
		PATH = "path",
		DATE="date",
		COMMENT="comment",
		TABLE_PHOTO="photo_tb",
		MYCLASS="myclass";
	
	/**
	 * Each entry is a map keyed by ID, PATH, PHOTO_NAME, COMMENT and DATE, and the adapter reads
	 * PATH by grid position.
	 */
	private P_PhotoDataList dataList=new P_PhotoDataList();
	/**
	 * Paths of table rows whose files still exist, filled by getSavedPaths and used by
	 * getPhotoFromSD to skip filed photos.
	 */
	private ArrayList<String> savedfilePathList=new ArrayList<String>();
	/**
	 * "1" sorts media-store images newest first and "2" oldest first; the table loader passes it
	 * to P_DBHelper.getData.
	 */
	private String selectedRb="1";
	String selectedViewTypeRb="";
	/**
	 * Last tapped grid position, which onRestart scrolls back to.
	 */
	private int scrolltoPos=0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_photo_grid2);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		adLayout=(LinearLayout)findViewById(R.id.ad_layout);
		// Puts an ad view into adLayout, and onRestart rebuilds it the same way.
		P_Common.addAdView(this, adLayout, sp);
		
		//CONFIG THE SLIDEMENU
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.init(this, R.menu.slide2, this, 200);
		
		//GET THE INTENT
		theClass = (Integer) getIntent().getExtras().get(MYCLASS);	
		// Folder id whose rows both table loaders leave out of the where clause.
		wallpaperId = (String) getIntent().getExtras().get(ID);
		folderName = (TextView) findViewById(R.id.foldername);
		numbers=(TextView) findViewById(R.id.numbers);
		// 0 shows the photos saved in the table; any other value shows media-store images that are
		// not in the table. In that case getSavedPaths must run before getPhotoFromSD. The MYCLASS
		// extra must be present, or the unboxing cast throws.
		if(theClass==0){
			folderName.setText(getString(R.string.filed));		
			//GET ALL PERSONAL PHOTOS INFO FROM DB
			this.getFiledPhotos();
		}else{
			folderName.setText(getString(R.string.unfiled));	
			//GET ALL SDCARD PHOTOS INFO FROM DB AND THE DIRECTORY
			this.getSavedPaths();
			this.getPhotoFromSD();
		}	
		
		gridview = (GridView) findViewById(R.id.gridview);
		// The stored view type defaults to "1", and P_Common.getColumns turns it into the column
		// count.
		myViewType = sp.getString("my_viewtype", "1");
		gridview.setNumColumns(P_Common.getColumns(myViewType));
		gridview.setAdapter(new ImageAdapter(this));
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
     			// Saved so that onRestart can return to this cell after the viewer closes.
     			scrolltoPos=position;

     			Intent intent = new Intent(); 
 	            Bundle mBundle = new Bundle();

 	            // The viewer gets the whole list plus the tapped index, so it can page through
 	            // every photo shown here.
 	            mBundle.putSerializable("photoFolder", dataList);
 	            intent.putExtras(mBundle); 	            
 	            intent.putExtra("selected", position); 
 	            intent.putExtra(MYCLASS, 1);
 	            intent.putExtra("folder_name", folderName.getText());
 	            intent.setClass(P_PhotoGrid2.this, P_ViewPhotos.class);
 	            startActivity(intent);
     		}
		});
		
		// The label shows the entry count in brackets, for example "( 12 )".
		if(dataList.getDataList().isEmpty()){
			numbers.setText("( 0 )");
		}else{
			numbers.setText("( "+dataList.getDataList().size()+" )");
		}		
	}
	
	/**
	 * The menu opens only when at least one photo is listed.
	 */
	public void goMenu(View v){ 
		if(!dataList.getDataList().isEmpty())
			slidemenu.show();
	}

	/**
	 * Handles the slide menu: slideshow, sort order, column type, delete, or arrangement.
	 */
	public void onSlideMenuItemClick(int itemId) {
		 Intent intent = new Intent(); 
		switch(itemId){
		
			case R.id.item_slideshow:
     			Bundle mBundle = new Bundle();   			
            	mBundle.putSerializable("photoFolder", dataList);
	            intent.putExtras(mBundle); 	            	           	
	            intent.putExtra(MYCLASS, 1);
	            intent.setClass(P_PhotoGrid2.this, P_Slider.class);
	            startActivity(intent);
	            break;			
			case R.id.item_order:
				this.showSetDialog();//set the order
				break;					
			
			case R.id.item_viewtype:
				this.showSetViewTypeDialog();//set the view type
				break;
				
			case R.id.item_delete:
				intent.setClass(P_PhotoGrid2.this, SelectToDeletePhoto2.class);
				// The filed view passes its folder id on to the delete screen.
				if(theClass==0){
					intent.putExtra("folder_name", getString(R.string.filed));
					intent.putExtra("id", wallpaperId);
				}else{
					intent.putExtra("folder_name", getString(R.string.unfiled));
					// The unfiled view sends "0" in place of a folder id, and folerType 0 (unfiled).
					intent.putExtra("id", "0");
					intent.putExtra("folerType", 0);
				}					           
				startActivity(intent);
				break;	                
				
			case R.id.item_update:
				intent.setClass(P_PhotoGrid2.this, P_PhotoArrangement.class);	            
				startActivity(intent);
				break;				
		}
	}
	
	public void goBack(View v){ 
		finish(); 
	}
	
	//CLOSE THE PROGRESS DIALOG
	public static void closeProgressDialog() {
	    if(myDialog != null) { 
	        myDialog.dismiss();
	    }
	}
	
	//ASC  DESC
	public void showSetDialog(){
		final View view = getLayoutInflater().inflate(R.layout.p_dialog_set_order, null);
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.rg);
		RadioButton rb1=(RadioButton)view.findViewById(R.id.rb1);
		RadioButton rb2=(RadioButton)view.findViewById(R.id.rb2);
		RadioButton rb3=(RadioButton)view.findViewById(R.id.rb3);
		rb1.setText(getString(R.string.order1));
		rb2.setText(getString(R.string.order2));
		rb3.setText(getString(R.string.order3));
		rb1.setVisibility(View.GONE);
		rb1.setTag("1");
		rb2.setTag("2");
		rb3.setTag("3");
		if(selectedRb.equals("1")){
			rg.check(rb2.getId());
		}else{
			rg.check(rb3.getId());
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			 
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				if(rb.getTag().equals("2")){
					selectedRb="1";
				}else{
					selectedRb="2";
				}
			}
		});
		
		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setView(view);
		ab.setTitle(getString(R.string.title_order));
		ab.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				// OK reloads from the current source with the chosen order and swaps in a new
				// adapter so the grid redraws.
				if(theClass==0){
					getFiledPhotos();
				}else{
					getSavedPaths();
					getPhotoFromSD();
				}
				gridview.setAdapter(new ImageAdapter(P_PhotoGrid2.this));
			}
		});		
		ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
					dialog.cancel();
				}}).show();		
	}
	
	//SET VIEW TYPE (NUMBER OF COLUMNS)
	public void showSetViewTypeDialog(){
		final View view = getLayoutInflater().inflate(R.layout.p_dialog_set_order, null);
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.rg);
		RadioButton rb1=(RadioButton)view.findViewById(R.id.rb1);
		RadioButton rb2=(RadioButton)view.findViewById(R.id.rb2);
		RadioButton rb3=(RadioButton)view.findViewById(R.id.rb3);
		rb1.setText(getString(R.string.viewtype1));
		rb2.setText(getString(R.string.viewtype2));
		rb3.setText(getString(R.string.viewtype3));
		rb1.setTag("1");
		rb2.setTag("2");
		rb3.setTag("3");
		// Attached before the preselection below, so checking the current type also sets
		// selectedViewTypeRb.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			 
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				selectedViewTypeRb=(String)rb.getTag();
			}
		});
		// View types "0", "1" and "2" preselect the first, second and third button; any other
		// stored value leaves none checked.
		if(myViewType.equals("0"))
			rg.check(rb1.getId());
		else if(myViewType.equals("1"))
			rg.check(rb2.getId());
		else if(myViewType.equals("2"))
			rg.check(rb3.getId());
		
		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setView(view);
		ab.setTitle(getString(R.string.title_column));
		ab.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				// Tag "1" stores view type "0" and tag "2" stores "1"; tag "3" or any other value
				// stores "2". The listener is set before the preselection, so selectedViewTypeRb
				// holds the tag of the checked button.
				if(selectedViewTypeRb.equals("1")){
					myViewType="0";
					SharedPreferences.Editor editor = sp.edit();
		           	editor.putString("my_viewtype", myViewType);
		           	editor.commit();
				}else if(selectedViewTypeRb.equals("2")){
					myViewType="1";
					SharedPreferences.Editor editor = sp.edit();
				    editor.putString("my_viewtype", myViewType);
				    editor.commit();
				}else{
					myViewType="2";
					SharedPreferences.Editor editor = sp.edit();
				    editor.putString("my_viewtype", myViewType);
				    editor.commit();
				}
				// The new column count and adapter make the layout choice in getView follow the
				// new type right away.
				gridview.setNumColumns(P_Common.getColumns(myViewType));
				gridview.setAdapter(new ImageAdapter(P_PhotoGrid2.this));
			}
		});		
		ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
					dialog.cancel();
				}}).show();		
	}
	
	
	//GET ALL PERSONAL PHOTOS INFO
	public void getFiledPhotos(){
		try{
			this.dataList.clearData();
			
			P_DBHelper dBHelper = new P_DBHelper(P_PhotoGrid2.this);
			// wallpaperId goes into the SQL text unquoted.
			String where=FOLDER_ID+" != "+wallpaperId;
			
			Cursor cur = dBHelper.getData(TABLE_PHOTO, where, selectedRb);				
			if(cur!=null){
				while (cur.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(ID, cur.getString(0));
					map.put(PATH, cur.getString(1));
					map.put(PHOTO_NAME, cur.getString(2));
					map.put(COMMENT, cur.getString(3));
					map.put(DATE, cur.getString(6));
					this.dataList.addPhotoData(map);
				}
				cur.close();
			}
			dBHelper.close();
		}catch(Exception e){
		}
	}
	
	//COLLECT THE SAVED PHOTO PATHS AND REMOVE MISSING FILES FROM DB
	public void getSavedPaths(){
		this.savedfilePathList.clear();
		List<String> missingPaths=new ArrayList<String>();
		
		P_DBHelper dBHelper = new P_DBHelper(P_PhotoGrid2.this);
		
		String where=FOLDER_ID+" != "+wallpaperId;
		
		Cursor cur = dBHelper.getData(TABLE_PHOTO, where);				
		if(cur!=null){
			while (cur.moveToNext()) {
				//CHECK THE FILE STILL EXISTS
				File file = new File(cur.getString(1));
				// For example, a row whose file was removed from storage goes to missingPaths and
				// is deleted below.
				if(file.exists()){
					//ADD THE FILE PATH TO ALOT FOR OTHER LATER USE
					savedfilePathList.add(cur.getString(1));
				}else{
					missingPaths.add(cur.getString(1));
				}
			}
			cur.close();
		}
		
		//DELETE THE MISSING PHOTOS FROM DB
		if(missingPaths.size()!=0){
			// The deletes start only after the read cursor is closed, and each one binds the path
			// as an argument.
			SQLiteDatabase db = dBHelper.getWritableDatabase();
			for(int i=0; i<missingPaths.size(); i++){
				String whereDelete=PATH+" = ?";
				db.delete(TABLE_PHOTO, whereDelete, new String[]{missingPaths.get(i)});
			}
			db.close();
		}
		dBHelper.close();
	}
	
	
	//GET PHOTOS FROM SDCARD
	public void getPhotoFromSD(){
		Cursor cursor = null;
		try{
			this.dataList.clearData();
			
			String[] proj = {MediaStore.Images.Media.DATA,
 					  MediaStore.Images.Media.DISPLAY_NAME,
 					  MediaStore.Images.Media.DATE_ADDED,
 					  MediaStore.Images.Media.TITLE,
 					  MediaStore.Images.Media._ID};

			if(selectedRb.equals("1")){
				cursor = getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								   proj,
								   null, null,"date_added DESC");
			}else{
				cursor = getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								   proj,
								   null, null,"date_added ASC");
			}
			
		    // With no rows, or a null cursor, the first read throws, and the catch shows the
		    // not-found message, which ends the activity.
		    cursor.moveToFirst();

		    do{
		    	int columnIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			    String path=cursor.getString(columnIndex); //PATH

			    columnIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			    String date=cursor.getString(columnIndex); //DATE
			    
			    columnIndex=cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			    String title=cursor.getString(columnIndex); //TITLE
			    
			    columnIndex=cursor.getColumnIndex(MediaStore.Images.Media._ID);
			    String id=cursor.getString(columnIndex); //ID
			    
			    // DATE_ADDED holds seconds, so it is multiplied by 1000 for Date and then
			    // formatted as yyyy/MM/dd.
			    Long timestamp = Long.parseLong(date) * 1000;
	 			String newdate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));
			    
	 			// Photos already saved in the table are skipped, so this list holds only unfiled
	 			// images; getSavedPaths must fill savedfilePathList before this runs.
	 			if(!this.savedfilePathList.contains(path)){
					Map<String, String> map = new HashMap<String, String>();
					map.put(ID, id);
					map.put(PATH, path);
					map.put(PHOTO_NAME, title);
					// Media-store images have no comment, so an empty string fills that key.
					map.put(COMMENT, "");
					map.put(DATE, newdate);
	 				this.dataList.addPhotoData(map);
	    		}
		    }while(cursor.moveToNext());	 
		}catch (Exception e) {
			this.showError(getString(R.string.error_no_found2));
		}
		// Closed outside the try so the cursor is released on both the normal and the error path.
		if(cursor != null) cursor.close();
	}

	
	//ImageAdapter class
	public class ImageAdapter extends BaseAdapter {
		Bitmap bitmap;
		private Context mContext;
		class ViewHolder {
			ImageView imageView;
			ProgressBar progress_bar;
			CheckBox checkbox;
			int id;
		}

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return ( dataList.getDataList().size() );
		}

		public Object getItem(int position) {
			// Both methods return the position itself, and callers work with positions into
			// dataList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
	         if (convertView == null) {
	        	holder = new ViewHolder();
        		// Types "0" and "1" use the p_galleryitem2 cell layout; any other type uses
        		// p_galleryitem3. Recycled views keep the layout chosen when they were inflated.
        		if(myViewType.equals("0") || myViewType.equals("1"))
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem2, null);
        		else
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem3, null);
	        	holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImage);
	        	holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
	        	convertView.setTag(holder);	        		
	        } else{
	             holder = (ViewHolder) convertView.getTag();
	        }  

			// A recycled cell may still show an earlier image, so the spinner is shown and the
			// image hidden until a bitmap is set.
			holder.progress_bar.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.INVISIBLE);
			
			String path=dataList.getDataList().get(position).get(PATH);
			
			bitmap = P_ImageCache.getImage(path);
			if (bitmap == null) {
				try{
					// The image view is tagged with its path before the load task starts.
					holder.imageView.setTag(path);
		            P_ImageGetTask task = new P_ImageGetTask(holder.imageView, holder.progress_bar, null, P_PhotoGrid2.this);
		            task.execute(path);  
		        }catch (Exception e) {
		        }
			} else {
				// On a cache hit the bitmap is shown at once and the spinner is removed.
				holder.imageView.setTag(path);
				holder.progress_bar.setVisibility(View.GONE);
				holder.imageView.setImageBitmap(bitmap);
				holder.imageView.setVisibility(View.VISIBLE);
			}

			// Records which position this holder last displayed.
			holder.id = position;
			return convertView;
		}
	}//END CLASS
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(theClass==0){
			this.getFiledPhotos();
		}else{
			this.getSavedPaths();
			this.getPhotoFromSD();
		}
		gridview.setAdapter(new ImageAdapter(P_PhotoGrid2.this));
		// Without this call the new adapter would start from the top instead of the cell the user
		// opened.
		gridview.setSelection(scrolltoPos);
		
		if(dataList.getDataList().isEmpty()){
			numbers.setText("( 0 )");
		}else{
			numbers.setText("( "+dataList.getDataList().size()+" )");
		}
		
		// Clears the old ad before adding a new one, so the layout holds only one ad view.
		adLayout.removeAllViews();
		P_Common.addAdView(P_PhotoGrid2.this, adLayout, sp);
	}

	//DISPLAY THE ERROR
	public void showError(String message){
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
            });
        alert.show();
    }
}
