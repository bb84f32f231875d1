/*
 * Base for fragment activities that forwards each lifecycle callback to an ActivityDelegator after
 * the framework's own handling, giving subclasses the shared stack bookkeeping and view cleanup.
 * It re-registers the delegator as a back-stack listener whenever the support fragment manager is
 * fetched and offers alert and toast helpers. Unlike the action-bar base, it has no running flag
 * and no try around showing alerts.
 */
package net.garleza.android.lib.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import net.garleza.android.lib.util.BaseSharedPreference;

public class BaseActivity extends FragmentActivity {
	/**
	 * Built by the field initializer so it is ready before onCreate forwards to it.
	 */
	private ActivityDelegator delegator = new ActivityDelegator(this);
	
	private boolean pushable;

	private boolean shutdownEnabled = false;
	
	@Override
	public void finish() {
		super.finish();
		delegator.finish();
	}

	public ActivityDelegator getDelegator() {
		return delegator;
	}
	
	public BaseSharedPreference getPreference() {
		return BaseSharedPreference.getInstance();
	}

	@Override
	public FragmentManager getSupportFragmentManager() {
		// Removing before adding keeps the delegator registered once however often the manager is
		// fetched.
		super.getSupportFragmentManager().removeOnBackStackChangedListener(delegator);
		super.getSupportFragmentManager().addOnBackStackChangedListener(delegator);

		return super.getSupportFragmentManager();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		delegator.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		delegator.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Separate try blocks let the delegator still pop the stack and clean views if the
		// framework call throws.
		try { super.onDestroy(); } catch (Exception e) {}
		try { delegator.onDestroy(); } catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		delegator.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		delegator.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		delegator.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		delegator.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		delegator.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		delegator.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		delegator.onStop();
	}

	public void showAlert(int titleResId) {
		// The resource text becomes the message; the title is always the app_name string.
		this.showAlert(getText(titleResId));
	}
	
	public void showAlert(CharSequence content) {
		final int APP_NAME_STRING_ID = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", BaseApplication.getBaseApplicationContext().getPackageName());

		// An exception from building or showing the dialog reaches the caller.
		new AlertDialog.Builder(this).setTitle(APP_NAME_STRING_ID).setMessage(content).setPositiveButton(android.R.string.ok, null).create().show();
	}
	
	public void showToast(int content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	public void showToast(CharSequence content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
