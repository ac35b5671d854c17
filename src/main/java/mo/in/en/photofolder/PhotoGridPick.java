/*
 * Lets the user pick one photo from a folder and return its path to the calling activity. onCreate
 * reads the folder extras, titles the toolbar with the folder name and sets up a four-column grid
 * whose tap handler opens a confirmation dialog. refresh fills the inherited photoList through
 * reloadOrdered and hands its items to the adapter. Confirming puts the path under "photoPath" in
 * the result intent with RESULT_OK and finishes. Cancelling only closes the dialog, so the user
 * can pick again.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import prefs.AppPrefs;
import util.PhotoAdapter;

public class PhotoGridPick extends BaseActivity2 {
    public RecyclerView recyclerView;

    /**
     * Keys the caller must supply in the intent extras; "folerType" is read with a literal key
     * instead.
     */
    private final String folderNameKey = "folder_name";
    private final String folderColorKey = "folder_color";
    private final String idKey = "id";

    private String folderName;

    private String folderColor;

    /**
     * photoPath is final so the OK listener can capture it. The dialog belongs to this activity.
     */
    public void showConfirmDialog(final String photoPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.conformation_selected));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent returnIntent = new Intent();
                Bundle b = new Bundle();
                b.putString("photoPath", photoPath);
                returnIntent.putExtras(b);
                // The result is set before finish so the caller receives RESULT_OK with the path.
                // Leaving by Back or Up sets no result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        });

        // Cancel just dismisses the dialog and keeps the grid open with no result set.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        builder.show();

    }


    /**
     * Reloads photoList through reloadOrdered, shows its size in the subtitle as "( n )" and
     * redraws the grid. No scroll position is restored here.
     */
    public void refresh() {

        reloadOrdered();

        toolbar.setSubtitle("( " + photoList.getItems().size() + " )");
        adapter.setItems(photoList.getItems());
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid_pick);
        prefs = AppPrefs.get(this);

        // getExtras returns null when the intent has no extras, so these four values must come
        // from the caller.
        folderId = (String) getIntent().getExtras().get(idKey);
        folderName = (String) getIntent().getExtras().get(folderNameKey);
        folderColor = (String) getIntent().getExtras().get(folderColorKey);
        folderType = (Integer) getIntent().getExtras().get("folerType");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(folderName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        // Fixed at four columns and view type "2", whatever the user's grid preference.
        layoutManager = new GridLayoutManager(this, 4);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoAdapter(this, "2", null
        );
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {


                // The tap position indexes photoList directly; this matches the grid because
                // refresh gives the adapter the same items.
                showConfirmDialog(photoList.getItems().get(position).getPath());

            }

        });
        recyclerView.setAdapter(adapter);

        final TextView dateText = (TextView) findViewById(R.id.dateTV);

        // The date label follows the first visible cell; an empty grid clears it instead of
        // indexing an empty list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();

                // show real date below the toolbar
                if (layoutManager.getItemCount() != 0) {
                    dateText.setText(adapter.getItems().get(position).getDate());
                } else {
                    dateText.setText("");
                }
            }
        });

        refresh();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow behaves like Back, so no result is set and the caller gets RESULT_CANCELED.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
