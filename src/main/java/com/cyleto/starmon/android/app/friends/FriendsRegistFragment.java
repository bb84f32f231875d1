/*
 * Searches for a user by a numeric code entered in the registration view and shows the result in a
 * UserDialog. The fragment remembers the last code and the user found for it, so submitting the
 * same code again reopens the dialog without a new request. A loading dialog is shown when the
 * request starts and dismissed when it completes or fails.
 */
package com.cyleto.starmon.android.app.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.UserDialog;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

public class FriendsRegistFragment extends StarMonFragment<FriendsRegistProvider, FriendsRegistView> implements FriendsRegistView.OnFriendsRegistViewListener {
    
    @Override
    protected FriendsRegistView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FriendsRegistView(getActionBarActivity(), container);
    }
    
    /**
     * The user found for lastSearchCode. It is null while a search is pending or after one has
     * failed.
     */
    User lastSearchedUser;
    /**
     * Starts at 0, but a first search for code 0 still goes to the server, because
     * lastSearchedUser is null at that point.
     */
    private long lastSearchCode;

    @Override
    protected FriendsRegistProvider onCreateProvider() {
        return new FriendsRegistProvider(getActionBarActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLayout().setOnFriendsRegistViewListener(this);
    }
    
    @Override
    public void onRegister(long code) {
        // Example: searching 42 and finding a user, then submitting 42 again, reopens that user
        // without a request, while submitting 43 starts a new search.
        if (code == lastSearchCode && lastSearchedUser != null) {
            showUserDialog(lastSearchedUser);
        } else {
            // The code is recorded before the request finishes, and the user found for an
            // earlier code is dropped, so a failed search leaves nothing to reopen.
            lastSearchCode = code;
            lastSearchedUser = null;
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            getProvider().search(new ResponseHandler<UserResponse>(getActionBarActivity()) {
                
                @Override
                protected void onComplete(UserResponse responseData) {
                    // The loading dialog is dismissed before the activity check, so it closes even
                    // when the result is dropped.
                    if (dialog.isShowing()) dialog.dismiss();
                    // The answer can come after the user has left this screen; nothing is shown then.
                    if (getActivity() == null) return;
                    User user = responseData.getUser();
                    // The user is cached here so that a repeat of the same code skips the request.
                    lastSearchedUser = user;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(StringKeySet.user, user);
                    UserDialog searchDialog = new UserDialog();
                    searchDialog.setArguments(bundle);
                    searchDialog.show(getFragmentManager(), searchDialog.getTag());
                }
                
                @Override
                protected void onError() {
                    super.onError();
                    if (dialog.isShowing()) dialog.dismiss();
                }
                
                @Override
                protected void onStart() {
                    super.onStart();
                    dialog.show();
                }
            }, code);
        }
    }
    
    /**
     * Builds the same dialog as onComplete, but for the cached user.
     */
    private void showUserDialog(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.user, user);
        UserDialog dialog = new UserDialog();
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), dialog.getTag());
    }
}
