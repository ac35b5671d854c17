/*
 * Lets the user check photos of one folder in a grid and move them to another folder. onCreate
 * reads the folder id and name from the intent extras, loads that folder's photo rows into list,
 * and then builds ImageAdapter, whose constructor sizes imageSelected to match list so the two
 * stay index-aligned. Thumbnails come from P_ImageCache or, when the cache has none, from a
 * P_ImageGetTask. The move button shows a single-choice folder dialog and, on OK, rewrites
 * folder_id in photo_tb for each checked row before closing the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P_MovePhoto extends Activity {

	/**
	 * Grid adapter over list in which each cell is a thumbnail with a checkbox; the checked state
	 * is kept in the outer imageSelected array rather than in the views, because cells are
	 * recycled while scrolling.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private Bitmap bitmap;

		public ImageAdapter(Context c) {
			mContext = c;
			// The selection array is sized from list at construction, so getPhotos must have
			// filled list first; reloading list later would not resize it.
			imageSelected = new boolean[list.size()];
			for (int i = 0; i < imageSelected.length; i++) {
				imageSelected[i] = false;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();

				// A view type of "0" or "1" uses p_galleryitem_pick2 and any other value uses
				// p_galleryitem_pick3; the lookups below read the same ids from whichever layout
				// was inflated.
				if (myViewType.equals("0") || myViewType.equals("1")) {

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.p_galleryitem_pick2, null);

				} else {

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.p_galleryitem_pick3, null);
				}

				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.itemCheckBox);
				holder.imagelayout = (RelativeLayout) convertView
						.findViewById(R.id.imagelayout);
				holder.progress_bar = (ProgressBar) convertView
						.findViewById(R.id.progress_bar);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Every bound cell starts in the loading state, and only the cache-hit branch below
			// switches it straight to showing the image.
			holder.progress_bar.setVisibility(ProgressBar.VISIBLE);
			holder.imagelayout.setVisibility(RelativeLayout.INVISIBLE);

			// Both view ids are overwritten with the position so the shared click listener can
			// tell which entry was tapped; for example, tapping the box in cell 4 toggles
			// imageSelected[4].
			holder.checkbox.setId(position);
			holder.imageview.setId(position);

			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					if (imageSelected[id]) {
						cb.setChecked(false);
						imageSelected[id] = false;

					} else {
						cb.setChecked(true);
						imageSelected[id] = true;
					}
				}
			});

			String path = list.get(position).get(PATH);
			bitmap = P_ImageCache.getImage(path);

			if (bitmap == null) {
				try {
					// On a cache miss the path is stored as the image view's tag before the load
					// starts, and the task receives the view, progress bar and layout it will
					// update.
					holder.imageview.setTag(path);
					P_ImageGetTask task = new P_ImageGetTask(holder.imageview,
							holder.progress_bar, holder.imagelayout,
							P_MovePhoto.this);
					task.execute(path);

				} catch (Exception e) {

				}
			} else {
				holder.imageview.setTag(path);
				holder.imageview.setImageBitmap(bitmap);
				holder.imagelayout.setVisibility(RelativeLayout.VISIBLE);
				holder.progress_bar.setVisibility(ProgressBar.GONE);
			}

			// The checked state is restored from imageSelected because a recycled view still shows
			// the check of the position it held before.
			holder.checkbox.setChecked(imageSelected[position]);
			holder.id = position;

			return convertView;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached in each cell's tag so a recycled cell skips the findViewById lookups.
		 */
		class ViewHolder {
			int id;
			CheckBox checkbox;
			ImageView imageview;
			RelativeLayout imagelayout;
			ProgressBar progress_bar;
		}
	}

	private final String COMMENT = "comment";
	private final String DATE = "date";
	private final String FOLDER_ID = "folder_id";
	private final String FOLDER_NAME = "folder_name";

	private final String ID = "id";
	private GridView gridview;

	/**
	 * One flag per entry of list at the same index; true means the photo is checked for moving.
	 */
	private boolean[] imageSelected;

	private ImageAdapter imageAdapter;

	private final String ORDER = "myorder";

	private final String PATH = "path";
	
	public final static String TABLE_FOLDER = "floder_tb";
	private final String TABLE_PHOTO = "photo_tb";
	
	private String selectedFolder_id;
	private String selectedFolder_name;
	
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String myViewType = "";
	
	private final String PHOTO_NAME = "photo_name";
	
	public void goBack(View v) {
		finish();
	}

	/**
	 * Unchecks every photo and redraws the grid; onAllSelect below does the reverse.
	 */
	public void onclear(View v) {

		for (int i = 0; i < imageSelected.length; i++) {
			imageSelected[i] = false;
		}

		imageAdapter.notifyDataSetChanged(); // refresh
	}

	public void onAllSelect(View v) {

		for (int i = 0; i < imageSelected.length; i++) {
			imageSelected[i] = true;
		}

		imageAdapter.notifyDataSetChanged(); // refresh
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_movephoto);

		selectedFolder_id = (String) this.getIntent().getExtras()
				.get("selectedFolder_id");	
		selectedFolder_name = (String) this.getIntent().getExtras()
				.get("folder_name");	
		
		TextView folderName = (TextView) findViewById(R.id.folder_name);
		folderName.setText(selectedFolder_name);
		
		// Runs before the adapter is created because the adapter's constructor sizes imageSelected
		// from list.
		getPhotos();
		
		gridview = (GridView) findViewById(R.id.gridview);
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// Read before the adapter exists because getView chooses the cell layout from it; the
		// default is "1".
		myViewType = sp.getString("my_viewtype", "1");
				
		gridview.setNumColumns(P_Common.getColumns(myViewType));
		
		imageAdapter = new ImageAdapter(this);

		gridview.setAdapter(imageAdapter);
	}

	public void getPhotos() {

		list.clear();
		
		P_DBHelper dbHelper = new P_DBHelper(this);

		// Selects only the photos whose folder_id equals the id passed in by the launching screen.
		String where = FOLDER_ID + " = " + selectedFolder_id;
		
		Cursor cur = dbHelper.getData(TABLE_PHOTO, where);
		
		while (cur.moveToNext()) {

			Map<String, String> map = new HashMap<String, String>();

			// Columns are read by position, 0 through 6, so the column order that getData returns
			// for photo_tb must match these keys.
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
		dbHelper.close();
	}
	
	public void movePhoto(View v) {
		// The dialog opens whenever the folder has any photos, even if none is checked; in that
		// case OK changes no rows but still closes the screen.
		if (imageSelected.length > 0) {
			movePhotos();
		}
	}
	
	public ArrayList<String> listFolderName = new ArrayList<String>();
	public ArrayList<String> listFolderId = new ArrayList<String>();
	
	private void movePhotos() {
		// Folder names and ids are read from the database only on the first call and then reused;
		// the two lists stay parallel, so a dialog position maps to the folder id at the same
		// index.
		if (listFolderName.size() == 0) {
			try {

				P_DBHelper dbHelper = new P_DBHelper(this);

				Cursor cur = dbHelper.getData(TABLE_FOLDER);

				// the live wallpaper folder cannot be a move target
				while (cur.moveToNext()) {
					if (!cur.getString(1).equals("Live Wallpaper")
							&& !cur.getString(1).equals("ライブ壁紙")
							&& !cur.getString(1).equals("动态壁纸")) {
						listFolderName.add(cur.getString(1));
						listFolderId.add(cur.getString(0));
					}
				}

				cur.close();
				dbHelper.close();

			} catch (Exception e) {

			}
		}
		
		String array[] = listFolderName
				.toArray(new String[listFolderName.size()]);
		
		final ListView listView = new ListView(this);
		listView.setBackgroundResource(R.color.white);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, array);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.select_folder);
		alert.setView(listView);
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// getCheckedItemPosition returns -1 when no folder was chosen; then
						// nothing is written and the dialog simply closes.
						if ( listView.getCheckedItemPosition() !=-1) {
							// A single ContentValues holding the target folder id is reused for
							// every update.
							ContentValues values = new ContentValues();
							values.put(FOLDER_ID, listFolderId.get(listView.getCheckedItemPosition()));
							
							P_DBHelper dbHelper = new P_DBHelper(P_MovePhoto.this);
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							
							for (int i = 0; i < imageSelected.length; i++) {
								if (imageSelected[i]) {
									// Each checked row is updated on its own by its id, and a
									// failure is ignored so the remaining rows are still moved.
									try {		
																											
										String where = ID + " = " + list.get(i).get(ID);
										db.update(TABLE_PHOTO, values, where, null);
										
									} catch (Exception e) {
									}
								}
							}
							
							dbHelper.close();
							// Closes the screen once all checked rows have been processed.
							finish();
						}
						
					}
				});

		alert.show();
	}

}
