/*
 * Draws 2x2 widgets without a background. Each id gets its own `RemoteViews` from the frame-only
 * layout, which the shared `StarMonWidgetProvider.onUpdate` then fills and pushes.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.cyleto.starmon.android.R;

import java.util.List;

public class StarMon2x2NoBGWidgetProvider extends StarMonWidgetProvider {

    @Override
    public void onUpdateWidgets(final Context context, final AppWidgetManager appWidgetManager, final List<Integer> processableAppWidgetIds) {
        for (final Integer appWidgetId : processableAppWidgetIds) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2x2_nobackground);
            onUpdate(appWidgetManager, rv, appWidgetId);
        }
    }

}
