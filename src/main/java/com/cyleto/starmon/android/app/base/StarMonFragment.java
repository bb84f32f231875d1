/*
 * Base controller that reports its layout's class name as the tracked screen once the view is
 * created. It can also show a dialog asking the user to update the app, with tracking events for
 * both the dialog and the confirm button.
 */
package com.cyleto.starmon.android.app.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.TrackingDelegator;

import net.garleza.android.lib.mvc.BaseController;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseLayout;

public abstract class StarMonFragment<M extends BaseDataProvider,
        V extends BaseLayout<M>> extends BaseController<M, V> {
    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onSendScreenName();
    }

    /**
     * category and label are passed unchanged to both tracking events.
     */
    protected void showUpdateAlert(final String category, final String label) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.require_update)
                .setMessage(R.string.require_update_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingDelegator.sendEventClickUpdateOk(category, label);
                        // OK opens the app's store listing through an ACTION_VIEW intent. Cancel
                        // only dismisses the dialog.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.cyleto.starmon.android")));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
        // Sent right after show(), without waiting for the user's choice.
        TrackingDelegator.sendEventShowUpdateAlert(category, label);
    }
}
