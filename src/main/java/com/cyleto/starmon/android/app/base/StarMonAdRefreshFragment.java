/*
 * Gives the refresh screens one shared dialog that asks the user to update the app, logging when
 * it is shown and when it is accepted under the caller's category and label.
 */
package com.cyleto.starmon.android.app.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.TrackingDelegator;

import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseRefreshLayout;

/**
 * Base for the pull-to-refresh screens that carry an ad banner; no ad is shown. Items the app is
 * too old for open the update alert.
 */
public abstract class StarMonAdRefreshFragment<M extends BaseDataProvider,
        V extends BaseRefreshLayout<M>> extends StarMonRefreshFragment<M, V> {

    /**
     * category and label tag both the shown event and the OK click. OK opens the store page
     * through a market: URI; Cancel only dismisses. The shown event is sent after show() returns.
     */
    protected void showUpdateAlert(final String category, final String label) {
        // The dialog takes the hosting activity as its context, so this must run while the
        // fragment is attached; OK sends its event before it opens the store listing of this app's
        // package.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.require_update)
                .setMessage(R.string.require_update_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingDelegator.sendEventClickUpdateOk(category, label);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.cyleto.starmon.android")));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
        // Sent once per call, even if the user then cancels or dismisses the dialog.
        TrackingDelegator.sendEventShowUpdateAlert(category, label);
    }
}
