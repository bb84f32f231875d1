/*
 * Creates the tab screen's view and provider, passing itself to MessageTabView so the pages are
 * added through this fragment's child fragment manager.
 */
package com.cyleto.starmon.android.app.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.app.base.StarMonFragment;

public class MessageTabFragment
        extends StarMonFragment<MessageTabProvider, MessageTabView>{

    @Override
    protected MessageTabView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MessageTabView(getActionBarActivity(), this, container);
    }

    @Override
    protected MessageTabProvider onCreateProvider() {
        return new MessageTabProvider(getActionBarActivity());
    }

}
