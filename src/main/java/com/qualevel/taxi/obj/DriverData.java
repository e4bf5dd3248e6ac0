/*
 * Holds the driver's data, fixed at construction. Only the name, car number and phone have
 * getters. The coordinates and the two ids have none, so they are carried only in the JSON form,
 * which is built from the field names.
 */
package com.qualevel.taxi.obj;

/**
 * The driver who accepted the order; StateManager keeps it as JSON.
 */
public class DriverData {
    private String full_name;
    private String car_number;
    private String latitude;
    private String longitude;
    private String id_orders;
    private String id_driver;
    private String phone;

    public DriverData(String full_name, String car_number, String latitude, String longitude,
                      String id_orders, String id_driver, String phone) {
        this.full_name = full_name;
        this.car_number = car_number;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id_orders = id_orders;
        this.id_driver = id_driver;
        this.phone = phone;
    }

    public String getFullName() {
        return full_name;
    }

    public String getCarNumber() {
        return car_number;
    }

    public String getPhone() {
        return phone;
    }
}
