/*
 * Base for action-bar activities that forwards each lifecycle callback to an ActivityDelegator
 * after the framework's own handling, so subclasses get the shared stack bookkeeping and view
 * cleanup as long as their overrides call super. It also tracks whether the activity is between
 * onResume and onPause and offers alert, toast and formatting helpers.
 */
package net.garleza.android.lib.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public abstract class BaseActionBarActivity extends ActionBarActivity {
	private ActivityDelegator delegator = new ActivityDelegator(this);
	/**
	 * Set after the delegator runs, so during delegator.onResume it still reads false.
	 */
	private boolean running;
	
	@Override
	public void finish() {
		// The delegator only logs here; the stack entry is removed later in onDestroy.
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
		// Registers the delegator as a back-stack listener whenever the manager is requested,
		// replacing the earlier registration so it is held once.
		super.getSupportFragmentManager().removeOnBackStackChangedListener(delegator);
		super.getSupportFragmentManager().addOnBackStackChangedListener(delegator);
		
		return super.getSupportFragmentManager();
	}

	public boolean isRunning() {
		return running;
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
		// Separate try blocks let the delegator still remove the activity from the stack and clean
		// its views if the framework call throws.
		try { super.onDestroy(); } catch (Exception e) {}
		try { delegator.onDestroy(); } catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		delegator.onPause();
		
		running = false;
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

		running = true;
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
		this.showAlert(getText(titleResId));
	}
	
	public void showAlert(CharSequence content) {
		// The title is the string resource named app_name in the application package, looked up by
		// name at runtime.
		final int APP_NAME_STRING_ID = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", BaseApplication.getBaseApplicationContext().getPackageName());
		try {
			// Any exception from building or showing the dialog is logged and the alert is
			// dropped.
			new AlertDialog.Builder(this).setTitle(APP_NAME_STRING_ID).setMessage(content).setPositiveButton(android.R.string.ok, null).create().show();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	public void showToast(int content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(CharSequence content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	public String toThousandString(int value) {
		// US grouping is used whatever the device locale, so 1234567 becomes "1,234,567".
		return NumberFormat.getInstance(Locale.US).format(value);
	}
	
	public CharSequence translateString(int resId, Object... objects) {
		// The resource is a format pattern; arguments are inserted before HTML parsing, so markup
		// inside an argument is rendered too.
		return Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resId), objects));
	}
}
