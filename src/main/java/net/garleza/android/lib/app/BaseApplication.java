/*
 * Holds application-wide state behind a static accessor. It publishes the running instance and
 * builds the config, image loader and a global bundle in onCreate, then hands off to subclass
 * hooks. Objects such as ActivityStackManager register themselves here as Disposable, and
 * disposeResources disposes them in registration order on termination or shutdown. The global
 * bundle can be replaced wholesale, as ActivityDelegator does from a launching intent.
 */
package net.garleza.android.lib.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.ImageLoader;

import java.io.Serializable;
import java.util.LinkedList;

import net.garleza.android.lib.common.Disposable;
import net.garleza.android.lib.constant.IConfig;
import net.garleza.android.lib.db.BaseDBAdapter;
import net.garleza.android.lib.net.BitmapCache;
import net.garleza.android.lib.net.VolleyManager;
import net.garleza.android.lib.util.Logger;

/**
 * 클라이언트 어플리케이션에서는 반드시 이를 확장한 Application Class를 만들어야 한다.
 **/
public abstract class BaseApplication extends Application {
	/**
	 * Set in onCreate and cleared in onTerminate; the accessor returns null outside that span.
	 */
	private static volatile BaseApplication instance = null;

	/** 리소스 반환을 위해서 참조를 쥐고 있어야 하는 Local Instance를 계속 키핑한다. */
	private LinkedList<Disposable> disposableResource = new LinkedList<Disposable>();

	private Handler handler;

	private ImageLoader imageLoader;

	private Bundle globalPersistent;
	
	private Integer versionCode;
	private String versionName;

	private IConfig config;

	public BaseApplication() {
		// Bound to the main looper, so posted work runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	public static BaseApplication getBaseApplicationContext() {
		return instance;
	}

	public void addDisposableResource(Disposable obj) {
		disposableResource.add(obj);
	}

	public abstract BaseDBAdapter getDBAdapter();

	public void clearGlobalPersistent() {
		globalPersistent.clear();
	}
	
	public synchronized void disposeResources() {
		try {
			while(!disposableResource.isEmpty()) {
				// Each resource leaves the list as it is disposed; a failing dispose is logged and
				// the loop goes on.
				Disposable obj = disposableResource.poll();
				
				if (obj != null) {
					try {
						obj.dispose();
					} catch (Exception e) { Logger.e(e); }
				}
			}
		} catch (Exception e) { Logger.e(e); }
	}

	public IConfig getConfig() { return config; }

	public Bundle getGlobalPersistent() { return globalPersistent; }

	public Object getGlobalPersistent(String name) {
		return globalPersistent.getSerializable(name);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Fallback when onCreateImageLoader returned null: a Volley loader over
			// VolleyManager's queue with a BitmapCache.
			Logger.e("ImageLoader is not set. Must implement onCreateImageLoader().");
			imageLoader = new ImageLoader(VolleyManager.getInstance().getQueue(), new BitmapCache()); 
		}
		
		return imageLoader;
	}
	
	public int getVersionCode() {
		// Read from the package manager once and cached for later calls.
		if (versionCode == null) {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = pInfo.versionCode;
			} catch (Exception e) {}
		}
		
		return versionCode;
	}
	
	public String getVersionName() {
		if (versionName == null) {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (Exception e) {}
		}
		
		return versionName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Published before the hooks run so config, image loader and database code can already
		// reach the application statically.
		instance = this;
		
		config = onCreateConfig();

		imageLoader = onCreateImageLoader();
		
		globalPersistent = new Bundle();

		getDBAdapter();

		onInitApplication();
	}

	/** Config를 초기화 한다. */
	public abstract IConfig onCreateConfig();

	/** ImageLoader를 초기화 한다. */
	@SuppressWarnings("deprecation")
	public abstract ImageLoader onCreateImageLoader();

	public abstract void onInitApplication();

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		disposeResources();
		
		instance = null;
	}

	public void setGlobalPersistent(Bundle bundle) {
		globalPersistent = bundle;
	}

	public void setGlobalPersistent(String name, Object object) {
		// The cast makes a non-serializable object fail here with ClassCastException.
		globalPersistent.putSerializable(name, (Serializable) object);
	}

	/**
	 * 급하게 Application을 끝낸다. 사용할때 조심해서 사용할 것!
	 */
	public void shutdown() {
		// Resources are disposed first because nothing runs after killProcess.
		disposeResources();
        android.os.Process.killProcess(android.os.Process.myPid());
	}
}
