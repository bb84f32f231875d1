/*
 * Builds the tutorial screen from a pager view and its provider, passing this fragment to the view
 * so the view can host the page fragments in its child fragment manager.
 */
package com.cyleto.starmon.android.app.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.app.base.StarMonFragment;

public class TutorialPagerFragment extends StarMonFragment<TutorialPagerProvider, TutorialPagerView> {

    @Override
    protected TutorialPagerView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new TutorialPagerView(getActionBarActivity(), this, container);
    }

    @Override
    protected TutorialPagerProvider onCreateProvider() {
        return new TutorialPagerProvider(getActionBarActivity());
    }
}
