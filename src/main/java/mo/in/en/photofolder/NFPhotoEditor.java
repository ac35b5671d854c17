/*
 * Runs an image editing screen: it loads the image path from the launching intent's "image" extra
 * into a PhotoEditorView, then lets the user draw, add text, apply filters or crop before saving.
 * The tool bar and the setting panels act as modes switched by visibility, and updateMenuItems
 * reads the tool bar's visibility to choose between the Done and Save items. Brush size, type and
 * colour live in one shared ShapeBuilder that is reapplied to the PhotoEditor after each change.
 * Saving runs through FileSaveHelper, then PhotoEditor.saveAsFile, and ends in SaveCallback, which
 * calls back into fileSaveHelper, dismissProgress and showMessage here.
 */
package mo.in.en.photofolder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import base.BaseActivity;

public class NFPhotoEditor extends BaseActivity implements View.OnClickListener {

    PhotoEditorView photoEditorView;
    private LinearLayout toolItemsLayout;
    private LinearLayout brushSettingLayout;
    private LinearLayout filterSettingLayout;
    private HorizontalScrollView brushSizeScroll;
    private EditText textSettingEdit;

    private PhotoEditor photoEditor;
    private ShapeBuilder shapeBuilder;

    /**
     * Option views now highlighted in silver in the size and colour rows; each select method
     * clears the previous one's background first, so at most one view per row stays marked.
     */
    private View selectedColorView;
    private View selectedSizeView;
    /**
     * Colour shared by shapes and new text; it stays 0 until a colour is picked, and the Done
     * handler swaps 0 for brush_color2 before adding text.
     */
    private int brushColor;

