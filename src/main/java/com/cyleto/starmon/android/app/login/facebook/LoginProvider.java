/*
 * Data provider for the login screen. Its real work is login, which builds a user-register request
 * from RequestFactory with the given handler and user and queues it on the shared RequestQueue.
 * onFetch just calls onUpdate, and onClear returns false.
 */
package com.cyleto.starmon.android.app.login.facebook;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class LoginProvider extends BaseDataProvider {

    public LoginProvider(BaseActionBarActivity actionBarActivity) {
        super(actionBarActivity);
    }

    public void login(ResponseHandler<UserResponse> handler, User user) {
        RequestQueue.getInstance().execute(RequestFactory.userRegister(handler, user));
    }

    @Override
    public void onFetch() {
        onUpdate();
    }

    @Override
    public boolean onClear() {
        return false;
    }
}
