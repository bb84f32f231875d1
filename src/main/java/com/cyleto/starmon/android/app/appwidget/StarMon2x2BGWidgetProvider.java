/*
 * Draws 2x2 widgets that have a background. It picks a day or night background image from the
 * current hour, then hands each widget to the shared `StarMonWidgetProvider.onUpdate` to fill in
 * the monster and push the views.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.starmon.android.R;

import java.util.List;

import org.joda.time.DateTime;

public class StarMon2x2BGWidgetProvider extends StarMonWidgetProvider {

    @Override
    public void onUpdateWidgets(final Context context, final AppWidgetManager appWidgetManager, final List<Integer> processableAppWidgetIds) {
        for (final Integer appWidgetId : processableAppWidgetIds) {
            // A fresh `RemoteViews` per widget id, because the shared `onUpdate` sets that
            // widget's own monster, title and click intent on it.
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2x2_background);
            final int hour = new DateTime().getHourOfDay();
            // Hours 6 through 17 count as day. For example, 17 uses the day image while 18 and 5
            // use the night image.
            if (hour >= 6 && hour < 18) {
                rv.setImageViewResource(R.id.appwidget_starmonster_background, R.drawable.img_wg_2x2_d);
            } else {
                rv.setImageViewResource(R.id.appwidget_starmonster_background, R.drawable.img_wg_2x2_n);
            }
            rv.setViewVisibility(R.id.appwidget_starmonster_background, View.VISIBLE);
            onUpdate(appWidgetManager, rv, appWidgetId);
        }
    }

}
