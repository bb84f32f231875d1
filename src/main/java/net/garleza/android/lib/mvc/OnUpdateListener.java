package net.garleza.android.lib.mvc;

/**
 * Listener which is notified when a data provider has been updated.
 * 
 */
public interface OnUpdateListener<T extends BaseDataProvider>
{
    /**
     * Called with the provider whose data changed; the layout reads its list here.
     */
    void onUpdate(T provider);
}
