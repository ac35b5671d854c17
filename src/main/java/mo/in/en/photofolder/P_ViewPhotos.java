/*
 * Shows one folder's photos as swipeable pages in a JazzyViewPager, with a slide menu to edit,
 * share, puzzle, set as wallpaper, rotate, toggle full screen and pick a transition effect. The
 * photo rows come from photo_tb for the folder id in the intent when myclass is 0, and otherwise
 * from a serialized P_PhotoDataList. The list of string maps feeds the pager adapter, and every
 * menu action reads the entry at thePosition. The page-change listener keeps thePosition equal to
 * the selected page. After a database change, getPhotos refills the list and the adapter is
 * attached again, so all pages are rebuilt.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.photofolder.jazzyviewpager.JazzyViewPager;

public class P_ViewPhotos  extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener{

	// IDs
	private final String ID = "id";
	/**
	 * Keys of each photo map in list; COMMENT, FOLDER_ID and PATH also serve as column names in
	 * the ContentValues updates below.
	 */
	private final String PATH = "path";
	private final String PHOTO_NAME = "photo_name";
	private final String COMMENT = "comment";
	private final String FOLDER_ID = "folder_id";
	private final String ORDER = "myorder";
	private final String DATE = "date";
	private final String MYCLASS = "myclass";
	private final String COLOR = "color";
	private final String FOLDER_NAME = "folder_name";

	// DBs
	private final String TABLE_PHOTO = "photo_tb";
	/**
	 * Table names handed to P_DBHelper and to SQLiteDatabase update and delete.
	 */
	private final String TABLE_FOLDER = "floder_tb";

	/**
	 * Slide-menu id for the edit item, which is added only when theClass is 0; as a constant int
	 * it can be a case label next to the menu resource ids.
	 */
	private final int	EDIT_ITEMID = 777;

	/**
	 * Shows the one-based page counter, e.g. position 0 of 5 photos reads "1/5".
	 */
	private TextView nowPosition;
	private SharedPreferences sharedPreferences;
	/**
	 * Read by instantiateItem for each page, so a change only shows once the pager rebuilds its
	 * pages.
	 */
	private Boolean isFullScreen = false;
	private String effect;
	/**
	 * Scratch bitmap shared by instantiateItem, the wallpaper action and rotation; each one
	 * assigns it before reading it.
	 */
	private Bitmap bitmap;
	private JazzyViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	/**
	 * 0 means the photos are loaded from the database for selectedFolder_id; any other value means
	 * they arrive in the intent.
	 */
	private int theClass;
	/**
	 * Index into list of the page on screen; all menu actions and both dialogs read the photo at
	 * this index.
	 */
	private int thePosition;

	private int selectedFolder_id;
	/**
	 * Folder id written to the photo row on OK; set to the current folder when the edit dialog
	 * opens and replaced by the spinner listener.
	 */
	private String targetFolderId;
	/**
	 * Spinner index of the current photo's folder, set by getFolderData; if no folder id matches,
	 * it keeps its earlier value, initially 0.
	 */
	private int spinnerSelection;

	private P_PhotoDataList dataList;
	/**
	 * Starts empty so size() works at once; in the intent case the whole reference is replaced by
	 * dataList.getDataList().
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	//edit photo info
	private Spinner folderSpinner;
	//data list
	private ArrayList<String> listFolderId = new ArrayList<String>();
	/**
	 * Parallel to listFolderId: entry i of both lists is the same folder, which lets a spinner
	 * position map to a folder id.
	 */
	private ArrayList<String> listFolderName = new ArrayList<String>();
	//adapters
	private ArrayAdapter<String> adapterFolder;
	// slideMenu
	private SlideMenu slidemenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_view_photos);

		slidemenu = (SlideMenu)findViewById(R.id.slideMenu);
		// Registers this activity as the listener that receives onSlideMenuItemClick for the
		// slide4 items.
		slidemenu.init(this, R.menu.slide4, this, 200);

		// sharedPreferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		//get data
		theClass = (Integer)getIntent().getExtras().get(MYCLASS);
		// Page to open first; used as the start index for the counter and the pager.
		thePosition = (Integer)getIntent().getExtras().get("selected");
		String selectedFolder_name = (String)getIntent().getExtras().get("folder_name");

		// set ActionBar
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(selectedFolder_name);

		// The edit item exists only for database-backed photos, because editing and deleting
		// update photo_tb rows by id.
		if(theClass == 0){
			//get data
			selectedFolder_id =	(Integer)getIntent().getExtras().get("selectedFolder_id");
			// selectedFolder_id must be assigned before this call, since getPhotos builds its
			// where clause from it.
			getPhotos();
			//Edit Photo item add
			//add menu item
			SlideMenu.SlideMenuItem item = new SlideMenu.SlideMenuItem();
			item.id = EDIT_ITEMID;
			item.icon = getResources().getDrawable(R.drawable.pencil_edit1);
			item.label = getString(R.string.menu_edit_photo);
			slidemenu.addMenuItem(item);
		}else{
			//create data from intent
			dataList = (P_PhotoDataList)getIntent().getSerializableExtra("photoFolder");
			list = dataList.getDataList();
		}

		// init action_bar
		nowPosition = (TextView)findViewById(R.id.theposition);
		nowPosition.setText(String.valueOf(thePosition+1) + "/" +  String.valueOf(list.size()));

		isFullScreen = sharedPreferences.getBoolean("IS_FULL_SCREEN", false);

		// 初期化
		mViewPager = (JazzyViewPager) findViewById(R.id.viewPlipper);

		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
		effect = sharedPreferences.getString("Effect", "Standard");
		// The stored name must match a TransitionEffect constant exactly, because valueOf throws
		// for an unknown name.
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf(effect));
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);

		// Called after setAdapter, because the adapter supplies the page count that the position
		// is checked against.
		mViewPager.setCurrentItem(thePosition);	//選択したページに直接飛ぶ。
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {	
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the counter and thePosition in step with the swiped-to page.
				nowPosition.setText(String.valueOf(position+1) + "/" +  String.valueOf(list.size()));
				thePosition = position;
			}
		});
	}

	public void goMenu(View v){
		// The menu opens only when there is at least one photo.
		if(!list.isEmpty()){
			slidemenu.show();
		}
	}

	public void goBack(View v){
		finish();
	}

	//slider menuから呼ばれるメソッド
	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Only the puzzle branch uses this intent.
		Intent i = new Intent();
		switch (itemId) {
		/*EDIT_PHOTO*/
		case EDIT_ITEMID:
			if(list == null || list.size() == 0){
			}else{
				// All fields of the current photo are read here and handed to the edit dialog.
				String selectedId = list.get(thePosition).get(ID);
				String theName = list.get(thePosition).get(PHOTO_NAME);
				String theComment = list.get(thePosition).get(COMMENT);
				String thePath = list.get(thePosition).get(PATH);
				String theFolderId = list.get(thePosition).get(FOLDER_ID);

				addAlert(selectedId, theName, theComment, thePath, theFolderId);
			}
			break;
		/*SHARE_PHOTO*/
		case R.id.item_share:
			if(list == null || list.size() == 0){
			}else{
				// FileProvider turns the file into a content URI for the given authority; the file
				// must lie under a path that provider exposes, or getUriForFile throws.
				File file = new File(list.get(thePosition).get(PATH));
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "mo.in.en.photofolder.provider", file));
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}
			break;
			/*PUZZLE_PHOTO*/
		case R.id.item_puzzle:
			if(list == null || list.size() == 0){
			}else{
				i.setClass(this, P_Puzzle.class);
				i.putExtra("image", list.get(thePosition).get(PATH));
				startActivity(i);
			}
			break;
			/*WALL_PAPER*/
		case R.id.item_wallpaper:
			if(list == null || list.size() == 0){
			}else{
				// Tries the shared cache first, keyed by the file path.
				bitmap = P_ImageCache2.getImage(list.get(thePosition).get(PATH));
				// The cache is emptied in onPause, so a photo not in it is read from its file.
				if(bitmap == null) bitmap = P_Common.decodeMedium(list.get(thePosition).get(PATH));
				if(bitmap != null){
					try {
						setWallpaper(bitmap);
						Toast.makeText(this, getString(R.string.success_wallpaper), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.false_wallpaper), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, getString(R.string.false_wallpaper), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			/*FULL_SCREEN*/
		case R.id.item_full_screen:
			//フルスクリーン選択
			if(isFullScreen){
				isFullScreen = false;
			}else{
				isFullScreen = true;
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			//preferenceにfullscreenかあるかないか記憶させる。
			editor.putBoolean("IS_FULL_SCREEN", isFullScreen);
			//変更した内容をセーブ。
			editor.commit();
			// Attaching the adapter again makes the pager discard and rebuild its pages with the
			// new flag; setAdapter also resets the current page, so thePosition is restored next.
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(thePosition);
			mViewPager.invalidate();
			break;
			/*ROTATE*/
		case R.id.item_rotate:
			if(list == null || list.size() == 0){
			}else{
				String thePathStr = null;
				try {
					thePathStr = list.get(thePosition).get(PATH);
					// Decodes the photo, then rotates it 90 degrees; a 4000x3000 image becomes
					// 3000x4000.
					bitmap = P_Common.decodeFullView(thePathStr);

					//回転
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					int width = bitmap.getWidth();
					int height= bitmap.getHeight();
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							matrix, true);

					// The stale cached copy is dropped before the file is overwritten, so the page
					// reloads from the rotated file.
					P_ImageCache2.deleteBitmap(thePathStr);
					// Overwrites the original file with the rotated image as JPEG at quality 100.
					saveImage(thePathStr, bitmap);

					if(bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}

					// Because getItemPosition returns POSITION_NONE, this rebuilds every page,
					// including the rotated one.
					mAdapter.notifyDataSetChanged();
					mViewPager.invalidate();	
				} catch (OutOfMemoryError e) {
					Toast.makeText(this, getString(R.string.error_memori), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.error_deal), Toast.LENGTH_SHORT).show();
				}
				System.gc();
			}
			break;
			/*EFFECTS*/
		case R.id.item_effect:
			choiceEffect();
			break;
		}

	}

	/**
	 * Opens a single-choice list of effect names with the saved effect preselected; if the saved
	 * name is not in the array, the first entry is preselected.
	 */
	private void choiceEffect(){
		// effect names
		final String[] effects = getResources().getStringArray(R.array.jazzy_effects);

		effect= sharedPreferences.getString("Effect", "Standard");
		int pos=0;
		for(int i=0;i<effects.length;i++){
			if(effect.equals(effects[i])){
				pos = i;
				break;
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("Effects")
		.setSingleChoiceItems(effects, pos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				//preferenceにEffectを記憶させる。
				editor.putString("Effect", effects[which]);
				//変更した内容をセーブ。
				editor.commit();

				// A fresh adapter rebuilds the pages, and setAdapter resets the page, so
				// thePosition is restored before the effect is applied.
				mAdapter = new ViewPagerAdapter();
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(thePosition);

				// Read back from the preferences just saved, so effect equals effects[which].
				effect = sharedPreferences.getString("Effect", "Standard");
				mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf(effect));
				mViewPager.invalidate();

				dialog.cancel();
			}
		})
		.setPositiveButton(android.R.string.cancel, null);
		dialog.show();
	}

	/**
	 * Writes nothing when bitmap is null; an IOException from opening or writing the stream goes
	 * to the caller.
	 */
	private void saveImage(String path, Bitmap bitmap) throws IOException{

		if(bitmap != null){
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
	}

	/**
	 * Refills list with the rows of the current folder in the sort order stored under "my_order"
	 * (default "0"); the columns are read by position 0 to 6.
	 */
	public void getPhotos(){
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(P_ViewPhotos.this);
			String myOrder = sp.getString("my_order", "0");
			list.clear();
			//list.clear();の後でDBから全データー取得。
			P_DBHelper dBHelper = new P_DBHelper(this);
			Cursor cur;
			// Restricts the query to the current folder.
			String where = ("folder_id = " + selectedFolder_id);
			cur = dBHelper.getData(TABLE_PHOTO, where, myOrder);
			//ArrayListに台帳から各レコードを少しずつ取ってくる。
			//cur はすべてのカラムで一行
			while(cur.moveToNext()){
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
		} catch (Exception e) {
		}
	}


	/**
	 * getFolderData runs first because it fills both folder lists and spinnerSelection, which the
	 * spinner below needs.
	 */
	private void addAlert(final String selectedId, final String theName, String theComment, final String thePath, final String theFolderId){
		getFolderData();

		// Defaults to the photo's current folder, so pressing OK without touching the spinner
		// keeps the photo where it is.
		targetFolderId = list.get(thePosition).get(FOLDER_ID);
		final String path = list.get(thePosition).get(PATH);

		View view = getLayoutInflater().inflate(R.layout.p_edit_photo, null);

		final EditText photoComment = (EditText)view.findViewById(R.id.edit_photocomment);
		photoComment.setText(theComment);

		final CheckBox backFolder = (CheckBox)view.findViewById(R.id.back_folder);

		final CheckBox backTop = (CheckBox)view.findViewById(R.id.back_top);

		folderSpinner = (Spinner)view.findViewById(R.id.folderspinner);
		String[] array = listFolderName.toArray(new String[listFolderName.size()]);
		adapterFolder = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		adapterFolder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		folderSpinner.setAdapter(adapterFolder);
		folderSpinner.setSelection(spinnerSelection);
		folderSpinner.setOnItemSelectedListener(new folderSelected());

		AlertDialog.Builder alert = new AlertDialog.Builder(P_ViewPhotos.this);
		alert.setTitle(getString(R.string.dialog_title2));
		alert.setView(view);

		//OKボタン
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ContentValues values1 = new ContentValues();
				// The comment is stored trimmed.
				values1.put(COMMENT, photoComment.getText().toString().trim());
				values1.put(FOLDER_ID, targetFolderId);

				P_DBHelper dBHelper = new P_DBHelper(P_ViewPhotos.this);
				SQLiteDatabase db = dBHelper.getWritableDatabase();
				// 更新処理
				try {
					String where1 = "id = " + selectedId;
					db.update(TABLE_PHOTO, values1, where1, null);

					// 各FolderのTop画像を変更
					if(backFolder.isChecked()){
						ContentValues values2 = new ContentValues();
						values2.put(PATH, thePath);
						String where2 = "id = " + theFolderId;
						db.update(TABLE_FOLDER, values2, where2, null);
					}

					// 全体のTop画像を変更
					if(backTop.isChecked()){
						// Stores the photo path under TOPBACK in the default preferences.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						//preferenceにTOPBACKを記憶させる。
						editor.putString("TOPBACK", thePath);
						//変更した内容をセーブ。
						editor.commit();
					}
					// list データーを更新
					getPhotos();
					// getPhotos() has just refilled the list. If the photo moved to another folder
					// it is now gone from the list, and ViewPager clamps the page to the last one;
					// thePosition follows it.
					mViewPager.setAdapter(mAdapter);
					mViewPager.setCurrentItem(thePosition);
					thePosition = mViewPager.getCurrentItem();
					mViewPager.invalidate();	
				} catch (Exception e) {
					Toast.makeText(P_ViewPhotos.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				} 
				// Runs on both success and failure, after the try block.
				dBHelper.close();
				db.close();
			}
		});
		//neutralボタン:ファイルを削除。
		alert.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Closes the edit dialog and opens the delete confirmation for the same photo id
				// and path.
				showDeleteConfirmation(selectedId, path);
			}
		});

		//cancelボタン押す時
		//Negativeボタン：キャンセル。
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	// get folders list from SQ3
	private void getFolderData(){
		// Both lists are cleared first so that reopening the dialog does not add duplicate
		// folders.
		listFolderId.clear();
		listFolderName.clear();
		P_DBHelper dBHelper = new P_DBHelper(this);
		Cursor cur;
		cur = dBHelper.getData(TABLE_FOLDER);
		int i = 0;
		while(cur.moveToNext()){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(ID, cur.getString(0));
			map.put(FOLDER_NAME, cur.getString(1));
			map.put(PATH, cur.getString(2));
			map.put(COLOR, cur.getString(3));
			map.put(ORDER, cur.getString(4));

			listFolderId.add(cur.getString(0));
			listFolderName.add(cur.getString(1));

			// The counter i matches the spinner index, so the folder whose id equals the current
			// photo's folder id is selected.
			if(cur.getString(0).equals(list.get(thePosition).get(FOLDER_ID))){
				spinnerSelection = i;
			}
			i++;
		}
		cur.close();
		dBHelper.close();
	}

	/**
	 * Maps the chosen spinner position to a folder id through the parallel listFolderId.
	 */
	class folderSelected implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
			targetFolderId = listFolderId.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/* 選んだ写真を削除 */
	public void showDeleteConfirmation(final String selectedId, final String photoPath){

		View view = getLayoutInflater().inflate(R.layout.p_delete_photo, null);
		final RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
		AlertDialog.Builder alert = new AlertDialog.Builder(P_ViewPhotos.this);
		alert.setTitle(getString(R.string.confirmation));
		alert.setView(view);

		//OKボタン
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				if(radio1.isChecked()){
					// The id is looked up before its image row goes.
					String photoId = P_Common.getPhotoIdFromSD(P_ViewPhotos.this, photoPath);
					//MediaStoreから削除
					String where = MediaStore.Images.Media.DATA + " = ?";
					// Selects the MediaStore image by its DATA column, passing the path as a bound
					// argument.
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{String.valueOf(photoPath)});

					//サムネイル削除
					getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + " = '" + photoId + "'", null);
				}
				P_DBHelper dBHelper = new P_DBHelper(P_ViewPhotos.this);
				// 台帳を取得
				SQLiteDatabase db = dBHelper.getWritableDatabase();
				// 削除処理
				try {
					String where1 = "id = " + selectedId;
					db.delete(TABLE_PHOTO, where1, null);
					// list データーを更新					
					getPhotos();
					mViewPager.setAdapter(mAdapter);
					// After a delete the pager always goes back to the first photo.
					thePosition = 0;
					mViewPager.setCurrentItem(thePosition);
					mViewPager.invalidate();
				} catch (Exception e) {
				}
				dBHelper.close();
				db.close();
			}
		});

		//Negativeボタン：キャンセル。
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alert.show();
	}



	/**
	 * Builds each page from the list field on demand; returning POSITION_NONE makes the pager
	 * treat every page as changed, so notifyDataSetChanged or a new setAdapter rebuilds them all.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its own root view.
			return view == obj;
		}	

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Inflated without a parent; it is added to the container by hand below.
			View convertView = LayoutInflater.from(P_ViewPhotos.this).inflate(R.layout.p_viewpicture, null);
			ImageView imageview = (ImageView)convertView.findViewById(R.id.image);
			TextView comment = (TextView)convertView.findViewById(R.id.comment);
			TextView date = (TextView)convertView.findViewById(R.id.date_photo);

			try {
				final String path = list.get(position).get(PATH);

				bitmap = P_ImageCache2.getImage(path);

				// キャッシュにない場合は非同期で読み込む
				if(bitmap == null){
					imageview.setTag(path);
					P_ImageGetTask2 imageGetTask = new P_ImageGetTask2(imageview);
					imageGetTask.execute(path);
				}else{
					imageview.setImageBitmap(bitmap);
				}

				//onClick
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(P_ViewPhotos.this, P_TouchPhoto.class);
						i.putExtra("target", "1");
						// Reads the path at click time, using the position captured for this page.
						i.putExtra("image", list.get(position).get(PATH));
						startActivity(i);
					}
				});

				comment.setText(list.get(position).get(COMMENT));
				date.setText(list.get(position).get(DATE));

				// Full screen hides the comment and date and paints the page black.
				if(isFullScreen){	//全面エリア
					comment.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					convertView.setBackgroundResource(R.color.black);
					imageview.setBackgroundResource(R.color.black);
				}else{
					date.setVisibility(View.VISIBLE);
					comment.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(R.color.white);
					imageview.setBackgroundResource(R.drawable.photo_waku);
				}
			} catch (Exception e) {
			}

			container.addView(convertView);

			// Registers the page view with JazzyViewPager for this position; its transition
			// effects animate the page through this mapping.
			mViewPager.setObjectForPosition(convertView, position);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees the cached bitmaps whenever the screen leaves the foreground; pages built later
		// reload through the async task.
		P_ImageCache2.clearCache();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
