/*
 * Shows the photos chosen for printing in a grid whose order can be changed by dragging, then asks
 * the activity for photobook info for those photos in the order shown. Drags swap entries in the
 * same images list the button reads, so the ids are sent in screen order. When EventPhotoPrint
 * arrives on the main thread, a print counter in the preferences goes up and the web view activity
 * opens with page type 1.
 */
package photobook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.CloudFragment;
import mo.in.en.photofolder.aws.CloudPhotoAdapter;
import mo.in.en.photofolder.aws.NFWebviewActivity;
import mo.in.en.photofolder.aws.PhotoAwsActivity;
import mo.in.en.photofolder.aws.event.EventPhotoPrint;
import mo.in.en.photofolder.aws.utils.S3ImageItem;
import prefs.AppPrefs;

/**
 * The print page (mode 5): the photos chosen for the photobook, put in page order by dragging. The
 * button fetches the book info for them in that order; when it is held (EventPhotoPrint) the
 * photobook editor opens.
 */
public class PhotoPrintFragment extends CloudFragment {
    public static PhotoPrintFragment newInstance(int mode) {
        return withMode(new PhotoPrintFragment(), mode);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PhotoAwsActivity activity = (PhotoAwsActivity) getActivity();
        final List<S3ImageItem> images = activity.getPrintImages();
        View view = inflater.inflate(R.layout.fragment_photo_print, container, false);
        final CloudPhotoAdapter adapter = new CloudPhotoAdapter(images, false, null);
        RecyclerView grid = showGrid(view, R.id.print_grid, adapter);
        // Dragging is allowed in all four directions and swiping is off (0), so items can be moved
        // but not removed.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // The list is changed before the adapter is told, so the bound views and the ids
                // the button gathers follow the same order.
                Collections.swap(images, from.getAdapterPosition(), to.getAdapterPosition());
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(grid);

        view.findViewById(R.id.print_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids with commas and adds no comma before the first one, so ids a, b, c
                // give "a,b,c"; an empty list gives "".
                StringBuilder ids = new StringBuilder();
                for (S3ImageItem image : images) {
                    ids.append(ids.length() == 0 ? "" : ",").append(image.getImageIdInDynamo());
                }
                activity.fetchPhotoBookInfo(ids.toString());
            }
        });
        return view;
    }

    /** The book info is in PhotoBookInfoHolder; the editor page is built from it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoPrint(EventPhotoPrint event) {
        SharedPreferences preferences = AppPrefs.get(getContext());
        // Counts each editor opening in photobook_print, starting from 0 when the key is unset.
        preferences.edit().putInt("photobook_print", preferences.getInt("photobook_print", 0) + 1).apply();
        Intent intent = new Intent(getActivity(), NFWebviewActivity.class);
        intent.putExtra("title", getString(R.string.photobook));
        intent.putExtra("pageType", 1);
        startActivity(intent);
    }
}
