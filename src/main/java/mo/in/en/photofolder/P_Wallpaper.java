/*
 * Runs a live wallpaper that fades photos in one after another. Each engine reads the switch
 * interval from the default shared preferences. It then loads the photo paths of the folder named
 * by the livewallpaper string into a static list, and uses bundled drawables when that list is
 * empty. A surface change or becoming visible posts a redraw runnable on a shared handler; it
 * draws frames of rising alpha, then advances the image index and reposts itself after the
 * interval. Hiding or destroying the engine removes the pending runnable.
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
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.FileUtils;

public class P_Wallpaper extends WallpaperService {

	private final String ID = "id", PATH = "path";
	private final String FOLDER_ID = "folder_id", FOLDER_NAME = "folder_name";
	private final String TABLE_PHOTO = "photo_tb", TABLE_FOLDER = "floder_tb";

	/**
	 * Static, so every engine shares it; getPhotos clears and refills it with maps holding an id
	 * and a path.
	 */
	private static List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private int[] defaultWallpapers = new int[] { R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3 };

	/**
	 * Grows without bound and is taken modulo the list or array length when drawn, so with 3
	 * photos an index of 7 shows the photo at position 1.
	 */
	private int currentimageindex = 0;
	/**
	 * Milliseconds between images, reset by getInterval on create and whenever the wallpaper
	 * becomes visible.
	 */
	private int interval = 5 * 1000;

	private SharedPreferences sharedPreferences;

	@Override
	public Engine onCreateEngine() {

		return new SlideEngine();
	}

	class SlideEngine extends Engine {

		private boolean mVisible;

		/**
		 * Fade frame counter: draw uses five times it as the paint alpha, and values above 50 end
		 * the frame loop in myDraw.
		 */
		int animeState = 1;

		int offsetX;

		int offsetY;

		int width;
		int height;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(P_Wallpaper.this);
			interval = getInterval(sharedPreferences.getString("IMAGE_INTERVAL_SWITCHING", "1"));

			getPhotos();

			super.onCreate(surfaceHolder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onDestroy() {

			unDraw();
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			this.width = width;
			this.height = height;

			mHandler.post(myDraw);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			mVisible = visible;

			if (visible) {

				sharedPreferences = PreferenceManager.getDefaultSharedPreferences(P_Wallpaper.this);
				interval = getInterval(sharedPreferences.getString("IMAGE_INTERVAL_SWITCHING", "1"));

				getPhotos();
				mHandler.post(myDraw);
			} else {
				animeState = 51;
				mHandler.removeCallbacks(myDraw);
			}
			super.onVisibilityChanged(visible);
		}

		private void unDraw() {

			animeState = 51;

			mHandler.removeCallbacks(myDraw);
		}

		// Draws the current image with rising alpha; the last frame schedules the next image
		private final Runnable myDraw = new Runnable() {

			public void run() {

				// Starting at 40 gives eleven frames with alpha 200, 205 and so on up to 250.
				animeState = 40;

				while (animeState <= 50) {

					draw();
					animeState++;
				}
			}
		};

		Bitmap bitmap;

		private void draw() {

			try {

				SurfaceHolder holder = getSurfaceHolder();
				Canvas c = holder.lockCanvas();

				if (c != null) {

					c.drawColor(Color.WHITE);

					if (list != null && list.size() != 0) {

						String path = list.get(currentimageindex % list.size()).get(PATH);
						bitmap = FileUtils.decodeBitmap(getResources(), path, width, height);

					} else {

						bitmap = BitmapFactory.decodeResource(getResources(), defaultWallpapers[currentimageindex % defaultWallpapers.length]);
					}

					// Covers a photo that fails to decode, so the first bundled wallpaper is drawn
					// instead.
					if (bitmap == null) {

						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper1);
					}

					// Centers the bitmap; offsets go negative when the bitmap is larger than the
					// surface, cropping equally on both sides.
					offsetY = (height - bitmap.getHeight()) / 2;
					offsetX = (width - bitmap.getWidth()) / 2;

					Paint mPaint = new Paint();
					mPaint.setAlpha(animeState * 5);
					c.drawColor(Color.rgb(255, 255, 224));
					c.drawBitmap(bitmap, offsetX, offsetY, mPaint);
					holder.unlockCanvasAndPost(c);
				}

				// unDraw sets animeState to 51, which ends the loop in myDraw after this frame;
				// the next image is scheduled only while visible.
				if (mVisible && animeState == 50) {

					unDraw();
					currentimageindex++;
					mHandler.postDelayed(myDraw, interval);
				}
			} catch (Exception e) {

			}
		}

		public void getPhotos() {

			list.clear();

			P_DBHelper dBHelper = new P_DBHelper(P_Wallpaper.this);

			String where1 = null;
			String folder_id = "0";

			// If several folder rows match, the last one's first column wins; with none, folder_id
			// stays "0".
			where1 = FOLDER_NAME + " = '" + getString(R.string.livewallpaper) + "'";
			Cursor cur1 = dBHelper.getData(TABLE_FOLDER, where1);

			while (cur1.moveToNext()) {

				folder_id = cur1.getString(0);
			}

			cur1.close();

			String where2 = FOLDER_ID + " = " + folder_id;
			Cursor cur2 = dBHelper.getData(TABLE_PHOTO, where2);

			while (cur2.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();

				map.put(ID, cur2.getString(0));
				map.put(PATH, cur2.getString(1));

				list.add(map);
			}

			cur2.close();
			dBHelper.close();
		}

		public int getInterval(String intervalStr) {

			// Unknown values such as "7" fall back to 5 seconds, like "1"; "3" gives 15000.
			int interval = 5 * 1000;

			if (intervalStr.equals("1")) {

				interval = 5 * 1000;

			} else if (intervalStr.equals("2")) {

				interval = 10 * 1000;

			} else if (intervalStr.equals("3")) {

				interval = 15 * 1000;

			} else if (intervalStr.equals("4")) {

				interval = 20 * 1000;

			} else if (intervalStr.equals("5")) {

				interval = 25 * 1000;

			} else if (intervalStr.equals("6")) {

				interval = 30 * 1000;
			}

			return interval;
		}
	}

	private final Handler mHandler = new Handler();
}
