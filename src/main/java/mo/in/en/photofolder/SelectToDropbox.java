package mo.in.en.photofolder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import base.BaseActivity2;

/** Hands the checked photos of a folder to the Dropbox app, which uploads them. */
public class SelectToDropbox extends BaseActivity2 {

    public static final String DROPBOX_PACKAGE = "com.dropbox.android";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photos);
        selectedFolderId = getIntent().getStringExtra("selectedFolder_id");
        folderTitle = getIntent().getStringExtra("folder_name");
        setupToolbar();
        toolbar.setSubtitle(R.string.photo_dropbox);
        reloadOrdered();
        showSelectablePhotos();
    }

    public void onDone(View v) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean[] checked = adapter.getCheckedStates();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                uris.add(FileProvider.getUriForFile(this, "mo.in.en.photofolder.provider",
                        new File(photoList.getItems().get(i).getPath())));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.setPackage(DROPBOX_PACKAGE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_no_dropbox, Toast.LENGTH_SHORT).show();
        }
    }
}
