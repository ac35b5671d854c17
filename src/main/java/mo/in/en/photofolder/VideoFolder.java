/*
 * Shows the video folder screen, with two fixed folders (unfiled, opened as type 0, and filed,
 * type 1) whose lock flags live in shared preferences, plus user folders read from PhotoDatabase
 * and laid out three per table row. Tapping a folder opens VideoGrid with a "type" extra, or with
 * type 2 and the Folder parcelable for user folders. Locked folders first pass through a password
 * dialog checked by PhotoDatabase.checkPassword. Long presses lead to edit or lock-toggle dialogs,
 * and each create, edit or delete writes to the database, then calls onRestart, which rebuilds the
 * table through loadFolders. onCreate must set prefs and tableLayout before initFolderViews and
 * loadFolders run.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.List;

import base.BaseActivity;
import model.Folder;
import prefs.AppPrefs;
import util.FileUtils;
import util.PhotoDatabase;

public class VideoFolder extends BaseActivity {
	/**
	 * Built once by initPopupMenu during onCreate; onOptionsItemSelected shows it under the
	 * toolbar, so it must exist before the overflow item can be tapped.
	 */
	public PopupWindow popupWindow;
	/**
	 * Assigned in onCreate from AppPrefs; it holds the VIDEO_LOCK_UNFILE and VIDEO_LOCK_FILE flags
	 * and the ADDED_VIDEO_TB marker.
	 */
	private SharedPreferences prefs;
	private final String idKey = "id";
	private final String folderNameKey = "folder_name";
	private final String folderColorKey = "folder_color";
	private TableLayout tableLayout;
	/**
	 * Cached copies of the two lock preferences, read by the click listeners; showLockToggleDialog
	 * updates both the preference and these fields so a change takes effect without reloading.
	 * They are null until initFolderViews sets them.
	 */
	private Boolean unfiledLocked, filedLocked;
	/**
	 * Lock icons of the two fixed folders, located in initFolderViews and shown or hidden by
	 * showLockToggleDialog.
	 */
	private ImageView unfiledLockImg, filedLockImg;

	/**
	 * Reuses the new_photofolder layout with the folder image and the change-color checkbox
	 * hidden, since a new folder always takes the picked color.
	 */
	private void showNewFolderDialog() {
		LayoutInflater inflater = this.getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.new_photofolder,
				null);
		final EditText nameEditText = (EditText) dialoglayout
				.findViewById(R.id.addfoldername);
		final CheckBox lockCheckBox = (CheckBox) dialoglayout
				.findViewById(R.id.lock);
		// images
		View folderImg = dialoglayout.findViewById(R.id.folderImg);
		folderImg.setVisibility(View.GONE);
		View changeColor = dialoglayout
				.findViewById(R.id.changeColor);
		changeColor.setVisibility(View.GONE);
		// color picker
		final ColorPicker colorPicker = (ColorPicker) dialoglayout
				.findViewById(R.id.picker);
		SVBar svBar = (SVBar) dialoglayout.findViewById(R.id.svbar);
		colorPicker.addSVBar(svBar);

		// New
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.folder_name7));
		builder.setView(dialoglayout);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Trimming first means a name of only spaces counts as empty and raises
						// the error dialog, so nothing is saved.
						String name = nameEditText.getText().toString().trim();
						if (name != null
								&& (!name.equals(""))) {
							int colorCode = colorPicker.getColor();
							// Masking drops the alpha byte and formats six uppercase hex digits,
							// e.g. 0xFF3366CC becomes "#3366CC".
							String hexStr = String.format("#%06X",
									0xFFFFFF & colorCode);
							PhotoDatabase db = new PhotoDatabase(
									VideoFolder.this);
							// The lock state is stored as the string "1" when the checkbox is
							// ticked and "0" otherwise.
							db.addVideoFolder(nameEditText.getText().toString().trim(), hexStr, lockCheckBox
									.isChecked() ? "1" : "0");
							db.close();
							// onRestart runs loadFolders, so the new folder appears in the table
							// at once.
							onRestart();
						} else {
							showErrorDialog(getString(R.string.no_put_name));
						}

					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showNewFolderDialog

	/**
	 * lockType "" means a user folder passed in folderInfo; "filed" means the fixed filed folder;
	 * any other value (callers pass "unfiled") means the unfiled folder. folderInfo is null for
	 * the fixed folders.
	 */
	private void showPasswordDialog(final Folder folderInfo,
			final String lockType) {
		LayoutInflater inflater = this.getLayoutInflater();
		final View dialoglayout = inflater
				.inflate(R.layout.put_pass, null);
		final EditText passwordEditText = (EditText) dialoglayout
				.findViewById(R.id.mypass);
		// Password Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.put_puss);
		builder.setView(dialoglayout);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Hides the soft keyboard before the dialog closes and the next screen
						// starts.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								passwordEditText.getWindowToken(), 0);
						// A database helper is opened for this one check and closed before
						// branching.
						PhotoDatabase db = new PhotoDatabase(VideoFolder.this);
						Boolean validated = db.checkPassword(passwordEditText.getText()
								.toString());
						db.close();
						if (validated) {
							Intent intent = null;
							String folderColor = "";

							// These branches build the same extras as the unlocked paths in
							// initFolderViews and loadFolders, so VideoGrid receives identical
							// input whether or not a password was needed.
							if (lockType.equals("")) {
								intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("type", 2);
								bundle.putParcelable("folder", folderInfo);
								intent.putExtras(bundle);
								intent.setClass(VideoFolder.this,
										VideoGrid.class);
							} else if (lockType.equals("filed")) {
								intent = new Intent();
								intent.setClass(VideoFolder.this,
										VideoGrid.class);
								intent.putExtra("type", 1);
								folderColor = FileUtils.FOLDER_COLORS[1];
								intent.putExtra("folder_color", folderColor);
							} else {
								intent = new Intent();
								intent.setClass(VideoFolder.this,
										VideoGrid.class);
								intent.putExtra("type", 0);
								folderColor = FileUtils.FOLDER_COLORS[0];
								intent.putExtra("folder_color", folderColor);
							}

							startActivity(intent);
							FileUtils.applyTransition(VideoFolder.this);
						} else {
							showErrorDialog(getString(R.string.invalid_pass));
						}

					}

				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showPasswordDialog

	/**
	 * Same password check as showPasswordDialog, but success leads to editing: a user folder opens
	 * showEditFolderDialog with its stored values, and a fixed folder opens the lock toggle for
	 * its preference key.
	 */
	private void showPasswordThenEditDialog(final Folder folderInfo,
			final String lockType) {
		LayoutInflater inflater = this.getLayoutInflater();
		final View dialoglayout = inflater
				.inflate(R.layout.put_pass, null);
		final EditText passwordEditText = (EditText) dialoglayout
				.findViewById(R.id.mypass);
		// Password Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.put_puss);
		builder.setView(dialoglayout);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								passwordEditText.getWindowToken(), 0);

						PhotoDatabase db = new PhotoDatabase(VideoFolder.this);
						Boolean validated = db.checkPassword(passwordEditText.getText()
								.toString());
						db.close();
						if (validated) {
							if (lockType.equals("")) {
								String folderId = folderInfo.getId();
								String folderColor = folderInfo.getColor();
								String folderName = folderInfo.getName();
								String folderLock = folderInfo.getLocked();
								showEditFolderDialog(folderId, folderName,
										folderColor, folderLock);
							} else {
								// "filed" maps to VIDEO_LOCK_FILE and any other non-empty value to
								// VIDEO_LOCK_UNFILE; these keys must match those read in
								// initFolderViews.
								showLockToggleDialog((lockType.equals("filed") ? "VIDEO_LOCK_FILE"
										: "VIDEO_LOCK_UNFILE"));
							}
						} else {
							showErrorDialog(getString(R.string.invalid_pass));
						}

					}

				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showPasswordThenEditDialog

	/**
	 * Single-button dialog used for an empty name or a wrong password; closing it changes nothing.
	 */
	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error));
		builder.setMessage(msg);
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showErrorDialog

	/**
	 * Yes stores true and No stores false under lockKey, each through a synchronous commit, then
	 * updates the icon and the cached field. Closing the dialog without a button leaves the state
	 * as it was.
	 */
	private void showLockToggleDialog(final String lockKey) {
		// Any key other than VIDEO_LOCK_UNFILE targets the filed folder's icon.
		final ImageView lockView = lockKey.equals("VIDEO_LOCK_UNFILE") ? unfiledLockImg
				: filedLockImg;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmation));
		builder.setMessage(getString(R.string.is_lock));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(lockKey, true);
						editor.commit();
						lockView.setVisibility(View.VISIBLE);
						
						if(lockKey.equals("VIDEO_LOCK_UNFILE"))
							unfiledLocked = true;
						else
							filedLocked = true;
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(lockKey, false);
						editor.commit();
						lockView.setVisibility(View.GONE);
						if(lockKey.equals("VIDEO_LOCK_UNFILE"))
							unfiledLocked = false;
						else
							filedLocked = false;
					}
				});
		builder.show();
	}// End showLockToggleDialog

	/**
	 * folderColor must be a string Color.parseColor accepts, such as "#3366CC", or the call below
	 * throws. The lock checkbox starts ticked only when locked is "1".
	 */
	private void showEditFolderDialog(final String folderId,
			final String folderName, final String folderColor,
			String locked) {
		LayoutInflater inflater = this.getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.new_photofolder,
				null);

		final EditText nameEditText = (EditText) dialoglayout
				.findViewById(R.id.addfoldername);
		nameEditText.setText(folderName);
		final CheckBox changeColorCheckBox = (CheckBox) dialoglayout
				.findViewById(R.id.changeColor);
		final CheckBox lockCheckBox = (CheckBox) dialoglayout
				.findViewById(R.id.lock);
		// images
		View folderImg = dialoglayout.findViewById(R.id.folderImg);
		folderImg.setVisibility(View.GONE);
		if (locked.equals("1"))
			lockCheckBox.setChecked(true);

		// color picker
		final ColorPicker colorPicker = (ColorPicker) dialoglayout
				.findViewById(R.id.picker);
		SVBar svBar = (SVBar) dialoglayout.findViewById(R.id.svbar);
		colorPicker.addSVBar(svBar);
		// The stored color is shown as the picker's old center color so the user can compare it
		// with the new pick.
		colorPicker.setOldCenterColor(Color.parseColor(folderColor));

		// Edit
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title1));
		builder.setView(dialoglayout);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = nameEditText.getText().toString().trim();
						if (name != null
								&& (!name.equals(""))) {
							int colorCode = colorPicker.getColor();
							String hexStr = String.format("#%06X",
									0xFFFFFF & colorCode);
							PhotoDatabase db = new PhotoDatabase(
									VideoFolder.this);
							// The picked color is saved only when the change-color checkbox is
							// ticked; otherwise an empty string is passed in its place. The lock
							// flag is written as "1" or "0".
							db.updateVideoFolder(folderId, nameEditText.getText()
									.toString().trim(), "", (changeColorCheckBox
									.isChecked() ? hexStr : ""),
									(lockCheckBox.isChecked() ? "1" : "0"));
							db.close();
							onRestart();
						} else {
							showErrorDialog(getString(R.string.no_put_name));
						}

					}
				});
		// Delete does not remove anything here; it opens a second confirmation in
		// showDeleteFolderDialog.
		builder.setNeutralButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDeleteFolderDialog(folderId);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showEditFolderDialog

	// initiation pop menu
	public void initPopupMenu() {
		RelativeLayout pwRLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.popmenu_video_folder, null);
		popupWindow = new PopupWindow(pwRLayout,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		ImageView newFolderIV = (ImageView) pwRLayout.findViewById(R.id.newFolderIV);
		ImageView editFolderIV = (ImageView) pwRLayout.findViewById(R.id.editFolderIV);
		ImageView classifyPhotoIV = (ImageView) pwRLayout.findViewById(R.id.classifyPhotoIV);
		
		// All three menu icons are tinted with the same grey hex color.
		newFolderIV.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.add_folder, "#727272", ""));
		editFolderIV.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.pencil, "#727272", ""));
		classifyPhotoIV.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.folder_image, "#727272", ""));

		// init Menu items
		 final LinearLayout newFolder = (LinearLayout) pwRLayout
		 .findViewById(R.id.item_new);
		 final LinearLayout editFolder = (LinearLayout) pwRLayout
		 .findViewById(R.id.item_edit);
		 final LinearLayout classifyPhoto = (LinearLayout) pwRLayout
		 .findViewById(R.id.item_video_organize);
		 newFolder.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 popupWindow.dismiss();
		 showNewFolderDialog();
		 }
		 });
		 // Opens ChangeFolderOrder with type 1 to reorder folders.
		 editFolder.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 popupWindow.dismiss();
		 Intent intent = new Intent();
		 intent.setClass(VideoFolder.this, ChangeFolderOrder.class);
		 intent.putExtra("type", 1);
		 startActivity(intent);
		 FileUtils.applyTransition(VideoFolder.this);
		 }
		 });
		// Opens SelectToVideoArrangement to sort videos into folders.
		classifyPhoto.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 popupWindow.dismiss();
		 Intent intent = new Intent();
		 intent.setClass(VideoFolder.this, SelectToVideoArrangement.class);
		 startActivity(intent);
		 FileUtils.applyTransition(VideoFolder.this);
		 }
		 });
		// Tapping the left area of the popup layout closes it.
		View leftView = pwRLayout.findViewById(R.id.leftView);
		leftView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		popupWindow.dismiss();
		}
		});
		// Touches outside the popup dismiss it and are consumed; all other events return false so
		// the menu items still get their clicks.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		popupWindow.dismiss();
		return true;
		}
		return false;
		}
		});
	}

	// initialize layout items
	public void initFolderViews() {
		ImageView unfiledTop = (ImageView) findViewById(R.id.unfiled_top);
		ImageView filedTop = (ImageView) findViewById(R.id.filed_top);
		ImageView unfiled = (ImageView) findViewById(R.id.unfiled);
		ImageView filed = (ImageView) findViewById(R.id.filed);
		unfiledTop.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.folder_top_layer, FileUtils.FOLDER_COLORS[0], ""));
		unfiled.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.folder_body_layer, FileUtils.FOLDER_COLORS[0], ""));
		filedTop.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.folder_top_layer, FileUtils.FOLDER_COLORS[1], ""));
		filed.setImageBitmap(FileUtils.getTintedBitmap(this,
				R.drawable.folder_body_layer, FileUtils.FOLDER_COLORS[1], ""));
		
		
		// Unfiled folder
		unfiledLockImg = (ImageView) findViewById(R.id.unfile_lock_img);
		unfiledLockImg.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.lock, "#7f5345", ""));
		
		// The lock icon is only switched to visible here when the flag is set; hiding it later
		// happens in showLockToggleDialog.
		unfiledLocked = prefs.getBoolean("VIDEO_LOCK_UNFILE", false);
		if (unfiledLocked)
			unfiledLockImg.setVisibility(View.VISIBLE);

		// When locked, the password must be entered before the lock can be toggled; when unlocked,
		// the toggle dialog opens directly. Returning true consumes the long press so the tap
		// listener does not also fire.
		unfiled.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (unfiledLocked)
					showPasswordThenEditDialog(null, "unfiled");
				else
					showLockToggleDialog("VIDEO_LOCK_UNFILE");
				return true;
			}
		});

		// Unlocked opens VideoGrid as type 0 at once; locked goes through showPasswordDialog,
		// which builds the same intent on success.
		unfiled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!unfiledLocked) {
					Intent intent = new Intent();
					intent.setClass(VideoFolder.this, VideoGrid.class);
					intent.putExtra("type", 0);
					intent.putExtra("folder_color", FileUtils.FOLDER_COLORS[0]);
					startActivity(intent);
					FileUtils.applyTransition(VideoFolder.this);
				} else
					showPasswordDialog(null, "unfiled");

			}
		});

		// Filed folder
		filedLockImg = (ImageView) findViewById(R.id.filed_lock_img);
		filedLockImg.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.lock, "#7f5345", ""));
		filedLocked = prefs.getBoolean("VIDEO_LOCK_FILE", false);
		if (filedLocked)
			filedLockImg.setVisibility(View.VISIBLE);

		// Mirrors the unfiled folder's tap handling, with type 1 and FOLDER_COLORS[1].
		filed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!filedLocked) {
					Intent intent = new Intent();
					intent.setClass(VideoFolder.this, VideoGrid.class);
					intent.putExtra("type", 1);
					intent.putExtra("folder_color", FileUtils.FOLDER_COLORS[1]);
					startActivity(intent);
					FileUtils.applyTransition(VideoFolder.this);
				} else
					showPasswordDialog(null, "filed");
			}
		});

		filed.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (filedLocked)
					showPasswordThenEditDialog(null, "filed");
				else
					showLockToggleDialog("VIDEO_LOCK_FILE");
				return true;
			}
		});
	}// End initFolderViews

	/**
	 * Takes a View so it can serve as a click handler; it behaves like the back button.
	 */
	public void goBack(View v) {
		onBackPressed();
	}

	/**
	 * Reads every video folder, clears the table and rebuilds it, starting a new TableRow at each
	 * index divisible by three. For 5 folders, indexes 0 to 2 fill the first row and 3 to 4 the
	 * second.
	 */
	public void loadFolders() {
		PhotoDatabase db = new PhotoDatabase(VideoFolder.this);
		List<Folder> folders = db.getVideoFolders();
		db.close();
		tableLayout.removeAllViews();
		TableRow tableRow = null;

		for (int i = 0; i < folders.size(); i++) {
			final Folder folder = folders.get(i);
			// Index 0 always creates a row, so tableRow is set before the first addView at the end
			// of the loop.
			if (i % 3 == 0) {
				tableRow = new TableRow(this);
				tableLayout.addView(tableRow,
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
			}

			LayoutInflater inflater = LayoutInflater.from(this);
			final RelativeLayout folderView = (RelativeLayout) inflater
					.inflate(R.layout.thefolder, null);
			// The tag carries the Folder so the listeners below read it back from the view.
			folderView.setTag(folder);

			folderView.setBackgroundResource(R.drawable.a_button_c);
			folderView.setPadding(10, 10, 10, 10);

			TextView folderNameView = (TextView) folderView
					.findViewById(R.id.foldername);
			ImageView folder_body = (ImageView) folderView
					.findViewById(R.id.folder_body);
			ImageView folder_top = (ImageView) folderView
					.findViewById(R.id.folder_top);
			ImageView locked_img = (ImageView) folderView
					.findViewById(R.id.lock_img);

			folderNameView.setText(folder.getName());
			
			folder_top.setImageBitmap(FileUtils.getTintedBitmap(this,
					R.drawable.folder_top_layer, folder.getColor(), ""));
			folder_body.setImageBitmap(FileUtils.getTintedBitmap(this,
					R.drawable.folder_body_layer, folder.getColor(), ""));
			
			// Only "1" shows the lock icon; any other value leaves the icon as the layout defines
			// it.
			if(folder.getLocked().equals("1")) {
				locked_img.setVisibility(View.VISIBLE);
				locked_img.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.lock, "#7f5345", ""));
			}

			folderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Folder f = (Folder) folderView.getTag();
					// Locked user folders go through showPasswordDialog with lockType ""; unlocked
					// ones open VideoGrid as type 2 with the folder parcelable.
					if (f.getLocked().equals("1"))
						showPasswordDialog(f, "");
					else {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						bundle.putParcelable("folder", f);
						Intent intent = new Intent();
						intent.setClass(VideoFolder.this,
								VideoGrid.class);
						intent.putExtras(bundle);
						startActivity(intent);
						FileUtils.applyTransition(VideoFolder.this);
					}
				}
			});

			folderView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Folder f = (Folder) folderView.getTag();
					// Locked folders need the password before the edit dialog opens; unlocked ones
					// open it directly.
					if (f.getLocked().equals("1"))
						showPasswordThenEditDialog(f, "");
					else
						showEditFolderDialog(f.getId(), f.getName(),
								f.getColor(), f.getLocked());
					return true;
				}
			});

			tableRow.addView(folderView, TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
		}// End for

		// If the folder count is a multiple of three, add an empty row
		if (folders.size() % 3 == 0) {
			TableRow tRow = new TableRow(this);
			tableLayout.addView(tRow,
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
		}

	}// End loadFolders

	/**
	 * On OK it removes the folder row from video_floder_tb, then every row in video_tb with that
	 * folder_id, building each where clause from folder_id.
	 */
	public void showDeleteFolderDialog(final String folder_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmation));
		builder.setMessage(getString(R.string.confirmation_message1));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					// do something when the OK button is clicked
					public void onClick(DialogInterface dialog, int which) {

						PhotoDatabase db = new PhotoDatabase(VideoFolder.this);
						SQLiteDatabase database = db.getWritableDatabase();
						// Both deletes share one try block, so a failure in the first skips the
						// second; either way the connection is closed and the list reloaded.
						try {
							database.delete("video_floder_tb",
									"id = " + folder_id, null);
							database.delete("video_tb", "folder_id  = " + folder_id, null);
						} catch (Exception e) {
						}
						database.close();
						db.close();
						onRestart();

					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}// End showDeleteFolderDialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: tableLayout and prefs must be assigned before initFolderViews and
		// loadFolders use them.
		setContentView(R.layout.video_folder);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.video_folder);
		toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		setupAdLayout(adLayout);
		initAds();

		tableLayout = (TableLayout) findViewById(R.id.table_layout);

		prefs = AppPrefs.get(this);

		// One-time setup: addVideoTable runs on the first launch only, and the ADDED_VIDEO_TB flag
		// is committed after it returns so later launches skip it.
		Boolean videoTableAdded = prefs.getBoolean("ADDED_VIDEO_TB", false);
		if (!videoTableAdded) {
			PhotoDatabase db = new PhotoDatabase(this);
			db.addVideoTable(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ADDED_VIDEO_TB", true);
			editor.commit();
			db.close();
		}

		// initFolderViews sets the cached lock fields that the fixed folders' listeners read;
		// initPopupMenu must run before the overflow menu item is used.
		initFolderViews();
		loadFolders();
		initPopupMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_video_folder, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case android.R.id.home : 
			onBackPressed();
			return true;
		case R.id.item_others:
			popupWindow.showAsDropDown(findViewById(R.id.toolbar));
			return true;
		case R.id.item_search:
			Intent intent = new Intent();
			intent.setClass(VideoFolder.this, VideoSearch.class);
			startActivity(intent);
			FileUtils.applyTransition(VideoFolder.this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadFolders();
	}
	
	
}// End class VideoFolder
