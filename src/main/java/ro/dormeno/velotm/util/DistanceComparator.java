/*
 * Orders Place objects by their great-circle distance from a fixed origin, which makes nearer
 * places sort first. Distances are computed with the haversine formula on a sphere of radius
 * 6378137 m.
 */
package ro.dormeno.velotm.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import ro.dormeno.velotm.logic.model.Place;

public class DistanceComparator implements Comparator {

    private LatLng origin;

    public DistanceComparator(LatLng origin) {
        this.origin = origin;
    }

    private double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Coordinates come in degrees; the formula works in radians
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        double dLat = (lat2 - lat1) / 2;
        double dLon = (lon2 - lon1) / 2;

        // Haversine term: sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), where dLat and dLon
        // already hold the half-differences.
        double c = Math.pow(Math.sin(dLat), 2) + Math.pow(Math.sin(dLon), 2) * Math.cos(lat1) * Math.cos(lat2);

        // The central angle is in radians, so multiplying by 6378137 gives meters; for example,
        // 0.001 rad is about 6378 m.
        c = 2 * Math.asin(Math.sqrt(c));
        //Earth radius 6378.137 km
        return 6378137 * c;
    }

    public int compareByDistance(Place place1, Place place2) {
        double lat1 = place1.latitude;
        double lon1 = place1.longitude;
        double lat2 = place2.latitude;
        double lon2 = place2.longitude;

        double distanceToPlace1 = haversineDistance(origin.latitude, origin.longitude, lat1, lon1);
        double distanceToPlace2 = haversineDistance(origin.latitude, origin.longitude, lat2, lon2);
        // Negative means place1 is nearer. The meter difference is truncated toward zero, so
        // distances of 1500.7 m and 1500.2 m give 0 and compare as equal.
        return (int) (distanceToPlace1 - distanceToPlace2);
    }

    @Override
    public int compare(Object o, Object o2) {
        // The raw Comparator casts both arguments, so any element that is not a Place throws
        // ClassCastException.
        return compareByDistance((Place) o, (Place) o2);
    }
}
