/*
 * Base support-library fragment that forwards each lifecycle callback and setArguments to a
 * FragmentDelegator, which carries the application's "globalPersistent" bundle in the arguments
 * and restores it in onCreate. Navigation calls go to a FragmentNavigator that the host supplies
 * through setNavigator, and the same navigator receives the fragment tag as its title whenever the
 * options menu is prepared. Alert, toast, number and HTML string helpers use the application
 * context from BaseApplication.
 */
package net.garleza.android.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class BaseFragment extends Fragment {
	
	/**
	 * Created in the constructor because setArguments forwards here at once and can run before any
	 * lifecycle callback.
	 */
	private FragmentDelegator delegator;
	/**
	 * Must be set before any add or replace call; onPrepareOptionsMenu alone tolerates it being
	 * null.
	 */
	private FragmentNavigator navigator;
	/**
	 * True from onResume until the next onPause; read by isResume.
	 */
	private boolean resume;
	
	public BaseFragment(){
		this.delegator = new FragmentDelegator(this);
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The delegator puts the "globalPersistent" bundle into args; if args is null it creates a
		// bundle and calls back into this method with it.
		delegator.setArguments(args);
	}
	
	/**
	 * 한개의 Fragment 만 나오게 함.
	 * @param fragment
	 */
	public void addFragment(BaseFragment fragment){
		this.navigator.addFragment(fragment);
	}
	
	/**
	 * Fragment가 쌓이게 하기.
	 * @param fragment
	 */
	public void addFragmentWithStack(BaseFragment fragment){
		this.navigator.addFragmentWithStack(fragment);
	}
	
	public BaseActionBarActivity getActionBarActivity(){
		// Returns null when the host is not a BaseActionBarActivity, so callers must check.
		if (getActivity() instanceof BaseActionBarActivity) {
			return (BaseActionBarActivity) getActivity();
		} else {
			return null;
		}
	}
	
	public FragmentDelegator getDelegator(){
		return this.delegator;
	}
	
	/**
	 * Manually Override for any Fragment
	 * @return String FragmentTag
	 */
	public String getFragmentTag(){
		// The default is the runtime subclass name, e.g. a subclass LoginFragment yields
		// "LoginFragment", which onPrepareOptionsMenu then shows as the title.
		return this.getClass().getSimpleName();
	}
	
	public FragmentNavigator getNavigator(){
		return this.navigator;
	}
	
	public BaseSharedPreference getPreference(){
		return BaseSharedPreference.getInstance();
	}
	
	public boolean isResume(){
		return this.resume;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.delegator.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.delegator.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.delegator.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.delegator.onCreate(savedInstanceState);
		// Opting into the options menu is what makes onPrepareOptionsMenu run and set the title.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.delegator.onCreateView(inflater, container, savedInstanceState);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.delegator.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.delegator.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.delegator.onPause();
		this.resume = false;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		String tag = this.getFragmentTag();
		// An override returning null or "" leaves the current title unchanged.
		if (tag != null && tag.length() > 0) {
			if (this.navigator != null) {
				this.navigator.setTitle(tag);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.delegator.onResume();
		this.resume = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.delegator.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.delegator.onStop();
	}
	
	/**
	 * 한개의 Fragment 만 나오게 함.
	 * @param fragment
	 */
	public void replaceFragment(BaseFragment fragment){
		this.navigator.replaceFragment(fragment);
	}
	
	/**
	 * Fragment가 쌓이게 하기.
	 * @param fragment
	 */
	public void replaceFragmentWithStack(BaseFragment fragment){
		this.navigator.replaceFragmentWithStack(fragment);
	}


	public void setNavigator(FragmentNavigator navigator){
		this.navigator = navigator;
	}
	
	public void showAlert(int resID){
		this.showAlert(this.getText(resID));
	}
	
	public void showAlert(CharSequence s){
		String packageName = BaseApplication.getBaseApplicationContext().getPackageName(); 
	    // Looks up app_name by name in the application's package, so the title comes from
	    // whichever app uses this library.
	    int resId = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", packageName);
		// Any exception while building or showing the dialog is logged and swallowed; callers
		// never see it.
		try{
			new AlertDialog.Builder(this.getActivity())
			.setTitle(resId)
			.setMessage(s)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
		} catch (Exception e){
			Logger.e(e);
		}
	}
	
	public void showToast(int resID){
		// Uses the application context, so the toast does not depend on the fragment being
		// attached.
		Toast.makeText(BaseApplication.getBaseApplicationContext(), resID, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(CharSequence s){
		Toast.makeText(BaseApplication.getBaseApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	public void showToastCenter(int resID){
		Toast toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), resID, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}
	
	public void showToastCenter(String s){
		Toast toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), s, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}
	
	public String toThousandString(int i){
		// Locale.US fixes the grouping to commas whatever the device locale, e.g. 1234567 becomes
		// "1,234,567".
		return NumberFormat.getInstance(Locale.US).format(i);
    }
	
	public String toThousandString(long l){
		return NumberFormat.getInstance(Locale.US).format(l);
    }
    
    public CharSequence translateString(int resID, Object... args){
    	// The resource string is filled by String.format first and the result then parsed as HTML,
    	// e.g. "<b>%d</b> items" with 3 gives a bold "3"; markup inside the arguments is parsed
    	// too.
    	return (Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resID), args)));
    }
}
