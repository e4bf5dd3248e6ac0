/*
 * Holds one fix as strings: latitude and longitude come from String.valueOf of the Location's
 * doubles. The other fields come from the Geocoder Address: jalan from getThoroughfare, kecamatan
 * from getSubLocality, kabupaten from getSubAdminArea, provinsi from getAdminArea and negara from
 * getCountryName. Any of them is null when no address was found. The fields are fixed at
 * construction.
 */
package com.qualevel.taxi.obj;

/**
 * The device's last fix with its reverse-geocoded address; SQLiteHandler keeps one row of it.
 */
public class DeviceLocation {
    private String lat;
    private String lng;
    private String jalan;
    private String kecamatan;
    private String kabupaten;
    private String provinsi;
    private String negara;

    public DeviceLocation(String lat, String lng, String jalan, String kecamatan, String kabupaten,
                          String provinsi, String negara) {
        this.lat = lat;
        this.lng = lng;
        this.jalan = jalan;
        this.kecamatan = kecamatan;
        this.kabupaten = kabupaten;
        this.provinsi = provinsi;
        this.negara = negara;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getJalan() {
        return jalan;
    }

    public String getKecamatan() {
        return kecamatan;
    }

    public String getKabupaten() {
        return kabupaten;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public String getNegara() {
        return negara;
    }
}
