/*
 * Handles push-messaging broadcasts. After a device boot it only re-checks the stored
 * registration. For any other broadcast it stores a registration id found in the extras, then
 * passes the intent and a GoogleCloudMessaging instance to the subclass.
 */
package net.garleza.android.lib.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.garleza.android.lib.app.IntentUtil;
import net.garleza.android.lib.util.Logger;

public abstract class BaseGCMReceiver extends BroadcastReceiver {

    public IntentUtil getIntentUtil(Context context) {
        return new IntentUtil(context);
    }

    protected abstract void onNewRegistrationId(String registrationId);

    protected abstract void onProcessGCM(Context context, GoogleCloudMessaging gcm, Intent
            intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("BaseGCMReceiver.onReceive");
        // The boot action is compared as a literal string; a boot broadcast never reaches
        // onProcessGCM.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            CommonUtilities.checkGCM(context);
        } else {
            String registerId = intent.getExtras().getString(CommonUtilities.PROPERTY_REG_ID);

            // The subclass hook runs before the id is persisted, so during onNewRegistrationId the
            // preferences still hold the previous id.
            if (!TextUtils.isEmpty(registerId)) {
                onNewRegistrationId(registerId);
                CommonUtilities.setRegistrationId(registerId);
            }
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            if (gcm != null) {
                onProcessGCM(context, gcm, intent);
            }
        }
    }
}
