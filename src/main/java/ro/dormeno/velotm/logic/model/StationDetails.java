/*
 * A plain mutable holder for a station's name, address, phone and website, where each field stays
 * null until its setter is called.
 */
package ro.dormeno.velotm.logic.model;

public class StationDetails {
    private String name, address, phone, website;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
