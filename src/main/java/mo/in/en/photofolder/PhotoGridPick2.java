/*
 * Another pick screen: it lists the filed or unfiled photos in a four-column grid and returns the
 * tapped photo's path after confirmation. onCreate reads the type, id and colour extras, titles
 * the toolbar by type and sets up the adapter and tap handler. It then calls refresh, which loads
 * through loadFiledPhotos or loadUnfiledPhotos and passes the items to the adapter. Confirming
 * sets RESULT_OK with the path under "photoPath" and finishes. Unlike the other grids, this one
 * has no scrolling date label.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import util.PhotoAdapter;

public class PhotoGridPick2 extends BaseActivity2 {
    public RecyclerView recyclerView;

    private final String idKey = "id";
    private final String folderColorKey = "folder_color";
    private String folderColor;

    /**
     * OK returns the path and closes this screen; Cancel only dismisses the dialog, leaving the
     * grid open.
     */
    public void showConfirmDialog(final String photoPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.conformation_selected));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The path is placed in a Bundle under "photoPath", set as the result with
                // RESULT_OK, and finish hands it back to the caller.
                dialog.cancel();
                Intent returnIntent = new Intent();
                Bundle b = new Bundle();
                b.putString("photoPath", photoPath);
                returnIntent.putExtras(b);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        builder.show();

    }

    /**
     * Has the shape of a view click callback and leaves like Back, so no result is set.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * folderType 1 loads filed photos and any other value loads unfiled ones. The subtitle shows
     * the count as "( n )".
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

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid_pick2);

        // getExtras returns null when the intent has no extras, so "folerType", "id" and
        // "folder_color" must be supplied.
        folderType = (Integer) getIntent().getExtras().get("folerType");
        categoryId = (String) getIntent().getExtras().get(idKey);
        folderColor = (String) getIntent().getExtras().get(folderColorKey);

        // Type 0 titles the screen as unfiled; any other value titles it as filed.
        folderTitle = folderType == 0 ? getString(R.string.unfiled) : getString(R.string.filed);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(folderTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        // Fixed at four columns, with view type "2" for the cells, regardless of preferences.
        layoutManager = new GridLayoutManager(this, 4);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoAdapter(this, "2", null

        );
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // The position indexes photoList directly, which matches the grid because refresh
                // passes the adapter the same items.
                showConfirmDialog(photoList.getItems().get(position).getPath());

            }

        });
        recyclerView.setAdapter(adapter);

        refresh();

    }

}
