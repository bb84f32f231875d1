package net.garleza.android.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.garleza.android.lib.util.Logger;

/**
 * FragmentDelegator
 * If please override the method Fragment's method
 * You must be call this class's each method
 */
public class FragmentDelegator {
	/**
	 * Static field: every constructor call overwrites it, so all instances log under the simple
	 * class name of the last fragment constructed.
	 */
	private static String TAG = "FragmentDelegator";
	private Fragment self;
	
	/**
	 * Forwards nothing to the fragment. Each hook only logs, except onCreate and setArguments,
	 * which move the "globalPersistent" bundle.
	 */
	public FragmentDelegator(Fragment fragment){
		this.self = fragment;
		TAG = fragment.getClass().getSimpleName();
	}
	
	/**
	 * self has the static type Fragment, so this always uses IntentUtil(Fragment), even when the
	 * owner is a DialogFragment.
	 */
	public IntentUtil getIntentUtil(){
		Logger.dt(TAG, "getIntentUtil()");
		return new IntentUtil(this.self);
	}
	
	public IntentUtil getIntentUtil(Activity activity){
		Logger.dt(TAG, "getIntentUtil()");
		return new IntentUtil(activity);
	}
	
	public IntentUtil getIntentUtil(Context context){
		Logger.dt(TAG, "getIntentUtil()");
		return new IntentUtil(context);
	}

	/**
	 * Overload resolution uses the static type. A DialogFragment passed here goes to
	 * IntentUtil(Fragment), not IntentUtil(DialogFragment).
	 */
	public IntentUtil getIntentUtil(Fragment fragment){
		Logger.dt(TAG, "getIntentUtil()");
		return new IntentUtil(fragment);
	}
	
	/**
	 * Please be call with Fragment's onActivityCreated Method.
	 * @param savedInstanceState
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.dt(TAG, "onActivityCreated()");
	}
	
	/**
	 * Please be call with Fragment's onActivityResult Method.
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data Intent data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.dt(TAG, "onActivityResult()");
	}
	
	/**
	 * Please be call with Fragment's onAttach Method.
	 * @param activity
	 */
	public void onAttach(Activity activity) {
		Logger.dt(TAG, "onAttach()");
	}
	
	/**
	 * Please be call with Fragment's onCreate Method.
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		Logger.dt(TAG, "onCreate()");
		
		// When the arguments carry "globalPersistent", that bundle replaces the application's
		// global persistent state. The key must match the one written by setArguments and
		// IntentUtil.show().
		Bundle bundle = this.self.getArguments();
		if (bundle != null && bundle.containsKey("globalPersistent")) {
			Bundle globalPersistent = bundle.getBundle("globalPersistent");
			BaseApplication.getBaseApplicationContext().setGlobalPersistent(globalPersistent);
		}
	}
	
	/**
	 * Please be call with Fragment's onCreateView Method.
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.dt(TAG, "onCreateView()");
	}
	
	/**
	 * Please be call with Fragment's onDestroy Method.
	 */
	public void onDestroy() {
		Logger.dt(TAG, "onDestroy()");
	}
	
	/**
	 * Please be call with Fragment's onDetach Method.
	 */
	public void onDetach() {
		Logger.dt(TAG, "onDetach()");
	}
	
	/**
	 * Please be call with Fragment's onPause Method.
	 */
	public void onPause() {
		Logger.dt(TAG, "onPause()");
	}
	
	/**
	 * Please be call with Fragment's onResume Method.
	 */
	public void onResume() {
		Logger.dt(TAG, "onResume()");
	}
	
	/**
	 * Please be call with Fragment's onStart Method.
	 */
	public void onStart() {
		Logger.dt(TAG, "onStart()");
	}
	
	/**
	 * Please be call with Fragment's onStop Method.
	 */
	public void onStop() {
		Logger.dt(TAG, "onStop()");
	}
	
	/**
	 * Please be call with Fragment's setArguments.
	 * @param args A bundle of arguments.
	 */
	public void setArguments(Bundle args) {
		// Adds the application's current global persistent bundle under "globalPersistent",
		// replacing any value already under that key.
		Logger.dt(TAG, "setArgments()");
		
		if (args == null) {
			args = new Bundle();
			// Hands the new bundle to the fragment, which calls back here with it.
			self.setArguments(args);
		}
		
		args.putBundle("globalPersistent", BaseApplication.getBaseApplicationContext().getGlobalPersistent());
	}
}
