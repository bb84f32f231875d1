/*
 * Shows the user's own friend code, lets them copy it to the clipboard, and accepts a friend's
 * code to register. onCreate wires the copy label and the confirm button to onClick. onUpdate
 * takes the user from FriendsRegistProvider and shows the code. A valid code goes to the
 * OnFriendsRegistViewListener registered through setOnFriendsRegistViewListener. The user field is
 * set only in onUpdate, so both click paths need an update to have run first.
 */
package com.cyleto.starmon.android.app.friends;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;

public class FriendsRegistView extends BaseLayout<FriendsRegistProvider> implements View.OnClickListener {

    /**
     * Null until the first onUpdate, yet both copyToClip and the confirm check read it.
     */
    private User user;

    private TextView tvMyCode;
    private EditText etInput;
    private OnFriendsRegistViewListener onFriendsRegistViewListener;

    /**
     * Receives only a code that parsed as a long and differs from the current user's own seq.
     */
    public interface OnFriendsRegistViewListener {
        void onRegister(long searchUserSeq);
    }

    public FriendsRegistView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);
        setContentView(R.layout.friends_registration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_registration_tv_copy_code:
                copyToClip();
                break;
            case R.id.friends_registration_b_confirm:
                // Checks run in order: empty input, then non-numeric input, then the user's own
                // code, which gets the same alert as empty input. With seq 42, "12a" gets
                // only_allowed_number and "42" gets please_input_friends_code.
                String input = etInput.getText().toString();
                if (input.length() == 0) {
                    showAlert(R.string.please_input_friends_code);
                    break;
                }
                long userSeq;
                try {
                    // Long.valueOf accepts a leading sign, so "-5" parses and is passed on. Digits
                    // beyond the long range throw and get the number-only alert.
                    userSeq = Long.valueOf(input);
                } catch (NumberFormatException e) {
                    showAlert(R.string.only_allowed_number);
                    break;
                }
                if (user.getUserSeq() == userSeq) {
                    showAlert(R.string.please_input_friends_code);
                    break;
                }
                // A listener must already be registered through setOnFriendsRegistViewListener,
                // because it is called here without a null check.
                onFriendsRegistViewListener.onRegister(userSeq);
                break;
        }
    }

    private void copyToClip() {
        // Both branches copy the bare decimal seq, so 42 becomes "42", and the toast is shown
        // after either branch.
        if (Build.VERSION.SDK_INT >= 11) {
            // Honeycomb or Higher
            android.content.ClipboardManager clipboard = (ClipboardManager) BaseApplication
                    .getBaseApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", user.getUserSeq() + "");
            clipboard.setPrimaryClip(clip);
        } else {
            // Gingerbread or lower
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) BaseApplication
                    .getBaseApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("" + user.getUserSeq());
        }
        showToast(R.string.copy_to_clip);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tvMyCode = (TextView) findViewById(R.id.friends_registration_tv_my_code);
        etInput = (EditText) findViewById(R.id.friends_registration_et_input);

        findViewById(R.id.friends_registration_tv_copy_code).setOnClickListener(this);
        findViewById(R.id.friends_registration_b_confirm).setOnClickListener(this);
    }

    @Override
    public void onUpdate(FriendsRegistProvider provider) {
        super.onUpdate(provider);

        user = provider.getUser();
        // Fills the my_code_is format string with the seq as its only argument.
        tvMyCode.setText(translateString(R.string.my_code_is, user.getUserSeq()));
    }

    public void setOnFriendsRegistViewListener(OnFriendsRegistViewListener listener) {
        this.onFriendsRegistViewListener = listener;
    }
}
