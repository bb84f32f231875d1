/*
 * Provides the application object that the base library asks for its database adapter, config and
 * image loader. It also exposes static access to the running instance and the current User, a
 * cached country code, and lazily created analytics trackers. The User lives both in the base
 * application's in-memory global store and as an encrypted JSON string in shared preferences.
 * Reads check memory first.
 */
package com.cyleto.starmon.android.app.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.toolbox.ImageLoader;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.friends.FriendsProvider;
import com.cyleto.starmon.android.common.SimpleEncryptor;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.constant.StarMonConfig;
import com.cyleto.starmon.android.db.StarMonDatabase;
import com.cyleto.starmon.android.model.User;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.constant.IConfig;
import net.garleza.android.lib.db.BaseDBAdapter;
import net.garleza.android.lib.net.BitmapCache;
import net.garleza.android.lib.net.VolleyManager;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class StarMonApplication extends BaseApplication {
    private static final String TAG = StarMonApplication.class.getSimpleName();

    /**
     * Set in onCreate, so getStarMonApplication returns null before that. volatile makes the write
     * visible to other threads.
     */
    private static volatile StarMonApplication instance = null;
    private static String locale;
    private static final String trackingId = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled lazily by getTracker, which is synchronized because this is a plain HashMap.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public static StarMonApplication getStarMonApplication() {
        return instance;
    }

    public static User getCurrentUser() {
        User user;
        // The in-memory entry takes precedence over the stored preference.
        if (getBaseApplicationContext().getGlobalPersistent().containsKey(StringKeySet.user)) {
            user = (User)getBaseApplicationContext().getGlobalPersistent(StringKeySet.user);
        } else {
            String userToken = BaseSharedPreference.getInstance().getString(StringKeySet.user, "");

            // When only the preference holds the user, each call decrypts and parses it again,
            // because the result is not put back into memory here. An empty token yields a new
            // blank User.
            if (userToken.length() != 0) {
                user = User.getInstance(SimpleEncryptor.decrypt(userToken));
            } else {
                Logger.dt("User", userToken);
                user = new User();
            }
        }

        return user;
    }

    public static void setUser(User user) {
        String userToken = user.toJson();
        // commit() writes synchronously before the in-memory copy is replaced.
        BaseSharedPreference.getInstance().putString(StringKeySet.user,
                SimpleEncryptor.encrypt(userToken)).commit();

        getBaseApplicationContext().setGlobalPersistent(StringKeySet.user, user);
    }

    @Override
    public BaseDBAdapter getDBAdapter() {
        return StarMonDatabase.getInstance();
    }

    public String getLocale() {
        // Computed on first use and then kept in a static field for the life of the process.
        if (null == locale) {
            locale = BaseApplication.getBaseApplicationContext().getResources().getConfiguration().locale.getCountry();
            // When the configured locale has no country, falls back to the network's country code.
            // The result is upper-cased, for example "jp" becomes "JP".
            if (null == locale || 0 == locale.length()) {
                locale = ((TelephonyManager)BaseApplication.getBaseApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            }
            locale = locale.toUpperCase();
        }

        return locale;
    }

    synchronized public Tracker getTracker(TrackerName trackerId) {
        // Creates at most one tracker per enum value; later calls return the cached instance.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker tracker;
            // APP_TRACKER is built from the tracking id string; the other two values use the XML
            // tracker resource.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(trackingId);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned after super.onCreate, so code reached from the base onCreate still sees null.
        instance = this;
    }

    @Override
    public IConfig onCreateConfig() {
        return new StarMonConfig();
    }

    @Override
    public void onInitApplication() {

    }

    @Override
    public void onTerminate() {
        // Drops the static recommends data held by FriendsProvider before the base teardown.
        FriendsProvider.recommends = null;

        super.onTerminate();
    }

    @Override
    public ImageLoader onCreateImageLoader() {
        return new ImageLoader(VolleyManager.getInstance().getQueue(), new BitmapCache());
    }
}
