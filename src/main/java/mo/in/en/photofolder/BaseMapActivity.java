package mo.in.en.photofolder;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A screen holding a map: shows the map layout, waits for the map, then lets the subclass set it
 * up in setUpMap().
 */
public abstract class BaseMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (map != null) {
            return;
        }
        map = googleMap;
        setUpMap();
    }

    protected abstract void setUpMap();

    protected GoogleMap getMap() {
        return map;
    }
}
