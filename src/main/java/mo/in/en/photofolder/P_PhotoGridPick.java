/*
 * Shows the photos of one folder in a fixed four-column grid so the user can pick one, and returns
 * its path to the calling activity. getPhotos fills list from the photo table in the saved
 * "my_order" order, ImageAdapter draws each cell through P_ImageCache or P_ImageGetTask, and a tap
 * leads to confirmSelection. On confirmation the path goes into the "photoPath" extra with
 * RESULT_OK, and the activity finishes. Unlike the folder grid, this screen does not check rows
 * against the file system.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_PhotoGridPick extends Activity {
		
		private SharedPreferences sp;
		private GridView gridview;
		private TextView numbers;
		private static ProgressDialog myDialog = null;
		
		private final String ID = "id";
		private final String PATH = "path";
		private final String PHOTO_NAME = "photo_name";
		private final String COMMENT = "comment";
		private final String FOLDER_ID = "folder_id";
		private final String ORDER = "myorder";
		private final String DATE = "date";
		private final String FOLDER_NAME = "folder_name";
		private final String TABLE_PHOTO = "photo_tb";
		/**
		 * Loaded once in onCreate; grid positions index it directly, and the click handler reads
		 * PATH from it.
		 */
		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		private String selectedFolder_id;
		private String selectedFolder_name;	
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.p_photo_grid_pick);	
				
				sp = PreferenceManager.getDefaultSharedPreferences(this);
										
				// Takes the same "id" and "folder_name" extras as the folder grid.
				selectedFolder_id = (String) getIntent().getExtras().get("id");
				selectedFolder_name = (String) getIntent().getExtras().get("folder_name");
								
				// Folder Name
				TextView folderName = (TextView) findViewById(R.id.foldername);
				folderName.setText(selectedFolder_name);
						
				numbers = (TextView) findViewById(R.id.numbers);
				
				getPhotos();
				
				gridview = (GridView) findViewById(R.id.gridview);														
				// The column count is fixed, and no column-style preference is read.
				gridview.setNumColumns(4);
							
				gridview.setAdapter(new ImageAdapter(this));							
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								// No result is set until the user confirms in the dialog.
								confirmSelection(list.get(position).get(PATH));													
						}			
				});		
				
				// An empty folder only shows a zero counter, with no prompt.
				if (list.isEmpty()) {
						numbers.setText("( 0 )");						
				} else {
					numbers.setText("( " + String.valueOf(list.size()) + " )");
				}				
		}
		
		
		public void goBack(View v) {
				finish();
		}

		
		/**
		 * Same adapter pattern as the folder grid, but every cell uses p_galleryitem3.
		 */
		public class ImageAdapter extends BaseAdapter {
				
				private Context mContext;
				
				public ImageAdapter(Context c) {
						mContext = c;				        
				}
				
				public View getView(int position, View convertView, ViewGroup parent) {							
						
						ViewHolder holder;					
					
						View v = convertView;

						if (convertView == null) {
								holder = new ViewHolder();
								
								v = LayoutInflater.from(mContext).inflate(R.layout.p_galleryitem3, null);				
							
								holder.imageView = (ImageView) v.findViewById(R.id.thumbImage);	
								holder.progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
								
								v.setTag(holder);
						
						} else {
								holder = (ViewHolder) v.getTag();
						}

						holder.progress_bar.setVisibility(View.VISIBLE);
						holder.imageView.setVisibility(View.INVISIBLE);
						
						String path =  list.get(position).get("path");
						
						// A cache hit shows the bitmap directly; a miss starts P_ImageGetTask with
						// the view already tagged by its path.
						bitmap = P_ImageCache.getImage(path);
						if (bitmap == null) {
								try {
										holder.imageView.setTag(path);
										P_ImageGetTask task = new P_ImageGetTask(holder.imageView, holder.progress_bar, null, P_PhotoGridPick.this);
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
				
				Bitmap bitmap; 
				public int getCount() {
						return list.size();
				}
				
				public Object getItem(int position) {
						return position;
				}
				
				public long getItemId(int position) {
						return position;
				}				
		}
		

		public static void closeProgressDialog() {			
				if (myDialog != null) myDialog.dismiss();			
		}
		
		
		/**
		 * Same query and field mapping as the folder grid, but it does not check whether each file
		 * still exists or delete any row; exceptions are swallowed.
		 */
		public void getPhotos() {
			
				try {	
						
						sp = PreferenceManager.getDefaultSharedPreferences(this);
						String myOrder = sp.getString("my_order", "0");
								
						list.clear();					
				  		
						P_DBHelper dBHelper = new P_DBHelper(this);
						String where = FOLDER_ID + " = " + selectedFolder_id;					
						Cursor cur = dBHelper.getData(TABLE_PHOTO, where, myOrder);
						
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

				  		dBHelper.close();
				} catch (Exception e) {}	
		}
		
		
		/**
		 * Asks before returning path. The confirming handler sits on the negative button, which
		 * carries the platform OK label, while the positive button carries cancel; swapping them
		 * would change which choice returns the path.
		 */
		public void confirmSelection(final String path) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);		
				alert.setMessage(getString(R.string.conformation_selected));
				alert.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {				
						public void onClick(DialogInterface dialog, int which) {
								
								dialog.cancel();						
								
								Intent data = new Intent();								
								Bundle bundle = new Bundle();								
								// The caller reads the chosen path from the "photoPath" string
								// extra.
								bundle.putString("photoPath", path);
								data.putExtras(bundle); 									
						    	setResult(Activity.RESULT_OK, data);				
								finish();
						}
				}).setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {					
                		public void onClick(DialogInterface dialog, int id) {
                				dialog.cancel();
                		}
               	});
			
			alert.show();
		}		

}
