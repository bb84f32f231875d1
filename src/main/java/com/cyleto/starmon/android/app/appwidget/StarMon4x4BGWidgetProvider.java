/*
 * Draws 4x4 widgets: a day or night background as in the 2x2 version, plus a sun or moon image
 * chosen by drawable name for the current hour. Each id's views then go to the shared
 * `StarMonWidgetProvider.onUpdate`.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.starmon.android.R;

import java.util.List;

import org.joda.time.DateTime;

public class StarMon4x4BGWidgetProvider extends StarMonWidgetProvider {

    @Override
    public void onUpdateWidgets(final Context context, final AppWidgetManager appWidgetManager, final List<Integer> processableAppWidgetIds) {
        for (final Integer appWidgetId : processableAppWidgetIds) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_4x4);

            // 背景
            final int hour = new DateTime().getHourOfDay();
            // Hours 6 through 17 use the day background; 18 through 5 use the night one.
            if (hour >= 6 && hour < 18) {
                rv.setImageViewResource(R.id.appwidget_starmonster_background, R.drawable.img_wg_4x4_d);
            } else {
                rv.setImageViewResource(R.id.appwidget_starmonster_background, R.drawable.img_wg_4x4_n);
            }
            rv.setViewVisibility(R.id.appwidget_starmonster_background, View.VISIBLE);

            // 太陽/月
            String drawableName = "img_widget_4x4_time_" + String.format("%02d", hour);
            // The name is built from the zero-padded hour, so hour 7 looks up
            // "img_widget_4x4_time_07". The drawables must cover 00 through 23, because
            // `getIdentifier` returns 0 when no drawable has the name.
            int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            rv.setViewVisibility(R.id.appwidget_starmonster_sun_moon, View.VISIBLE);
            rv.setImageViewResource(R.id.appwidget_starmonster_sun_moon, drawableId);

            // Only the background and the sun or moon are set here; the monster, title and click
            // intent come from the shared update.
            onUpdate(appWidgetManager, rv, appWidgetId);
        }
    }

}
