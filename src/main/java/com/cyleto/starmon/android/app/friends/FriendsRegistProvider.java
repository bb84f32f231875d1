/*
 * Supplies the friend-registration screen with the signed-in user and sends friend searches. The
 * constructor reads the current user from the application, and onFetch pushes it straight to the
 * view through onUpdate with no network call. search hands a request built by
 * RequestFactory.searchFriend to the shared RequestQueue, and the result goes to the caller's
 * handler; this provider never stores it.
 */
package com.cyleto.starmon.android.app.friends;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.command.BaseCommand;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class FriendsRegistProvider extends BaseDataProvider {

    private User user;

    public FriendsRegistProvider(BaseActionBarActivity activity) {
        super(activity);
        // Captured once at construction; getUser returns this same reference on every update, so a
        // later change behind getCurrentUser is not picked up.
        this.user = StarMonApplication.getCurrentUser();
    }

    public User getUser() {
        return user;
    }

    @Override public boolean onClear() {
        return false;
    }

    @Override public void onFetch() {
        // Fetching needs no loading step because the user was already read in the constructor.
        onUpdate();
    }

    public void search(ResponseHandler<UserResponse> handler, long searchUserSeq) {
        final RequestTask<BaseCommand, UserResponse> task = RequestFactory.searchFriend(handler,
                searchUserSeq);
        RequestQueue.getInstance().execute(task);
    }
}
