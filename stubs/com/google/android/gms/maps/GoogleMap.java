// Stands in for Google Play services' GoogleMap: no tiles or camera moves here; each marker is an image view placed by its position on a plain map view, and a tap on it reaches the marker click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** The whole world at zoom 0, drawn as a plate carrée that fills the view. */
    private final CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener markerClickListener;
    final FrameLayout view;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                for (int i = 0; i < getChildCount(); i++) {
                    View icon = getChildAt(i);
                    LatLng p = ((Marker) icon.getTag()).getPosition();
                    icon.setTranslationX((float) ((p.longitude + 180) / 360 * getWidth()) - icon.getWidth() / 2f);
                    icon.setTranslationY((float) ((90 - p.latitude) / 180 * getHeight()) - icon.getHeight());
                }
            }
        };
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The stand-in's camera never moves, so the camera never goes idle after a move. */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The stand-in draws no info windows, so none is ever tapped. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /** The icon view carries the marker's title as its content description, as the map gives it to accessibility. */
    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            icon.setImageBitmap(options.getIcon().getBitmap());
        }
        icon.setContentDescription(options.getTitle());
        final Marker marker = new Marker(options, icon);
        icon.setTag(marker);
        icon.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }
}
