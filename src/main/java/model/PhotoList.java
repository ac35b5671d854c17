/*
 * Wraps a list of PhotoItem so it can travel in a Parcel, with each item written by its own
 * writeToParcel and rebuilt through PhotoItem.CREATOR.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A list of photos handed between screens; getItems gives the live list. */
public class PhotoList implements Parcelable {

    private List<PhotoItem> items = new ArrayList<PhotoItem>();

    public PhotoList() {
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public void setItems(List<PhotoItem> items) {
        // Null becomes a new empty list, so add and clear need no null check afterwards.
        this.items = items != null ? items : new ArrayList<PhotoItem>();
    }

    public void add(PhotoItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    public static final Creator<PhotoList> CREATOR = new Creator<PhotoList>() {
        public PhotoList createFromParcel(Parcel in) {
            PhotoList list = new PhotoList();
            // Reads the list writeTypedList wrote, building each entry with PhotoItem.CREATOR.
            list.items = in.createTypedArrayList(PhotoItem.CREATOR);
            return list;
        }

        public PhotoList[] newArray(int size) {
            return new PhotoList[size];
        }
    };
}
