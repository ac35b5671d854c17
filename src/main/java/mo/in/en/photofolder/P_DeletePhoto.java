/*
 * Shows the photos of one folder as a checkable grid and deletes the checked ones. onCreate reads
 * the folder id and name from the launching intent and loads that folder's photo rows into list.
 * It then builds the adapter, which sizes imageSelected to list, so getPhotos has to run first.
 * Checkbox clicks and the clear and select-all buttons edit imageSelected, and getView redraws the
 * boxes from it. Deleting asks for confirmation, removes the checked rows from the photo table,
 * optionally also removes the images and their thumbnails from the device media store, and then
 * closes the activity.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_DeletePhoto extends Activity {

	private ImageAdapter imageAdapter;	
 	/**
 	 * One flag per entry of list at the same index; true means the photo is marked for deletion.
 	 */
 	private boolean[] imageSelected;
 	private final String TABLE_PHOTO = P_DBHelper.TABLE_PHOTO;
	private final String ID = P_DBHelper.ID;
	private final String FOLDER_NAME = P_DBHelper.FOLDER_NAME;
	private final String PATH = P_DBHelper.PATH;
	private final String PHOTO_NAME = P_DBHelper.PHOTO_NAME;
	private final String COMMENT = P_DBHelper.COMMENT;
	private final String DATE = P_DBHelper.DATE;
	private final String FOLDER_ID = P_DBHelper.FOLDER_ID;
	private final String ORDER = P_DBHelper.ORDER;
	
	private String selectedFolder_id;
	private String selectedFolder_name;
	
	/**
	 * Photo rows of the folder in myorder order, each a map from column name to text value.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Layout preference code: 0 or 1 selects the pick2 item layout, and any other value selects
	 * pick3.
	 */
	private String myViewType="";
	private GridView gridview;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
			                                                                                                      
		setContentView(R.layout.p_deletephoto);
		
		// Both extras are read unconditionally, so the intent has to carry them.
		selectedFolder_id = (String) getIntent().getExtras().get("selectedFolder_id");
		selectedFolder_name = (String) getIntent().getExtras().get("folder_name");
		
		TextView folderName = (TextView)(findViewById(R.id.folder_name));
		folderName.setText(selectedFolder_name);
				
		
		// Must come before the adapter is built, because the adapter's constructor sizes
		// imageSelected from list.
		getPhotos();
				
		
		gridview = (GridView) findViewById(R.id.gridview);
		
		//表示形式指定
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 1 when unset; P_Common.getColumns maps the code to the grid's column count.
		myViewType = data.getString("my_viewtype", "1");		
		gridview.setNumColumns(P_Common.getColumns(myViewType));
		
		imageAdapter = new ImageAdapter(this);
		gridview.setAdapter(imageAdapter);
		

	}
	
	

	public void goBack(View v){
		
		finish();
		
	}

	
	/**
	 * Clears every flag; notifyDataSetChanged makes getView redraw each visible box from the
	 * cleared flags.
	 */
	public void onclear(View v){
		
		for(int i=0; i<imageSelected.length;i++){
			
			imageSelected[i] = false;
		}
		
		imageAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * Marks every photo, and the boxes are redrawn the same way.
	 */
	public void onAllSelect(View v){
		
		for(int i=0; i<imageSelected.length;i++){
			
			imageSelected[i] = true;
		}
		
		imageAdapter.notifyDataSetChanged();

	}


  	public class ImageAdapter extends BaseAdapter {
  	
	   	
  		private Context mContext;
  		private Bitmap bitmap;
  		
  		public ImageAdapter(Context c) {

  			mContext = c;
  			
  			// Builds a fresh all-false array sized to list at construction time; a later change to
  			// list does not resize it.
  			imageSelected = new boolean[list.size()];
			for(int l=0; l<imageSelected.length; l++){
		  		imageSelected[l] = false;
		  	}
  			
  		}

  		 class ViewHolder {
  		    	
  		    	ImageView imageview;
  		    	CheckBox checkbox;
  		    	int id;
  		    	ProgressBar progress_bar;
  		    	RelativeLayout imagelayout;
  		    }
  		
  		
  		 @Override
  		public View getView(final int position, View convertView, ViewGroup parent) {

  			 final ViewHolder holder;
  			 
  			 if (convertView == null) {  
  				 
  				 holder = new ViewHolder();
  				 
  				if(myViewType.equals("0") || myViewType.equals("1")){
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
  			 
  			 
  				 
  			 // Item views are recycled, so each bind resets the view to its loading state before
  			 // checking whether an image is ready.
  			 holder.progress_bar.setVisibility(View.VISIBLE);
  			 holder.imagelayout.setVisibility(View.INVISIBLE);
  			 

			  // Setting the view ids to the position lets the click listener find the flag index
			  // from the clicked box; for example, the box at position 4 toggles imageSelected[4].
			  holder.checkbox.setId(position);
			  holder.imageview.setId(position);
			  
			
			  holder.checkbox.setOnClickListener(new View.OnClickListener() {
			
				  @Override
				  public void onClick(View v) {
					
					  CheckBox cb = (CheckBox) v;  
					  int id = cb.getId();  

					  // Flips the flag and sets the box to match, so the array stays the source of
					  // the check state.
					  if(imageSelected[id]){  
							cb.setChecked(false);  
							imageSelected[id] = false;  

					  } else {  
							cb.setChecked(true); 
							imageSelected[id] = true;  
					  }
				  }
			  });
			      
  			 // 写真の表示

			  final String path = list.get(position).get(PATH);
  				
			  // A cached bitmap is shown immediately; otherwise P_ImageGetTask is started with the
			  // path and the views it fills.
			  bitmap = P_ImageCache.getImage(path); // キャッシュから画像を取り出す。
		    	  
		    	  
			  if(bitmap==null){

		    		
		    		try{		    	
					  
		    			// The path is set as the tag in both branches, so the image view always
		    			// carries the path of the photo it is bound to.
		    			holder.imageview.setTag(path);
		    			P_ImageGetTask task = new P_ImageGetTask(holder.imageview, holder.progress_bar,holder.imagelayout, P_DeletePhoto.this);
		    			
		    			task.execute(path); // 取り出す画像がなければ画像を取得に行く。
		    			
		    		} catch (Exception e) {
		    		
		    		}
		    	
		    	} else {	// 取り出すキャッシュがあれば

		    		holder.imageview.setTag(path);
		    		holder.imageview.setImageBitmap(bitmap);
		    		holder.imagelayout.setVisibility(View.VISIBLE);
		    		holder.progress_bar.setVisibility(View.GONE);
		    		
		    		
		    	}

			    
  				// Restores the check state from the flags, because a recycled box may still show
  				// the state of another position.
  				holder.checkbox.setChecked(imageSelected[position]);
  				holder.id = position;
		    								  
  				return convertView;
  			 
  		 }
  		 
  	
  		 @Override
  		 public int getCount() {
  			 
  		 	return list.size();
  		 }
  		
  		
  		 @Override
  		 public Object getItem(int position) {
  		 	// Returns the position itself rather than the row map.
  		 	return position;
  		 }
  		
  		
  		 @Override
  		 public long getItemId(int position) {
  		 	return position;
  		 }
  		 
  				
  	}
  	
  	

  	
  	/**
  	 * Reloads list from the photo table for the selected folder, sorted by myorder. Columns are
  	 * read by index in the table's creation order: 0 id, 1 path, 2 photo_name, 3 comment, 4
  	 * folder_id, 5 myorder, 6 date.
  	 */
  	public void getPhotos(){
  		
  			list.clear();
  		
  			P_DBHelper helper = new P_DBHelper(this);

			// The folder id is placed unquoted into the clause; for example, id 3 gives folder_id
			// = 3.
			String where = FOLDER_ID + " = " + selectedFolder_id;
			Cursor cur = helper.getData(TABLE_PHOTO, where);	// データの抽出

			
			// アレイリストに写真データを読み込む。
			while (cur.moveToNext()) {
			
				Map<String, String> map = new HashMap<String, String>();
				map.put(ID, cur.getString(0));
				map.put(PATH, cur.getString(1));				
				map.put(PHOTO_NAME, cur.getString(2));
				map.put(COMMENT, cur.getString(3));
				map.put(FOLDER_ID, cur.getString(4));
				map.put(ORDER, cur.getString(5));
				map.put(DATE, cur.getString(6));
								
				list.add(map);
			
			}
	
			cur.close();
			helper.close();

		}
  	

  	
  	
  		
		public void deletePhoto(View v	){
		
			// Checks only that the folder has photos, not that any are checked; if none are
			// checked, OK deletes nothing and just closes the activity.
			if(imageSelected.length>0){
			
				showDeleteConfirmation();
			}

		}

		public void showDeleteConfirmation(){
		
			LayoutInflater factory = getLayoutInflater();
			// radio1 in this layout decides whether the images are also removed from the device
			// gallery.
			final View view = factory.inflate(R.layout.p_delete_photo, null);
			final RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
		
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.confirmation));
		
			alert.setView(view);
		
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					Boolean isCheck = radio1.isChecked();
					
				  	P_DBHelper dbHelper = new P_DBHelper(P_DeletePhoto.this);
				  	SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				  	// Index i in imageSelected and in list refers to the same photo, so
				  	// list.get(i) supplies that photo's id and path.
				  	for(int i =0; i<imageSelected.length; i++){
					
					  	if(imageSelected[i]){
						
						  	
						  	// データベースから削除
						  	try{

						  		// Deletes the photo's row by id; a failure is ignored and the loop
						  		// moves on to the next photo.
						  		String where = ID + " = " + list.get(i).get(ID);
								db.delete(TABLE_PHOTO, where, null);
														
							} catch(Exception e) {
							
									
							}
						  	
						  	
						  	// ギャラリーから削除
					  		if(isCheck){
					  			
					  			// Deletes the media-store image whose DATA column equals the
					  			// stored path.
					  			String photoPath = list.get(i).get(PATH);
					  			// The media id is looked up before the image row is deleted and is
					  			// then used to delete its thumbnails.
					  			String photoId = P_Common.getPhotoIdFromSD(P_DeletePhoto.this, photoPath);
					  			String where = MediaStore.Images.Media.DATA + " = ?";
					  			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{ String.valueOf(photoPath) });
					  			
					  			
					  			// サムネイルも削除
					  			String where_thumbnail = MediaStore.Images.Thumbnails.IMAGE_ID + " = '" + photoId + "'";

					  			getContentResolver().delete(android.provider.MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, where_thumbnail, null);

					  		}

						}

					}
					// Closes the connection and ends the activity, so the grid is not redrawn
					// after the deletion.
					dbHelper.close();
					finish();
				}
			});
		
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int id) {			
					// Dismisses the dialog and keeps the current selection.
					dialog.cancel();			
				}		
			});
		
			alert.show();

		}


}
