package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Helpers the screens share: folder colours, grid columns, tinted icons, transitions, files. */
public class FileUtils {

    /** Folder art colours: 0 unfiled, 1 filed, 2 cloud and live wallpaper. */
    public static final String[] FOLDER_COLORS = {"#9fa09e", "#c5a05a", "#00afcc"};
    /** The 20-colour default palette that COLOR_KEY starts with. */
    static final String[] PALETTE = {"#00afcc", "#777e41", "#b33e5c", "#eedcb3", "#418b89",
            "#6c2735", "#dc6b9a", "#ede4e1", "#0068b7", "#f19ca7", "#b2cbe4", "#9fa09e",
            "#001e43", "#c5a05a", "#a688bd", "#fdede4", "#e4007f", "#f8b500", "#6c272d", "#4e454a"};
    public static final int[] DEFAULT_COLORS = new int[PALETTE.length];
    public static boolean adsEnabled = true;

    static {
        for (int i = 0; i < PALETTE.length; i++) {
            DEFAULT_COLORS[i] = Color.parseColor(PALETTE[i]);
        }
    }

    /**
     * The palette colour a folder's colour index names; the default palette, then FOLDER_COLORS[0],
     * when the palette has no usable entry there.
     */
    public static String getFolderColor(String[] palette, String index) {
        int i;
        try {
            i = Integer.parseInt(index.trim());
        } catch (Exception e) {
            return FOLDER_COLORS[0];
        }
        if (palette != null && i >= 0 && i < palette.length && palette[i].trim().length() > 0) {
            return palette[i].trim();
        }
        return i >= 0 && i < PALETTE.length ? PALETTE[i] : FOLDER_COLORS[0];
    }

    /** Grid columns for view type "1", "2", "3": 3, 4, 5; anything else as "2". */
    public static int getColumnCount(String viewType) {
        if ("1".equals(viewType)) {
            return 3;
        } else if ("3".equals(viewType)) {
            return 5;
        }
        return 4;
    }

    /** The drawable drawn in colorHex into a bitmap of its own size. The last argument is unused. */
    public static Bitmap getTintedBitmap(Context context, int drawableRes, String colorHex, String extra) {
        Drawable d = ContextCompat.getDrawable(context, drawableRes).mutate();
        d.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable tintDrawable(Context context, int drawableRes, String colorHex) {
        return new BitmapDrawable(context.getResources(),
                getTintedBitmap(context, drawableRes, colorHex, ""));
    }

    /** The screen change animation, after startActivity or finish. */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** The image at path, sampled down to about reqWidth x reqHeight; null if it cannot be read. */
    public static Bitmap decodeBitmap(Resources res, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight
                && reqWidth > 0 && reqHeight > 0) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Copies src to dst; a failed copy is left as far as it got. */
    public static void copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
        }
    }

    /** Opens this app's page in the store app. The number is unused. */
    public static void openStorePage(Context context, int app) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
