// Stands in for the PhotoEditor library's PhotoFilter (com.burhanrashid52:photoeditor): each effect worked out on the pixels.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Each effect is worked out here on the CPU with fixed formulas and strengths, while the library
 * renders its filters through Android's media effects (android.media.effect) on the GPU, so the
 * pictures differ from the library's.
 */
public enum PhotoFilter {
    NONE, AUTO_FIX, BLACK_WHITE, CONTRAST, CROSS_PROCESS, DOCUMENTARY, FILL_LIGHT, FISH_EYE, GRAY_SCALE,
    SATURATE, SEPIA, SHARPEN, TEMPERATURE, TINT, VIGNETTE;

    /** Returns a new bitmap with this effect applied to the given one. */
    Bitmap apply(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int lo = 255, hi = 0;
        if (this == AUTO_FIX) {
            for (int p : in) {
                int l = luma(p);
                lo = Math.min(lo, l);
                hi = Math.max(hi, l);
            }
        }
        float cx = w / 2f, cy = h / 2f, rmax = (float) Math.hypot(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = in[i];
                int a = Color.alpha(p), r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                int l = luma(p);
                switch (this) {
                    case AUTO_FIX:
                        float s = hi > lo ? 255f / (hi - lo) : 1f;
                        r = (int) ((r - lo) * s); g = (int) ((g - lo) * s); b = (int) ((b - lo) * s);
                        break;
                    case BLACK_WHITE:
                        r = g = b = l < 128 ? 0 : 255;
                        break;
                    case CONTRAST:
                        r = contrast(r, 1.5f); g = contrast(g, 1.5f); b = contrast(b, 1.5f);
                        break;
                    case CROSS_PROCESS:
                        r = contrast(r, 1.3f); g = contrast(g, 1.2f); b = b / 2 + 64;
                        break;
                    case DOCUMENTARY:
                        r = (r + l) / 2 * 9 / 10; g = (g + l) / 2 * 9 / 10; b = (b + l) / 2 * 9 / 10;
                        break;
                    case FILL_LIGHT:
                        r = fill(r); g = fill(g); b = fill(b);
                        break;
                    case FISH_EYE:
                        // the centre is magnified: a pixel at distance d (0..1) shows the one at d^1.5
                        float k = (float) Math.sqrt(Math.hypot(x - cx, y - cy) / rmax);
                        int sx = (int) (cx + (x - cx) * k), sy = (int) (cy + (y - cy) * k);
                        p = in[clamp(sy, h - 1) * w + clamp(sx, w - 1)];
                        a = Color.alpha(p); r = Color.red(p); g = Color.green(p); b = Color.blue(p);
                        break;
                    case GRAY_SCALE:
                        r = g = b = l;
                        break;
                    case SATURATE:
                        r = l + (r - l) * 3 / 2; g = l + (g - l) * 3 / 2; b = l + (b - l) * 3 / 2;
                        break;
                    case SEPIA:
                        int sr = (int) (r * .393 + g * .769 + b * .189);
                        int sg = (int) (r * .349 + g * .686 + b * .168);
                        b = (int) (r * .272 + g * .534 + b * .131);
                        r = sr; g = sg;
                        break;
                    case SHARPEN:
                        r = sharpen(in, w, h, x, y, 16); g = sharpen(in, w, h, x, y, 8); b = sharpen(in, w, h, x, y, 0);
                        break;
                    case TEMPERATURE:
                        r += 30; b -= 30;
                        break;
                    case TINT:
                        r = (r * 4 + 255) / 5; b = (b * 4 + 255) / 5;
                        break;
                    case VIGNETTE:
                        float v = 1f - 0.7f * (float) Math.pow(Math.hypot(x - cx, y - cy) / rmax, 2);
                        r = (int) (r * v); g = (int) (g * v); b = (int) (b * v);
                        break;
                    default:
                        break;
                }
                out[i] = Color.argb(a, clamp(r, 255), clamp(g, 255), clamp(b, 255));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int luma(int p) {
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
    }

    private static int contrast(int c, float f) {
        return (int) ((c - 128) * f + 128);
    }

    private static int fill(int c) {
        return c + (255 - c) * (255 - c) / 255 * 3 / 10;
    }

    private static int sharpen(int[] in, int w, int h, int x, int y, int shift) {
        int sum = 5 * ((in[y * w + x] >> shift) & 0xff);
        sum -= (in[y * w + clamp(x - 1, w - 1)] >> shift) & 0xff;
        sum -= (in[y * w + clamp(x + 1, w - 1)] >> shift) & 0xff;
        sum -= (in[clamp(y - 1, h - 1) * w + x] >> shift) & 0xff;
        sum -= (in[clamp(y + 1, h - 1) * w + x] >> shift) & 0xff;
        return sum;
    }

    private static int clamp(int v, int max) {
        return v < 0 ? 0 : Math.min(v, max);
    }
}
