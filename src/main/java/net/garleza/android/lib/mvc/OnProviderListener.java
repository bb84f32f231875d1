package net.garleza.android.lib.mvc;

/**
 * Listener which is initialized with a data provider and notified of its updates.
 * 
 */
public interface OnProviderListener<T extends BaseDataProvider> extends OnUpdateListener<T>
{
    /**
     * Receives the provider this listener is bound to.
     */
    void initialize(T provider);
}
