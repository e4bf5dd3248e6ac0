/*
 * Binds a list of DrawerItem entries to navigation drawer rows. Each row is inflated from
 * item_navigation_drawer and filled with the item's title and icon resource. The list given to the
 * constructor goes to ArrayAdapter and is also kept for lookup in getView, so both read the same
 * items.
 */
package com.qualevel.taxi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.taxi.R;
import com.qualevel.taxi.obj.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    private final Activity context;
    private final ArrayList<DrawerItem> drawerMenus;
    public DrawerAdapter(Activity context, ArrayList<DrawerItem> drawerMenus) {
        super(context, R.layout.item_navigation_drawer, drawerMenus);
        this.context = context;
        this.drawerMenus = drawerMenus;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates a new row on each call. Because the root is null, the attach flag has no effect
        // and the row comes back unattached to the parent.
        View rowView= inflater.inflate(R.layout.item_navigation_drawer, null, true);

        // Get menu from drawerMenu using [position] as index
        DrawerItem menuDrawer = drawerMenus.get(position);

        // Find every component on item_navigation_drawer.xml
        ImageView img_icon = (ImageView) rowView.findViewById(R.id.icon);
        TextView txt_title = (TextView) rowView.findViewById(R.id.title);

        // Pass menu title into TextView
        txt_title.setText(menuDrawer.getTitle());
        // getIcon must hold a drawable resource id, since setImageResource resolves it as one.
        img_icon.setImageResource(menuDrawer.getIcon());

        return rowView;
    }
}
