/*
 * Lists the photos of one folder, lets the user drag them into a new order, and edits, moves or
 * deletes a single photo. onCreate takes the folder id from the intent extra "selectedFolder_id",
 * getPhotos loads that folder's rows into the shared list, and DragListAdapter shows each comment
 * with a thumbnail taken from P_ImageCache or fetched by P_ImageGetTask. Tapping a row goes
 * through ItemClick to addAlert, which first calls getFolderData so the folder spinner and its
 * preselected index are ready; the spinner listener then keeps selectedFolderId in step with the
 * choice. Saves and deletes end by calling onRestart, which reloads the list and sets a new
 * adapter.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_ChangePhotoOrder extends Activity {

	private DragListViewFolder dragListView;
	private DragListAdapter adapter = null;
	private final String COLOR = "color";
    private final String COMMENT = "comment";
    private final String DATE = "date";
    private final String FOLDER_ID = "folder_id";
    private final String FOLDER_NAME = "folder_name";
    private final String ID = "id";
    private final String ORDER = "myorder";
    private final String PATH = "path";
    private final String PHOTO_NAME = "photo_name";
    
    private final String TABLE_FOLDER = "floder_tb";
    private final String TABLE_PHOTO = "photo_tb";

    private Spinner folderSpinner;
	/**
	 * Id of the folder whose photos are shown; set once in onCreate and used both as the photo
	 * filter and to find the spinner's starting position.
	 */
	private int selectedFolder_id;
	/**
	 * Index in listFolderName of the folder matching selectedFolder_id, worked out by
	 * getFolderData.
	 */
	private int spinnerSelection;
	private ArrayAdapter<String> adapterFolder;
	/**
	 * Folder id the edited photo will be saved under; starts as the photo's own folder and is
	 * changed by the spinner listener.
	 */
	private String selectedFolderId;
	
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * listFolderId and listFolderName are filled in the same loop, so index i in one matches index
	 * i in the other and position i in the spinner.
	 */
	private ArrayList<String> listFolderId = new ArrayList<String>();
	private ArrayList<String> listFolderName = new ArrayList<String>();


	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.p_change_photo_order);
    
            Bundle extras = getIntent().getExtras();
            // The intent must carry this extra as an Integer; the cast and unboxing need a
            // non-null value.
            selectedFolder_id = (Integer) extras.get("selectedFolder_id");
            
    		getPhotos();
    		
    		dragListView = (DragListViewFolder) findViewById(R.id.drag_list);

    		adapter = new DragListAdapter(P_ChangePhotoOrder.this, list);
    		dragListView.setAdapter(adapter);
    		dragListView.setOnItemClickListener(new ItemClick());
          
	}

    public void goBack(View v) {
    	finish();
    }
    
    public void getPhotos(){
    	
    	// Cleared first so reloads from onRestart replace the rows instead of adding to them.
    	list.clear();
    	P_DBHelper dBHelper = new P_DBHelper(this);
    	// Only photos whose folder_id equals this activity's folder are loaded.
    	String where = "folder_id = " + selectedFolder_id;
		Cursor cur = dBHelper.getData(TABLE_PHOTO, where);
		while (cur.moveToNext()) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cur.getString(0));
			map.put("path", cur.getString(1));
			map.put("photo_name", cur.getString(2));
			map.put("comment", cur.getString(3));
			map.put("folder_id", cur.getString(4));
			map.put("myorder", cur.getString(5));
			map.put("date", cur.getString(6));
			
			list.add(map);
		}
		
		cur.close();
		dBHelper.close();
    	
    }
    
    public void reSetOrder(View view){
        P_DBHelper dBHelper = new P_DBHelper(this);
        
		int count = dragListView.getAdapter().getCount();
		// Each photo gets its current displayed position plus one as its order, so the first row
		// on screen gets 1.
		for (int idx=0; idx < count; idx++){
			String myID = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(idx)).get("id");
			dBHelper.changeOrder(TABLE_PHOTO, myID, idx+1);
		}

		dBHelper.close();

		finish();

    }
    /**
     * Builds the edit dialog for one photo: comment text, a folder spinner, and two checkboxes
     * that reuse the photo path as the folder's image or as the TOPBACK preference.
     */
    private void addAlert(final String selectedId, String theName, String theComment, final String thePath, final String theFolderId) {

    	// Must run before the spinner is built, since it fills the folder lists and sets
    	// spinnerSelection.
    	getFolderData();
        // Reset to the photo's own folder, so pressing OK without touching the spinner keeps the
        // photo where it is.
        selectedFolderId = theFolderId;
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.p_edit_photo, null);

		final EditText photoComment = (EditText)textEntryView.findViewById(R.id.edit_photocomment);
		photoComment.setText(theComment);
		final CheckBox backFolder = (CheckBox) textEntryView.findViewById(R.id.back_folder);
		final CheckBox backTop = (CheckBox) textEntryView.findViewById(R.id.back_top);

		folderSpinner = (Spinner) textEntryView.findViewById(R.id.folderspinner);
		String[] arrayFolder = listFolderName.toArray(new String[listFolderName.size()]);
		adapterFolder = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayFolder);
		adapterFolder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		folderSpinner.setAdapter(adapterFolder);
		// Preselects the activity's folder, which is also the photo's folder because getPhotos
		// only loads that folder's photos.
		folderSpinner.setSelection(spinnerSelection);
		folderSpinner.setOnItemSelectedListener(new folderSelected());

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.dialog_title2));
		alert.setView(textEntryView);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ContentValues commentValues = new ContentValues();
				// The comment and the possibly new folder id are written together in one update of
				// the photo row.
				commentValues.put("comment", photoComment.getText().toString().trim());

				commentValues.put("folder_id", selectedFolderId );

				P_DBHelper dBHelper = new P_DBHelper(P_ChangePhotoOrder.this);
				SQLiteDatabase db = dBHelper.getWritableDatabase();

				try {

					String where = "id = " + selectedId;
					db.update(TABLE_PHOTO, commentValues, where, null);

					// When the folder checkbox is set, the folder named by theFolderId, the one
					// the photo was in when the dialog opened, gets this photo's path in its path
					// column.
					if (backFolder.isChecked()) {
						ContentValues values = new ContentValues();
						values.put(PATH, thePath);

						where = "id = " + theFolderId;
						db.update(TABLE_FOLDER, values, where, null);
					}

					// The top checkbox stores the photo path in the TOPBACK preference; commit
					// writes it synchronously.
					if (backTop.isChecked()){
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("TOPBACK", thePath);
						editor.commit();                    
					}

					// Reloads the rows, so a photo moved to another folder drops out of this list.
					P_ChangePhotoOrder.this.onRestart();
				} catch (Exception e) {

				}

				dBHelper.close();
				db.close();
			}
		});

		alert.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				P_ChangePhotoOrder.this.showDeleteConfirmation(selectedId, thePath);
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();

	}

	private void getFolderData(){

		listFolderId.clear();
		listFolderName.clear();
		P_DBHelper dBHelper = new P_DBHelper(this);
		Cursor cur = dBHelper.getData(TABLE_FOLDER);
		// i counts rows in cursor order so the match for selectedFolder_id records its spinner
		// index: with folder ids 4, 7, 9 and selectedFolder_id 7, spinnerSelection becomes 1. If
		// no row matches, the previous value is kept.
		int i = 0;
		while (cur.moveToNext()) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("id",  cur.getString(0));
			map.put("folder_name",  cur.getString(1));
			map.put("path",  cur.getString(2));
			map.put("color",  cur.getString(3));
			map.put("myorder",  cur.getString(4));

			listFolderId.add(cur.getString(0));
			listFolderName.add(cur.getString(1));

			if(cur.getInt(0) == selectedFolder_id)
				spinnerSelection = i;
			i++;
		}

		cur.close();
		dBHelper.close();

	}

	/**
	 * Confirms deletion of one photo; the layout's radio1 choice decides whether the image is also
	 * removed from the device media store, and in every case the photo_tb row is deleted and the
	 * list reloaded.
	 */
	public void showDeleteConfirmation(final String selectedId, final String photoPath){

		LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.p_delete_photo, null);
		final RadioButton radio1 = (RadioButton) textEntryView.findViewById(R.id.radio1);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.confirmation));
		alert.setView(textEntryView);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (radio1.isChecked()) {

					// The media id is looked up before the image row is deleted and is then used
					// to delete thumbnail rows whose image_id matches.
					String photoId = P_Common.getPhotoIdFromSD(P_ChangePhotoOrder.this, photoPath);
					// Media rows are matched by their _data file path, passed as a bound argument.
					String where = "_data = ?";
					P_ChangePhotoOrder.this.getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where,
							new String[]{String.valueOf(photoPath)});
					P_ChangePhotoOrder.this.getContentResolver().delete(
							MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id = ?",
							new String[]{String.valueOf(photoId)});

				}

				P_DBHelper dBHelper = new P_DBHelper(P_ChangePhotoOrder.this);
				SQLiteDatabase db = dBHelper.getWritableDatabase();
				try {
					// Errors from this delete are caught, so the helper is still closed and the
					// list refreshed.
					String where = "id = " + selectedId;
					db.delete(TABLE_PHOTO, where, null);
				} catch (Exception e) {

				}
				dBHelper.close();

				P_ChangePhotoOrder.this.onRestart();

			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();

	}

    @Override
    protected void onRestart() {

    	getPhotos();
	    adapter = new DragListAdapter(P_ChangePhotoOrder.this, list);
	    dragListView.setAdapter(adapter);
	    super.onRestart();
	}

	public class DragListAdapter extends ArrayAdapter<Map<String, String>> {

		/**
		 * Holds the cached bitmap for the row being drawn; it is reassigned on every getView call.
		 */
		Bitmap bitmap;
		public DragListAdapter(Context context, List<Map<String,String>> objects) {
			super(context, 0, objects);
		}

		public List<Map<String,String>> getList(){
			return list;
		}
		@Override
		public boolean isEnabled (int position){
			return super.isEnabled(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Map<String, String> item = getItem(position);
			ViewHolder holder;

			// Row views are recycled: a new view and its ViewHolder are made only when convertView
			// is null, otherwise the holder stored in its tag is reused.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.p_row_photo, null);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Each bind starts in the loading state, progress showing and image hidden, so a
			// recycled row does not show the previous photo while its own loads.
			holder.progress_bar.setVisibility(ProgressBar.VISIBLE);
			holder.photo.setVisibility(View.INVISIBLE);
			holder.content.setText(item.get("comment"));
			final String path = list.get(position).get("path");
			// A cache hit is shown at once; a miss starts P_ImageGetTask with the image view,
			// progress bar and path.
			bitmap = P_ImageCache.getImage(path);
			if (bitmap == null){
				try{
					// The image view is tagged with the path in both branches, so it always
					// carries the path of the row it currently shows.
					holder.photo.setTag(path);
					P_ImageGetTask task = new P_ImageGetTask(holder.photo, holder.progress_bar,null,P_ChangePhotoOrder.this);
					task.execute(path);
				}catch(Exception e){
					
				}
			}else{
				holder.photo.setTag(path);
				holder.photo.setImageBitmap(bitmap);
				holder.progress_bar.setVisibility(ProgressBar.GONE);
				holder.photo.setVisibility(View.VISIBLE);
			}
			return convertView;

		}
		/**
		 * Caches the three child views of a row so findViewById runs once per inflated view.
		 */
		class ViewHolder {
			TextView content;
			ImageView photo;
			ProgressBar progress_bar;
		}

	}


	/**
	 * Reads the tapped row's id, name, comment, path and folder id by position and passes them to
	 * addAlert.
	 */
	public class ItemClick implements AdapterView.OnItemClickListener {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final String selectedId = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("id");
			final String theName = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("photo_name");
			final String theComment = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("comment");
			final String thePath = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("path");
			final String theFolderId = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("folder_id");
			P_ChangePhotoOrder.this.addAlert(selectedId, theName, theComment, thePath, theFolderId);
		 }
	} 
	
	
	/**
	 * Maps the chosen spinner position to a folder id through listFolderId, which lines up with
	 * the spinner's names; nothing changes when no item is selected.
	 */
	class folderSelected implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			selectedFolderId = listFolderId.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}
	
}
