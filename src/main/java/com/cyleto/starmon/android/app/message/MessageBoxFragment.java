/*
 * Shows the stored message boxes through MessageBoxProvider and MessageBoxView. Tapping a row
 * opens MessageDetailActivity with that MessageBox serialized under "messageBox", launched with
 * REQUEST_CODE. Any result that comes back as RESULT_OK makes the provider fetch again, so the
 * list picks up changes made in the detail screen. The row click listener is attached in
 * onViewCreated, once the layout exists.
 */
package com.cyleto.starmon.android.app.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.model.MessageBox;

import net.garleza.android.lib.app.BaseApplication;

public class MessageBoxFragment
        extends StarMonFragment<MessageBoxProvider, MessageBoxView>
        implements AdapterView.OnItemClickListener{

    /**
     * Request code attached when the detail screen is launched from a row.
     */
    private static final int REQUEST_CODE = 3333;

    @Override
    public String getFragmentTag() {
        // The tag is a localized string resource read from the application context.
        return BaseApplication.getBaseApplicationContext().getString(R.string.message_box_list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any RESULT_OK result reaching this fragment reloads
        // the list.
        if(resultCode == Activity.RESULT_OK){
            /**
             * Refresh message box list
             */
            getProvider().onFetch();
        }
    }

    @Override
    protected MessageBoxView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MessageBoxView(getActionBarActivity(), container);
    }

    @Override
    protected MessageBoxProvider onCreateProvider() {
        return new MessageBoxProvider(getActionBarActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast relies on the adapter holding MessageBox items, which MessageBoxProvider
        // supplies.
        MessageBox messageBox = (MessageBox) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("messageBox", messageBox);

        getDelegator().getIntentUtil(this)
                .targetActivity(MessageDetailActivity.class)
                .bundle(bundle)
                .requestCode(REQUEST_CODE)
                .show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLayout().setOnItemClickListener(this);
    }
}
