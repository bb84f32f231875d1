// Stand-in for the Kakao Android SDK widget com.kakao.widget.LoginButton (not served here): a
// Button that can sit in a layout; a click opens the Kakao Session stand-in, which reports to the
// callback set here or, if none, to the one registered by Session.initializeSession.
package com.kakao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.authorization.authcode.AuthType;

public class LoginButton extends Button {
    private SessionCallback loginSessionCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.getCurrentSession().open(AuthType.KAKAO_TALK, loginSessionCallback);
            }
        });
    }

    public void setLoginSessionCallback(SessionCallback loginSessionCallback) {
        this.loginSessionCallback = loginSessionCallback;
    }
}
