/*
 * Lets the user pick the image switching interval from six radio buttons. The choice is stored as
 * "1" to "6" under IMAGE_INTERVAL_SWITCHING in the app's preferences. On opening, the saved value
 * (default "1") selects its radio button. On Set, the checked button's label is mapped back to a
 * value, committed, and the screen closes.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import prefs.AppPrefs;

public class SetWallpaper extends Activity {

	private RadioGroup radioGroup;
	private SharedPreferences prefs;

	/**
	 * Maps "1" to "6" onto r1 to r6. Any other value falls back to r1.
	 */
	public int valueToRadioId(String value){
		int id = R.id.r1;
		if (value.equals("1")) {
			id= R.id.r1;
		} else if (value.equals("2")) {
			id= R.id.r2;
		} else if (value.equals("3")) {
			id= R.id.r3;
		} else if (value.equals("4")) {
			id= R.id.r4;
		} else if (value.equals("5")) {
			id= R.id.r5;
		} else if (value.equals("6")) {
			id= R.id.r6;
		}
		return id;

	}
	/**
	 * Compares the label with the six interval string resources. The label equal to
	 * R.string.second15 gives "3", and an unmatched label gives "1".
	 */
	public String labelToIntervalValue(String label) {
		String value = "1";
		if (label.equals(getString(R.string.second5))) {
			value= "1";
		} else if (label.equals(getString(R.string.second10))) {
			value= "2";
		} else if (label.equals(getString(R.string.second15))) {
			value= "3";
		} else if (label.equals(getString(R.string.second20))) {
			value= "4";
		} else if (label.equals(getString(R.string.second25))) {
			value= "5";
		} else if (label.equals(getString(R.string.second30))) {
			value= "6";
		}
		return value;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_wallpaper);
		View setButton;
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		setButton = (Button) findViewById(R.id.setting);
		prefs = AppPrefs.get(SetWallpaper.this);
		String presetValue = prefs.getString("IMAGE_INTERVAL_SWITCHING", "1");
		radioGroup.check(valueToRadioId(presetValue));
		setButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The checked button is found by id, and its visible text is what gets mapped
				// back. So the radio labels must match the second5 to second30 strings.
				TextView selectedRadioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("IMAGE_INTERVAL_SWITCHING", labelToIntervalValue(selectedRadioButton.getText().toString()));
				// commit writes the preference synchronously before the screen closes.
				editor.commit();
				finish();
			}

		});

	}

}
