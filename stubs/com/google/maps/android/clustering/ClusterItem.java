// Replaces android-maps-utils' ClusterItem (the served library needs a GoogleMap from Play services): an item placed on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
