/*
 * Shows notice dialogs in two ways. The static helper reads a JSON array stored under the
 * preference key "noticeMessages" and turns each element into a NoticeMessage. It shows one dialog
 * per message, then resets the stored value to "[]". The activity itself has a transparent window
 * and shows the single NoticeMessage passed as the serializable extra "noticeMessage". OK on that
 * dialog opens SplashActivity; cancelling it, or starting with no message, just finishes the
 * activity.
 */
package com.cyleto.starmon.android.app.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;

import java.util.ArrayList;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 공지 사항 보여주기
 */
public class NoticeActivity extends Activity {

    /**
     * The OK button has no listener, so it only closes the dialog and leaves the calling activity
     * where it is.
     */
    private static void show(Activity activity, NoticeMessage noticeMessage) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.star_mon)
                .setMessage(noticeMessage.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showNoticeMessages(Activity activity) {
        // The default "[]" means that when nothing is stored, the loops run zero times and no
        // dialog appears.
        String noticeMessageJson =
                BaseSharedPreference.getInstance().getString("noticeMessages", "[]");
        try {
            JSONArray jsonArray = new JSONArray(noticeMessageJson);
            // Every element is parsed before any dialog is shown, so a JSONException on any
            // element aborts with no dialog shown at all.
            ArrayList<NoticeMessage> noticeMessages = new ArrayList<>(jsonArray.length());
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                noticeMessages.add(NoticeMessage.getInstance(jsonArray.getJSONObject(i)));
            }
            // AlertDialog.show returns at once, so the dialogs stack: with three stored messages,
            // three dialogs are open together and the last one is on top.
            for (NoticeMessage noticeMessage : noticeMessages) {
                show(activity, noticeMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after success and after a JSONException alike, so the stored list is emptied
        // either way and the same notices are not shown again.
        BaseSharedPreference.getInstance().putString("noticeMessages", "[]").commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the dialog is visible over whatever lies
        // beneath this activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Bundle bundle = getIntent().getExtras();
        // With no extras, or with no "noticeMessage" extra, the activity closes without showing
        // anything.
        if (bundle == null) {
            finish();
        } else {
            NoticeMessage noticeMessage = (NoticeMessage) bundle.getSerializable("noticeMessage");
            if (noticeMessage == null) {
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.star_mon)
                        .setMessage(noticeMessage.getText())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // OK moves on to SplashActivity, and finish removes this activity
                                // so back does not return to the notice.
                                startActivity(new Intent(NoticeActivity.this, SplashActivity.class));
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                // Cancelling, for example with the back key, only closes the
                                // dialog and the activity; it does not open the splash screen.
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}
