package net.garleza.android.lib.app;

/**
 * FragmentNavigator
 * 
 * Interface for Navigator that shows {@link BaseFragment}s.
 */
public interface FragmentNavigator {
	/**
	 * Returns the content view Id.
	 */
	public int getContentViewId();
	
	/**
	 * Add Fragment
	 * 
	 * @param baseFragment
	 */
	public void addFragment(BaseFragment baseFragment);
	
	/**
	 * Add Fragment with Back Stack
	 * 
	 * @param baseFragment
	 */
	public void addFragmentWithStack(BaseFragment baseFragment);
	
	/**
	 * Replace Fragment
	 * 
	 * @param baseFragment
	 */
	public void replaceFragment(BaseFragment baseFragment);
	
	/**
	 * Replace Fragment with Back Stack
	 * 
	 * @param baseFragment
	 */
	public void replaceFragmentWithStack(BaseFragment baseFragment);
	
	/**
	 * Set title
	 * @param resId resource Id
	 */
	public void setTitle(int resId);
	
	/**
	 * Set title
	 * @param title Title
	 */
	public void setTitle(CharSequence title);
}
