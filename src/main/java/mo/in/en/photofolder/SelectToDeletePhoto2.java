package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import base.BaseActivity2;
import model.PhotoItem;
import util.FileDeleter;
import util.PhotoDatabase;

/**
 * Deletes the checked photos of the filed grid (folerType 1: from the folders, and their files if
 * chosen) or of the unfiled grid (other types: the files). "id" is the folder the grids leave out.
 */
public class SelectToDeletePhoto2 extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photos);
        folderType = getIntent().getIntExtra("folerType", 1);
        categoryId = getIntent().getStringExtra("id");
        folderTitle = getIntent().getStringExtra("folder_name");
        setupToolbar();
        toolbar.setSubtitle(R.string.menu_delete);
        if (folderType == 1) {
            loadFiledPhotos();
        } else {
            loadUnfiledPhotos();
        }
        showSelectablePhotos();
    }

    public void onDone(View v) {
        View layout = getLayoutInflater().inflate(R.layout.delete_photo, null);
        final RadioButton deleteFileRadio = layout.findViewById(R.id.radio1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        if (folderType == 1) {
            builder.setView(layout);
        } else {
            builder.setMessage(R.string.confirmation_message2);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean withFiles = folderType != 1 || deleteFileRadio.isChecked();
                if (withFiles && !checkStoragePermission()) {
                    return;
                }
                PhotoDatabase photoDB = new PhotoDatabase(SelectToDeletePhoto2.this);
                FileDeleter deleter = new FileDeleter(SelectToDeletePhoto2.this);
                boolean[] checked = adapter.getCheckedStates();
                for (int i = 0; i < checked.length; i++) {
                    PhotoItem photo = photoList.getItems().get(i);
                    if (checked[i] && withFiles) {
                        photoDB.deleteByPath(photo.getPath());
                        deleter.delete(photo.getPath());
                    } else if (checked[i]) {
                        photoDB.getWritableDatabase().delete("photo_tb", "id = ?", new String[]{photo.getId()});
                    }
                }
                photoDB.close();
                sendUpdateBroadcast(true);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
