/*
 * A bike-share station as a Place of type Bicycle, holding the spot counts and status read from
 * the server, which can travel through an Android Parcel. writeToParcel writes the five Place
 * fields and then the station fields, and the Parcel constructor reads them back in exactly that
 * order, so the two must change together or every later field is read from the wrong position.
 */
package ro.dormeno.velotm.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BicycleStation extends Place implements Parcelable {

    public int occupiedSpots;
    public int emptySpots;
    public int maxBikes;
    public String lastSyncDate;
    public int idStatus;
    public String status;
    public String statusType;
    public boolean isValid;
    public boolean customIsValid;
    public int stationId;

    public BicycleStation(String name, String address, double latitude, double longitude, int occupiedSpots,
                          int emptySpots, int maxBikes, String lastSyncDate, int idStatus, String status,
                          String statusType, boolean isValid, boolean customIsValid, int stationId) {
        // The place type is fixed to Bicycle; callers cannot choose it.
        super(name, address, PlaceType.Bicycle, latitude, longitude);
        this.occupiedSpots = occupiedSpots;
        this.emptySpots = emptySpots;
        this.maxBikes = maxBikes;
        this.lastSyncDate = lastSyncDate;
        this.idStatus = idStatus;
        this.status = status;
        this.statusType = statusType;
        this.isValid = isValid;
        this.customIsValid = customIsValid;
        this.stationId = stationId;
    }

    /**
     * True only for an exact, case-sensitive match, so "offline" or "Online" both count as not
     * offline.
     */
    public boolean isOffline() {
        return statusType.equals("Offline");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeString(type.name());
        out.writeDouble(latitude);
        out.writeDouble(longitude);

        out.writeInt(occupiedSpots);
        out.writeInt(emptySpots);
        out.writeInt(maxBikes);
        out.writeString(lastSyncDate);
        out.writeInt(idStatus);
        out.writeString(status);
        out.writeString(statusType);
        // Each flag goes out as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        out.writeByte((byte) (isValid ? 1 : 0));
        out.writeByte((byte) (customIsValid ? 1 : 0));
        out.writeInt(stationId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BicycleStation>() {
        public BicycleStation createFromParcel(Parcel in) {
            return new BicycleStation(in);
        }

        public BicycleStation[] newArray(int size) {
            return new BicycleStation[size];
        }
    };

    /**
     * Place() runs first, and its "-" and Unknown defaults are then overwritten by the parcel
     * contents.
     */
    public BicycleStation(Parcel in) {
        name = in.readString();
        address = in.readString();
        // Reverses type.name(); valueOf throws IllegalArgumentException for a string that names no
        // PlaceType constant.
        type = PlaceType.valueOf(in.readString());
        latitude = in.readDouble();
        longitude = in.readDouble();

        occupiedSpots = in.readInt();
        emptySpots = in.readInt();
        maxBikes = in.readInt();
        lastSyncDate = in.readString();
        idStatus = in.readInt();
        status = in.readString();
        statusType = in.readString();
        isValid = in.readByte() != 0;
        customIsValid = in.readByte() != 0;
        stationId = in.readInt();
    }
}
