/*
 * Live wallpaper service whose engine shows, one at a time, the photos stored in the folder named
 * by the livewallpaper string, fading each one in and moving on after an interval read from
 * preferences. With no photos it cycles through three bundled drawables. The photo list,
 * currentIndex, bitmapCache and handler belong to the service, and the static photos list is
 * shared by every engine. Becoming visible reloads the interval and photos and restarts the fade;
 * becoming hidden cancels any pending run.
 */
package mo.in.en.photofolder;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import settings.PreferenceHelper;
import util.FileUtils;
import util.PhotoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wallpaper extends WallpaperService {

    private final String idKey = "id";
    private final String pathKey = "path";
    private final String folderIdKey = "folder_id";
    private final String folderNameKey = "folder_name";
    private final String folderTable = "floder_tb";
    private final String photoTable = "photo_tb";
    /**
     * Runnables posted here run on the thread that created the service.
     */
    private final Handler handler = new Handler();
    /**
     * Keyed by file path, it holds the photo on show, for the frames of its fade. Only bitmaps
     * that decoded are stored, so a path that fails is decoded again on every draw.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Only grows; the item to show is currentIndex modulo the list size, so index 7 with 3 photos
     * shows the one at position 1.
     */
    private int currentIndex = 0;
    /**
     * Milliseconds between slides; replaced by intervalFor on engine creation and each time it
     * becomes visible.
     */
    private int intervalMillis = 5000;
    private SharedPreferences prefs;

    @Override
    public Engine onCreateEngine() {
        return new SlideshowEngine();
    }

    class SlideshowEngine extends Engine {
        int width;
        int height;
        int offsetX;
        int offsetY;
        Bitmap bitmap;
        /**
         * Fade step: each frame paints at alpha times 5, so steps 40 to 50 give paint alpha 200 to
         * 250, and 51 marks the fade as stopped.
         */
        int alpha = 1;
        private boolean visible;
        /**
         * One run draws eleven frames in a row, alpha 40 through 50; the last frame queues the
         * next run.
         */
        private final Runnable drawTask = new Runnable() {
            public void run() {
                for (alpha = 40; alpha <= 50; alpha++) {
                    draw();
                }
            }
        };

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            if (holder == null) {
                return;
            }
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    // No stored photos: a bundled drawable is picked by the same modulo rule.
                    if (photos.isEmpty()) {
                        bitmap = BitmapFactory.decodeResource(getResources(), wallpaperResIds[currentIndex % wallpaperResIds.length]);
                    } else {
                        String path = photos.get(currentIndex % photos.size()).get(pathKey);
                        bitmap = bitmapCache.get(path);
                        if (bitmap == null) {
                            bitmap = FileUtils.decodeBitmap(getResources(), path, width, height);
                            if (bitmap != null) {
                                // Clearing before the put keeps at most one bitmap in the cache.
                                bitmapCache.clear();
                                bitmapCache.put(path, bitmap);
                            }
                        }
                    }
                    // A failed decode falls back to the first bundled image.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper1);
                    }
                    // Centers the image; a larger image gets negative offsets and is cropped
                    // evenly, e.g. width 1080 and bitmap 1200 give offsetX -60.
                    offsetY = (height - bitmap.getHeight()) / 2;
                    offsetX = (width - bitmap.getWidth()) / 2;
                    Paint paint = new Paint();
                    paint.setAlpha(alpha * 5);
                    canvas.drawColor(Color.rgb(255, 255, 225));
                    canvas.drawBitmap(bitmap, offsetX, offsetY, paint);

                    // Only the last frame while visible advances the slide. stopAnimation sets
                    // alpha to 51, which ends the for loop in drawTask, and removes pending runs
                    // so only the one posted here stays queued.
                    if (visible && alpha == 50) {
                        stopAnimation();
                        currentIndex++;
                        handler.postDelayed(drawTask, intervalMillis);
                    }
                }
            } catch (Exception e) {
                Log.e("Wallpaper", "Error during draw", e);
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        private void stopAnimation() {
            alpha = 51;
            handler.removeCallbacks(drawTask);
        }

        /**
         * Setting values "2" to "6" map to 10 to 30 seconds in 5-second steps; any other value,
         * including the default "1", gives 5 seconds.
         */
        public int intervalFor(String settingValue) {
            switch (settingValue) {
                case "2":
                    return 10000;
                case "3":
                    return 15000;
                case "4":
                    return 20000;
                case "5":
                    return 25000;
                case "6":
                    return 30000;
                default:
                    return 5000;
            }
        }

        /**
         * Clears and refills the shared list. If several folders match the name, the last one read
         * wins; with none, folderId stays "0" and photos are queried with folder id 0. Column 0 is
         * read as the id and column 1 as the path.
         */
        public void loadPhotos() {
            photos.clear();
            PhotoDatabase photoDb = new PhotoDatabase(Wallpaper.this);
            Cursor cursor = photoDb.query(folderTable, folderNameKey + " = '" + getString(R.string.livewallpaper) + "'");
            String folderId = "0";
            while (cursor.moveToNext()) {
                folderId = cursor.getString(0);
            }
            cursor.close();
            cursor = photoDb.query(photoTable, folderIdKey + " = " + folderId);
            while (cursor.moveToNext()) {
                Map<String, String> hashmap = new HashMap<>();
                hashmap.put(idKey, cursor.getString(0));
                hashmap.put(pathKey, cursor.getString(1));
                photos.add(hashmap);
            }
            cursor.close();
            photoDb.close();
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle ext, boolean stop) {
            return super.onCommand(action, x, y, z, ext, stop);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // The interval and photos are loaded before super.onCreate runs.
            prefs = PreferenceHelper.getDefaultPreferences(Wallpaper.this);
            intervalMillis = intervalFor(prefs.getString("IMAGE_INTERVAL_SWITCHING", "1"));
            loadPhotos();
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            stopAnimation();
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The surface size is used to decode photos and to center them.
            this.width = width;
            this.height = height;
            // Each surface change starts a new fade.
            handler.post(drawTask);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Reread on each return to view, so a changed setting or folder takes effect then.
                intervalMillis = intervalFor(prefs.getString("IMAGE_INTERVAL_SWITCHING", "1"));
                loadPhotos();
                handler.post(drawTask);
            } else {
                // Same effect as stopAnimation: stops the loop and cancels pending runs.
                alpha = 51;
                handler.removeCallbacks(drawTask);
            }
            super.onVisibilityChanged(visible);
        }
    }

    /**
     * Static, so it outlives any one service instance, and each engine's loadPhotos clears it for
     * all.
     */
    private static final List<Map<String, String>> photos = new ArrayList<>();
    /**
     * Bundled fallback images, cycled when the folder holds no photos.
     */
    private final int[] wallpaperResIds = {R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3};
}
