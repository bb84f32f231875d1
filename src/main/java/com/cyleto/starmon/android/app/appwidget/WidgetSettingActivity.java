/*
 * Shows the widget setup screen inside the shared one-container layout and hands the host's
 * extras, appWidgetId among them, to the fragment unchanged.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * The configuration screen of the widgets: hosts WidgetSettingFragment with the host's extras,
 * which carry appWidgetId. The fragment sets the result and finishes; leaving earlier cancels.
 */
public class WidgetSettingActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds common_container, which getContentViewId names and every fragment
        // transaction targets, so it is set before replaceFragment.
        setContentView(R.layout.activity_common);

        WidgetSettingFragment fragment = new WidgetSettingFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
}
