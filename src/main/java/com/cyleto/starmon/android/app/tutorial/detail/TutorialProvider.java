/*
 * Holds a fixed tutorial page index for the view, so there is nothing to load or release.
 */
package com.cyleto.starmon.android.app.tutorial.detail;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class TutorialProvider
        extends BaseDataProvider {
    private int position;

    public TutorialProvider(BaseActionBarActivity baseActivity, int position) {
        super(baseActivity);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        // The index is set at construction, so a fetch reports an update at once without loading
        // anything.
        onUpdate();
    }
}
