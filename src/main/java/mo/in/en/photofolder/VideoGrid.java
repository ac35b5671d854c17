/*
 * Shows a grid of videos from one of three sources picked by the "type" extra: unfiled videos (0),
 * filed videos (1) or the videos of one Folder (2). onCreate reads the source and the saved column
 * count, builds the toolbar and an empty adapter, then calls refreshGrid. refreshGrid loads
 * videoData through the inherited loader for that type and hands its items to the adapter. A
 * toolbar overflow item opens a popup whose entries launch SelectToVideo screens or open sort and
 * column dialogs that reload or rebuild the grid. Tapping a video plays it through the YouTube
 * app, an external viewer or VideoPlayActivity, and onRestart reloads only when the inherited
 * dataUpdated flag is set.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import base.BaseGridActivity;

import model.Folder;

import com.google.android.youtube.player.YouTubeIntents;

import util.FileUtils;
import util.VideoGridAdapter;

/**
 * Uses inherited state that is not declared here: videoData, gridAdapter, gridView, preferences,
 * sortOrder, folderId, folderName and dataUpdated.
 */
public class VideoGrid extends BaseGridActivity {
    /**
     * Set by setupToolbar, and refreshGrid writes the item count into its subtitle, so
     * setupToolbar must run before the first refresh.
     */
    public Toolbar toolbar;
    /**
     * onOptionsItemSelected shows this popup, so initPopupMenu must have run first; onCreate calls
     * it at its end.
     */
    public PopupWindow popupMenu;
    /**
     * Source selector read from the "type" extra: 0 unfiled, 1 filed, 2 a single folder. It
     * decides which loader runs, which popup entries are visible and which extras are passed to
     * SelectToVideo.
     */
    public int type;
    /**
     * Taken from the "folder_color" extra for types 0 and 1, or from the Folder parcel for type 2.
     */
    private String folderColor;

    /**
     * Every view starts from the column count that the column dialog saved, 4 until one is saved.
     */
    private int columnCount = 4;

    /**
     * Reloads videoData from the source chosen by type; a type outside 0 to 2 runs no loader and
     * leaves videoData as it was.
     */
    public void refreshGrid() {
        if ( type == 0 ){
            loadUnfiledVideos();
        }else if(type == 1)
            loadFiledVideos();
        else if(type == 2)
            loadFolderVideos();

        // An empty result shows "( 0 )" and immediately offers to add videos; otherwise the
        // subtitle shows the count, so 12 items give "( 12 )".
        if (videoData.getItems().isEmpty()) {
            toolbar.setSubtitle("( 0 )");
            showAddVideoDialog();
        }else
            toolbar.setSubtitle("( " + videoData.getItems().size() + " )");

        // The adapter gets the freshly loaded list and is told to redraw, so the grid matches
        // videoData after every reload, including the first one in onCreate, where the adapter
        // started with no items.
        gridAdapter.setVideoItems(videoData.getItems());
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the overflow popup once, full width with wrap-content height; the true flag makes it
     * focusable so it takes input while shown.
     */
    public void initPopupMenu(){
        RelativeLayout  popupMenuRLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.popmenu_video_grid, null);
        popupMenu = new PopupWindow(popupMenuRLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setTouchable(true);
        popupMenu.setOutsideTouchable(true);
        Bitmap bitmap = null;
        // The background drawable is built from a null bitmap, so nothing is drawn behind the menu
        // layout.
        popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

        //default color for icons
        String dColor = "#727272";

        // Each of the six icons is recolored with the same grey before display.
        ImageView iv1 = (ImageView) popupMenuRLayout.findViewById(R.id.videoClassifyIV);
        iv1.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.folder_image, dColor, ""));

