/*
 * Hosts one tutorial page. It reads the page index from its arguments, then builds a TutorialView
 * for the layout and a TutorialProvider that carries that index to the view.
 */
package com.cyleto.starmon.android.app.tutorial.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.app.base.StarMonFragment;

public class TutorialFragment
        extends StarMonFragment<TutorialProvider, TutorialView> {
    private int position;

    @Override
    protected TutorialView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstance) {
        return new TutorialView(getActionBarActivity(), parent);
    }

    @Override
    protected TutorialProvider onCreateProvider() {
        return new TutorialProvider(getActionBarActivity(), position);
    }

    @Override
    protected void onProcessArguments(Bundle arguments) {
        super.onProcessArguments(arguments);

        if (arguments != null) {
            // A missing key, or no arguments at all, leaves position at 0, which shows the first
            // page. The provider sees only the value set before onCreateProvider runs.
            position = arguments.getInt("position", 0);
        }
    }
}
