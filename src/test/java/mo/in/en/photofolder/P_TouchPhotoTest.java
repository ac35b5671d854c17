package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P_TouchPhotoTest {

    static String writePhoto(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static MotionEvent twoFingers(long down, long time, int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + (i == 0 ? -spread : spread);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsThePhotoAndPinchZoomsIt() throws Exception {
        // P_ViewPhotos opens it with target "1" and the photo's path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P_TouchPhoto.class);
        intent.putExtra("target", "1");
        intent.putExtra("image", writePhoto("touch.jpg"));
        P_TouchPhoto activity = Robolectric.buildActivity(P_TouchPhoto.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.photoview);
        assertNotNull(image.getDrawable());
        assertEquals(40, image.getDrawable().getIntrinsicWidth());

        float[] before = new float[9];
        new Matrix(image.getImageMatrix()).getValues(before);
        long t = SystemClock.uptimeMillis();
        MotionEvent first = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0);
        image.dispatchTouchEvent(first);
        image.dispatchTouchEvent(twoFingers(t, t + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        for (int i = 1; i <= 5; i++) {
            image.dispatchTouchEvent(twoFingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 50 + i * 30));
        }
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertTrue("zoomed in: " + before[Matrix.MSCALE_X] + " -> " + after[Matrix.MSCALE_X],
                after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
    }
}
