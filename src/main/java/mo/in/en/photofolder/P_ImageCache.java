/*
 * Process-wide synchronized map from path to soft-referenced thumbnail; P_ImageGetTask fills it
 * and P_GetPhoto's adapter checks it first.
 */
package mo.in.en.photofolder;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class P_ImageCache {
	public static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public static Bitmap getImage(String path) {
		 if (imageCache.containsKey(path)) { 
			 // Null when the path is absent or its bitmap has been reclaimed.
			 return imageCache.get(path).get();
		 } 
		 return null;
	}
	 
	public static void setImage(String path, Bitmap bitmap) {
		imageCache.put(path,new SoftReference<Bitmap>(bitmap));
	}
	
	public static void clearCache() {
		imageCache = null;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}
}
