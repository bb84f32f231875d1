/*
 * Keeps the push-messaging registration id in shared preferences, along with the app version code
 * and an expiry time. When no usable id is stored, it registers on a background thread. checkGCM
 * is the entry point: it calls getRegistrationId, which returns an empty string for a missing,
 * outdated or expired id, and an empty result starts registerGCM. A successful registration, or an
 * id delivered to the receiver, goes through setRegistrationId, which rewrites all three stored
 * values.
 */
package net.garleza.android.lib.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.sql.Timestamp;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public final class CommonUtilities {
    /**
     * Shared with the registration thread; checkGCM sets it, and the thread fills it itself if it
     * is still null.
     */
    public static GoogleCloudMessaging gcm;

    /**
     * One week: 1000 * 3600 * 24 * 7 = 604,800,000 ms, which still fits in an int before it is
     * widened to long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String[] SENDER_ID = {
            "YOUR_GCM_SENDER_ID"
    };

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    public static boolean checkGCM(Context applicationContext) {
        gcm = GoogleCloudMessaging.getInstance(applicationContext);

        // Register in the background if no valid registration id is stored
        boolean isRegistered = false;
        if (getRegistrationId().length() == 0) {
            registerGCM(applicationContext);
        } else {
            isRegistered = true;
        }

        // False does not mean failure; it only means registration has been started on another
        // thread and its result is not known yet.
        return isRegistered;
    }

    public static String getRegistrationId() {
        String registrationId = BaseSharedPreference.getInstance().getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Logger.d("GCM Registration not found.");
            return "";
        }
        Logger.d("GCM Registration ID Already Registered: " + registrationId);
        // A stored id is discarded when the app version changed or it has expired
        int registeredVersion = BaseSharedPreference.getInstance().getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = BaseApplication.getBaseApplicationContext().getVersionCode();
        if (registeredVersion != currentVersion || isRegistrationExpired()) {
            Logger.d("App version changed or registration expired.");
            registrationId = "";
        }
        return registrationId;
    }

    /**
     * Checks if the registration has expired.
     */
    public static boolean isRegistrationExpired() {
        // checks if the information is not stale
        long expirationTime =
                BaseSharedPreference.getInstance().getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // A missing expiry entry defaults to -1, so any current time exceeds it and the id counts
        // as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    private static void registerGCM(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                String regid;
                int trycount = 0;
                // At most three attempts. A successful register breaks out of the loop. After
                // three exceptions nothing is stored, so the next checkGCM call finds no id and
                // registers again.
                while (trycount < 3) {
                    try {
                        regid = gcm.register(SENDER_ID);
                        setRegistrationId(regid);
                        Logger.d("Device registered, registration id=" + regid);

                        break;
                    } catch (Exception ex) {
                        Logger.d("Error :" + ex.getMessage());
                    }
                    trycount++;
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void setRegistrationId(String registrationId) {
        int appVersion = BaseApplication.getBaseApplicationContext().getVersionCode();

        BaseSharedPreference.getInstance().putString(PROPERTY_REG_ID, registrationId).commit();
        BaseSharedPreference.getInstance().putInt(PROPERTY_APP_VERSION, appVersion).commit();
        // Expiry is counted from the moment of saving; for example, an id saved at 1,000,000 ms
        // expires after 605,800,000 ms.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        BaseSharedPreference.getInstance().putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime).commit();

        Logger.d("Saving regId on app version " + appVersion);
        String expirationTimeString = new Timestamp(expirationTime).toString();
        Logger.d("Setting registration expiry time to " + expirationTimeString);
    }
}
