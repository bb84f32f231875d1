/*
 * Supplies the event screen's fixed list of five entries, with the three share types first and the
 * two propagate types after them. onFetch rebuilds the list in place and calls onUpdate so the
 * view refreshes. getList always returns the same list object created in the constructor.
 */
package com.cyleto.starmon.android.app.event;

import com.cyleto.starmon.android.model.common.EventType;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class EventProvider extends BaseDataProvider {
    private List<EventType> list;

    public EventProvider(BaseActionBarActivity activity) {
        super(activity);

        list = new ArrayList<>();
    }

    @Override
    public List<EventType> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        // Returns false and leaves the list unchanged.
        return false;
    }

    /**
     * The order keeps each type group adjacent, which EventView's headers rely on.
     */
    @Override
    public void onFetch() {
        // The list is cleared first so that repeated fetches don't duplicate entries.
        list.clear();
        list.add(EventType.EVENT_SHARE_KAKAOTALK);
        list.add(EventType.EVENT_SHARE_KAKAOSTORY);
        list.add(EventType.EVENT_SHARE_FACEBOOK);
        list.add(EventType.EVENT_PROPAGATE_KAKAOSTORY);
        list.add(EventType.EVENT_PROPAGATE_FACEBOOK);

        onUpdate();
    }
}
