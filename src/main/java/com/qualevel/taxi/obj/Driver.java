/*
 * Has no constructor or setters, so only a reflective reader like Gson fills it from JSON keys of
 * the same names; a missing key leaves a String null and distance_in_km 0.0.
 */
package com.qualevel.taxi.obj;

/**
 * One item of the listdriver answer, read by Gson.
 */
public class Driver {
    private String full_name;
    private String latitude;
    private String longitude;
    private double distance_in_km;

    public String getFullName() {
        return full_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getDistanceInKm() {
        return distance_in_km;
    }
}
