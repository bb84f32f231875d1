package net.garleza.android.lib.mvc;

/**
 * A BaseController for screens that carry an ad banner. Each screen names its ad unit id, and no
 * ad is shown.
 */
public abstract class BaseAdController<M extends BaseDataProvider, V extends BaseLayout<M>>
        extends BaseController<M, V> {

    /**
     * @return the ad unit of the banner of this screen
     */
    public abstract String getAdUnitId();
}
