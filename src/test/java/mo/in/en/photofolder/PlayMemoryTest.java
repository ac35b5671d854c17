/*
 * Plays the PlayMemory game through its views. Eight temporary PNGs of different heights are
 * handed over through the application's photo list, and the game deals them as 16 cards in a
 * TableLayout. The test waits for the card images to load, then groups cards by drawable height to
 * find the pairs. It then checks turning, turning back, the end view and the replay. A card counts
 * as open when its face view is invisible.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

import model.PhotoItem;
import model.PhotoList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayMemoryTest {

    private static boolean open(View card) {
        return card.findViewById(R.id.faceView).getVisibility() == View.INVISIBLE;
    }

    /**
     * Only an ACTION_DOWN at (5, 5) is sent, and the test expects that alone to turn the card.
     */
    private static void tap(View card) {
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cardsTurnPairsStayWrongPairsTurnBackAndEightPairsShowTheEnd() throws Exception {
        // eight photos of different heights, so a player can tell the cards apart once turned
        PhotoList photos = new PhotoList();
        for (int i = 0; i < 8; i++) {
            File f = tmp.newFile();
            // The images are 20 pixels wide and 20, 22, up to 34 pixels high, so each pair has its
            // own height.
            ImageIO.write(new BufferedImage(20, 20 + 2 * i, BufferedImage.TYPE_INT_RGB), "png", f);
            PhotoItem p = new PhotoItem();
            p.setPath(f.getAbsolutePath());
            photos.add(p);
        }
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(photos);
        PlayMemory game = Robolectric.buildActivity(PlayMemory.class).setup().get();

        TableLayout table = game.findViewById(R.id.tableLayout);
        List<View> cards = new ArrayList<View>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) cards.add(row.getChildAt(c));
        }
        // 16 cards means each of the eight photos is dealt twice.
        assertEquals(16, cards.size());
        Map<Integer, List<View>> pairs = new TreeMap<Integer, List<View>>();
        // Each pass regroups the cards from scratch and stops at the first card whose drawable is
        // missing or under 20 pixels high. Polling ends once eight heights are found or after 400
        // passes.
        for (int tries = 0; tries < 400 && pairs.size() < 8; tries++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            pairs.clear();
            for (View card : cards) {
                Drawable d = ((ImageView) card.findViewById(R.id.imageView)).getDrawable();
                int h = d == null ? -1 : d.getIntrinsicHeight();
                if (h < 20) break;
                if (!pairs.containsKey(h)) pairs.put(h, new ArrayList<View>());
                pairs.get(h).add(card);
            }
        }
        assertEquals(8, pairs.size());
        // The TreeMap orders the pairs by height, so all.get(0) is the pair of the shortest photo.
        List<List<View>> all = new ArrayList<List<View>>(pairs.values());

        // a card turns when touched; a wrong pair turns back after a second
        assertFalse(open(all.get(0).get(0)));
        // Two cards from different pairs are opened. After one second both must be closed again.
        tap(all.get(0).get(0));
        assertTrue(open(all.get(0).get(0)));
        tap(all.get(1).get(0));
        assertTrue(open(all.get(1).get(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(open(all.get(0).get(0)));
        assertFalse(open(all.get(1).get(0)));

        // a pair stays open; the eighth pair shows the end view
        for (List<View> pair : all) {
            assertEquals(View.GONE, game.findViewById(R.id.endViewLL).getVisibility());
            tap(pair.get(0));
            tap(pair.get(1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(open(pair.get(0)) && open(pair.get(1)));
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.endViewLL).getVisibility());

        // play again deals a fresh board of closed cards
        ((ViewGroup) game.findViewById(R.id.endViewLL)).getChildAt(1).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.endViewLL).getVisibility());
        assertEquals(4, table.getChildCount());
        assertFalse(open(((ViewGroup) table.getChildAt(0)).getChildAt(0)));
    }
}
