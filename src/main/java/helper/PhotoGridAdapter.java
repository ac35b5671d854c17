/*
 * Adapts a list of VideoItem to cells showing the item's name, a thumbnail drawn by
 * VideoGridAdapter.showThumbnail, and a checkbox. Selection lives in a boolean array sized once
 * from the list in the constructor and indexed by position, so the list must keep its size while
 * the adapter is in use. A click anywhere on a cell flips that position's flag and updates its
 * checkbox. selectAll and clearSelection change only the flags, so the grid reflects them once the
 * caller makes it redraw.
 */
package helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mo.in.en.photofolder.R;
import model.VideoItem;
import util.VideoGridAdapter;

/** Four-column grid of videos to pick from: a tap on a cell ticks or unticks it. */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoItem> items;
    private final boolean[] selected;
    private final int cellSize;

    public PhotoGridAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
        selected = new boolean[items.size()];
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    /** One flag per item, in the order of the list given to the constructor. */
    public boolean[] getSelected() {
        // Returns the live array rather than a copy, so a caller that writes to it changes the
        // adapter's selection directly.
        return selected;
    }

    public void selectAll() {
        Arrays.fill(selected, true);
    }

    public void clearSelection() {
        Arrays.fill(selected, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        // Only the height is set here, to a quarter of the screen width, for example 270 px on a
        // 1080 px wide screen; a recycled cell gets it reset on every bind.
        cell.getLayoutParams().height = cellSize;
        final CheckBox check = cell.findViewById(R.id.itemCheckBox);
        check.setChecked(selected[position]);
        ((TextView) cell.findViewById(R.id.videoName)).setText(items.get(position).getName());
        VideoGridAdapter.showThumbnail(context, items.get(position), (ImageView) cell.findViewById(R.id.thumbImage));
        // The listener is replaced on each bind, so a recycled cell flips the flag of its current
        // position, not the one it was first made for.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[position] = !selected[position];
                check.setChecked(selected[position]);
            }
        });
        return cell;
    }
}
