/*
 * Supplies the login screen's data calls. It forwards a Kakao profile request to
 * UserManagement.requestMe and queues a user registration request built by RequestFactory on the
 * shared RequestQueue. Each call reports to a callback supplied by the caller.
 */
package com.cyleto.starmon.android.app.login;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.ResponseHandler;
import com.kakao.MeResponseCallback;
import com.kakao.UserManagement;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class CommonLoginProvider extends BaseDataProvider {

    public CommonLoginProvider(BaseActionBarActivity activity) {
        super(activity);
    }

    public void getKakaoMe(MeResponseCallback callback) {
        UserManagement.requestMe(callback);
    }

    public void login(ResponseHandler<UserResponse> handler, User user) {
        // The result arrives later in the handler, not as a return value.
        RequestQueue.getInstance().execute(RequestFactory.userRegister(handler, user));
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        // A fetch loads nothing and only signals an update.
        onUpdate();
    }

}
