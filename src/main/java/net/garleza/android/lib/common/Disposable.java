package net.garleza.android.lib.common;

/**
 * Disposable is used for resources which should be disposed and freed
 *
 */
public interface Disposable {

	/**
	 * Dispose the related resources
	 */
	void dispose();
}
