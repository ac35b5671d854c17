/*
 * Exercises the photo editor activity end to end under Robolectric. The editor opens on an image
 * file written to app storage, then tests drive brush, rectangle, eraser, undo, text, colour
 * filters, crop and save through clicks, touch events and toolbar menu items. Drawing is checked
 * by rendering the drawing layer into a fresh canvas whose shadow records the paths, rectangles
 * and text it received. Saving goes through FakeMediaStore, a provider registered under the media
 * authority whose static fields record inserts and updates and can be set to fail. Loading, saving
 * and publishing finish asynchronously, so waitFor polls the looper until a condition holds.
 */
package mo.in.en.photofolder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NFPhotoEditorTest {
    /**
     * Base64 text that openEditor decodes into photo.png, the file the editor is opened on.
     */
    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Colour resources in the same order as COLOR_VIEWS, so clicking COLOR_VIEWS[i] is expected to
     * paint with COLORS[i]. Both arrays have 21 entries, the path count asserted in
     * brushDrawsInEachColour.
     */
    private static final int[] COLORS = {R.color.brush_color1, R.color.brush_color2, R.color.brush_color3,
            R.color.brush_color4, R.color.brush_color5, R.color.brush_color6, R.color.brush_color7,
            R.color.brush_color8, R.color.brush_color9, R.color.brush_color10, R.color.brush_color11,
            R.color.brush_color12, R.color.brush_color13, R.color.brush_color14, R.color.brush_color15,
            R.color.brush_color16, R.color.brush_color17, R.color.brush_color18, R.color.brush_color19,
            R.color.brush_color20, R.color.brush_color21};
    private static final int[] COLOR_VIEWS = {R.id.brush_color_1, R.id.brush_color_2, R.id.brush_color_3,
            R.id.brush_color_4, R.id.brush_color_5, R.id.brush_color_6, R.id.brush_color_7, R.id.brush_color_8,
            R.id.brush_color_9, R.id.brush_color_10, R.id.brush_color_11, R.id.brush_color_12,
            R.id.brush_color_13, R.id.brush_color_14, R.id.brush_color_15, R.id.brush_color_16,
            R.id.brush_color_17, R.id.brush_color_18, R.id.brush_color_19, R.id.brush_color_20,
            R.id.brush_color_21};
    /**
     * Filter buttons each expected to change the photo. filter_none is left out because it is the
     * one that restores the original.
     */
    private static final int[] FILTERS = {R.id.filter_auto, R.id.filter_black_white, R.id.filter_contrast,
            R.id.filter_cross_process, R.id.filter_documentary, R.id.filter_fill_light, R.id.filter_fish_eye,
            R.id.filter_gray_scale, R.id.filter_saturate, R.id.filter_sepia, R.id.filter_sharpen,
            R.id.filter_temperature, R.id.filter_tint, R.id.filter_vignette};

    private File imageFile;
    private NFPhotoEditor editor;
    /**
     * The photo view and the drawing layer are the editor view's first and second children.
     * Touches go to the layer, and the layer is rendered to see what was drawn.
     */
    private ImageView source;
    private View drawingLayer;

    @Before
    public void openEditor() throws Exception {
        imageFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            out.write(Base64.decode(PNG_1X1, Base64.DEFAULT));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFPhotoEditor.class);
        // The editor takes the path of the image to open from the image extra.
        intent.putExtra("image", imageFile.getPath());
        editor = Robolectric.buildActivity(NFPhotoEditor.class, intent).setup().get();
        ViewGroup editorView = editor.findViewById(R.id.photoEditorView);
        source = (ImageView) editorView.getChildAt(0);
        drawingLayer = editorView.getChildAt(1);
        // The photo loads asynchronously, so each test starts only after the image view has a
        // drawable, or after the polling gives up.
        waitFor(() -> source.getDrawable() != null);
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, so it gives up
     * silently after about ten seconds. The final idle runs anything posted by the step that made
     * the condition true. A timeout therefore shows up as the caller's next failed assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        // One freehand gesture: down at the start, a single move to the end, and up there, with
        // event times 0, 5 and 9 ms.
        drawingLayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        drawingLayer.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x1, y1, 0));
        drawingLayer.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** What the drawing layer paints when it is drawn. */
    private ShadowCanvas drawn() {
        // A new canvas on each call means its recorded history covers only this one draw, so
        // counts are not summed across calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        drawingLayer.draw(canvas);
        return Shadow.extract(canvas);
    }

    private boolean visible(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean menuShows(int id) {
        // The toolbar shows item_save normally and item_done while a tool panel is open.
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void opensTheImageGivenInExtraWithSaveInTheMenu() {
        assertNotNull(source.getDrawable());
        assertEquals(editor.getString(R.string.photo_editor), ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle());
        assertTrue(visible(R.id.tool_items));
        assertTrue(menuShows(R.id.item_save));
        assertFalse(menuShows(R.id.item_done));
    }

    @Test
    public void brushDrawsInEachColour() {
        click(R.id.brush);
        assertTrue(visible(R.id.brush_setting));
        assertTrue(visible(R.id.brush_size_setting));
        assertFalse(visible(R.id.tool_items));
        assertTrue(menuShows(R.id.item_done));
        // Each colour gets its own stroke, so the layer should hold 21 paths whose paints follow
        // the click order.
        for (int i = 0; i < COLOR_VIEWS.length; i++) {
            click(COLOR_VIEWS[i]);
            stroke(10, 10, 50, 50);
        }
        ShadowCanvas canvas = drawn();
        assertEquals(21, canvas.getPathPaintHistoryCount());
        for (int i = 0; i < COLORS.length; i++) {
            assertEquals(editor.getColor(COLORS[i]), canvas.getDrawnPathPaint(i).getColor());
        }
        // Done closes the brush panel and brings the tool row back.
        shadowOf(editor).clickMenuItem(R.id.item_done);
        assertTrue(visible(R.id.tool_items));
        assertFalse(visible(R.id.brush_setting));
        // brush mode is off again: a touch draws nothing
        stroke(10, 10, 20, 20);
        // drawn() uses a fresh canvas, so 21 is the full count, and the stroke after done was not
        // recorded.
        assertEquals(21, drawn().getPathPaintHistoryCount());
    }

    @Test
    public void brushSizeRectangleEraserAndUndo() {
        click(R.id.brush);
        click(R.id.brush_color_4);
        click(R.id.brush_size_3);
        stroke(10, 10, 40, 40);
        // In rectangle mode the next stroke becomes a rectangle spanning its start and end points
        // rather than a path.
        click(R.id.brush_rectangle);
        stroke(20, 20, 60, 70);
        // The eraser stroke is recorded as another path whose paint carries a PorterDuff transfer
        // mode, so it adds a second path instead of removing the first.
        click(R.id.brush_eraser);
        stroke(10, 10, 40, 40);
        ShadowCanvas canvas = drawn();
        Matrix shown = source.getImageMatrix(); // the layer keeps its items in photo pixels
        assertEquals(2, canvas.getPathPaintHistoryCount());
        // Widths are stored in photo pixels, and mapRadius scales them back to the screen, where
        // brush_size_3 is expected to give 30 and brush_size_1 to give 10.
        assertEquals(30f, shown.mapRadius(canvas.getDrawnPathPaint(0).getStrokeWidth()), 0.01f);
        assertEquals(Color.RED, canvas.getDrawnPathPaint(0).getColor());
        assertNull(canvas.getDrawnPathPaint(0).getXfermode());
        assertTrue(canvas.getDrawnPathPaint(1).getXfermode() instanceof PorterDuffXfermode);
        assertEquals(1, canvas.getRectPaintHistoryCount());
        // The rectangle's bottom-right corner, mapped to screen coordinates, must equal the
        // stroke's end point (60, 70).
        float[] corner = {canvas.getDrawnRect(0).right, canvas.getDrawnRect(0).bottom};
        shown.mapPoints(corner);
        assertEquals(60f, corner[0], 0.01f);
        assertEquals(70f, corner[1], 0.01f);
        // a size after the rectangle draws freehand again
        click(R.id.brush_size_1);
        stroke(5, 5, 9, 9);
        assertEquals(10f, shown.mapRadius(drawn().getDrawnPathPaint(2).getStrokeWidth()), 0.01f);

        // The items are path (size 3), rectangle, eraser path and path (size 1). Two undos drop
        // the last two, leaving one path and one rectangle.
        click(R.id.undo);
        click(R.id.undo);
        canvas = drawn();
        assertEquals(1, canvas.getPathPaintHistoryCount());
        assertEquals(1, canvas.getRectPaintHistoryCount());
    }

    @Test
    public void textIsAddedInTheChosenColour() {
        click(R.id.text);
        EditText text = editor.findViewById(R.id.text_setting);
        // isShown also checks ancestors, so this confirms the text panel is open. The size row
        // stays hidden in text mode.
        assertTrue(text.isShown());
        assertFalse(visible(R.id.brush_size_setting));
        // brush_color_4 is the colour the brush test also expects to be Color.RED.
        click(R.id.brush_color_4);
        assertEquals(Color.RED, text.getCurrentTextColor());
        text.setText("Hello");
        shadowOf(editor).clickMenuItem(R.id.item_done);
        // Done moves the text onto the layer and clears the field.
        assertEquals("", text.getText().toString());
        assertTrue(visible(R.id.tool_items));
        ShadowCanvas canvas = drawn();
        assertEquals(1, canvas.getTextHistoryCount());
        assertEquals("Hello", canvas.getDrawnTextEvent(0).text);
        assertEquals(Color.RED, canvas.getDrawnTextEvent(0).paint.getColor());
    }

    @Test
    public void textWithoutAChosenColourIsWhiteAndBlankTextAddsNothing() {
        click(R.id.text);
        ((EditText) editor.findViewById(R.id.text_setting)).setText("Hi");
        shadowOf(editor).clickMenuItem(R.id.item_done);
        // The field was cleared by the previous done, so this second session adds empty text,
        // which must add nothing; only "Hi" is recorded.
        click(R.id.text);
        shadowOf(editor).clickMenuItem(R.id.item_done);
        ShadowCanvas canvas = drawn();
        assertEquals(1, canvas.getTextHistoryCount());
        // No colour was clicked in this test, so the text paint is white.
        assertEquals(Color.WHITE, canvas.getDrawnTextEvent(0).paint.getColor());
    }

    private static int[] pixels(Bitmap bitmap) {
        // Rows are copied with the width as stride, so index y * width + x is pixel (x, y).
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private int[] shownPixels() {
        return pixels(((BitmapDrawable) source.getDrawable()).getBitmap());
    }

    @Test
    public void eachFilterChangesThePhotoAndNoneRestoresIt() {
        // A 10x10 gradient: red is x * 25 and green is y * 25, each from 0 to 225, with blue fixed
        // at 100, so every channel mix differs across the image.
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) photo.setPixel(x, y, Color.rgb(x * 25, y * 25, 100));
        }
        source.setImageBitmap(photo); // the loaded photo, with known pixels
        int[] original = pixels(photo);
        click(R.id.colorFilter);
        assertTrue(visible(R.id.filter_setting));
        assertFalse(visible(R.id.tool_items));
        assertTrue(menuShows(R.id.item_done));
        // Each filter click must leave the shown pixels different from the untouched original.
        for (int id : FILTERS) {
            click(id);
            assertFalse(java.util.Arrays.equals(original, shownPixels()));
        }
        click(R.id.filter_gray_scale);
        // Index 37 is x 7, y 3, whose source colour (175, 75, 100) has unequal channels, so equal
        // channels after gray scale show the filter ran.
        int p = shownPixels()[37];
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        // filter_none must bring back the exact original pixels.
        click(R.id.filter_none);
        assertTrue(java.util.Arrays.equals(original, shownPixels()));
        shadowOf(editor).clickMenuItem(R.id.item_done);
        assertFalse(visible(R.id.filter_setting));
        assertTrue(visible(R.id.tool_items));
    }

    @Test
    public void cropReplacesThePhotoWithTheFramedPartAndACropErrorKeepsThePhoto() throws Exception {
        // Replaces the image file with a 100x50 image written by desktop ImageIO; the cropper
        // reads this file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 50,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", imageFile);
        // The cut button must start the cropper's activity for a result under the library's
        // request code.
        click(R.id.cut);
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The cropper runs for real on the started intent. The first button in its content layout
        // is taken as the one that confirms the crop.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) cropLayout.getChildAt(0)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap cropped = ((BitmapDrawable) source.getDrawable()).getBitmap();
        // The editor now shows an 80x40 bitmap taken from the 100x50 file, not the bitmap it
        // showed before.
        assertEquals(80, cropped.getWidth());
        assertEquals(40, cropped.getHeight());

        // the image file is gone: the crop screen answers with an error, and the photo stays
        imageFile.delete();
        // With the file deleted, the cropper sets its error result code during setup.
        CropImageActivity failed = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(failed).getResultCode());
        Drawable shown = source.getDrawable();
        shadowOf(editor).receiveResult(started.intent, shadowOf(failed).getResultCode(), shadowOf(failed).getResultIntent());
        // Identity check: the very same drawable object must still be shown after the error
        // result.
        assertTrue(shown == source.getDrawable());
    }

    /** A MediaStore for the test: one entry, whose file path lies in dataFolder. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * The fields are static because Robolectric creates the provider instance itself.
         * setUpMediaStore resets all six before a test uses them.
         */
        static File dataFolder;
        /**
         * When set, every insert throws it, standing in for a store that refuses the new entry.
         */
        static RuntimeException insertFailure;
        static ContentValues inserted;
        static ContentValues updated;
        static java.util.List<Uri> updatedUris = new java.util.ArrayList<>();
        /**
         * Reset to 0, so the first insert gets id 1 and the second gets id 2, the two ids that
         * have registered output streams.
         */
        static long lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (insertFailure != null) throw insertFailure;
            inserted = new ContentValues(values);
            // Appends the next id to the requested URI, so the first insert on the images URI
            // returns that URI ending in /1.
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row whose DATA path is dataFolder plus the display name of the
            // latest insert. The editor's file goes there, and pointing dataFolder at a missing
            // folder makes the write fail.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(dataFolder, inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the latest values are kept, but every URI is appended, so tests can check both
            // the final pending flag and the update order.
            updated = new ContentValues(values);
            updatedUris.add(uri);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private void setUpMediaStore() {
        FakeMediaStore.dataFolder = editor.getFilesDir();
        FakeMediaStore.insertFailure = null;
        FakeMediaStore.inserted = FakeMediaStore.updated = null;
        FakeMediaStore.updatedUris.clear();
        FakeMediaStore.lastId = 0;
        // Registering under the media authority makes MediaStore URIs resolve to this fake.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Output streams for ids 1 and 2 let openOutputStream succeed on the URIs the first two
        // inserts return.
        for (int id = 1; id <= 2; id++) {
            shadowOf(editor.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), id), new java.io.ByteArrayOutputStream());
        }
    }

    private String snackbarText() {
        TextView text = editor.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null until a snackbar has appeared, which lets waitFor poll for one.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Native graphics mode gives bitmaps real pixels, so the stroke can be read back from a
     * rendered screen and from the saved PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesANewImageAndReturnsItsPathAndName() throws Exception {
        setUpMediaStore();
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        source.setImageBitmap(photo);
        click(R.id.brush);
        click(R.id.brush_color_4);
        click(R.id.brush_size_1);
        // Lets layout settle so the image matrix matches the brush-mode layout before points are
        // mapped.
        shadowOf(getMainLooper()).idle();
        // Row 10 of the photo from x 0 to 100, mapped into view coordinates, so the stroke lands
        // on that row whatever scale the image view applies.
        float[] row10 = {0, 10, 100, 10};
        source.getImageMatrix().mapPoints(row10);
        stroke(row10[0], row10[1], row10[2], row10[3]);
        shadowOf(editor).clickMenuItem(R.id.item_done);
        // the editor view grows as the tool row comes back: the stroke stays on row 10 of the photo
        shadowOf(getMainLooper()).idle();
        float[] spot = {50, 10};
        source.getImageMatrix().mapPoints(spot);
        // Renders the whole editor view, with the photo under the drawing, into a bitmap the size
        // of the layer.
        Bitmap screen = Bitmap.createBitmap(drawingLayer.getWidth(), drawingLayer.getHeight(), Bitmap.Config.ARGB_8888);
        ((View) drawingLayer.getParent()).draw(new Canvas(screen));
        // Photo point (50, 10), mapped into view coordinates after the relayout, must still be
        // red.
        assertEquals(Color.RED, screen.getPixel((int) spot[0], (int) spot[1]));
        shadowOf(editor).clickMenuItem(R.id.item_save);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Saving continues after the menu click while the progress dialog shows, and the activity
        // finishes when it is done.
        waitFor(() -> editor.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        String name = result.getStringExtra("ImageName");
        assertTrue(name.matches("example_\\d+\\.png"));
        File saved = new File(result.getStringExtra("ImagePath"));
        // The path comes from FakeMediaStore's DATA column: the files folder plus the inserted
        // display name.
        assertEquals(new File(editor.getFilesDir(), name), saved);
        // The saved PNG is in photo pixels, so photo point (50, 10) is red in the file itself.
        assertEquals(Color.RED, javax.imageio.ImageIO.read(saved).getRGB(50, 10));
        // The entry is inserted pending (IS_PENDING 1) and only later updated to 0, after the
        // activity has finished, hence the separate wait for the update.
        assertEquals(1, (int) FakeMediaStore.inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        waitFor(() -> FakeMediaStore.updated != null);
        assertEquals(0, (int) FakeMediaStore.updated.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertFalse(progress.isShowing());
    }

    @Test
    public void anErrorWhileSavingShowsItsMessage() throws Exception {
        setUpMediaStore();
        // An exception from insert must reach the user as its own message in a snackbar, while the
        // dialog closes and the editor stays open.
        FakeMediaStore.insertFailure = new IllegalStateException("Storage is full");
        shadowOf(editor).clickMenuItem(R.id.item_save);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> snackbarText() != null);
        assertEquals("Storage is full", snackbarText());
        assertFalse(progress.isShowing());
        assertFalse(editor.isFinishing());

        // the entry exists but its file cannot be written
        FakeMediaStore.insertFailure = null;
        // Insert now succeeds, but DATA points into a folder that does not exist, so writing the
        // file fails and the fixed failure text is shown instead.
        FakeMediaStore.dataFolder = new File(editor.getFilesDir(), "missing");
        shadowOf(editor).clickMenuItem(R.id.item_save);
        waitFor(() -> "Failed to save Image".equals(snackbarText()));
        assertEquals("Failed to save Image", snackbarText());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void publishingAfterTwoSavesShowsBothEntries() throws Exception {
        setUpMediaStore();
        // Uses FileSaveHelper directly. Two saves create entries 1 and 2, and publishPending must
        // update both in the order they were saved.
        FileSaveHelper helper = new FileSaveHelper(editor.getContentResolver());
        helper.save("a.png", null);
        helper.save("b.png", null);
        helper.publishPending(editor.getContentResolver());
        // The updates arrive asynchronously, so the test waits until both URIs have been recorded.
        waitFor(() -> FakeMediaStore.updatedUris.size() == 2);
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        assertEquals(java.util.List.of(ContentUris.withAppendedId(images, 1), ContentUris.withAppendedId(images, 2)),
                FakeMediaStore.updatedUris);
    }
}
