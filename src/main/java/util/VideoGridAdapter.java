/*
 * Fills a grid with video cells from a list of VideoItem: each cell gets a fixed height from the
 * screen width, the item's name, and a thumbnail chosen by showThumbnail, which is public and
 * static so it needs no adapter.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mo.in.en.photofolder.R;
import model.VideoItem;

/** Grid cells of videos: a square thumbnail (a play mark for a YouTube link) and the name. */
public class VideoGridAdapter extends BaseAdapter {
    private final Context context;
    private List<VideoItem> videoItems;
    private final int cellSize;

    public VideoGridAdapter(Context context, List<VideoItem> videoItems, int columnCount) {
        this.context = context;
        this.videoItems = videoItems;
        // Height of every cell is the screen width in pixels divided by the column count, for
        // example 1080 / 3 = 360; it is integer division, so columnCount must not be zero.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / columnCount;
    }

    public void setVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return videoItems == null ? 0 : videoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return videoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        cell.getLayoutParams().height = cellSize;
        // The layout's checkbox is hidden on every bind, recycled cells included.
        cell.findViewById(R.id.itemCheckBox).setVisibility(View.GONE);
        VideoItem item = videoItems.get(position);
        ((TextView) cell.findViewById(R.id.videoName)).setText(item.getName());
        showThumbnail(context, item, (ImageView) cell.findViewById(R.id.thumbImage));
        return cell;
    }

    /** A file's first frame through Glide; a "YOUTUBE:" link gets the play mark. */
    public static void showThumbnail(Context context, VideoItem item, ImageView view) {
        if (item.getPath() == null || item.getPath().startsWith("YOUTUBE:")) {
            // Clearing first cancels any Glide request still loading into a recycled view, so an
            // earlier video's frame can't later replace the play mark; a null path also gets the
            // mark.
            Glide.with(context).clear(view);
            view.setImageResource(R.drawable.play);
        } else {
            Glide.with(context).load(item.getPath()).into(view);
        }
    }
}
