/*
 * Plays a slideshow of the photos in the application's shared photo list using the slider library.
 * onCreate reads the saved interval and effect from preferences, adds one slider view per photo
 * and applies the transformer and duration. The interval and effect dialogs save a new value under
 * the same preference keys and apply it to the running slider at once. Interval values move
 * between preferences and radio buttons through intervalToRadioId and radioLabelToInterval.
 */
package mo.in.en.photofolder;

import base.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout.Transformer;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

import model.MediaItem;
import model.PhotoItem;
import model.PhotoList;
import prefs.AppPrefs;

public class SlideShow extends BaseActivity {

	SliderLayout slider;
	private SharedPreferences prefs;
	/**
	 * Slide duration in milliseconds; the interval dialog reads it to preselect a radio button and
	 * updates it when the user confirms.
	 */
	private int intervalMillis;
	private final String folderIdKey = "folder_id";
	private final String photoTableKey = "photo_tb";
	private PhotoList photoRepository;
	private List<PhotoItem> photos;

	/**
	 * Starts with an empty list so the field is not null before onCreate replaces it with the
	 * repository's items.
	 */
	public SlideShow() {
		this.photos = new ArrayList<PhotoItem>();
	}

	/**
	 * Maps 1000 to 5000 ms in steps of 1000 onto buttons r1 to r5; any other value, such as 2500,
	 * falls back to r1.
	 */
	public int intervalToRadioId(int interval) {
		int rId = R.id.r1;

		if (interval == 1000) {
			rId = R.id.r1;
		} else if (interval == 2000) {
			rId = R.id.r2;
		} else if (interval == 3000) {
			rId = R.id.r3;
		} else if (interval == 4000) {
			rId = R.id.r4;
		} else if (interval == 5000) {
			rId = R.id.r5;
		}

		return rId;
	}


	/**
	 * Compares the label with the s1 to s5 string resources, so it depends on the radio buttons
	 * showing exactly those texts; an unmatched label yields 1000.
	 */
	public int radioLabelToInterval(String str) {
		int res = 1000;

		if (str.equals(getString(R.string.s1))) {
			res = 1000;
		} else if (str.equals(getString(R.string.s2))) {
			res = 2000;
		} else if (str.equals(getString(R.string.s3))) {
			res = 3000;
		} else if (str.equals(getString(R.string.s4))) {
			res = 4000;
		} else if (str.equals(getString(R.string.s5))) {
			res = 5000;
		}

		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_show);

		prefs = AppPrefs.get(this);
		// default to 2 seconds
		intervalMillis = prefs.getInt("IMAGE_INTERVAL_SWITCHING_SLIDER", 2000);
		// Reads the photo list from the application object; with no items the slider gets no
		// views.
		this.photoRepository = ((AFApplication)getApplication()).getPhotoList();
		this.photos = this.photoRepository.getItems();
		slider = (SliderLayout) findViewById(R.id.slider);

		for(MediaItem photo : photos) {
			BaseSliderView sliderView = new DefaultSliderView(SlideShow.this);
			// 画像をセット.
			sliderView
				.image("file:///"+photo.getPath())
				.setScaleType(ScaleType.CenterInside);
			slider.addSlider(sliderView);
		}
		Transformer trans = this.getTransformer(prefs.getString("Effect",
				"Standard"));
		slider.setPresetTransformer(trans);
		slider.setCustomAnimation(new DescriptionAnimation());
		slider.setDuration(intervalMillis);
		slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
	}

	/**
	 * Matches the exact names Tablet through Accordion; any other name, including the default
	 * Standard, yields Transformer.Default and writes Standard back to the Effect preference.
	 */
	public Transformer getTransformer(String name) {
		Transformer transformer;
		if (name.equals("Tablet")) {
			transformer = Transformer.Tablet;
		} else if (name.equals("CubeIn")) {
			transformer = Transformer.CubeIn;
		} else if (name.equals("FlipHorizontal")) {
			transformer = Transformer.FlipHorizontal;
		} else if (name.equals("Stack")) {
			transformer = Transformer.Stack;
		} else if (name.equals("RotateUp")) {
			transformer = Transformer.RotateUp;
		} else if (name.equals("RotateDown")) {
			transformer = Transformer.RotateDown;
		} else if (name.equals("Accordion")) {
			transformer = Transformer.Accordion;
		} else {
			transformer = Transformer.Default;
			prefs.edit().putString("Effect", "Standard").commit();
		}
		return transformer;
	}


	public void showSettingDialog() {

		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.setting_slider, null);

		final RadioGroup radioGroup = (RadioGroup) dialogView
				.findViewById(R.id.radioGroup);
		// Example: a saved interval of 3000 checks r3 before the dialog is shown.
		int radioBtnId = intervalToRadioId(intervalMillis);
		radioGroup.check(radioBtnId);

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setView(dialogView);
		bld.setPositiveButton(getString(R.string.setting),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						RadioButton radioButton = (RadioButton) dialogView
								.findViewById(radioGroup
										.getCheckedRadioButtonId());
						String displayValue = radioButton.getText().toString();
						// Example: choosing the button labelled with s4 gives 4000, which is
						// stored, kept in intervalMillis and passed to setDuration so the running
						// show changes speed without restarting.
						int interval = radioLabelToInterval(displayValue);

						intervalMillis = interval;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("IMAGE_INTERVAL_SWITCHING_SLIDER", interval);
						editor.commit();
						dialog.cancel();

						slider.setDuration(intervalMillis);
					}
				});

		bld.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		bld.show();
	}

	public void goSetEffect(View v) {

		int selected = 0;
		final String[] effects = getResources().getStringArray(
				R.array.jazzy_effects);
		String toEffect = prefs.getString("Effect", "Standard");

		// Preselects the saved effect by its position in jazzy_effects; if the saved name is
		// absent the first entry stays selected.
		for (int i = 0; i < effects.length; i++) {
			if (toEffect.equals(effects[i])) {
				selected = i;
				break;
			}
		}

		new AlertDialog.Builder(this).setTitle("Effects")
				.setSingleChoiceItems(effects, selected,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("Effect", effects[which]);
								editor.commit();

								// A choice takes effect on tap: it is saved, applied to the slider
								// and the dialog closes, so the cancel button only dismisses.
								Transformer transformer = getTransformer(effects[which]);
								slider.setPresetTransformer(transformer);

								dialog.cancel();
							}
						})
				.setPositiveButton(android.R.string.cancel, null).show();
	}

	/**
	 * Only opens the interval dialog; the View argument is not used.
	 */
	public void goSetting(View v) {

		showSettingDialog();
	}
}
