package mo.in.en.photofolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.FileUtils;

/** The older screens' shared helpers: folder palette, banner, sampled decoding, grid columns. */
public class P_Common {

    /** Colour resources of the 20-colour folder palette, in COLOR_KEY's default order. */
    public static int[] color = {R.color.folder_palette1, R.color.folder_palette2, R.color.folder_palette3, R.color.folder_palette4,
            R.color.folder_palette5, R.color.folder_palette6, R.color.folder_palette7, R.color.folder_palette8, R.color.folder_palette9,
            R.color.folder_palette10, R.color.folder_palette11, R.color.folder_palette12, R.color.folder_palette13, R.color.folder_palette14,
            R.color.folder_palette15, R.color.folder_palette16, R.color.folder_palette17, R.color.folder_palette18, R.color.folder_palette19,
            R.color.folder_palette20};

    /** Puts a banner into layout unless the AD_VIEW preference is false. */
    public static void addAdView(Activity activity, LinearLayout layout, SharedPreferences sp) {
        if (!sp.getBoolean("AD_VIEW", true)) {
            return;
        }
        View banner = activity.getLayoutInflater().inflate(R.layout.ad_admob, null);
        layout.addView(banner);
        ((AdView) banner.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    /** Grid thumbnails and folder covers (sampled for 120 px). */
    public static Bitmap decodeThumbnail(String path) {
        return FileUtils.decodeBitmap(null, path, 120, 120);
    }

    /** Top background and viewer pages (sampled for 320 px). */
    public static Bitmap decodeMedium(String path) {
        return FileUtils.decodeBitmap(null, path, 320, 320);
    }

    /** Slide show frames (sampled for 640 px). */
    public static Bitmap decodeLarge(String path) {
        return FileUtils.decodeBitmap(null, path, 640, 640);
    }

    /** Full view size (sampled for 1024 px). */
    public static Bitmap decodeFullView(String path) {
        return FileUtils.decodeBitmap(null, path, 1024, 1024);
    }

    /** Columns for the old view types "0", "1", "2" (1, 2, 3 columns); anything else as "1". */
    public static int getColumns(String viewType) {
        if ("0".equals(viewType)) {
            return 1;
        } else if ("2".equals(viewType)) {
            return 3;
        }
        return 2;
    }

    /** The MediaStore id of the image at path, or "" when it has none. */
    public static String getPhotoIdFromSD(Context context, String path) {
        String id = "";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }
}
