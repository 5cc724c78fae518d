// Stand-in for Google Maps' GoogleMap (see README: stubs/): keeps its markers, camera, settings
// and listeners, and shows markers and the info window as views inside its MapView, placed by a
// plain linear projection around the camera's target.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mapView.getContext(), options, this::onMarkerClick, this::showInfoWindow);
        markers.add(marker);
        mapView.addView(marker.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * Without a listener, or when it does not consume the click, the camera moves to the marker
     * and its info window shows.
     */
    private void onMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
            marker.showInfoWindow();
        }
    }

    private void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        hideInfoWindow();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow = view;
        infoWindowMarker = marker;
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) mapView.removeView(infoWindow);
        infoWindow = null;
    }

    public void clear() {
        hideInfoWindow();
        for (Marker marker : markers) mapView.removeView(marker.getView());
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        mapView.requestLayout();
    }

    /**
     * Called by the MapView once it has laid out its children: each marker's icon stands with its
     * bottom centre on its position, and the info window just above its marker.
     */
    void placeViews() {
        for (Marker marker : markers) place(marker.getView(), marker, 0);
        if (infoWindow != null) place(infoWindow, infoWindowMarker, infoWindowMarker.getView().getMeasuredHeight());
    }

    /**
     * The camera's target is the view's centre; at zoom 0 the 360 degrees of longitude span 256 dp,
     * twice as many with each zoom level, and latitude takes the same scale.
     */
    private void place(View view, Marker marker, int above) {
        double scale = 256 / 360.0 * Math.pow(2, cameraPosition.zoom) * mapView.getResources().getDisplayMetrics().density;
        LatLng position = marker.getPosition();
        int x = (int) Math.round(mapView.getWidth() / 2.0 + (position.longitude - cameraPosition.target.longitude) * scale);
        int bottom = (int) Math.round(mapView.getHeight() / 2.0 - (position.latitude - cameraPosition.target.latitude) * scale) - above;
        int left = x - view.getMeasuredWidth() / 2;
        view.layout(left, bottom - view.getMeasuredHeight(), left + view.getMeasuredWidth(), bottom);
    }

    /**
     * No frames are drawn, so the camera lands at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
