/*
 * Drives the live wallpaper service under Robolectric with a fake 100x100 surface that counts each
 * canvas lock. It then steps the main looper's clock to check which image the engine holds. One
 * test stores an interval through the SetWallpaper screen and expects the built-in drawables to
 * cycle on a 10 s period. The other fills the photo database with a folder named by the
 * livewallpaper string and two small PNGs, and expects them to cycle only while the engine is
 * visible.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RadioGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.AppPrefs;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Counts lockCanvas calls on the fake surface, so the tests can check how many frames were
     * drawn.
     */
    private int frames;
    /**
     * Kept so the second test can read the service's private bitmapCache by reflection.
     */
    private Wallpaper service;

    /** The surface the system gives the engine, here a 100x100 bitmap. */
    private final SurfaceHolder surface = new SurfaceHolder() {
        public Canvas lockCanvas() {
            frames++;
            return new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 100, 100); }
        public Surface getSurface() { return null; }
    };

    /**
     * Builds the service and wraps an engine whose getSurfaceHolder returns the fake surface. It
     * runs the create, size and visibility callbacks in the order the system would, then drains
     * tasks due at time zero so the first image is drawn before returning.
     */
    private Wallpaper.SlideshowEngine showWallpaper() {
        service = Robolectric.setupService(Wallpaper.class);
        Wallpaper.SlideshowEngine engine = service.new SlideshowEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 100, 100);
        engine.onVisibilityChanged(true);
        idle(0);
        return engine;
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due, so delayed
     * slideshow steps run without real waiting; zero runs only tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean shows(Wallpaper.SlideshowEngine engine, int resId) {
        // Compares pixels against a freshly decoded copy of the resource, since the engine holds
        // its own Bitmap instance.
        return engine.bitmap.sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId));
    }

    @Test
    public void builtInImagesFadeInTurnAtTheIntervalSetInSetWallpaper() {
        // Stores 4 first, so the screen must show r4 checked, which proves it reads the saved
        // value before the click changes it.
        AppPrefs.get(RuntimeEnvironment.getApplication()).edit().putString("IMAGE_INTERVAL_SWITCHING", "4").commit();
        SetWallpaper settings = Robolectric.buildActivity(SetWallpaper.class).setup().get();
        RadioGroup group = settings.findViewById(R.id.radioGroup);
        assertEquals(R.id.r4, group.getCheckedRadioButtonId());
        settings.findViewById(R.id.r2).performClick();
        settings.findViewById(R.id.setting).performClick();
        assertEquals("2", AppPrefs.get(settings).getString("IMAGE_INTERVAL_SWITCHING", null));
        assertTrue(settings.isFinishing());

        Wallpaper.SlideshowEngine engine = showWallpaper();
        assertTrue(shows(engine, R.drawable.wallpaper1));
        // The first image takes 11 canvas locks, and after the switch the count is 22, so each
        // image change draws the same number of frames.
        assertEquals(11, frames);
        // With "2" stored, the switch falls exactly at 10 s. At 9900 ms wallpaper1 still shows,
        // 100 ms later wallpaper2 shows, and after wallpaper3 the cycle wraps back to wallpaper1.
        idle(9900);
        assertTrue(shows(engine, R.drawable.wallpaper1));
        idle(100);
        assertTrue(shows(engine, R.drawable.wallpaper2));
        assertEquals(22, frames);
        idle(10000);
        assertTrue(shows(engine, R.drawable.wallpaper3));
        idle(10000);
        assertTrue(shows(engine, R.drawable.wallpaper1));
    }

    @Test
    public void photosOfTheLiveWallpaperFolderTurnWhileVisible() throws Exception {
        PhotoDatabase helper = new PhotoDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues folder = new ContentValues();
        folder.put("folder_name", RuntimeEnvironment.getApplication().getString(R.string.livewallpaper));
        // Photos join their folder through folder_id stored as text, and myorder 0 and 1 put the
        // 30 px photo first and the 40 px photo second.
        long folderId = db.insert("floder_tb", null, folder);
        for (int i = 0; i < 2; i++) {
            File f = tmp.newFile();
            ImageIO.write(new BufferedImage(30 + 10 * i, 20, BufferedImage.TYPE_INT_RGB), "png", f);
            ContentValues photo = new ContentValues();
            photo.put("path", f.getAbsolutePath());
            photo.put("folder_id", String.valueOf(folderId));
            photo.put("myorder", i);
            db.insert("photo_tb", null, photo);
        }
        helper.close();

        Wallpaper.SlideshowEngine engine = showWallpaper();
        assertEquals(30, engine.bitmap.getWidth());
        // No interval is stored in this test, and a 5 s step is enough to reach the second photo.
        idle(5000);
        assertEquals(40, engine.bitmap.getWidth());
        // only the photo on show stays decoded
        Field cache = Wallpaper.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        assertEquals(1, ((java.util.Map<?, ?>) cache.get(service)).size());

        // hidden, it stands still
        engine.onVisibilityChanged(false);
        // While hidden, 20 s of clock time leaves the 40 px photo in place; becoming visible again
        // moves on at once, wrapping to the 30 px photo at time zero.
        idle(20000);
        assertEquals(40, engine.bitmap.getWidth());
        engine.onVisibilityChanged(true);
        idle(0);
        assertEquals(30, engine.bitmap.getWidth());
    }
}
