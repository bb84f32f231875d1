/*
 * Refresh-screen base that logs a screen view each time its view is created, named by the simple
 * class name of the concrete layout.
 */
package com.cyleto.starmon.android.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyleto.starmon.android.common.TrackingDelegator;

import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseRefreshController;
import net.garleza.android.lib.mvc.BaseRefreshLayout;

/**
 * Base for pull-to-refresh screens without animation; reports the layout's class name once the
 * view exists.
 */
public abstract class StarMonRefreshFragment<M extends BaseDataProvider,
        V extends BaseRefreshLayout<M>> extends BaseRefreshController<M, V> {
    /**
     * Called from onViewCreated after the super call; a subclass that overrides it changes the
     * name reported for its screen.
     */
    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onSendScreenName();
    }
}
