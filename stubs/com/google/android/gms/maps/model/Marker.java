// Stand-in for Google Maps' Marker (see README: stubs/): shown by the stand-in GoogleMap as an
// image of its icon; showInfoWindow asks the map to show the info window adapter's view.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final View view;
    private final Action infoWindowShower;

    /**
     * Builds the marker's view from the options; a click on it runs onClick with this marker, and
     * showInfoWindow runs infoWindowShower with it.
     */
    public Marker(Context context, MarkerOptions options, Action onClick, Action infoWindowShower) {
        this.position = options.position;
        this.title = options.title;
        this.infoWindowShower = infoWindowShower;
        ImageView image = new ImageView(context);
        if (options.icon != null) image.setImageResource(options.icon.resourceId);
        image.setContentDescription(title);
        image.setOnClickListener(v -> onClick.run(this));
        view = image;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public View getView() {
        return view;
    }

    public void showInfoWindow() {
        infoWindowShower.run(this);
    }

    public interface Action {
        void run(Marker marker);
    }
}
