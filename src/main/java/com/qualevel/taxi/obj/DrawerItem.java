/*
 * Pairs an int icon with a title, both fixed at construction and only read afterwards.
 */
package com.qualevel.taxi.obj;

public class DrawerItem {
    private int icon;
    private String title;

    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
