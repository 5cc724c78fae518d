/*
 * A payment point as a Place of type Paypoint that adds a free-text openingHours string and can
 * travel through an Android Parcel, written as the shared Place prefix followed by openingHours.
 */
package ro.dormeno.velotm.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PaypointStation extends Place implements Parcelable {

    public String openingHours;

    public PaypointStation(String name, String address, double latitude, double longitude, String openingHours) {
        super(name, address, PlaceType.Paypoint, latitude, longitude);
        this.openingHours = openingHours;
    }

    /**
     * Unpacks the LatLng into the plain coordinates the main constructor takes; a null latLng
     * fails with NullPointerException.
     */
    public PaypointStation(String name, String address, LatLng latLng, String openingHours) {
        this(name, address, latLng.latitude, latLng.longitude, openingHours);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The Place fields, then openingHours.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeString(type.name());
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(openingHours);
    }

    /**
     * Android reads this static CREATOR field to rebuild PaypointStation objects from a parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public PaypointStation createFromParcel(Parcel in) {
                    return new PaypointStation(in);
                }

                public PaypointStation[] newArray(int size) {
                    return new PaypointStation[size];
                }
            };

    /**
     * Reads the same six fields in the same order as writeToParcel.
     */
    public PaypointStation(Parcel in) {
        name = in.readString();
        address = in.readString();
        type = PlaceType.valueOf(in.readString());
        latitude = in.readDouble();
        longitude = in.readDouble();
        openingHours = in.readString();
    }
}
