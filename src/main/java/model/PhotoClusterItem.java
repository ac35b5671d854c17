package model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/** A photo on the map: its position, its date as title, its path and its thumbnail. */
public class PhotoClusterItem implements ClusterItem {

    public final LatLng position;
    public final String title;
    public final String path;
    public final Bitmap bitmap;

    public PhotoClusterItem(LatLng position, String title, String path, Bitmap bitmap) {
        this.position = position;
        this.title = title;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
