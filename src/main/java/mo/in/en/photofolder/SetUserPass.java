/*
 * Lets the user set a new app password stored through PhotoDatabase. On opening, it checks whether
 * the stored password is still "1234"; if so, it hides the old-password row and skips that check.
 * On Set, it reads the three fields and checks them in order: empty fields or a mismatch first,
 * then a minimum length of 3. In normal mode it also checks the old password against the database.
 * A valid change clears the stored password, saves the new one, shows a toast and leaves the
 * screen.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import util.PhotoDatabase;

public class SetUserPass extends BaseActivity {
        private EditText oldPassField;
        private EditText newPassField;
        private EditText confirmPassField;
        /**
         * Hold the field text as read on the latest Set press.
         */
        private String oldPass="";
        private String newPass="";
        private String confirmPass="";
        private Button setButton;
        /**
         * True only when the stored password still equals the built-in one. The old-password
         * field is then hidden and never checked.
         */
        private Boolean isDefaultPassword = false;


    /**
     * Shows message in a dialog whose only button closes it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder pwDialog = new AlertDialog.Builder(this);
        pwDialog.setTitle(getString(R.string.message));
        pwDialog.setMessage(message);
        pwDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        pwDialog.show();

    }



        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userpass_p);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.menu_setting);
            toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            LinearLayout oldPassLayout = findViewById(R.id.oldpassLL);
            // While the default password is still in use, no old password is asked for
            PhotoDatabase db = new PhotoDatabase(SetUserPass.this);
            // Checked once when the screen opens. The flag is not refreshed, which is fine because
            // a successful save leaves the screen.
            if(db.checkPassword("1234")){
                isDefaultPassword =  true;
                oldPassLayout.setVisibility(View.GONE);
            }
            db.close();
            oldPassField = (EditText) findViewById(R.id.oldPass_user);
            newPassField = (EditText) findViewById(R.id.newPass_user);
            confirmPassField = (EditText) findViewById(R.id.confirePass_user);
            setButton=(Button)findViewById(R.id.set);
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoDatabase db;
                    oldPass=oldPassField.getText().toString();
                    newPass=newPassField.getText().toString();
                    confirmPass=confirmPassField.getText().toString();
                    if (isDefaultPassword) {
                        // Emptiness and mismatch are checked before length. So "ab"/"ab" gets the
                        // input_range message, while "abc"/"abd" gets pass_confirmation.
                        if (newPass.equals("")
                                || confirmPass.equals("") || !newPass.equals(confirmPass))
                        {
                            showMessage(getString(R.string.pass_confirmation));
                        } else if(newPass.length() < 3 || confirmPass.length() < 3){
                            showMessage(getString(R.string.input_range));

                        } else {
                            db = new PhotoDatabase(SetUserPass.this);
                                    try {

                                        // The stored password is cleared before the new one is
                                        // saved.
                                        db.clearPassword();
                                        db.savePassword(newPass);
                                        Toast.makeText(SetUserPass.this,
                                                getString(R.string.pass_save), Toast.LENGTH_SHORT)
                                                .show();
                                        db.close();
                                        onBackPressed();
                                    } catch (Exception e) {
                                        db.close();
                                    }
                                }

                    } else {
                        if (oldPass.equals("")
                                || newPass.equals("") || confirmPass.equals("") || !newPass.equals(confirmPass)) {
                            showMessage(getString(R.string.pass_confirmation));
                        } else if(oldPass.length() < 3 || newPass.length() < 3 || confirmPass.length() < 3){
                            showMessage(getString(R.string.input_range));

                        } else {
                            db = new PhotoDatabase(SetUserPass.this);

                            // If the old password does not match, nothing is changed and
                            // invalid_pass is shown.
                            if (db.checkPassword(oldPass)) {
                                try {
                                    db.clearPassword();
                                    db.savePassword(newPass);
                                    Toast.makeText(SetUserPass.this,
                                            getString(R.string.pass_save), Toast.LENGTH_SHORT).show();

                                    db.close();
                                    onBackPressed();
                                } catch (Exception e) {
                                    db.close();
                                }
                            } else {
                                db.close();
                                showMessage(getString(R.string.invalid_pass));
                            }
                        }
                    }
                }
            });
    }
    /**
     * The up arrow acts like back; other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
