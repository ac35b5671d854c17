/*
 * Holds one photo's text fields and carries them between components as a Parcelable. getName and
 * getPhotoName each pick the first non-empty of three name fields, in their own order.
 * writeToParcel and CREATOR share one sixteen-slot array layout, because the creator reads every
 * field back by its index.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo, from photo_tb or MediaStore. name, photoName and title are kept apart; getName and
 * getPhotoName fall back on the others when their own is unset.
 */
public class PhotoItem extends MediaItem implements Parcelable {

    private String folderId;
    private String photoName;
    private String title;
    private String comment;
    private String note;
    private String order;
    private String color;
    private String folderName;
    private String thumbnail;
    private String rotation;
    private String latitude;
    private String longitude;

    public PhotoItem() {
    }

    /**
     * Returns the first value that is neither null nor empty; when none is, it returns the last
     * value as it is. For example, (null, "", "Beach") gives "Beach" and (null, "", null) gives
     * null.
     */
    private static String firstSet(String... values) {
        for (String v : values) {
            if (v != null && !v.equals("")) {
                return v;
            }
        }
        return values[values.length - 1];
    }

    @Override
    public String getName() {
        // name wins over photoName, which wins over title; name "" with photoName "IMG_1" gives
        // "IMG_1".
        return firstSet(name, photoName, title);
    }

    public String getPhotoName() {
        // Same fallback with photoName first, so the two getters differ only when name and
        // photoName are both set and unequal; with neither set, both return title.
        return firstSet(photoName, name, title);
    }

    // Photos here are local files; none has a web address.
    public String getImageUrl() {
        return "";
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order here is the index map the creator reads, so a new field must be appended
        // in both places at the same index.
        dest.writeStringArray(new String[]{id, path, name, date, folderId, photoName, title, comment,
                note, order, color, folderName, thumbnail, rotation, latitude, longitude});
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        public PhotoItem createFromParcel(Parcel in) {
            // Indexes 0 to 3 fill the fields inherited from MediaItem, in the order writeToParcel
            // wrote them; null entries come back as null.
            String[] f = in.createStringArray();
            PhotoItem p = new PhotoItem();
            p.id = f[0];
            p.path = f[1];
            p.name = f[2];
            p.date = f[3];
            p.folderId = f[4];
            p.photoName = f[5];
            p.title = f[6];
            p.comment = f[7];
            p.note = f[8];
            p.order = f[9];
            p.color = f[10];
            p.folderName = f[11];
            p.thumbnail = f[12];
            p.rotation = f[13];
            p.latitude = f[14];
            p.longitude = f[15];
            return p;
        }

        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