    /**
     * Assigned in onCreateOptionsMenu; updateMenuItems dereferences both, so it needs the menu to
     * exist first.
     */
    private MenuItem doneItem;
    private MenuItem saveItem;
    private ProgressDialog progressDialog;
    /**
     * Package-visible so SaveCallback can call publishPending on the same helper that started the
     * save.
     */
    FileSaveHelper fileSaveHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.photo_editor));
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        toolItemsLayout = findViewById(R.id.tool_items);
        brushSettingLayout = findViewById(R.id.brush_setting);
        brushSizeScroll = findViewById(R.id.brush_size_setting);
        textSettingEdit = findViewById(R.id.text_setting);
        filterSettingLayout = findViewById(R.id.filter_setting);

        //Set Image Dynamically
        photoEditorView = findViewById(R.id.photoEditorView);

        // The launching intent must carry a String under "image", or the cast fails. Loading is
        // asynchronous: the source view receives the bitmap only when onResourceReady runs, after
        // onCreate has returned.
        Glide.with(getApplication())
                .asBitmap()
                .load((String) getIntent().getExtras().get("image"))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) { }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        photoEditorView.getSource().setImageBitmap(resource);
                    }
                });

        // The single shapeBuilder is kept in a field so later size, type and colour changes mutate
        // it and are pushed again with setShape.
        photoEditor =
                new PhotoEditor.Builder(this, photoEditorView)
                        .setPinchTextScalable(true)
                        .setClipSourceImage(true)
                        .build();
        shapeBuilder = new ShapeBuilder();
        photoEditor.setShape(shapeBuilder);

        ImageButton brushButton = findViewById(R.id.brush);
        brushButton.setOnClickListener(this);
        ImageButton textButton = findViewById(R.id.text);
        textButton.setOnClickListener(this);
        ImageButton filterButton = findViewById(R.id.colorFilter);
        filterButton.setOnClickListener(this);
        ImageButton cutButton = findViewById(R.id.cut);
        cutButton.setOnClickListener(this);

        fileSaveHelper = new FileSaveHelper(this);
    }

    /**
     * Stores the done and save items before calling updateMenuItems, which reads them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_editor, menu);
        doneItem = menu.findItem(R.id.item_done);
        saveItem = menu.findItem(R.id.item_save);
        updateMenuItems();
        return true;
    }

    /**
     * Home goes back, Save starts saveImage, and Done closes whichever panel is open and returns
     * to the tool bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (itemId == R.id.item_done) {
            // Text mode is recognised by the edit field being visible; only then is the typed text
            // committed as a new text item.
            if(textSettingEdit.getVisibility() == View.VISIBLE) {
                TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

                // 0 means no colour was picked; brush_color2 is stored in brushColor, so later
                // text reuses it until selectColor runs.
                if(brushColor == 0) {
                    brushColor = getColor(R.color.brush_color2);
                }

                textStyleBuilder.withTextColor(brushColor);

                // Empty text adds nothing, but the field is still cleared and the keyboard hidden.
                if (!textSettingEdit.getText().toString().isEmpty()) {
                    photoEditor.addText(textSettingEdit.getText().toString(), textStyleBuilder);
                }
                textSettingEdit.setText("");
                InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textSettingEdit.getWindowToken(), 0);
                textSettingEdit.clearFocus();
            }
            // Drawing is switched off whatever panel was open, so touches stop making strokes
            // after Done.
            photoEditor.setBrushDrawingMode(false);
            toolItemsLayout.setVisibility(View.VISIBLE);
            brushSettingLayout.setVisibility(View.GONE);
            filterSettingLayout.setVisibility(View.GONE);
            updateMenuItems();
            return true;
        }
        if (itemId == R.id.item_save) {
            saveImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Done and Save are never visible together: a visible tool bar means no panel is open, so Save
     * is offered; otherwise Done is.
     */
    public void updateMenuItems() {
        if(toolItemsLayout.getVisibility() == View.VISIBLE) {
            doneItem.setVisible(false);
            saveItem.setVisible(true);
        } else {
            doneItem.setVisible(true);
            saveItem.setVisible(false);
        }
    }

    /**
     * Each tool hides the tool bar and shows its panel; brush and text share brushSettingLayout
     * and differ only in whether the size row or the text field is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brush:
                // Drawing starts at once with whatever shapeBuilder currently holds, before any
                // size is picked.
                photoEditor.setBrushDrawingMode(true);
                toolItemsLayout.setVisibility(View.GONE);
                brushSettingLayout.setVisibility(View.VISIBLE);
                brushSizeScroll.setVisibility(View.VISIBLE);
                textSettingEdit.setVisibility(View.GONE);
                updateMenuItems();
                break;

            case R.id.text:
                toolItemsLayout.setVisibility(View.GONE);
                brushSettingLayout.setVisibility(View.VISIBLE);
                brushSizeScroll.setVisibility(View.GONE);
                textSettingEdit.setVisibility(View.VISIBLE);
                updateMenuItems();

                // Focus comes first because showSoftInput acts on the focused field.
                textSettingEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textSettingEdit, 0);
                break;

            case R.id.colorFilter:
                toolItemsLayout.setVisibility(View.GONE);
                filterSettingLayout.setVisibility(View.VISIBLE);
                textSettingEdit.setVisibility(View.GONE);
                updateMenuItems();
                break;

            case R.id.cut:
                CropImage.activity(Uri.parse("file://" + getIntent().getExtras().get("image")))
                        .start(this);
        }
    }

    /**
     * Maps the tapped filter view's id to one PhotoFilter and sets it on the editor; an unknown id
     * leaves the filter unchanged.
     */
    public void selectFilter(View view) {
        switch (view.getId()) {
            case R.id.filter_none:
                photoEditor.setFilterEffect(PhotoFilter.NONE);
                break;
            case R.id.filter_auto:
                photoEditor.setFilterEffect(PhotoFilter.AUTO_FIX);
                break;
            case R.id.filter_black_white:
                photoEditor.setFilterEffect(PhotoFilter.BLACK_WHITE);
                break;
            case R.id.filter_contrast:
                photoEditor.setFilterEffect(PhotoFilter.CONTRAST);
                break;
            case R.id.filter_cross_process:
                photoEditor.setFilterEffect(PhotoFilter.CROSS_PROCESS);
                break;
            case R.id.filter_documentary:
                photoEditor.setFilterEffect(PhotoFilter.DOCUMENTARY);
                break;
            case R.id.filter_fill_light:
                photoEditor.setFilterEffect(PhotoFilter.FILL_LIGHT);
                break;
            case R.id.filter_fish_eye:
                photoEditor.setFilterEffect(PhotoFilter.FISH_EYE);
                break;
            case R.id.filter_gray_scale:
                photoEditor.setFilterEffect(PhotoFilter.GRAY_SCALE);
                break;
            case R.id.filter_saturate:
                photoEditor.setFilterEffect(PhotoFilter.SATURATE);
                break;
            case R.id.filter_sepia:
                photoEditor.setFilterEffect(PhotoFilter.SEPIA);
                break;
            case R.id.filter_sharpen:
                photoEditor.setFilterEffect(PhotoFilter.SHARPEN);
                break;
            case R.id.filter_temperature:
                photoEditor.setFilterEffect(PhotoFilter.TEMPERATURE);
                break;
            case R.id.filter_tint:
                photoEditor.setFilterEffect(PhotoFilter.TINT);
                break;
            case R.id.filter_vignette:
                photoEditor.setFilterEffect(PhotoFilter.VIGNETTE);
                break;
            default:
                break;
        }
    }

    /**
     * Every tap highlights the view, turns drawing on and resets the shape type to BRUSH before
     * the chosen option is applied, so undo and eraser also take the highlight. The size stays in
     * shapeBuilder: choosing size 30, then rectangle, draws rectangles at 30.
     */
    public void selectSize(View view) {
        final int id = view.getId();

        if(selectedSizeView != null) {
            selectedSizeView.setBackground(null);
        }

        selectedSizeView = view;
        view.setBackgroundColor(getResources().getColor(R.color.silver));
        photoEditor.setBrushDrawingMode(true);
        // Because of this reset, rectangle lasts only until the next tap in this row; picking size
        // 20 after rectangle goes back to a freehand brush at 20.
        photoEditor.setShape(shapeBuilder.withShapeType(ShapeType.BRUSH));

        switch (id) {
            case R.id.undo:
                photoEditor.undo();
                break;
            case R.id.brush_size_1:
                photoEditor.setShape(shapeBuilder.withShapeSize(10));
                break;
            case R.id.brush_size_2:
                photoEditor.setShape(shapeBuilder.withShapeSize(20));
                break;
            case R.id.brush_size_3:
                photoEditor.setShape(shapeBuilder.withShapeSize(30));
                break;
            case R.id.brush_size_4:
                photoEditor.setShape(shapeBuilder.withShapeSize(40));
                break;
            case R.id.brush_size_5:
                photoEditor.setShape(shapeBuilder.withShapeSize(50));
                break;
            case R.id.brush_rectangle:
                photoEditor.setShape(shapeBuilder.withShapeType(ShapeType.RECTANGLE));
                break;
            case R.id.brush_eraser:
                // The eraser is applied after the BRUSH shape above, so it is the last setting in
                // effect.
                photoEditor.brushEraser();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the picked colour and applies it to both the shape builder and the text field, so
     * strokes and text typed afterwards share it.
     */
    public void selectColor(View view) {
        final int id = view.getId();

        if(selectedColorView != null) {
            selectedColorView.setBackground(null);
        }
        selectedColorView = view;
        view.setBackgroundColor(getResources().getColor(R.color.silver));

        switch (id) {
            case R.id.brush_color_1:
                brushColor = getColor(R.color.brush_color1);
                break;
            case R.id.brush_color_2:
                brushColor = getColor(R.color.brush_color2);
                break;
            case R.id.brush_color_3:
                brushColor = getColor(R.color.brush_color3);
                break;
            case R.id.brush_color_4:
                brushColor = getColor(R.color.brush_color4);
                break;
            case R.id.brush_color_5:
                brushColor = getColor(R.color.brush_color5);
                break;
            case R.id.brush_color_6:
                brushColor = getColor(R.color.brush_color6);
                break;
            case R.id.brush_color_7:
                brushColor = getColor(R.color.brush_color7);
                break;
            case R.id.brush_color_8:
                brushColor = getColor(R.color.brush_color8);
                break;
            case R.id.brush_color_9:
                brushColor = getColor(R.color.brush_color9);
                break;
            case R.id.brush_color_10:
                brushColor = getColor(R.color.brush_color10);
                break;
            case R.id.brush_color_11:
                brushColor = getColor(R.color.brush_color11);
                break;
            case R.id.brush_color_12:
                brushColor = getColor(R.color.brush_color12);
                break;
            case R.id.brush_color_13:
                brushColor = getColor(R.color.brush_color13);
                break;
            case R.id.brush_color_14:
                brushColor = getColor(R.color.brush_color14);
                break;
            case R.id.brush_color_15:
                brushColor = getColor(R.color.brush_color15);
                break;
            case R.id.brush_color_16:
                brushColor = getColor(R.color.brush_color16);
                break;
            case R.id.brush_color_17:
                brushColor = getColor(R.color.brush_color17);
                break;
            case R.id.brush_color_18:
                brushColor = getColor(R.color.brush_color18);
                break;
            case R.id.brush_color_19:
                brushColor = getColor(R.color.brush_color19);
                break;
            case R.id.brush_color_20:
                brushColor = getColor(R.color.brush_color20);
                break;
            case R.id.brush_color_21:
                brushColor = getColor(R.color.brush_color21);
                break;
            // An unknown id keeps the previous brushColor, 0 if none was picked, and reapplies it
            // as the lines after the switch do.
            default:
                photoEditor.setShape(shapeBuilder.withShapeColor(brushColor));
                textSettingEdit.setTextColor(brushColor);
                return;
        }
        photoEditor.setShape(shapeBuilder.withShapeColor(brushColor));
        textSettingEdit.setTextColor(brushColor);
    }

    /**
     * Names the file with the current time in milliseconds, so 123 gives "example_123.png", then
     * shows a non-cancelable spinner and hands off to FileSaveHelper; the spinner stays until
     * handleSaveResult or SaveCallback dismisses it.
     */
    private void saveImage() {
        final String fileName =
                "example_"+  System.currentTimeMillis()+".png";

        final boolean hasStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasStoragePermission) {
            // no action is taken when the permission is missing
        }

        showProgress("Saving...");

        // The lambda captures fileName so the same name reaches SaveCallback.
        fileSaveHelper.save(
                fileName,
                (success, path, message, uri) -> handleSaveResult(fileName, success, path, message, uri)
        );
    }

    /**
     * On success the helper's path becomes the saveAsFile target, with views cleared and
     * transparency kept, and SaveCallback finishes the activity. On failure the spinner closes
     * here, the helper's message is shown, and the activity stays open.
     */
    private void handleSaveResult(String fileName, boolean success, String path, String message, Uri uri) {
        if (success) {
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();

            photoEditor.saveAsFile(path, saveSettings, new SaveCallback(this, fileName));

        } else {
            dismissProgress();
            showMessage(message);
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissProgress closes only the
     * newest one; calls must be paired with a dismiss before the next show.
     */
    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * A Snackbar on the content root is preferred, with a Toast when that view is missing;
     * SaveCallback uses this too.
     */
    protected void showMessage(String message) {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crop results are recognised by CropImage's request code; any other request code is handled
     * only by the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop changes the image, and it replaces just the source view's content
        // through the returned URI. A failed crop shows its error.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                photoEditorView.getSource().setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                showMessage(error.getMessage());
            }
        }
    }
}
