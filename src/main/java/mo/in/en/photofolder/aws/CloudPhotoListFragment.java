package mo.in.en.photofolder.aws;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.event.EventPhotoAws;
import mo.in.en.photofolder.aws.event.EventPhotoGrid;
import mo.in.en.photofolder.aws.utils.S3ImageItem;
import prefs.AppPrefs;

/**
 * The user's cloud photos (mode 1). On each start it asks the activity for the list (EventPhotoAws)
 * and adds each photo as its EventPhotoGrid arrives from the download. A tap shows the photo full
 * screen; the photobook button goes on to choosing photos to print.
 */
public class CloudPhotoListFragment extends CloudFragment {
    private final List<S3ImageItem> images = new ArrayList<>();
    private CloudPhotoAdapter adapter;

    public static CloudPhotoListFragment newInstance(int mode) {
        return withMode(new CloudPhotoListFragment(), mode);
    }

    public List<S3ImageItem> getImages() {
        return images;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_list, container, false);
        adapter = new CloudPhotoAdapter(images, false, new CloudPhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                ((PhotoAwsActivity) getActivity()).showViewPage(images, position);
            }
        });
        showGrid(view, R.id.cloud_grid, adapter);
        view.findViewById(R.id.photobook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = AppPrefs.get(getContext());
                preferences.edit().putInt("photobook_click", preferences.getInt("photobook_click", 0) + 1).apply();
                ((PhotoAwsActivity) getActivity()).showFragment(4);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        images.clear();
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new EventPhotoAws());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoGrid(EventPhotoGrid event) {
        S3ImageItem item = event.getItem();
        for (S3ImageItem image : images) {
            if (image.getImageName().equals(item.getImageName())) {
                return;
            }
        }
        item.setImagePath(new File(getActivity().getExternalCacheDir(), item.getImageName()).getPath());
        item.setCheck(false);
        images.add(item);
        adapter.notifyItemInserted(images.size() - 1);
    }
}