        ImageView iv2 = (ImageView) popupMenuRLayout.findViewById(R.id.addIV);
        iv2.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.add, dColor, ""));

        ImageView iv3 = (ImageView) popupMenuRLayout.findViewById(R.id.moveIV);
        iv3.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.move, dColor, ""));

        ImageView iv4 = (ImageView) popupMenuRLayout.findViewById(R.id.deleteIV);
        iv4.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.delete, dColor, ""));

        ImageView iv5 = (ImageView) popupMenuRLayout.findViewById(R.id.sortIV);
        iv5.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.sort, dColor, ""));

        ImageView iv6 = (ImageView) popupMenuRLayout.findViewById(R.id.viewClumnsIV);
        iv6.setImageBitmap(FileUtils.getTintedBitmap(this, R.drawable.view_columns, dColor, ""));

        LinearLayout classifyItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_video_classify);
        LinearLayout addItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_add);
        LinearLayout moveItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_move);
        LinearLayout deleteItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_delete);
        LinearLayout sortItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_sort);
        LinearLayout columnsItem = (LinearLayout) popupMenuRLayout.findViewById(R.id.item_view_clumns);

        // Classify appears only in the unfiled view (type 0).
        if (type != 0)
            classifyItem.setVisibility(View.GONE);

        // Add and move appear only for a single folder (type 2), while delete, sort and columns
        // show for every type.
        if (type == 0 || type == 1) {
            addItem.setVisibility(View.GONE);
            moveItem.setVisibility(View.GONE);
        }

        // Every entry dismisses the popup first, so it is not left open over the next screen or
        // dialog.
        classifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                Intent intent = new Intent();
                intent.setClass(VideoGrid.this, SelectToVideoArrangement.class);
                startActivity(intent);
                FileUtils.applyTransition(VideoGrid.this);
            }
        });

        // actions: 1 = add, 2 = move, 3 = delete
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                startVideoAction( 1 );
            }
        });

        moveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                startVideoAction( 2 );
            }
        });

        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                startVideoAction( 3 );
            }
        });

        sortItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                showOrderDialog(0);
            }
        });

        columnsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                showColumnDialog();
            }
        });

        // leftView is a tappable area inside the popup layout whose only job is to close it.
        popupMenuRLayout.findViewById(R.id.leftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });

        // A touch outside the popup's bounds closes it and is consumed; any other touch returns
        // false, so the popup's own views still get their clicks.
        popupMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE){
                    popupMenu.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens SelectToVideo with the current type, the action code and a display name. Only type 2
     * sends selectedFolder_id; types 0 and 1 send the unfiled or filed label as folder_name.
     */
    public void startVideoAction(int action){
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        extras.putInt("type", type);
        extras.putInt("action", action);
        if (type == 0) {
            extras.putString("folder_name", getString(R.string.unfiled));
        }else if(type == 1) {
            extras.putString("folder_name", getString(R.string.filed));
        }else if(type == 2) {
            extras.putString("selectedFolder_id", folderId);
            extras.putString("folder_name", folderName);
        }

        intent.setClass(VideoGrid.this, SelectToVideo.class);
        intent.putExtras(extras);
        startActivity(intent);
        FileUtils.applyTransition(VideoGrid.this);
    }

    /**
     * Uses folderName for the title, so onCreate must set folderName first; the up arrow arrives
     * as android.R.id.home in onOptionsItemSelected.
     */
    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle( folderName );
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shown by refreshGrid whenever the list is empty. OK opens SelectToVideo with action 1 and
     * passes folderId and folderName for every type, unlike startVideoAction.
     */
    public void showAddVideoDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( getString(R.string.is_add_video) );
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent();
                Bundle extras = new Bundle();

                extras.putInt("type", type);
                extras.putInt("action", 1);
                extras.putString("selectedFolder_id", folderId);
                extras.putString("folder_name", folderName);

                intent.setClass(VideoGrid.this, SelectToVideo.class);
                intent.putExtras(extras);
                startActivity(intent);
                FileUtils.applyTransition(VideoGrid.this);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The shared order layout has three buttons; the first is removed, and the other two carry
     * tags "1" and "2", which are the values stored in the inherited sortOrder.
     */
    public void showOrderDialog(int type) {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_set_order, null);
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg);
        RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) dialogView.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) dialogView.findViewById(R.id.rb3);

        radioGroup.removeView(rb1);
        rb2.setText( getString(R.string.order2) );
        rb3.setText( getString(R.string.order3) );
        rb2.setTag("1");
        rb3.setTag("2");

        // A sortOrder of "1" pre-checks the first remaining button; any other value, including
        // "2", checks the second.
        int rbId = ( sortOrder.equals("1") )? rb2.getId():rb3.getId();
        radioGroup.check(rbId);

        // Registered after the initial check so that pre-selecting a button does not write
        // sortOrder. Each later check stores that button's tag at once, and OK then calls
        // refreshGrid.
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) dialogView.findViewById(checkedId);
                sortOrder = (String) radioButton.getTag();
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle( getString(R.string.title_order) );
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                refreshGrid();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Reads the same "video_viewtype" key, with the same default of 4, that onCreate uses.
     */
    public void showColumnDialog() {
        int savedColumns = preferences.getInt("video_viewtype", 4);

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_video_column, null);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg);
        RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) dialogView.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) dialogView.findViewById(R.id.rb3);

        rb1.setText( getString(R.string.viewtype2) );
        rb2.setText( getString(R.string.viewtype3) );
        rb3.setText( getString(R.string.viewtype4) );
        rb1.setTag("2");
        rb2.setTag("3");
        rb3.setTag("4");

        // Maps the saved count to a button: 2 to the first, 3 to the second, and any other value,
        // such as 4, to the third.
        int rbId = (savedColumns==2)? rb1.getId(): ((savedColumns==3)? rb2.getId(): rb3.getId() );
        radioGroup.check(rbId);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle( getString(R.string.title_column) );
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                RadioButton radioButton = (RadioButton) dialogView.findViewById(radioGroup.getCheckedRadioButtonId());

                // The checked button's tag is parsed, so the second button gives "3" and a
                // columnCount of 3.
                columnCount = Integer.valueOf( (String) radioButton.getTag() );
                //save column count and reload
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("video_viewtype", columnCount);
                // commit writes synchronously, so the value is stored before the grid is rebuilt.
                editor.commit();

                // A new adapter is built with the new count over the items already in videoData,
                // without reloading them.
                gridView.setNumColumns(columnCount);
                gridAdapter = new VideoGridAdapter(VideoGrid.this, videoData.getItems(), columnCount);
                gridView.setAdapter(gridAdapter);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * The View parameter fits a click-handler signature and is unused; going back works the same
     * as the system back action.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_grid);

        // The ad container and initCommon come from the base class and run before the extras are
        // read and before preferences is used here.
        LinearLayout adContainerView = (LinearLayout) findViewById(R.id.ad_layout);
        setupAdLayout(adContainerView);
        initCommon();

        // The "type" extra is required: if the extras bundle or the value is missing, this line
        // throws.
        type = (Integer) getIntent().getExtras().get("type");
        if ( type == 0 || type == 1) {
            folderColor = (String) getIntent().getExtras().get("folder_color");
            // Types 0 and 1 take their names from string resources and leave folderId unset; every
            // other type expects a Folder parcel under "folder" and takes its color, name and id.
            folderName = (type == 0)? getString( R.string.unfiled ): getString( R.string.filed );
        }else {
            Folder folder = getIntent().getExtras().getParcelable("folder");
            folderColor = folder.getColor();
            folderName = folder.getName();
            folderId = folder.getId();
        }

        setupToolbar();

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setDrawSelectorOnTop(true);

        // Reads the column count from the same preference that the column dialog saves.
        columnCount = preferences.getInt("video_viewtype", 4);

        gridView.setNumColumns(columnCount);

        // The adapter starts with no items; refreshGrid below supplies them.
        gridAdapter = new VideoGridAdapter(this, null, columnCount);
        gridView.setAdapter(gridAdapter);

        //item onclick listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Picks from videoData by the tapped position, so the adapter must show
                // videoData's items in the same order; a null or empty path does nothing.
                String videoPath = videoData.getItems().get(i).getPath();
                if ((videoPath != null) && !videoPath.equals("") ) {
                    // The "YOUTUBE:" marker is removed and the rest is passed as the video id, so
                    // "YOUTUBE:abc" plays "abc" fullscreen, without finishing when it ends.
                    if ( videoPath.contains("YOUTUBE:") ) {
                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(VideoGrid.this,
                                                        videoPath.replace("YOUTUBE:", ""),
                                                        true,
                                                        false);
                        startActivity(intent);
                    }else {
                        try {
                            Uri videoURI = Uri.parse(videoData.getItems().get(i).getPath());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(videoURI, "video/*");
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setClass(VideoGrid.this, VideoPlayActivity.class);
                            intent.putExtra("VIDEO_PATH", videoPath);
                            startActivity(intent);
                            FileUtils.applyTransition(VideoGrid.this);
                        }
                    }
                }//if video path not null
            }
        });

        //initial grid
        refreshGrid();
        // Built after type is known, since the visible popup entries depend on it.
        initPopupMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_grid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item_others opens the popup anchored below the toolbar.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_others:
                popupMenu.showAsDropDown(findViewById(R.id.toolbar));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads only when the flag is set, then clears it so a later return does not reload
        // again.
        if (dataUpdated) {
            refreshGrid();
            dataUpdated = false;
        }
    }
}
