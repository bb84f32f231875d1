/*
 * Keeps one process-wide stack of activities, with the most recently resumed on top, and can
 * finish all of them or all but the bottom one. The instance is created on first request, which
 * needs BaseApplication's onCreate to have run, and registers itself for disposal. Disposal
 * finishes every activity and drops the instance, so the next request builds a fresh one.
 */
package net.garleza.android.lib.app;

import android.app.Activity;

import java.util.Stack;

import net.garleza.android.lib.common.Disposable;

public class ActivityStackManager implements Disposable {
	private static ActivityStackManager instance;
	
	public static ActivityStackManager getInstance() {
		if (instance == null) {
			synchronized (ActivityStackManager.class) {
				if (instance == null) {
					instance = new ActivityStackManager();
					
					BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
				}
			}
		}
		
		return instance;
	}

	private Stack<Activity> stack;

	private ActivityStackManager() {
		stack = new Stack<Activity>();
	}

	public void clear() {
		while(!stack.isEmpty()) {
			stack.pop().finish();
		}
		stack.clear();
	}

	public void clearRemainOne() {
		while(stack.size() > 1) {
			stack.pop().finish();
		}
	}

	@Override
	public void dispose() {
		clear();
		
		instance = null;
	}

	public int getCount() {
		return stack.size();
	}

	public Activity getCurrent() {
		return stack.isEmpty() ? null : stack.peek();
	}

	public Stack<Activity> getStack() {
		return stack;
	}

	public boolean pop(Activity activity) {
		return stack.remove(activity);
	}

	public Activity push(Activity activity) {
		return stack.push(activity);
	}
}
