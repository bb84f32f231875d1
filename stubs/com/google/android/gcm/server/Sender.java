// Stand-in for the gcm-server library class com.google.android.gcm.server.Sender (not served
// here; Google's push service cannot be reached from this machine). send() delivers the push as
// GCM would to the one device there is, this one: when the registration id is one the
// GoogleCloudMessaging stand-in handed out on this install, it broadcasts
// "com.google.android.c2dm.intent.RECEIVE" to this app's package with the message data as string
// extras, and answers with a message id it makes. Other ids name no device here: the answer is
// GCM's error "NotRegistered" ("MissingRegistration" for an empty id), with no message id.
package com.google.android.gcm.server;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Sender {
    private static final AtomicLong sentMessages = new AtomicLong();

    /**
     * The API key is not checked: there is no push service here to check it.
     */
    public Sender(String key) {
    }

    /**
     * retries is ignored here: the answer comes at once, with none of the library's retries and
     * backoff.
     */
    public Result send(Message message, String registrationId, int retries) throws IOException {
        if (registrationId == null || registrationId.length() == 0) {
            return new Result(null, null, "MissingRegistration");
        }
        Application application = ActivityThread.currentApplication();
        if (!registrationId.startsWith("stub-gcm." + GoogleCloudMessaging.installHash(application) + ".")) {
            return new Result(null, null, "NotRegistered");
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(application.getPackageName());
        intent.addCategory(application.getPackageName());
        for (Map.Entry<String, String> data : message.getData().entrySet()) {
            intent.putExtra(data.getKey(), data.getValue());
        }
        application.sendBroadcast(intent);
        return new Result("0:" + System.currentTimeMillis() + "%" + Long.toHexString(sentMessages.incrementAndGet()), null, null);
    }
}
