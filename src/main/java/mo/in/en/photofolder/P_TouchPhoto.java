package mo.in.en.photofolder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one photo (extra "image", a file path when "target" is "1") full screen. Two fingers zoom
 * it, one finger moves it.
 */
public class P_TouchPhoto extends Activity {

	private ImageView imageView;
	private final Matrix matrix = new Matrix();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_touch_photo);

		imageView = findViewById(R.id.photoview);
		final Bitmap bitmap = decode(getIntent().getStringExtra("image"));
		if (bitmap == null) {
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
		// Starts fitted to the screen, then follows the gestures.
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (r - l != or - ol || b - t != ob - ot) {
					matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
							new RectF(0, 0, r - l, b - t), Matrix.ScaleToFit.CENTER);
					imageView.setImageMatrix(matrix);
				}
			}
		});

		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
		final GestureDetector moveDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						matrix.postTranslate(-dx, -dy);
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				if (!scaleDetector.isInProgress()) {
					moveDetector.onTouchEvent(event);
				}
				return true;
			}
		});
	}

	/** Decodes the file at about screen size; null when it is no image. */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

}
