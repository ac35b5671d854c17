package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import model.PhotoItem;

/**
 * The photo viewer's thumbnail strip: one thumbnail a page, as many pages to the width as the view
 * type's column count. A tapped thumbnail is reported to the listener.
 */
public class PhotoGridAdapter2 extends PagerAdapter {

    public interface PhotoGridListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final float pageWidth;
    private List<PhotoItem> photos;
    private PhotoGridListener listener;

    public PhotoGridAdapter2(Context context, String viewType, List<PhotoItem> photos) {
        this.context = context;
        this.pageWidth = 1f / FileUtils.getColumnCount(viewType);
        setPhotos(photos);
    }

    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos != null ? photos : new ArrayList<PhotoItem>();
    }

    public void setListener(PhotoGridListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(photos.get(position).getPath()).centerCrop().into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // the list can change under it (a deleted photo), so pages are rebuilt on each change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
