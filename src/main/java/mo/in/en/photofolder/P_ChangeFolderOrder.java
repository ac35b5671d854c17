/*
 * Lets the user reorder, edit and delete photo folders stored in the folder table, except the one
 * whose name matches the live wallpaper string. getFolderData loads rows into the shared list of
 * maps, DragListAdapter draws each row with a colour looked up in colorArray, and reSetOrder
 * writes the on-screen order back as 1-based order values. Tapping a row goes through ItemClick to
 * addAlert, whose edit and delete paths update the database and then call onRestart, which reloads
 * the colour palette and the list and installs a fresh adapter. Folder colours are stored as
 * indexes into the comma-separated COLOR_KEY preference, not as colour values.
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
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_ChangeFolderOrder extends Activity {

	private DragListViewFolder dragListView;
	/**
	 * Colour resource ids, read only by MyAdapter to paint its entries.
	 */
	private int[] color = P_Common.color;
	private DragListAdapter adapter = null;
	/**
	 * colorStr is the raw COLOR_KEY preference and colorArray is that string split on commas, so a
	 * folder whose color column is "2" is drawn with colorArray[2].
	 */
	private String colorStr;
	private SharedPreferences sp;
	private String[] colorArray; 
	
    private final String TABLE_FOLDER = "floder_tb";
    private final String COLOR = "color";
    private final String FOLDER_NAME = "folder_name";
    private final String ID = "id";
    private final String PATH = "path";
	private final String ORDER = "myorder";
	private final String LOCK = "lock";

	
	/**
	 * Rows shown in the drag list, one map per folder keyed by column name; the adapter is built
	 * on this same list, so clearing and refilling it changes what the adapter holds.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.p_change_folder_order);
            
        	sp = PreferenceManager.getDefaultSharedPreferences(this);
 	        // Read before any row is drawn, since getView indexes colorArray with each row's color
 	        // value.
 	        colorStr = sp.getString("COLOR_KEY", "");
	     	colorArray =  TextUtils.split(colorStr, ",");
            
    		getFolderData();
            
    		dragListView = (DragListViewFolder) findViewById(R.id.drag_list);

    		adapter = new DragListAdapter(P_ChangeFolderOrder.this, list);
    		dragListView.setAdapter(adapter);
    		
    		dragListView.setOnItemClickListener(new ItemClick());
          
	}
	
	private void getFolderData(){
		
		// Cleared first so repeated loads from onRestart replace the rows rather than append to
		// them.
		list.clear();
        P_DBHelper dBHelper = new P_DBHelper(this);
        Cursor cur = dBHelper.getData(TABLE_FOLDER);
        while (cur.moveToNext()) {

        	// The folder named like the live wallpaper string is left out, so it can't be
        	// reordered, edited or deleted here.
        	if(!cur.getString(1).equals(getString(R.string.livewallpaper))){
	        	Map<String, String> map = new HashMap<String, String>();
	        	map.put("id",  cur.getString(0));
	        	map.put("folder_name",  cur.getString(1));
	        	map.put("path",  cur.getString(2));
	        	map.put("color",  cur.getString(3));
	        	map.put("myorder",  cur.getString(4));
	        	// A null or empty lock column becomes "0", so addAlert's equals("1") check treats
	        	// it as unlocked without a null check.
	        	if (cur.getString(5)==null || cur.getString(5).equals(""))
	        			map.put("lock",  "0");
	        	else
	        			map.put("lock",  cur.getString(5));
	        	list.add(map);
        	}
        }
        
        cur.close();
        dBHelper.close();
	
	}


    public void goBack(View v) {
    	finish();
    }
    
    public void reSetOrder(View view){
        P_DBHelper dBHelper = new P_DBHelper(this);
        
		// Walks the adapter's list in its displayed order and gives each folder its position plus
		// one, so rows shown as B, A, C get orders 1, 2 and 3 in that sequence.
		int count = dragListView.getAdapter().getCount();
		for (int idx=0; idx < count; idx++){
			String myID = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(idx)).get("id");
			dBHelper.changeOrder(TABLE_FOLDER, myID, idx+1);
		}

		dBHelper.close();

		finish();

    }

    /**
     * Builds the edit dialog for one folder, prefilled with its name, lock state and current
     * colour; theColor must parse as an integer that is a valid index into colorArray.
     */
    private void addAlert(final String selectedId, String theName, String theColor, String isLock) {

    	LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.p_new_photofolder, null);

		final EditText nameText = (EditText)textEntryView.findViewById(R.id.addfoldername);
		nameText.setText(theName);
		
		final CheckBox lockCheck = (CheckBox)textEntryView.findViewById(R.id.lock);
		if (isLock.equals("1"))
			lockCheck.setChecked(true);
		
		final ColorPicker colorPicker = (ColorPicker)textEntryView.findViewById(R.id.picker);
		colorPicker.addSVBar( ((SVBar)textEntryView.findViewById(R.id.svbar)));				
		// The old centre colour shows the folder's current colour beside the newly picked one.
		colorPicker.setOldCenterColor(Color.parseColor(colorArray[Integer.parseInt(theColor)]));
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title1));
        builder.setView(textEntryView);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
		    	// A name that is blank after trimming is rejected with an error dialog and nothing
		    	// is saved.
		    	if (!nameText.getText().toString().trim().equals("")){

		    		
					// Masking with 0xFFFFFF drops the alpha byte, so a picked colour of 0xFF3366CC
					// becomes "#3366CC".
					String color = String.format("#%06X", 0xFFFFFF & colorPicker.getColor());
					
					// Each save appends a new palette entry, even if the colour did not change,
					// and the folder is then pointed at that new entry.
					colorStr += "," + color;
					sp.edit().putString("COLOR_KEY", colorStr).commit();
		    		

		    		ContentValues values = new ContentValues();
		    		values.put(FOLDER_NAME,nameText.getText().toString().trim());
		    		// colorArray still holds the palette from before the append, so its length is
		    		// the index of the entry just added: with five old entries the new colour sits
		    		// at index 5.
		    		values.put(COLOR,String.valueOf(colorArray.length));
					// The checkbox state goes into the lock column; getFolderData reads it back as
					// a string, which addAlert compares to "1".
					values.put(LOCK, lockCheck.isChecked());

					P_DBHelper dBHelper = new P_DBHelper(P_ChangeFolderOrder.this);
					SQLiteDatabase db = dBHelper.getWritableDatabase();
					try {
						// Only the row with the chosen id is updated; the id is placed directly
						// into the where clause.
						db.update(TABLE_FOLDER, values, "id = " + selectedId, null);
						// Calling onRestart directly reloads the palette and rows, so the edited
						// name and colour show at once.
						P_ChangeFolderOrder.this.onRestart();
					} catch (Exception e) {
					}
					dBHelper.close();

		    	}else{
		    		showAlert(getString(R.string.photo_added_null_message));
		    	}
            }
        });
        
        // Delete removes nothing itself; it opens a second confirmation dialog.
        builder.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				P_ChangeFolderOrder.this.showDeleteConfirmation(selectedId);
			}
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    	
	}

	/**
	 * On confirmation, removes the folder row and every photo_tb and login_tb row whose folder_id
	 * matches, then refreshes the list. Errors from the deletes are caught, so the helper is still
	 * closed and the refresh still runs.
	 */
	public void showDeleteConfirmation(final String selectedId){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.confirmation));
        alert.setMessage(getString(R.string.confirmation_message1));

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
                P_DBHelper dBHelper = new P_DBHelper(P_ChangeFolderOrder.this);
                SQLiteDatabase db = dBHelper.getWritableDatabase();
				try {
					String where = "id = " + selectedId;
					db.delete(TABLE_FOLDER, where, null);
					where = "folder_id = " + selectedId;
					db.delete("photo_tb", where, null);
					where = "folder_id = " + selectedId;
					db.delete("login_tb", where, null);
				}catch (Exception e) {
				}
                dBHelper.close();
                P_ChangeFolderOrder.this.onRestart();
                
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
		
	}
	
	private void showAlert(String alertItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.error));
		alert.setMessage(alertItem);
		alert.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();

	}

    @Override
    protected void onRestart() {
        
	    colorStr = sp.getString("COLOR_KEY", "");
     	colorArray =  TextUtils.split(colorStr, ",");
	    getFolderData();
	    adapter = new DragListAdapter(P_ChangeFolderOrder.this, list);
	    dragListView.setAdapter(adapter);

	    super.onRestart();
	}

	/**
	 * Adapter over the folder maps that draws each row's name and a colour swatch.
	 */
	public class DragListAdapter extends ArrayAdapter<Map<String, String>> {


		public DragListAdapter(Context context, List<Map<String,String>> objects) {
			super(context, 0, objects);
		}

		/**
		 * Returns the activity's list field, the same list passed in at construction, so ItemClick
		 * and reSetOrder read rows from it by position.
		 */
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
			// A new row view is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.p_row_folder, null);
			TextView title = (TextView) convertView.findViewById(R.id.foldername);
			title.setText(item.get("folder_name"));

			ImageView photo = (ImageView) convertView.findViewById(R.id.folder);
			// The row's color value selects a palette entry: "1" with palette "#FF0000,#00FF00"
			// paints green.
			photo.setBackgroundColor(Color.parseColor(colorArray[Integer.parseInt(item.get("color"))]));

			return convertView;
		}

	}
    /**
     * Spinner adapter that ignores the contents of its list: getCount and both view methods work
     * off the color resource array, one entry per resource.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        Context context;

        public MyAdapter(Context context, int textViewResourceId,  List objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public int getCount(){
        	return color.length;
        }
        @Override
        public long getItemId(int i){
            // The item id is just the position.
            return (long)i;
        }



        @Override
        public View getDropDownView(int position, View convertView,  ViewGroup parent) {

            LayoutInflater inflater=LayoutInflater.from(context);
            View mySpinner=inflater.inflate(R.layout.p_adapter_drop, null);

            TextView main_text=(TextView) mySpinner.findViewById(R.id.backcolor);
            main_text.setBackgroundResource(color[position]);
            return mySpinner;
        }
        @Override
        public View getView(int position, View convertView,  ViewGroup parent) {

            LayoutInflater inflater=LayoutInflater.from(context);
            View mySpinner=inflater.inflate(R.layout.p_adapter_view, null);

            TextView main_text=(TextView) mySpinner.findViewById(R.id.backcolor);
            main_text.setBackgroundResource(color[position]);
            return mySpinner;
        }
    }
	
	/**
	 * Reads the tapped row's id, colour index, name and lock flag by position and hands them to
	 * addAlert.
	 */
	public class ItemClick implements AdapterView.OnItemClickListener {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final String selectedId = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("id");
			final String theColor = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("color");
			final String theName = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("folder_name");
			final String theLock = ((Map<String, String>) ((DragListAdapter)  dragListView.getAdapter()).getList().get(position)).get("lock");
			P_ChangeFolderOrder.this.addAlert(selectedId, theName, theColor, theLock);			   
		 }
	} 

}
