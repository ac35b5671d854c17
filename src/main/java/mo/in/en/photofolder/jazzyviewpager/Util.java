/*
 * Converts a density-independent pixel count to pixels with the resources' display metrics,
 * dropping any fraction.
 */
package mo.in.en.photofolder.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources res, int dp) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
