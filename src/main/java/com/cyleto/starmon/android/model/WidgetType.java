/*
 * Maps each of the three home-screen widget provider classes, and each integer from 0 to 2, to one
 * constant. Both lookups return null when nothing matches. findByValue hard-codes the numbers the
 * constants are built with, so adding or renumbering a constant means changing both places.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.app.appwidget.StarMon2x2BGWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.StarMon2x2NoBGWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.StarMon4x4BGWidgetProvider;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum WidgetType {

    NO_BG_2x2 (0),

    BG_2x2 (1),

    BG_4x4 (2);

    /**
     * Package-private with no getter, so only code in this package can read the number.
     */
    int value;

    WidgetType(int value) {
        this.value = value;
    }

    /**
     * Compares against fully qualified names from Class.getName, so a simple class name or a null
     * argument yields null.
     */
    public static WidgetType findByClassName(String className) {
        WidgetType widgetType = null;
        if(StarMon2x2NoBGWidgetProvider.class.getName().equals(className)) {
            widgetType = NO_BG_2x2;
        } else if(StarMon2x2BGWidgetProvider.class.getName().equals(className)) {
            widgetType = BG_2x2;
        } else if(StarMon4x4BGWidgetProvider.class.getName().equals(className)) {
            widgetType = BG_4x4;
        }
        return widgetType;
    }

    public static WidgetType findByValue(final int targetValue) {
        WidgetType widgetType = null;
        switch(targetValue) {
            case 0 :
                widgetType = NO_BG_2x2;
                break;
            case 1 :
                widgetType = BG_2x2;
                break;
            case 2 :
                widgetType = BG_4x4;
                break;
            default:
                widgetType = null;
        }
        return widgetType;
    }
}
