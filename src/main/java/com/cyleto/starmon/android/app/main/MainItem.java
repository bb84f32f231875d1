/*
 * Pairs a drawable id with a string resource id for one home grid cell. The display text is
 * resolved from the application context each time getName is called.
 */
package com.cyleto.starmon.android.app.main;

import net.garleza.android.lib.app.BaseApplication;

public class MainItem {

    private int icon;
    private int nameResource;

    public MainItem(int icon, int nameResource) {
        this.icon = icon;
        this.nameResource = nameResource;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return BaseApplication.getBaseApplicationContext().getString(nameResource);
    }

    public int getNameResource() {
        return nameResource;
    }
}
