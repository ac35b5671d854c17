/*
 * Lets the user change the app password. The click handler checks the three fields in a fixed
 * order: all filled, new entries equal, each at least 3 characters, then the old password against
 * the database. Only after all four pass is the stored password replaced and the screen closed
 * with a toast. Any failed step shows a message dialog instead.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class P_UserPass_P extends Activity {
	
	private EditText oldPass_user;
	private EditText newPass_user;
	private EditText confirePass_user;
	private Button set;
	/**
	 * Assigned only inside certification_user, so they exist only after the old password has been
	 * checked; the write and close in the click handler depend on that order.
	 */
	private P_DBHelper dbHelper;
	private SQLiteDatabase db;
	
	// パスワード
	private String oldPass = ""; 
	private String newPass1 = ""; 
	private String newPass2 = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.p_userpass_p);
    	
    	oldPass_user = (EditText)findViewById(R.id.oldPass_user);
    	newPass_user = (EditText)findViewById(R.id.newPass_user);
    	confirePass_user = (EditText)findViewById(R.id.confirePass_user);
    	
    	set = (Button)findViewById(R.id.set);
        set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPass = oldPass_user.getText().toString();
				newPass1 = newPass_user.getText().toString();
				newPass2 = confirePass_user.getText().toString();
				
				// An empty field and mismatched new entries give the same message. For example,
				// old "abc" with new and confirm both "ab" passes the match check but fails the
				// length check, giving input_range.
				if (!oldPass.equals("") && !newPass1.equals("") && !newPass2.equals("")) {
					if(newPass1.equals(newPass2)) {
						if (oldPass.length() >= 3 && newPass1.length() >= 3 && newPass2.length() >= 3) {
							if (certification_user(oldPass)) {
								try {
									// Deleting then inserting replaces the stored password. If
									// either call throws, the error is printed and the screen
									// stays open without a toast.
									dbHelper.deleteAdminPass(db);
									dbHelper.insertAdminPass(db, newPass1);
									
									finish();
									Toast.makeText(P_UserPass_P.this, getString(R.string.pass_save),
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showAlert(getString(R.string.invalid_pass));
							}
							// Runs after both the success and the wrong-password branches,
							// releasing the helper opened by certification_user.
							dbHelper.close();
						} else {
							showAlert(getString(R.string.input_range));
						}
					} else {
						showAlert(getString(R.string.pass_confirmation));
					}
				} else {
					showAlert(getString(R.string.pass_confirmation));
				}
			}
        });		
	}
	
	public void goBack(View v) {
		finish();
	}
	
	// 使用者認証
	private Boolean certification_user(String pass) {
		Boolean result = false;
		
		dbHelper = new P_DBHelper(this);
		db = dbHelper.getWritableDatabase();
		try {
			result = dbHelper.userCertification(db, pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// dialog
	private void showAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.message));
		alert.setMessage(message);

		alert.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert.show();
	}
	
    
	
}
