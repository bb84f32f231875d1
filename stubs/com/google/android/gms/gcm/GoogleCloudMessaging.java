// Stand-in for the Google Play services GCM client com.google.android.gms.gcm.GoogleCloudMessaging
// (not served here; Google's push service cannot be reached from this machine). register() hands
// out a registration id computed from this install (package name and ANDROID_ID) and the sender
// ids: "stub-gcm.<install hash>.<sender hash>". The gcm-server Sender stand-in delivers to ids of
// this install. getMessageType reads a received intent as GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Makes a new instance on every call, while the library hands back one shared instance.
        return new GoogleCloudMessaging(context);
    }

    /**
     * Answers at once, on any thread and even for an empty sender list, while the library's
     * register blocks on the network, throws IOException on the main thread and
     * IllegalArgumentException when no sender id is given.
     */
    public String register(String... senderIds) throws IOException {
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) senders.append(senderId).append(',');
        return "stub-gcm." + installHash(context) + "." + sha1(senders.toString());
    }

    /** The part of a registration id that names this install (the gcm-server Sender stand-in reads it too). */
    public static String installHash(Context context) {
        return sha1(context.getPackageName() + ":"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Null for anything but a received message; otherwise its "message_type" extra, a plain data
     * message ("gcm") when there is none.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) return null;
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) hex.append(String.format("%02x", digest[i] & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
