/*
 * Receives the lifecycle callbacks the base activities forward to it and logs each one under the
 * activity's class name. On create it copies a "globalPersistent" bundle from the launching intent
 * into BaseApplication. On resume it moves the activity to the top of the shared activity stack.
 * On destroy it removes the activity and strips the window's view tree of drawables, listeners and
 * children.
 */
package net.garleza.android.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import net.garleza.android.lib.util.ClassUtil;
import net.garleza.android.lib.util.Logger;

/**
 * Context 중에서 Activity에 관련한 모든 호출들은 이 ActivityDelegator를 거치게 하자.
 */
public class ActivityDelegator implements FragmentManager.OnBackStackChangedListener {
	private Activity self;
	private String activityName;
	
	public ActivityDelegator(Activity self) {
		this.self = self;
		
		// Used as the log tag in every callback so log lines show which activity they came from.
		activityName = ClassUtil.getClassName(self.getClass());
	}
	
	public void finish() {
		Logger.dt(activityName, "finish()");
		
	}
	
	/**
	 * ActivityUtil adds nothing over IntentUtil, so these return the same kind of helper.
	 */
	@Deprecated
	public ActivityUtil getActivityUtil() {
		return new ActivityUtil(self);
	}
	
	@Deprecated
	public ActivityUtil getActivityUtil(Activity self) {
		return new ActivityUtil(self);
	}
	
	@Deprecated
	public ActivityUtil getActivityUtil(Context self) {
		return new ActivityUtil(self);
	}
	
	public IntentUtil getIntentUtil() {
		return new IntentUtil(self);
	}
	
	/**
	 * These overloads bind the helper to the argument, not to the delegated activity; the
	 * parameter hides the field.
	 */
	public IntentUtil getIntentUtil(Activity self) {
		return new IntentUtil(self);
	}
	
	public IntentUtil getIntentUtil(Context self) {
		return new IntentUtil(self);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.dt(activityName, "onActivityResult() - requestCode: " + requestCode + ", resultCode: " + resultCode + "data: " + data);
	}

	@Override
	public void onBackStackChanged() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		Logger.dt(activityName, "onCreate() - savedInstanceState: " + savedInstanceState);
		Bundle extras = self.getIntent().getExtras();
		if (extras != null && extras.containsKey("globalPersistent")) {
			Bundle globalPersistent = extras.getBundle("globalPersistent");
			// The application's bundle is replaced outright, not merged, so its earlier values are
			// no longer reachable through it.
			BaseApplication.getBaseApplicationContext().setGlobalPersistent(globalPersistent);
		}
	}

	protected void onDestroy() {
		Logger.dt(activityName, "onDestroy()");

		// Stack removal works wherever the activity sits, not just at the top, so a background
		// activity being destroyed is removed too.
		ActivityStackManager.getInstance().pop(self);
		
		// Exceptions from the view walk are ignored so a view that cannot be released does not
		// make onDestroy throw.
		try {
			recycleRootView();
		} catch (Exception e) {
		}
	}

	protected void onPause() {
		Logger.dt(activityName, "onPause()");
	}

	protected void onRestart() {
		Logger.dt(activityName, "onRestart()");
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.dt(activityName, "onRestoreInstanceState() - savedInstanceState: " + savedInstanceState);
	}

	protected void onResume() {
		Logger.dt(activityName, "onResume()");
		
		// Moved to the top on every resume, so the activity is held once and onDestroy's pop removes
		// it.
		ActivityStackManager.getInstance().pop(self);
		ActivityStackManager.getInstance().push(self);
	}

	protected void onSaveInstanceState(Bundle outState) {
		Logger.dt(activityName, "onSaveInstanceState() - outState: " + outState);
	}

	protected void onStart() {
		Logger.dt(activityName, "onStart()");
	}

	protected void onStop() {
		Logger.dt(activityName, "onStop()");
	}

	/**
	 * Starts at the window's decor view, so the walk covers the whole window.
	 */
	void recycleRootView() {
		recycleView(self.getWindow().getDecorView());
	}
	
	@SuppressWarnings("deprecation")
	void recycleView(View v) {
		if (v == null) { return; }
		
		// Clearing the callback drops the drawable's reference to the view, then the view's
		// reference to the drawable is dropped.
		Drawable d = v.getBackground();
		if (d != null) { d.setCallback(null); }
		v.setBackgroundDrawable(null);
		
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;

			int childCount = vg.getChildCount();

			for (int i = 0; i < childCount; i++) {
				recycleView(vg.getChildAt(i));
			}

			// AdapterView는 removeAllViews()를 지원하지 않으므로 제외한다.
			if (!(v instanceof AdapterView)) {
				vg.removeAllViews();
			}
		}
		else if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			d = iv.getDrawable();
			
			if (d != null) { d.setCallback(null); }
			iv.setImageDrawable(null);
		}
		else if (v instanceof WebView) {
			((WebView)v).destroyDrawingCache();
			((WebView)v).destroy();
		}
		else {
			// Each setter has its own try so one failure does not stop the rest.
			try {
				v.setOnClickListener(null);
			} catch (Exception e) {}
			
			try {
				v.setOnCreateContextMenuListener(null);
			} catch (Exception e) {}
			
			try {
				v.setOnFocusChangeListener(null);
			} catch (Exception e) {}
			
			try {
				v.setOnKeyListener(null);
			} catch (Exception e) {}
			
			try {
				v.setOnLongClickListener(null);
			} catch (Exception e) {}
			
			try {
				v.setOnClickListener(null);
			} catch (Exception e) {}
			
			try {
				v.setTouchDelegate(null);
			} catch (Exception e) {}
			
			try {
				v.setBackgroundDrawable(null);
			} catch (Exception e) {}
			
			try {
				v.setAnimation(null);
			} catch (Exception e) {}
			
			try {
				v.setContentDescription(null);
			} catch (Exception e) {}
			
			try {
				v.setTag(null);
			} catch (Exception e) {}
		}
	}
}
