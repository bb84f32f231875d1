/*
 * Adds no behaviour of its own; both constructors pass straight through to IntentUtil.
 */
package net.garleza.android.lib.app;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil extends IntentUtil {
	public ActivityUtil(Activity self) {
		super(self);
	}
	
	public ActivityUtil(Context self) {
		super(self);
	}
}
