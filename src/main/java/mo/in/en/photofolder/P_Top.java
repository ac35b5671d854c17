/*
 * Serves as the app's start screen. On first launch it stores a default colour list in
 * preferences. It shows a large image button that opens the folder list, with a password dialog
 * first when the lock setting is on. It also holds share and promotion buttons, each of which logs
 * an analytics event and then opens a view intent. onRestart reloads the button image and the ad
 * and shows a one-time new-version dialog, while onStart and onStop bracket the EasyTracker
 * session.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import util.PhotoDatabase;

public class P_Top extends Activity {
	
	/**
	 * Kept as a field so onRestart can empty and refill the same container.
	 */
	private LinearLayout adLayout;
	private ImageButton loginButton;
	/**
	 * Fetched again in onRestart before the background and the new-version flag are read.
	 */
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.p_photo_top);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// ad
		adLayout = (LinearLayout)findViewById(R.id.ad_layout);
		P_Common.addAdView(this,adLayout,sp);
		
		// 色
		Boolean isAddColor = sp.getBoolean("ADD_COLOR", false);
		// ADD_COLOR turns true after the first seeding, so any COLOR_KEY value written later is
		// never overwritten here.
		if (!isAddColor) {
			String[] defaultColors = new String[] {"#00afcc","#777e41","#b33e5c","#eedcb3","#418b89",
					"#6c2735","#dc6b9a","#ede4e1","#0068b7","#f19ca7",
					"#b2cbe4","#9fa09e","#001e43","#c5a05a","#a688bd",
					"#fdede4","#e4007f","#f8b500","#6c272d","#4e454a"};
			// The twenty entries are joined with commas into one string, so readers of COLOR_KEY
			// must split on commas. The flag is committed only after the list, so a crash between
			// the two commits just reseeds on the next launch.
			sp.edit().putString("COLOR_KEY", TextUtils.join(",", defaultColors)).commit();
			sp.edit().putBoolean("ADD_COLOR", true).commit();
		}
		
		loginButton = (ImageButton)findViewById(R.id.longin_button);
		TextView goUrl = (TextView)findViewById(R.id.goUrl);
		
		// TOPBACK holds an image path; the empty default means none was chosen, and the bundled
		// drawable is used instead.
		String backPath = sp.getString("TOPBACK", "");
		if (!backPath.equals("")) {
			loginButton.setImageBitmap(P_Common.decodeMedium(backPath));
		} else {
			loginButton.setImageResource(R.drawable.topback);
		}
		
		loginButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// With the app lock on (Setting's "lock"), the password comes first.
				if (sp.getBoolean("lock", false)) {
					askPassword();
				} else {
					openFolders();
				}
			}
		});
		
		goUrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://app-maker.example");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		
		// Any exception from the keyword lookup or the tracker is dropped, so onCreate still
		// completes and the screen opens.
		try {			
			// Installのキーワード取得
			InstallKeyword installKeyword = new InstallKeyword(P_Top.this);
			String installKeywordStr = installKeyword.getInstallKeyword();
			Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
			// The install event is sent only when a keyword was found.
			if (!installKeywordStr.equals("")) {
				mGaTracker.sendEvent("photo", "installKeyword", installKeywordStr, null);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Both paths of the top button end here: directly when unlocked, or after a correct password.
	 */
	private void openFolders() {
		Intent intent = new Intent();
		intent.setClass(P_Top.this, PhotoFolder.class);
		P_Top.this.startActivity(intent);
	}

	// The same password dialog and check as a locked folder in PhotoFolder.
	private void askPassword() {
		// OK checks the typed text with PhotoDatabase, which is opened and closed around each
		// single check. A match opens the folders and a mismatch shows an error dialog, while
		// Cancel just dismisses.
		View view = getLayoutInflater().inflate(R.layout.put_pass, null);
		final EditText passField = (EditText) view.findViewById(R.id.mypass);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.put_puss);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				PhotoDatabase db = new PhotoDatabase(P_Top.this);
				boolean flag = db.checkPassword(passField.getText().toString());
				db.close();
				if (flag) {
					openFolders();
				} else {
					new AlertDialog.Builder(P_Top.this).setTitle(getString(R.string.error))
							.setMessage(getString(R.string.invalid_pass))
							.setNegativeButton(getString(R.string.ok), null).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

    //　dog click
    public void onClickDog(View v) {
	    Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		// Logs a button_press event labelled "dog" before handing the store link to a view intent;
		// the other promo and share handlers below follow the same pattern.
		mGaTracker.sendEvent("Button", "button_press", "dog", null);
    	Uri uri = Uri.parse("market://details?id=mo.in.en.diary");
    	Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
    }

    // pig click 
    public void onClickPig(View v) {
	    Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		mGaTracker.sendEvent("Button", "button_press", "pig", null);
    	Uri uri = Uri.parse("market://details?id=mo.in.an");
    	Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
    }	

    // Twitter シェアボタン
    public void onClickTwitter(View v) {
	    Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		mGaTracker.sendEvent("Button", "button_press", "twitter", null);
    	// The share text is built by appending the app name straight onto the query string.
    	Uri uri = Uri.parse("http://twitter.com/share?url=https://play.google.com/store/apps/details?id=mo.in.en.photofolder&text=" + getString(R.string.app_name));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
    }
    
    // Facebook シェアボタン
    public void onClickFacebook(View v) {
	    Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		mGaTracker.sendEvent("Button", "button_press", "facebook", null);
    	Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=mo.in.en.photofolder");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
    }
    
    // Google Plus シェアボタン
    public void onClickPlus(View v) {
	    Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		mGaTracker.sendEvent("Button", "button_press", "plus", null);
    	Uri uri = Uri.parse("https://plus.google.com/share?url=https://play.google.com/store/apps/details?id=mo.in.en.photofolder");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
    }
    
    @Override
    protected void onRestart() {
      super.onRestart();
      
      // Returning from another screen may have changed TOPBACK, so the button image is rebuilt the
      // same way as in onCreate.
      sp = PreferenceManager.getDefaultSharedPreferences(this);
      String backPath = sp.getString("TOPBACK", "");
      if (!backPath.equals("")) {
    	  loginButton.setImageBitmap(P_Common.decodeMedium(backPath));
      } else {
    	  loginButton.setImageResource(R.drawable.topback);
      }
         
      // ad
      adLayout.removeAllViews();
      P_Common.addAdView(this,adLayout,sp);
      
      // new ver dialog
      if (sp.getBoolean("IS_NEW_VER_FIRST_OPEN", true)) {
    	  if (sp.getInt("COMMENT_VIEW", 0) > 10) {
    		  showNewVerInfo();
    	  }
          
    	  SharedPreferences.Editor editor = sp.edit();
    	  editor.putBoolean("IS_NEW_VER_FIRST_OPEN", false);
          editor.commit();
      }
      
    }  
    
    /**
     * Cancel dismisses the dialog, and the positive button opens this app's own store listing.
     */
    public void showNewVerInfo() {
    	final View view = getLayoutInflater().inflate(R.layout.new_ver_info, null);

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(view);

    	builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});

    	builder.setPositiveButton(this.getString(R.string.comment),new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
    					.parse("market://details?id=mo.in.en.photofolder"));
    			startActivity(intent);
    		}
    	});

    	builder.show();
    }

    
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      // Ends the session started in onStart, and dispatch sends any queued hits right away.
      EasyTracker.getInstance().activityStop(this);
      
      GAServiceManager.getInstance().dispatch();
    }
	    
}
