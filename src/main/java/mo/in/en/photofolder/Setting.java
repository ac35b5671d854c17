/*
 * Builds the settings screen: onCreate sets up the toolbar, loads preferences, creates an ad
 * manager when ads are allowed, wires a password-reset checkbox and then calls populateMenu to add
 * one clickable row per label. Each row is tagged with its label, so onClick finds the chosen
 * entry by comparing the tag with menuItems and opens the profile screen, the lock dialog, the
 * password screen or the no-ads request. Preference writes use commit, so they finish before the
 * call returns.
 */
package mo.in.en.photofolder;

import util.AdManager;
import base.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import prefs.AppPrefs;
import util.FileUtils;
import util.PhotoDatabase;

public class Setting extends BaseActivity implements View.OnClickListener {

	private SharedPreferences prefs;
	/**
	 * Labels in display order; onClick matches row tags against these by index, so reordering here
	 * changes which action each row runs.
	 */
	private String[] menuItems;
	/**
	 * Stays null unless ads are enabled app-wide and the AD_VIEW preference is true; onClick
	 * checks for null before using it.
	 */
	private AdManager adManager;
	private final boolean isLockEnabled = false;
	private CheckBox changePswBox;
	/**
	 * Counts only clicks that leave the box checked and is never reset, so once it reaches ten
	 * every later click opens the reset dialog.
	 */
	private int changePswClickCount = 0;

	/**
	 * Must run after setContentView because it looks up listLL; each row's tag holds its label
	 * string for onClick to read back.
	 */
	public void populateMenu() {
		menuItems = new String[] {
				getString(R.string.title_profile),
				getString(R.string.lock),
				getString(R.string.settingpass),
				getString(R.string.no_ads)
				};

		LinearLayout menuHolder = (LinearLayout) findViewById(R.id.listLL);
		for (int i = 0; i < menuItems.length; i++) {
			String item = menuItems[i];
			LinearLayout temp = (LinearLayout) View.inflate(this,
					R.layout.item_list, null);
			temp.setTag(item);
			temp.setOnClickListener(this);
			menuHolder.addView(temp);
			TextView textLabel = (TextView) temp.findViewById(R.id.text1);
			textLabel.setText(item);
		}
	}

	/**
	 * Yes stores lock as true; No stores it as false and cancels the dialog.
	 */
	public void showLockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_lock))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.edit().putBoolean("lock", true).commit();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								prefs.edit().putBoolean("lock", false).commit();
								dialog.cancel();
							}
						});
		builder.show();
	}

	public void showChangePasswordDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getString(R.string.con_change_psw));
		alertDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// オリジナルパスワードを削除して "1234"　にする。
						PhotoDatabase db = new PhotoDatabase(Setting.this);

						try {
							db.open();
							db.setPassword("1234");
							// Unchecks the trigger box but leaves the click counter as it is, so
							// the next click that checks the box shows this dialog again.
							changePswBox.setChecked(false);
							Toast.makeText(Setting.this,
									getString(R.string.changed_psw),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

						db.close();
					}
				});
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Tags are the label strings set in populateMenu, so equals compares display text rather
		// than view ids.
		String tag = (String) v.getTag();
		if (tag.equals(menuItems[0])) {
			intent = new Intent();
			intent.setClass(this, ProfileActivity.class);
		} else if (tag.equals(menuItems[1])) { // Lockボタン
			showLockDialog();
			return;
		} else if (tag.equals(menuItems[2]) ){// エアパス
			intent = new Intent();
			intent.setClass(this, SetUserPass.class);
		} else if (tag.equals(menuItems[3])) { // ads
			// 設定に応じて制御
			Boolean adp = prefs.getBoolean("AD_VIEW", true);
			// With ads off for the whole app (FileUtils.adsEnabled) no ad manager was set up.
			if (adp == true && adManager != null) {
				adManager.requestNoAds(this);
			} else {
				Toast.makeText(this, getString(R.string.setted_ads),
						Toast.LENGTH_SHORT).show();
			}
			return;
		} else if (tag.equals(menuItems[4])) {
			intent = new Intent();
			intent.setClass(this, PhotoCopyActivity.class);
		} else {
			return;
		}

		startActivity(intent);

		// Applied right after startActivity so the transition belongs to the newly launched
		// screen.
		FileUtils.applyTransition(this);
		return;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.menu_setting);
		toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.prefs = AppPrefs.get(this);
		Boolean adp = prefs.getBoolean("AD_VIEW", true);

		if (FileUtils.adsEnabled) {
			if (adp == true) {
				adManager = new AdManager();
				adManager.setup(this);
			}
		}

		//簡単にパスワードかけれないようにチェックボックスを10回押す必要にした。
		this.changePswBox = (CheckBox) findViewById(R.id.changePsw);
		// Example: checking, unchecking and checking again counts two; the tenth click that leaves
		// the box checked opens the reset dialog.
		this.changePswBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox)v;
				if (b.isChecked()) {
					changePswClickCount++;
				}
				if (changePswClickCount >= 10) {
					showChangePasswordDialog();
				}
			}
		});

		populateMenu();



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs every time the screen stops; an unchecked box leaves TOPBACK untouched.
		CheckBox cb = (CheckBox) findViewById(R.id.changeTopbg);
		// トップ画像がクリアされてるかチェック
		if (cb.isChecked()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("TOPBACK", "");
			editor.commit();
		}
	}
}
