/*
 * Drives PlayPuzzle's sliding puzzle. start builds the activity as visible, waits for the board to
 * get its single child view, and works out the cell size from the display width and two margin
 * dimensions. tapCell then touches the centre of a given row and column on the PuzzleView. The
 * photo comes either from the application's photo list or from an "image" extra. Tests read the
 * step count, the overlay and end views, the static PlayPuzzle.gameState, and the private
 * boardGrid and sourceBitmap fields through reflection. tearDown destroys whichever controller the
 * test last assigned.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.imageio.ImageIO;

import model.PhotoItem;
import model.PhotoList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import mo.in.en.photofolder.view.PuzzleView;

@RunWith(RobolectricTestRunner.class)
public class PlayPuzzleTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<PlayPuzzle> controller;
    private PlayPuzzle game;
    /**
     * start sets these cell sizes and tapCell reads them.
     */
    private float cellW, cellH;

    @After
    public void tearDown() {
        // Every test assigns controller, either through start or directly, because this method
        // dereferences it.
        controller.pause().stop().destroy();
    }

    /** A 400x300 photo: wider than the screen's ratio, so the board is 4 columns of (width - 2 margins). */
    private String photo() throws Exception {
        File f = tmp.newFile();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(PlayPuzzle.class, intent).setup().visible();
        game = controller.get();
        RelativeLayout board = game.findViewById(R.id.pazzleRL);
        // Waits up to 400 rounds of 25 ms for the board to get its view.
        for (int i = 0; i < 400 && board.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, board.getChildCount());
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int side = game.getResources().getDimensionPixelSize(R.dimen.puzzle_margin_10);
        int top = game.getResources().getDimensionPixelSize(R.dimen.puzzle_margin_60);
        // The width is divided as an int before it becomes a float. For example, with a width of
        // 400 and a side margin of 10, each cell is 95 wide.
        cellW = (width - 2 * side) / 4;
        // The board height is the photo's 300/400 ratio applied to the screen width, minus the top
        // and side margins. With a width of 400, a top of 60 and a side of 10, that is (300 - 70)
        // / 4 = 57.5 per cell.
        cellH = (300f * width / 400 - top - side) / 4;
    }

    private void tapCell(int row, int col) {
        PuzzleView view = game.findViewById(R.id.myView);
        // Coordinates are relative to the PuzzleView. Row 3, column 2 is at x = 2.5 * cellW and y
        // = 3.5 * cellH.
        float x = (col + 0.5f) * cellW, y = (row + 0.5f) * cellH;
        // A down followed by an up at the same point makes a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Polls up to 1000 times, 10 ms apart, and returns without failing if the condition never
     * holds.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsFromHandedOverPhotosTilesMoveTimerRunsAndSolvedBoardEnds() throws Exception {
        PhotoList photos = new PhotoList();
        PhotoItem p = new PhotoItem();
        p.setPath(photo());
        photos.add(p);
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(photos);
        start(new Intent());
        PuzzleView view = game.findViewById(R.id.myView);

        // before the start overlay has gone, tiles do not move
        tapCell(3, 2);
        assertEquals(0, view.getStep());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, game.findViewById(R.id.overView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, game.findViewById(R.id.overView).getVisibility());

        // the tile left of the gap (bottom right) moves into it; a diagonal one does not
        tapCell(2, 2);
        assertEquals(0, view.getStep());
        tapCell(3, 2);
        assertEquals(1, view.getStep());
        tapCell(3, 2);
        assertEquals(1, view.getStep());

        // Waits until the timer shows a positive whole number. The step display then reads "1".
        waitFor(() -> ((TextView) game.findViewById(R.id.second_show)).getText().toString().matches("[1-9][0-9]*"));
        assertTrue(Integer.parseInt(((TextView) game.findViewById(R.id.second_show)).getText().toString()) >= 1);
        assertEquals("1", ((TextView) game.findViewById(R.id.steps_show)).getText().toString());

        // lay the board out as solved but for the last tile, which sits right of the gap
        Field f = PuzzleView.class.getDeclaredField("boardGrid");
        f.setAccessible(true);
        PuzzleView.Piece[][] grid = (PuzzleView.Piece[][]) f.get(view);
        // The slots are numbered 0 to 15 row by row. Then row 3, column 2 is given 16 and row 3,
        // column 3 is given 14, so a single tap on column 3 completes the layout.
        for (int i = 0; i < 16; i++) grid[i / 4][i % 4].slotIndex = i;
        grid[3][2].slotIndex = 16;
        grid[3][3].slotIndex = 14;
        assertEquals(View.GONE, game.findViewById(R.id.endViewLL).getVisibility());
        tapCell(3, 3);
        // gameState becomes 4 as soon as the tap lands, but the end view appears later, hence the
        // wait.
        assertEquals(4, PlayPuzzle.gameState);
        waitFor(() -> game.findViewById(R.id.endViewLL).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, game.findViewById(R.id.endViewLL).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsFromImageExtraAgainAfterLeaving() throws Exception {
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(null);
        Intent intent = new Intent().putExtra("image", photo());
        start(intent);
        assertEquals(0, ((PuzzleView) game.findViewById(R.id.myView)).getStep());
        // the photo's bitmap is Glide's, which its cache may hand to the next puzzle
        Field f = PlayPuzzle.class.getDeclaredField("sourceBitmap");
        f.setAccessible(true);
        Bitmap photo = (Bitmap) f.get(game);
        // The first game is destroyed here; tearDown then destroys the second one. The bitmap must
        // survive the destroy, and the second start must build a board again.
        controller.pause().stop().destroy();
        assertFalse(photo.isRecycled());
        start(intent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tallPhotoIsCutToTheScreen() throws Exception {
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(null);
        File f = tmp.newFile();
        // The image is 100 by 1000, far taller than the screen's ratio. The board's child height
        // must match the display height.
        ImageIO.write(new BufferedImage(100, 1000, BufferedImage.TYPE_INT_RGB), "png", f);
        start(new Intent().putExtra("image", f.getAbsolutePath()));
        RelativeLayout board = game.findViewById(R.id.pazzleRL);
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, board.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void withoutPhotosItWaitsAndRestartDoesNothing() throws Exception {
        ((AFApplication) RuntimeEnvironment.getApplication()).setPhotoList(new PhotoList());
        controller = Robolectric.buildActivity(PlayPuzzle.class, new Intent()).setup().visible();
        game = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.findViewById(R.id.restart_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((RelativeLayout) game.findViewById(R.id.pazzleRL)).getChildCount());
        assertEquals(0, PlayPuzzle.gameState);
    }
}
