// Stand-in for PanicAR (com.dopanic.panicarkit): a point of interest with its title, description and place; not the real library.
package com.dopanic.panicarkit.lib;

import android.location.Location;
import android.view.View;

public class PARPoiLabel {

    private final Location location;
    private final String title;
    private final String description;
    private final int layoutId;
    private final int iconId;
    private int width;
    private int height;
    private View.OnClickListener onClickListener;

    public PARPoiLabel(Location location, String title, String description, int layoutId, int iconId) {
        this.location = location;
        this.title = title;
        this.description = description;
        this.layoutId = layoutId;
        this.iconId = iconId;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }
}
