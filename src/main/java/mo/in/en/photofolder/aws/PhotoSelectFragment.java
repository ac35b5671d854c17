/*
 * Lets the user check photos in a grid and hands the checked ones to the hosting PhotoAwsActivity
 * for upload, delete or printing, depending on the mode. The grid's adapter and the activity share
 * the one images list. In mode 2 that list is rebuilt from the app database and the device
 * MediaStore whenever the spinner reports a folder. In the other modes it starts as the activity's
 * selected images. Upload and delete end with an EventPhotoGridSelect that pops this fragment off
 * the back stack.
 */
package mo.in.en.photofolder.aws;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.event.EventPhotoGridSelect;
import mo.in.en.photofolder.aws.utils.S3ImageItem;
import util.PhotoDatabase;

/**
 * Choosing photos: mode 2 local photos to upload (from the folder the toolbar spinner picks), mode 3
 * cloud photos to delete, mode 4 cloud photos to print. Upload and delete return to the list when
 * the activity reports them done.
 */
public class PhotoSelectFragment extends CloudFragment {
    /**
     * The adapter is built on this very list, so refills take effect through notifyDataSetChanged
     * without a new adapter.
     */
    private final List<S3ImageItem> images = new ArrayList<>();
    private CloudPhotoAdapter adapter;

    public static PhotoSelectFragment newInstance(int mode) {
        return withMode(new PhotoSelectFragment(), mode);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PhotoAwsActivity activity = (PhotoAwsActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_photo_select, container, false);
        adapter = new CloudPhotoAdapter(images, true, null);
        showGrid(view, R.id.select_grid, adapter);

        Button done = view.findViewById(R.id.select_done);
        // Any mode other than 2 or 3 gets the photobook label, matching the click handler's final
        // else branch.
        done.setText(mode == 2 ? R.string.add_to_cloud : mode == 3 ? R.string.delete : R.string.make_photobook);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<S3ImageItem> checked = new ArrayList<>();
                for (S3ImageItem image : images) {
                    if (image.isCheck()) {
                        checked.add(image);
                    }
                }
                // With nothing checked the tap does nothing, so the activity is never called with
                // an empty list.
                if (checked.isEmpty()) {
                    return;
                }
                if (mode == 2) {
                    activity.uploadImages(checked);
                } else if (mode == 3) {
                    activity.deleteImagesAsync(checked);
                } else {
                    activity.showPrintPage(checked);
                }
            }
        });

        // The list is a field that outlives the view, so a recreated view would otherwise add
        // every item a second time.
        images.clear();
        if (mode == 2) {
            loadLocalPhotos("all");
            // Moves the spinner back to its first entry to go with the "all" list that was just
            // loaded.
            if (activity.folderSpinner != null) {
                activity.folderSpinner.setSelection(0);
            }
        } else {
            // These are the activity's own item objects, so clearing their checks also clears them
            // in the activity's selection.
            for (S3ImageItem image : activity.getSelectedImages()) {
                image.setCheck(false);
                images.add(image);
            }
        }
        return view;
    }

    /**
     * Type 2 with a folder is the spinner's choice; type 2 without one is the end of an upload,
     * type 3 the end of a delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoGridSelect(EventPhotoGridSelect event) {
        // getSelectedFolder must not be null here. A folder choice that arrives while this
        // fragment is in a cloud mode is ignored.
        if (event.getType() == 2 && !event.getSelectedFolder().isEmpty()) {
            if (mode == 2) {
                loadLocalPhotos(event.getSelectedFolder());
            }
        } else if (event.getType() == 2 || event.getType() == 3) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * "all": every photo on the device; "filed": the photos in the folders; "unfiled": device
     * photos in no folder; otherwise the photos of the folder with that id.
     */
    private void loadLocalPhotos(String folder) {
        // For the three named groups, every photo_tb path is read, in myorder order, so "unfiled"
        // can exclude them and "filed" can show them.
        List<String> filed = new ArrayList<>();
        PhotoDatabase db = new PhotoDatabase(getContext());
        Cursor cursor = "all".equals(folder) || "filed".equals(folder) || "unfiled".equals(folder)
                ? db.getReadableDatabase().query("photo_tb", new String[]{"path"}, null, null, null, null, "myorder asc")
                : db.getReadableDatabase().query("photo_tb", new String[]{"path"}, "folder_id = ?", new String[]{folder}, null, null, "myorder asc");
        while (cursor.moveToNext()) {
            filed.add(cursor.getString(0));
        }
        cursor.close();
        db.close();

        List<String> paths = new ArrayList<>();
        if ("all".equals(folder) || "unfiled".equals(folder)) {
            // Device images, newest first. For example, if the device has a, b and c and photo_tb
            // holds b, then "all" gives a, b, c and "unfiled" gives a, c.
            Cursor media = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, "date_added DESC");
            if (media != null) {
                while (media.moveToNext()) {
                    String path = media.getString(0);
                    if (path != null && !("unfiled".equals(folder) && filed.contains(path))) {
                        paths.add(path);
                    }
                }
                media.close();
            }
        } else {
            // "filed" or a folder id: only the database paths, in their stored order.
            paths.addAll(filed);
        }

        // Each path gets a new, unchecked item, so any checks from a previous folder are dropped.
        images.clear();
        for (String path : paths) {
            S3ImageItem item = new S3ImageItem();
            item.setImagePath(path);
            images.add(item);
        }
        ((PhotoAwsActivity) getActivity()).setSelectedImages(images);
        adapter.notifyDataSetChanged();
    }
}
