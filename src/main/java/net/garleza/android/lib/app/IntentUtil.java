/*
 * Fluent builder that collects an Intent, its flags and launch options, then starts an activity in
 * show. Each constructor decides how the launch happens: through an Activity, a Fragment or a bare
 * Context, adding FLAG_ACTIVITY_NEW_TASK whenever no activity is available. targetActivity must be
 * called before show, which starts nothing without a component. show may first clear the tracked
 * activity stack or return to an earlier activity, then attaches the application's
 * "globalPersistent" bundle and starts the target, for a result when a request code was given.
 */
package net.garleza.android.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import net.garleza.android.lib.R;
import net.garleza.android.lib.util.ClassUtil;
import net.garleza.android.lib.util.Logger;

/**
 * Helper for starting Activities.
 */
public class IntentUtil {

	private static final String TAG = "IntentUtil";
	
	private Context context;
	/**
	 * -1 means a plain start; any value from 0 up makes show request a result.
	 */
	private int requestCode;
	private Activity activity;
	private Fragment fragment;
	private Intent intent;
	/**
	 * In show, removeTask takes precedence: when both are set, removeActivity is ignored.
	 */
	private boolean removeTask;
	private Class<?> removeActivity;

	public IntentUtil(Activity activity){
		this.context = activity;
		this.requestCode = -1;
		this.activity = activity;
		this.fragment = null;
		this.intent = new Intent();
		this.removeTask = false;
	}

	public IntentUtil(Context context){
		this.context = context;
		this.requestCode = -1;
		this.fragment = null;
		this.activity = null;
		this.intent = new Intent();
		this.removeTask = false;
		// Starting an activity from a non-activity context needs NEW_TASK, so it is always added
		// here.
		this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Uses the fragment's activity, or the application context with NEW_TASK while the fragment
	 * is detached. Plain starts go through that context; a result request goes through the
	 * fragment.
	 */
	public IntentUtil(DialogFragment fragment) {
		this.context = fragment.getActivity() != null ? fragment.getActivity() : BaseApplication.getBaseApplicationContext().getApplicationContext();
		this.requestCode = -1;
		this.activity = null;
		this.intent = new Intent();
		if (fragment.getActivity() == null) this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.fragment = fragment;
		this.removeTask = false;
	}
	

	public IntentUtil(Fragment fragment) {
		this.requestCode = -1;
		this.fragment = fragment;
		this.intent = new Intent();
		this.removeTask = false;
		
		// A detached fragment falls back to the application context with NEW_TASK, and activity
		// stays null so plain starts go through that context.
		if (fragment.getActivity() == null) {
			this.context = BaseApplication.getBaseApplicationContext().getApplicationContext();
			this.activity = null;
			this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			this.context = fragment.getActivity();
			// When attached, plain starts go through the activity and no new task is forced.
			this.activity = fragment.getActivity();
		}
	}
	
	public IntentUtil addFlags(int flag){
		this.intent.addFlags(flag);
		return this;
	}
	
	public IntentUtil bundle(Bundle extras){
		Logger.dt(TAG, "bundle() - extras: "+extras.toString());
		this.intent.putExtras(extras);
		return this;
	}

	public IntentUtil newTask(){
		Logger.dt(TAG, "newTask()");
		this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Together with NEW_TASK, MULTIPLE_TASK asks for a separate task even when one for the
		// target already exists.
		this.intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return this;
	}
	
	public IntentUtil noHistory(){
		Logger.dt(TAG, "noHistory()");
		this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return this;
	}
	
	public IntentUtil noRecents(){
		Logger.dt(TAG, "noRecents()");
		this.intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return this;
	}
	
	public IntentUtil removeTask(){
		Logger.dt(TAG, "removeTask()");
		this.removeTask = true;
		return this;
	}
	
	public IntentUtil removeToActivity(Class<?> cls){
		Logger.dt(TAG, "removeToActivity()");
		this.removeActivity = cls;
		return this;
	}
	
	public IntentUtil requestCode(int requestCode){
		Logger.dt(TAG, "extras() - requestCode: "+requestCode);
		this.requestCode = requestCode;
		return this;
	}
	
	/**
	 * Activity Call. If get ActivityResult, You can receive on Activity/Fragment onActivityResult method.
	 */
	public void show(){
		// The component is only set by targetActivity here, so calling show without it just logs
		// an error.
		if (this.intent.getComponent() == null) {
			Logger.wt(TAG, "show() - Not set target Class.");
			Logger.e("실행할 액티비티가 정의되지 않았습니다.");
		} else {
			if (this.removeTask) {
				ActivityStackManager.getInstance().clear();
			} else if (this.removeActivity != null) {
				Intent removeIntent = new Intent(context, removeActivity);
				// CLEAR_TOP with SINGLE_TOP returns to the existing instance of removeActivity and
				// finishes activities above it; the target is then launched on top.
				removeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(removeIntent);
			}
	
			Bundle extra = this.intent.getExtras();
			if (extra == null) extra = new Bundle();
			// The current global bundle replaces any caller-supplied extra under the same key.
			extra.putBundle("globalPersistent", BaseApplication.getBaseApplicationContext().getGlobalPersistent());
			// getExtras() returns a copy, so write it back
			this.intent.putExtras(extra);
			
			// A request code of 0 counts too. The fragment is preferred so the result reaches its
			// onActivityResult, then the activity; with neither, only an error is logged and
			// nothing starts.
			if (this.requestCode > -1) {
				if (this.fragment != null) {
					this.fragment.startActivityForResult(this.intent, this.requestCode);
				} else if (this.activity != null) {
					this.activity.startActivityForResult(this.intent, this.requestCode);
				} else {
					Logger.e(BaseApplication.getBaseApplicationContext().getString(R.string.cant_start_activity_for_result));
				}
			} else if (this.activity != null) {
				this.activity.startActivity(this.intent);
			} else {
				this.context.startActivity(this.intent);
			}
		}
	}
	
	/**
	 * Set CallActivity Class
	 */
	public IntentUtil targetActivity(Class<?> cls){
		Logger.dt(TAG, "targetActivity() - "+ClassUtil.getClassName(cls));
		// Builds the component from the context chosen by the constructor; show checks that this
		// component is set.
		this.intent.setClass(this.context, cls);
		return this;
	}
	
}
