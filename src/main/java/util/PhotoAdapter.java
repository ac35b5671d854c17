/*
 * Binds PhotoItems into grid cells. An item with no path is a date cell showing its date; any
 * other item gets a centre-cropped thumbnail that Glide loads from its file. In mode 1, cells show
 * check boxes and a tap flips that position in checkedStates; in other modes a tap goes to the
 * listener. checkedStates is reallocated only in setItems, so it follows the list as set there.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mo.in.en.photofolder.R;
import model.PhotoItem;

/**
 * The photo grids' adapter: square thumbnails, and the date-only items of calendar view as date
 * cells. Made with a view type it reports taps to its listener; made with mode 1 a tap checks or
 * unchecks the photo, and getCheckedStates lines up with the list given to it.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final int mode;
    private List<PhotoItem> items;
    private boolean[] checkedStates;
    private OnItemClickListener listener;

    public PhotoAdapter(Context context, String viewType, List<PhotoItem> items) {
        // viewType is not used; this builds a mode 0 adapter, whose taps go to the listener.
        this(context, items, 0);
    }

    public PhotoAdapter(Context context, List<PhotoItem> items, int mode) {
        this.context = context;
        this.mode = mode;
        setItems(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list (null: none) and unchecks every photo. */
    public void setItems(List<PhotoItem> items) {
        this.items = items != null ? items : new ArrayList<PhotoItem>();
        // A fresh array is all false, so every photo starts unchecked and checks from the previous
        // list are dropped.
        checkedStates = new boolean[this.items.size()];
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    /**
     * Neither selectAll nor clearSelection redraws; call refresh afterwards to show the boxes.
     */
    public void selectAll() {
        java.util.Arrays.fill(checkedStates, true);
    }

    public void clearSelection() {
        java.util.Arrays.fill(checkedStates, false);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        // A null path marks a date cell. Its image is made INVISIBLE rather than GONE, so the cell
        // keeps its size in the grid.
        boolean header = item.getPath() == null;
        holder.dateText.setVisibility(header ? View.VISIBLE : View.GONE);
        holder.dateText.setText(item.getDate());
        holder.image.setVisibility(header ? View.INVISIBLE : View.VISIBLE);
        holder.checkBox.setVisibility(mode == 1 && !header ? View.VISIBLE : View.GONE);
        // Positions beyond the array, such as items added to the live list without setItems, show
        // as unchecked.
        holder.checkBox.setChecked(position < checkedStates.length && checkedStates[position]);
        if (!header) {
            Glide.with(context).load(item.getPath()).centerCrop().into(holder.image);
        }
        // Date cells get a null listener, which clears any listener left from a recycled photo
        // cell.
        holder.itemView.setOnClickListener(header ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound position can be stale;
                // NO_POSITION means the item no longer has a place in the adapter.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mode == 1) {
                    checkedStates[pos] = !checkedStates[pos];
                    // Only the tapped box is updated, so no rebind is needed.
                    holder.checkBox.setChecked(checkedStates[pos]);
                } else if (listener != null) {
                    listener.onItemClick(pos, v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView dateText;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.thumbImage);
            dateText = view.findViewById(R.id.dateText);
            checkBox = view.findViewById(R.id.itemCheckBox);
        }
    }
}
