/*
 * Shows the photos of one folder in a grid and opens ViewPhotos when a cell is tapped. The
 * "my_viewtype" preference sets both the column count and the cell style. onCreate reads the
 * folder extras, builds the layout manager and adapter, then calls refresh. refresh fills the
 * inherited photoList through loadFiledPhotos or loadUnfiledPhotos and pushes its items into the
 * adapter. The tapped list goes to the viewer through the application object, not the intent. On
 * return, onRestart reloads if reloadNeeded is set, and otherwise just redraws and scrolls back to
 * the tapped cell.
 */
package mo.in.en.photofolder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import model.PhotoItem;
import model.PhotoList;
import util.FileUtils;
import util.PhotoAdapter;

import java.util.List;

public class PhotoGrid2 extends BaseActivity2 {
    public RecyclerView recyclerView;

    /**
     * Colour string taken from the extras; it is only passed on to ViewPhotos when a cell is
     * tapped.
     */
    private String folderColor;

    /**
     * Builds the grid adapter and attaches it at the end, so recyclerView must already exist;
     * refresh later relies on adapter being set.
     */
    @Override
    public void setupAdapter() {
        adapter = new PhotoAdapter(this, prefs.getString("my_viewtype", "2"), null);
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Remembered so refresh and onRestart can scroll back to the tapped cell.
                selectedPosition = position;
                PhotoList data = photoList;
                // In calendar mode the viewer gets the list reordered by sortForCalendar, so the
                // grid index is remapped by matching paths. For example, if the tapped path sits
                // at index 5 of the sorted list, 5 is sent; if no path matches, the grid index is
                // kept.
                if (calendarView) {
                    // the calendar view uses its own ordering, so find the clicked photo in it
                    String path = photoList.getItems().get(position).getPath();
                    List<PhotoItem> currentImages = sortForCalendar(photoList.getItems());
                    data = new PhotoList();
                    data.setItems(currentImages);
                    for (int i = 0; i < currentImages.size(); i++) {
                        if (path.equals(currentImages.get(i).getPath())) {
                            position = i;
                            break;
                        }
                    }
                }
                ((AFApplication) getApplication()).setPhotoList(data);
                // The intent carries only the index into the list stored on the application, plus
                // the folder details the viewer shows.
                Intent i = new Intent();
                i.putExtra("selected", position);
                i.putExtra("folerType", folderType);
                i.putExtra("folder_name", folderTitle);
                i.putExtra("folder_color", folderColor);
                i.setClass(PhotoGrid2.this, ViewPhotos.class);
                startActivity(i);
                FileUtils.applyTransition(PhotoGrid2.this);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads photoList from the source chosen by folderType (1 for filed, any other value for
     * unfiled). It then shows the count in the subtitle as "( n )", refills the adapter and
     * scrolls to selectedPosition, so toolbar, adapter and layoutManager must already be set.
     */
    public void refresh() {

        if (folderType == 1) {
            loadFiledPhotos();
        } else {
            loadUnfiledPhotos();
        }

        toolbar.setSubtitle("( " + photoList.getItems().size() + " )");
        adapter.setItems(photoList.getItems());
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(selectedPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid2);
        setupAds((LinearLayout) findViewById(R.id.ad_layout));
        initPreferences();

        // getExtras returns null when the intent has no extras, so the caller must supply
        // "folerType", "id" and "folder_color".
        folderType = (Integer) getIntent().getExtras().get("folerType");
        categoryId = (String) getIntent().getExtras().get("id");
        folderColor = (String) getIntent().getExtras().get("folder_color");
        // Type 0 titles the grid as unfiled; any other value titles it as filed.
        folderTitle = folderType == 0 ? getString(R.string.unfiled) : getString(R.string.filed);
        setupToolbar();

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        // The column count comes from the same "my_viewtype" value, "2" by default, that sets the
        // adapter's cell style.
        layoutManager = new GridLayoutManager(this, FileUtils.getColumnCount(prefs.getString("my_viewtype", "2")));

        recyclerView.setLayoutManager(layoutManager);

        setupAdapter();

        // Start at the top; refresh scrolls to this position.
        setSelectedPosition(0);

        // Read after setupAdapter, but the click listener checks calendarView at tap time, so it
        // still sees this value.
        calendarView = prefs.getBoolean("my_view_calendar", false);

        final TextView dateText = (TextView) findViewById(R.id.dateTV);
        // The floating date label is hidden in calendar mode; otherwise it follows the grid while
        // it scrolls.
        if (calendarView) {
            dateText.setVisibility(View.GONE);
        } else {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                    // The label takes the date of the first visible cell; with no items it is
                    // cleared instead of indexing the adapter's list.
                    int position = layoutManager.findFirstVisibleItemPosition();

                    // show real date below the toolbar
                    if (layoutManager.getItemCount() != 0) {
                        dateText.setText(adapter.getItems().get(position).getDate());
                    } else {
                        dateText.setText("");
                    }
                }
            });

        }

        refresh();

        setupPopupMenu(folderType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return true;
    }

    /**
     * When reloadNeeded is set, the data is reloaded and the flag cleared. Otherwise only the
     * cells are redrawn and the grid scrolls back to the last tapped position.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (reloadNeeded) {
            refresh();
            reloadNeeded = false;
        } else {
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(selectedPosition);
        }
    }

}
