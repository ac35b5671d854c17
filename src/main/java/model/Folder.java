/*
 * Holds one video folder row as six immutable strings. It crosses process or Bundle boundaries as
 * a single string array: writeToParcel packs the fields in constructor order and CREATOR unpacks
 * them by the same indexes.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/** One video folder row: colour is "#RRGGBB", locked is "1" or "0". */
public class Folder implements Parcelable {

    private final String id;
    private final String name;
    private final String path;
    private final String color;
    private final String order;
    private final String locked;

    public Folder(String id, String name, String path, String color, String order, String locked) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.color = color;
        this.order = order;
        this.locked = locked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index order here must match the constructor arguments used in createFromParcel.
        // Reordering one side without the other swaps fields silently.
        dest.writeStringArray(new String[]{id, name, path, color, order, locked});
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        public Folder createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            return new Folder(f[0], f[1], f[2], f[3], f[4], f[5]);
        }

        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
