/*
 * Decodes a medium-size bitmap for the path in params[0] on a background thread and stores it in
 * P_ImageCache2 under that path, discarding any failure.
 */
package mo.in.en.photofolder;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class P_ImageGetTask3 extends AsyncTask<String, Void, Void> {
	
	@Override
	protected Void doInBackground(String... params) {
		Bitmap bitmap;
		
		try {
			bitmap = P_Common.decodeMedium(params[0]);
			if (bitmap != null) {
				P_ImageCache2.setImage(params[0], bitmap);
			}
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();

		} catch (Exception e) {
		}
		return null;
	}	
}
