/*
 * Shows the photos of one folder, chosen by the "id" and "folder_name" intent extras, as a grid of
 * thumbnails. getPhotos fills the shared list from the photo table in the saved sort order and
 * deletes rows whose files are gone. ImageAdapter draws each cell from that list, taking bitmaps
 * from P_ImageCache or loading them with P_ImageGetTask. The slide menu and the order and column
 * dialogs write preferences and then rebuild the adapter, and onRestart reloads everything on
 * return from other screens. getPhotos must run before an adapter is set, because the adapter
 * reads list directly.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_PhotoGrid3 extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
		
		private SharedPreferences sp;
		private LinearLayout adLayout;
		private GridView gridview;
		private TextView numbers;
		private SlideMenu slidemenu;
		private static ProgressDialog myDialog = null;
		/**
		 * Set to the tapped cell's position and restored in onRestart, so the grid comes back near
		 * the photo that was opened.
		 */
		private int scrolltoPos; // saved scroll position of gridview
		
		/**
		 * Keys for each photo map; PATH and FOLDER_ID also serve as column names in the SQL that
		 * getPhotos builds, and FOLDER_NAME and MYCLASS are reused as intent extra keys.
		 */
		private final String ID = "id";
		private final String PATH = "path";
		private final String PHOTO_NAME = "photo_name";
		private final String COMMENT = "comment";
		private final String FOLDER_ID = "folder_id";
		private final String ORDER = "myorder";
		private final String DATE = "date";
		private final String MYCLASS = "myclass";
		private final String FOLDER_NAME = "folder_name";
		private final String TABLE_PHOTO = "photo_tb";
		/**
		 * One map per photo row whose file exists, kept in the preference order; the adapter, the
		 * click handler and the counter all index into it, so a position here equals a grid
		 * position.
		 */
		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		private String selectedFolder_id;
		private String selectedFolder_name;
		/**
		 * Column style "0", "1" or "2"; onCreate loads it and the view-type dialog changes it, and
		 * it picks both the column count and the cell layout.
		 */
		private String myViewType;

		/**
		 * Tag ("1" to "3") of the radio button last checked in the order dialog; the OK handler
		 * maps it back to a stored order value.
		 */
		private String selectedRb = "";
		/**
		 * Tag of the radio button last checked in the view-type dialog, mapped back to a column
		 * style on OK.
		 */
		String selectedViewTypeRb = "";

		
		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.p_photo_grid);	
				
				sp = PreferenceManager.getDefaultSharedPreferences(this);
				
				adLayout = (LinearLayout)findViewById(R.id.ad_layout);
				P_Common.addAdView(this, adLayout, sp);
										
				slidemenu = (SlideMenu)findViewById(R.id.slideMenu);
				slidemenu.init(this, R.menu.slide3, this, 200);

				// The folder id arrives as a String; it is passed on as a String to some screens
				// and parsed to int for others.
				selectedFolder_id = (String) getIntent().getExtras().get("id");				
				selectedFolder_name = (String) getIntent().getExtras().get("folder_name");
								
				// Folder Name
				TextView folderName = (TextView) findViewById(R.id.foldername);				
				folderName.setText(selectedFolder_name);				
						
				numbers = (TextView) findViewById(R.id.numbers);
				
				// getPhotos runs before the adapter is attached, so the first getCount already
				// sees the loaded list.
				getPhotos();
				gridview = (GridView) findViewById(R.id.gridview);				
				
				// GridView Column Style
				myViewType = sp.getString("my_viewtype", "1");												
				// Defaults to "1" when nothing is saved; the same value also selects the cell
				// layout in ImageAdapter.
				gridview.setNumColumns(P_Common.getColumns(myViewType));
							
				gridview.setAdapter(new ImageAdapter(this));							
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								// Remembered so onRestart can scroll back here after the viewer
								// closes.
								scrolltoPos = position;
								
								Intent intent = new Intent();
					    	    intent.putExtra(MYCLASS, 0);
					    	    // The viewer gets the grid position, which is also the index in
					    	    // list, together with the folder id as an int.
					    	    intent.putExtra("selected", position);
					    	    intent.putExtra("selectedFolder_id", Integer.parseInt(selectedFolder_id));
					    	    intent.putExtra(FOLDER_NAME, selectedFolder_name);					    	   	    
					    	    intent.setClass(P_PhotoGrid3.this, P_ViewPhotos.class);
					    	   	startActivity(intent);
						}			
				});		
				
				// An empty folder shows a zero counter and offers to add photos straight away.
				if (list.isEmpty()) {
						numbers.setText("( 0 )");
						showNoPhoto();
				} else {
					numbers.setText("( " + String.valueOf(list.size()) + " )");
				}				
		}
		
		
		public void goMenu(View v) {
				
				// With no photos the menu is withheld and the add-photos prompt is shown instead.
				if (!list.isEmpty()) {					
						slidemenu.show();	
				} else {
						showNoPhoto();
				}		
		}
		
		
		public void goBack(View v) {
				finish();
		}

		/**
		 * Static, so it can be called without an instance of this activity; it does nothing while
		 * myDialog is null.
		 */
		public static void closeProgressDialog() {
				if (myDialog != null) {
						myDialog.dismiss();
				}
		}
		
		
		/**
		 * Extras differ by target: the slideshow and reorder screens get the folder id parsed to
		 * int under "selectedFolder_id", P_GetPhoto gets it as a String under "id", and
		 * P_DeletePhoto gets it as a String under "selectedFolder_id".
		 */
		public void onSlideMenuItemClick(int itemId) {		
				
				Intent intent = new Intent();
				
		        switch (itemId) {
		        
		            case R.id.item_slideshow:	        	        	    
		        	    intent.putExtra(MYCLASS, 0);
		        	    intent.putExtra("selectedFolder_id", Integer.parseInt(selectedFolder_id));
		        	    intent.setClass(this, P_Slider.class);
		        	    startActivity(intent);
		            	break;		            	
		            	
		            case R.id.item_order:		            	
		            	showSetDialog();	       	            
		            	break;		            
		            	
		            case R.id.item_viewtype:
		            	showSetViewTypeDialog();	       	            
		            	break;		            
		            	
		            case R.id.item_add:		            	
		            	intent.setClass(this, P_GetPhoto.class);
		            	intent.putExtra(ID, selectedFolder_id);
		        	   	intent.putExtra(FOLDER_NAME, selectedFolder_name);
		            	startActivity(intent);	            	
		            	break;		            	

		            case R.id.item_edit:
		            	intent.setClass(this, P_ChangePhotoOrder.class);
		            	intent.putExtra("selectedFolder_id", Integer.parseInt(selectedFolder_id));		            	
		            	startActivity(intent);
		            	
		            	break;
		            	
		            case R.id.item_delete:
		            	intent.setClass(this, P_DeletePhoto.class);
		        	    intent.putExtra("selectedFolder_id", selectedFolder_id);
		        	    intent.putExtra(FOLDER_NAME, selectedFolder_name);
		            	startActivity(intent);
		            	break;
		            	
		            case R.id.item_settings:		
		            	// Opens the system wallpaper chooser through the standard set-wallpaper
		            	// action.
		            	startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
		                break;
		        }
		}		
		
		
		public void goOrder(View v) {				
				showSetDialog();				
		}		
		
			
		/**
		 * Lets the user pick one of three sort orders. A stored "my_order" of "0", "1" or "2"
		 * matches the buttons tagged "1", "2" and "3"; for example, a stored "1" checks rb2, and
		 * confirming rb2 stores "1" again.
		 */
		public void showSetDialog() {							
				final View view = getLayoutInflater().inflate(R.layout.p_dialog_set_order, null);
				RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
				RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
				RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
				RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
					
				rb1.setText(getString(R.string.order1));
				rb2.setText(getString(R.string.order2));
				rb3.setText(getString(R.string.order3));
				
				rb1.setTag("1");
				rb2.setTag("2");
				rb3.setTag("3");
				
				sp = PreferenceManager.getDefaultSharedPreferences(this);
				String myOrder = sp.getString("my_order", "0");
								
				// The listener is registered before the first check, so checking the saved button
				// also sets selectedRb. If the stored value matches none of the three, nothing is
				// checked and selectedRb keeps its last value ("" at first).
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
						public void onCheckedChanged(RadioGroup group, int checkedId) {							
								RadioButton rb = (RadioButton) view.findViewById(checkedId);										
								selectedRb = (String) rb.getTag();								
						}					
				});				
				if (myOrder.equals("0")) {
						rg.check(rb1.getId());
				} else if (myOrder.equals("1")){
						rg.check(rb2.getId());
				} else if (myOrder.equals("2")) {
						rg.check(rb3.getId());
				}
				
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setView(view);
				ab.setTitle(getString(R.string.title_order));    
				ab.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
								if (selectedRb.equals("1")) {
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("my_order", "0");
										editor.commit();
								} else if (selectedRb.equals("2")) {
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("my_order", "1");
										editor.commit();
								} else {
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("my_order", "2");
										editor.commit();
								}											
								// Reloading the list and setting a new adapter makes the grid show
								// the new order at once.
								getPhotos();
								gridview.setAdapter(new ImageAdapter(P_PhotoGrid3.this));			    	
						}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {			
								dialog.cancel();
						}
				}).show();
		}	
		
		
		/**
		 * Reuses the order dialog's layout, but here the tags map to column styles: tag "1" stores
		 * "0", tag "2" stores "1", and anything else stores "2", both in myViewType and in
		 * "my_viewtype".
		 */
		public void showSetViewTypeDialog() {	

				final View view = getLayoutInflater().inflate(R.layout.p_dialog_set_order, null);
				
				RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);		
				RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
				RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
				RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
				
				rb1.setText(getString(R.string.viewtype1));
				rb2.setText(getString(R.string.viewtype2));
				rb3.setText(getString(R.string.viewtype3));
				
				rb1.setTag("1");
				rb2.setTag("2");
				rb3.setTag("3");
				
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
						public void onCheckedChanged(RadioGroup group, int checkedId) {							
								RadioButton rb = (RadioButton) view.findViewById(checkedId);										
								selectedViewTypeRb = (String) rb.getTag();
						}					
				});
				// Unlike the order dialog, this reads the in-memory myViewType, which onCreate
				// loads and the OK handler keeps in step with preferences.
				if (myViewType.equals("0")) {
						rg.check(rb1.getId());
				} else if (myViewType.equals("1")) {
						rg.check(rb2.getId());
				} else if (myViewType.equals("2")){
						rg.check(rb3.getId());
				}
				
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setView(view);
				ab.setTitle(getString(R.string.title_column));    
				ab.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {								
						public void onClick(DialogInterface dialog, int which) {								
								if (selectedViewTypeRb.equals("1")) {
										myViewType = "0";
										
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("my_viewtype", myViewType);
										editor.commit();
										
								} else if (selectedViewTypeRb.equals("2")) {
										myViewType = "1";
										
										SharedPreferences.Editor editor = sp.edit();										
										editor.putString("my_viewtype", myViewType);
										editor.commit();
										
								} else {
										myViewType = "2";
										
										SharedPreferences.Editor editor = sp.edit();										
										editor.putString("my_viewtype", myViewType);
										editor.commit();
								}												
			
								// A new adapter is set together with the new column count, so the
								// cells are built again for the new style.
								gridview.setNumColumns(P_Common.getColumns(myViewType));
								gridview.setAdapter(new ImageAdapter(P_PhotoGrid3.this));			
						}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {									
						public void onClick(DialogInterface dialog, int which) {			
								dialog.cancel();
						}
				}).show();
		}	
		

		/**
		 * Adapter over the activity's list; it holds no data of its own, so getCount always
		 * returns the current size of list and the adapter has to be replaced after list changes.
		 */
		public class ImageAdapter extends BaseAdapter {
				
				private Context mContext;
				
				public ImageAdapter(Context c) {
						mContext = c;				        
				}
				
				public View getView(int position, View convertView, ViewGroup parent) {	
						
						
						ViewHolder holder;					
					
						View v = convertView;

						// New cells are inflated and given a ViewHolder tag; a recycled cell
						// reuses its holder and keeps the layout it was inflated with.
						if (convertView == null) {
								holder = new ViewHolder();

								// Styles "0" and "1" share p_galleryitem2, and any other value
								// uses p_galleryitem3.
								if (myViewType.equals("0") || myViewType.equals("1")) {
										v = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem2, null);	
								} else {
										v = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem3, null);
								}
							
								holder.imageView = (ImageView) v.findViewById(R.id.thumbImage);	
								holder.progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
								
								v.setTag(holder);
						
						} else {
								holder = (ViewHolder) v.getTag();
						}

						// Each bind starts in the loading state, with the spinner shown and the
						// image hidden, so a recycled cell does not show its previous photo while
						// the new one loads.
						holder.progress_bar.setVisibility(View.VISIBLE);
						holder.imageView.setVisibility(View.INVISIBLE);
						
						String path =  list.get(position).get("path");
						
						// A cache hit is shown at once; on a miss, P_ImageGetTask starts with the
						// cell's image view and spinner, and the view is already tagged with the
						// path it loads.
						bitmap = P_ImageCache.getImage(path);
						if (bitmap == null) {
								try {
										holder.imageView.setTag(path);
										P_ImageGetTask task = new P_ImageGetTask(holder.imageView, holder.progress_bar, null, P_PhotoGrid3.this);
										task.execute(path);
								} catch (Exception e) {}
						} else {
								// photo has been cached so show it
								holder.imageView.setTag(path);
								holder.progress_bar.setVisibility(View.GONE);
								holder.imageView.setImageBitmap(bitmap);
								holder.imageView.setVisibility(View.VISIBLE);
						}
						
						holder.id = position;							
			
						return v;			
				}

				// Holder
				class ViewHolder {
						ImageView imageView;						
						CheckBox checkbox;
						int id;
						ProgressBar progress_bar;												
				}
				
				/**
				 * Scratch field shared by every getView call; it only holds the cache lookup for
				 * the cell being bound.
				 */
				Bitmap bitmap; 
				public int getCount() {
						return list.size();
				}
				
				/**
				 * Returns the position rather than the photo map; the click handler reads list
				 * directly.
				 */
				public Object getItem(int position) {
						return position;
				}
				
				public long getItemId(int position) {
						return position;
				}				
		}				

		
		/**
		 * Rebuilds list from the selected folder's rows in the photo table, sorted by the saved
		 * "my_order" through P_DBHelper.getData. Rows whose path no longer points to an existing
		 * file are left out, then deleted from the table by path. Any exception is swallowed, so
		 * list may be left only partly filled.
		 */
		public void getPhotos() {
			
				try {	
						
						sp = PreferenceManager.getDefaultSharedPreferences(this);
						String myOrder = sp.getString("my_order", "0");
								
						list.clear();		
						List<String> missingPaths = new ArrayList<String>();
				  		
						P_DBHelper dBHelper = new P_DBHelper(this);
						String where = FOLDER_ID + " = " + selectedFolder_id;					
						Cursor cur = dBHelper.getData(TABLE_PHOTO, where, myOrder);
						
						// Columns 0 to 6 are read by index, so this depends on the column order of
						// the photo table.
						while (cur.moveToNext()) {
								Map<String, String> map = new HashMap<String, String>();
								
								map.put(ID, cur.getString(0));
								map.put(PATH, cur.getString(1));
								map.put(PHOTO_NAME, cur.getString(2));
								map.put(COMMENT, cur.getString(3));
								map.put(FOLDER_ID, cur.getString(4));
								map.put(ORDER, cur.getString(5));
								map.put(DATE, cur.getString(6));								
								
								File file = new File(cur.getString(1));
								
								if (file.exists()) {									
									list.add(map);
								} else {
									// Missing paths are collected here and deleted only after the
									// read cursor is closed.
									missingPaths.add(cur.getString(1));
								}
						}
						cur.close();
										
				  		if (missingPaths.size() != 0) {
								// Remove rows whose files no longer exist
								SQLiteDatabase db = dBHelper.getWritableDatabase();		
										
								for (int i = 0; i < missingPaths.size(); i++) {	  
									
										// The delete matches on path alone, so every row with that
										// path is removed, whatever its folder.
										String whereDelete = PATH + " = ?";	  		
										db.delete(TABLE_PHOTO, whereDelete, new String[]{missingPaths.get(i)});									
								}								
								db.close();	      		
				  		}					

				  		dBHelper.close();
				} catch (Exception e) {}	
		}
		
		
		/**
		 * Prompt for an empty folder; OK opens P_GetPhoto with the same "id" and folder-name
		 * extras as the menu's add item, and Cancel only closes the dialog.
		 */
		public void showNoPhoto() {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);		
				alert.setMessage(getString(R.string.message1));
				alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {				
						public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(P_PhotoGrid3.this, P_GetPhoto.class);
								intent.putExtra("id", selectedFolder_id);
				        		intent.putExtra(FOLDER_NAME, selectedFolder_name);
								startActivity(intent);
						}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {					
                		public void onClick(DialogInterface dialog, int id) {
                				dialog.cancel();
                		}
               	});
			
			alert.show();
		}		


		/**
		 * Runs on return from screens such as the viewer, add, reorder or delete screens, so the
		 * list, adapter, counter and scroll position are all refreshed, and the ad view is removed
		 * and added again.
		 */
		@Override
		protected void onRestart() {		
				
				super.onRestart();
		
				getPhotos();
				gridview.setAdapter(new ImageAdapter(this));
				// Brings back the last tapped cell after the list has been rebuilt.
				gridview.setSelection(scrolltoPos);

				if (list.isEmpty()) {
						numbers.setText("( 0 )");
						showNoPhoto();
				} else {
						numbers.setText("( " + String.valueOf(list.size()) + " )");									
				}

				adLayout.removeAllViews();
				P_Common.addAdView(this, adLayout, sp);
		}						
}
