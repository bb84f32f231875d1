/*
 * Supplies no data to the tutorial: a fetch reports an update at once, and a clear returns false.
 */
package com.cyleto.starmon.android.app.tutorial;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class TutorialPagerProvider extends BaseDataProvider {
    public TutorialPagerProvider(BaseActionBarActivity actionBarActivity) {
        super(actionBarActivity);
    }

    @Override
    public void onFetch() {
        onUpdate();
    }

    @Override
    public boolean onClear() {
        return false;
    }
}
