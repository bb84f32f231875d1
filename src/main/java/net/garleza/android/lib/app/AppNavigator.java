/*
 * Declares three fragment operations, each taking a BaseFragment, for implementers to define.
 */
package net.garleza.android.lib.app;

public interface AppNavigator {
	public void addFragment(BaseFragment fragment);

	public void addReplaceFragment(BaseFragment fragment);

	public void replaceFragment(BaseFragment fragment);
}
