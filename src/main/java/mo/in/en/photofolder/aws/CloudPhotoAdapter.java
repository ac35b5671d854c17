package mo.in.en.photofolder.aws;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.utils.S3ImageItem;

/**
 * Grid cells of the cloud screen's fragments: the photo at each item's local path, with a check box
 * when the grid is for choosing. A tap on a checkable cell toggles the item's check.
 */
public class CloudPhotoAdapter extends RecyclerView.Adapter<CloudPhotoAdapter.Holder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    private final List<S3ImageItem> items;
    private final boolean checkable;
    private final OnPhotoClickListener listener;

    public CloudPhotoAdapter(List<S3ImageItem> items, boolean checkable, OnPhotoClickListener listener) {
        this.items = items;
        this.checkable = checkable;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final S3ImageItem item = items.get(position);
        Glide.with(holder.image.getContext()).load(item.getImagePath()).into(holder.image);
        holder.check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkable) {
                    item.setCheck(!item.isCheck());
                    holder.check.setChecked(item.isCheck());
                }
                if (listener != null) {
                    listener.onPhotoClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.cloud_photo);
            check = view.findViewById(R.id.cloud_check);
        }
    }
}
