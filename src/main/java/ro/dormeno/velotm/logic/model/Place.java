/*
 * A named map location with an address, a PlaceType and coordinates, serving as the base class for
 * bicycle stations and paypoints and also as a Parcelable of its own.
 */
package ro.dormeno.velotm.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable {

    public enum PlaceType {
        Bicycle,
        Paypoint,
        Unknown;
    }

    /**
     * Defaults used by the no-argument constructor: "-" for text, Unknown for type and 0 for both
     * coordinates, which the subclass Parcel constructors overwrite.
     */
    public String name = "-", address = "-";
    public PlaceType type = PlaceType.Unknown;
    public double latitude = 0, longitude = 0;
    /**
     * Not written to the parcel by this class or its subclasses, so a place rebuilt from a Parcel
     * always has selected false.
     */
    public boolean selected;

    public Place() {

    }

    public Place(String name, String address, PlaceType type, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeString(type.name());
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public Place(Parcel in) {
        name = in.readString();
        address = in.readString();
        type = PlaceType.valueOf(in.readString());
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
}
