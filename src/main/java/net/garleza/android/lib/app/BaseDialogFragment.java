/*
 * Dialog fragment base that forwards its lifecycle callbacks, from onAttach to onDetach, to a
 * FragmentDelegator, after the framework's own handling in every case except onCreateView. It adds
 * keyboard, alert, toast and preference helpers. The keyboard and toast helpers use the
 * application context, while alerts are built on the hosting activity.
 */
package net.garleza.android.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class BaseDialogFragment extends DialogFragment {
	/**
	 * Built by the field initializer, so it exists before onAttach forwards to it.
	 */
	private FragmentDelegator delegator = new FragmentDelegator(this);

	public BaseActionBarActivity getActionBarActivity() {
		// Null when the host is not a BaseActionBarActivity or the fragment is not attached, since
		// instanceof is false for null.
		return (getActivity() instanceof BaseActionBarActivity) ? (BaseActionBarActivity) getActivity() : null;
	}
	
	public FragmentDelegator getDelegator() {
		return delegator;
	}
	
	public BaseSharedPreference getPreference() {
		return BaseSharedPreference.getInstance();
	}

	protected void hideSoftKeyboard(View rootView) {
		// The input method service comes from the application context, so this works without the
		// host activity.
		InputMethodManager mgr = (InputMethodManager)BaseApplication.getBaseApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		delegator.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		delegator.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		delegator.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		delegator.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the other callbacks, the delegator runs first here, and the returned view always
		// comes from the superclass.
		delegator.onCreateView(inflater, container, savedInstanceState);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		delegator.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		delegator.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		delegator.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		delegator.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		delegator.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		delegator.onStop();
	}
	
	/**
	 * The resource text becomes the message; the title is always the app_name string.
	 */
	public void showAlert(int titleResId) {
		this.showAlert(getText(titleResId));
	}
	
	public void showAlert(CharSequence content) {
		final int APP_NAME_STRING_ID = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", BaseApplication.getBaseApplicationContext().getPackageName());
		try {
			// Any exception from building or showing the dialog on the host activity is logged and
			// the alert is dropped.
			new AlertDialog.Builder(getActivity()).setTitle(APP_NAME_STRING_ID).setMessage(content).setPositiveButton(android.R.string.ok, null).create().show();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	protected void showSoftKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager)BaseApplication.getBaseApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		mgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public void showToast(int content) {
		// Toasts use the application context, so they can be shown without a host activity.
		Toast.makeText(BaseApplication.getBaseApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(CharSequence content) {
		Toast.makeText(BaseApplication.getBaseApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
}
