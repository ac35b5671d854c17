/*
 * Pages through the activity's view list full screen, starting at the position passed to
 * newInstance. Each page is a plain ImageView that Glide fills from the item's image path. The
 * save button hands the current page's path and name to the activity's folder picker.
 */
package photobook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.CloudFragment;
import mo.in.en.photofolder.aws.PhotoAwsActivity;
import mo.in.en.photofolder.aws.utils.S3ImageItem;

/**
 * A cloud photo full screen (mode 6, toolbar hidden), swiping through the list it was opened from.
 * The save button files the shown photo into a local folder.
 */
public class PhotoViewFragment extends CloudFragment {
    public static PhotoViewFragment newInstance(int mode, int position) {
        PhotoViewFragment fragment = withMode(new PhotoViewFragment(), mode);
        // The fragment's arguments bundle must already exist, because the position is added to it
        // rather than set as a new bundle.
        fragment.getArguments().putInt("position", position);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PhotoAwsActivity activity = (PhotoAwsActivity) getActivity();
        final List<S3ImageItem> images = activity.getViewImages();
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        final ViewPager pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView itself, as instantiateItem returns, so
                // identity is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new ImageView is made per page; ViewPager keeps only pages near the current
                // one and passes the others to destroyItem for removal.
                ImageView image = new ImageView(container.getContext());
                Glide.with(container.getContext()).load(images.get(position).getImagePath()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the requested page exists; ViewPager clamps an index past the
        // end to the last page.
        pager.setCurrentItem(getArguments().getInt("position"));

        view.findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is read at tap time, so the photo saved is the one on screen after any
                // swipes.
                S3ImageItem image = images.get(pager.getCurrentItem());
                activity.showFolderPicker(image.getImagePath(), image.getImageName());
            }
        });
        return view;
    }

    @Override
    protected boolean hearsEvents() {
        return false;
    }
}
