package mo.in.en.photofolder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import model.PhotoList;
import util.FileUtils;
import util.PhotoAdapter;

/**
 * Grid of one folder's photos in its saved order: a user folder (folerType 2) or the live
 * wallpaper folder (3). Tapping a photo opens ViewPhotos at it; an empty folder offers to add.
 */
public class PhotoGrid extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid2);
        setupAds((LinearLayout) findViewById(R.id.ad_layout));
        initPreferences();
        folderType = getIntent().getIntExtra("folerType", 2);
        folderId = getIntent().getStringExtra("id");
        folderTitle = getIntent().getStringExtra("folder_name");
        setupToolbar();
        calendarView = prefs.getBoolean("my_view_calendar", false);

        RecyclerView recyclerView = findViewById(android.R.id.list);
        layoutManager = new GridLayoutManager(this, FileUtils.getColumnCount(prefs.getString("my_viewtype", "2")));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(this, prefs.getString("my_viewtype", "2"), null);
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                selectedPosition = position;
                PhotoList data = new PhotoList();
                data.setItems(sortForCalendar(photoList.getItems()));
                ((AFApplication) getApplication()).setPhotoList(data);
                Intent i = new Intent(PhotoGrid.this, ViewPhotos.class);
                i.putExtra("selected", data.getItems().indexOf(photoList.getItems().get(position)));
                i.putExtra("folerType", folderType);
                i.putExtra("selectedFolder_id", Integer.valueOf(folderId));
                startActivity(i);
                FileUtils.applyTransition(PhotoGrid.this);
            }
        });
        recyclerView.setAdapter(adapter);

        refresh();
        setupPopupMenu(folderType);
        if (photoList.getItems().isEmpty()) {
            showGetPhotoDialog();
        }
    }

    public void refresh() {
        reloadOrdered();
        adapter.setItems(photoList.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return true;
    }

    // Screens opened from here change the folder (P_DeletePhoto without telling), so reload.
    @Override
    protected void onRestart() {
        super.onRestart();
        refresh();
        layoutManager.scrollToPosition(selectedPosition);
    }
}
