/*
 * Holds one user row as read by SQLiteHandler, fixed at construction. getUserDetails returns id 0
 * with empty strings when no user is stored, so a caller can tell that case by the id.
 */
package com.qualevel.taxi.obj;

public class User {
    private int id;
    private String full_name;
    private String email;
    private String phone;
    private String photo;

    public User(int id, String full_name, String email, String phone, String photo) {
        this.id = id;
        this.full_name = full_name;
        this.email = email;
        this.phone = phone;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getFullName() {
        return full_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }
}
