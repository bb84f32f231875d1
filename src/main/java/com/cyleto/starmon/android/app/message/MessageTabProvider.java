/*
 * Holds no data: a fetch calls onUpdate at once, and onClear returns false.
 */
package com.cyleto.starmon.android.app.message;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MessageTabProvider extends BaseDataProvider {

    public MessageTabProvider(BaseActionBarActivity activity) {
        super(activity);
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        onUpdate();
    }
}
