package com.evsavo.project.utils;

/**
 * A location fix: latitude, longitude and the address found for them.
 */
public class LocationResultEntry {
    private Double latitude;
    private Double longitude;
    private String address;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
