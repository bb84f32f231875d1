/*
 * Builds one friend list for a user in up to three stages that all append to the same list. The
 * stages are stored friends marked Favorite, then Facebook friends for Facebook accounts, then
 * server-recommended friends. onFetch clears the list and starts the chain, and each stage calls
 * onUpdate as it adds rows. The Facebook stage goes on to the recommendation stage after success,
 * after missing data and after an error. Facebook results are cached per instance, while
 * recommendations sit in a static list shared by all instances and are reused whenever that list
 * is non-empty.
 */
package com.cyleto.starmon.android.app.friends;

import com.android.volley.VolleyError;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.common.AuthType;
import com.cyleto.starmon.android.model.common.FriendType;
import com.cyleto.starmon.android.model.response.FriendRecommendResponse;
import com.cyleto.starmon.android.net.NetworkCommand;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.net.ResponseListener;
import net.garleza.android.lib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsProvider extends BaseDataProvider {
    /**
     * The rows the view shows; each stage appends to this list and only onFetch clears it.
     */
    List<Friend> list = new ArrayList<Friend>();
    /**
     * Facebook friends from the last parsed response, kept so that a later fetch by this instance
     * skips the network call.
     */
    List<Friend> facebooks = new ArrayList<Friend>();
    /**
     * Static, so recommendations loaded by any provider are reused by the others; while it is
     * empty, each fetch sends a request.
     */
    public static List<Friend> recommends = new ArrayList<Friend>();
    
    private User user;
    private User me;
    
    public FriendsProvider(BaseActionBarActivity actionBarActivity, User user) {
        super(actionBarActivity);
        this.user = user;
        // The signed-in user at construction time; onFetch compares ids against it to decide where
        // the stored friends come from.
        this.me = StarMonApplication.getCurrentUser();
        if (recommends == null) {
            recommends = new ArrayList<Friend>();
        }
    }
    
    public void getFacebookFriend() {
        
        // A non-empty cache is appended at once. An empty cache, including one left by an empty
        // response, leads to a network request.
        if (facebooks.size() > 0) {
            list.addAll(facebooks);
            onUpdate();
            getRecommendFriend();
        } else {
            final LoadingDialog dialog = new LoadingDialog(getParentActivity());
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                Logger.w(e);
            }
            
            NetworkCommand.facebookFriends(new ResponseListener<JSONObject>() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    try {
                        if (dialog.isShowing()) dialog.dismiss();
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                    getRecommendFriend();
                }
                
                @Override
                public void onResponse(JSONObject response) {
                    // A response without a "friends" key adds nothing and goes straight to
                    // recommendations.
                    if (!response.has("friends")) {
                        if (dialog.isShowing()) dialog.dismiss();
                        getRecommendFriend();
                        return;
                    }
                    
                    try {
                        // The cache is cleared before parsing, and each friend goes into both the
                        // shown list and the cache, tagged Facebook. If parsing stops partway, the
                        // friends already added stay in both.
                        facebooks.clear();
                        final JSONArray jsonArray = response.getJSONObject("friends").getJSONArray(StringKeySet.data);
                        int length = jsonArray.length();
                        for (int i = 0; i < length; ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Friend friend = new Friend(jsonObject);
                            friend.setTypeValue(FriendType.Facebook.value());
                            list.add(friend);
                            facebooks.add(friend);
                        }
                        
                    } catch (JSONException e) {
                        Logger.e(e);
                    } finally {
                        try {
                            if (dialog.isShowing()) dialog.dismiss();
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                        // The update runs in finally, so rows parsed before an exception are still
                        // shown.
                        onUpdate();
                    }
                    
                    getRecommendFriend();
                }
            }, user.getAccessToken());
        }
    }
    
    @Override
    public List<Friend> getList() {
        return list;
    }
    
    public void getRecommendFriend() {
        
        // Example: once one provider has loaded five recommendations, a fetch by another provider
        // appends those same five without a request.
        if (recommends.size() > 0) {
            list.addAll(recommends);
            onUpdate();
            
        } else {
            final LoadingDialog dialog = new LoadingDialog(getParentActivity());
            
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                Logger.w(e);
            }
            
            RequestTask<Object, FriendRecommendResponse> task = RequestFactory.friendRecommend(new ResponseHandler<FriendRecommendResponse>() {
                
                @Override
                protected void onComplete(FriendRecommendResponse responseData) {
                    // Replaces the shared list with the response and tags each entry Recommend
                    // before appending, so later fetches by any instance reuse these entries.
                    recommends.clear();
                    recommends.addAll(responseData.getFriends());
                    for (Friend friend: recommends) {
                        friend.setTypeValue(FriendType.Recommend.value());
                    }
                    
                    Logger.d("recommends: " + recommends.size());
                    
                    list.addAll(recommends);
                    onUpdate();
                    
                    try {
                        if (dialog.isShowing()) dialog.dismiss();
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
                
                @Override
                protected void onError() {
                    super.onError();
                    try {
                        if (dialog.isShowing()) dialog.dismiss();
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }, user);
            
            RequestQueue.getInstance().execute(task);
        }
    }
    
    @Override
    public boolean onClear() {
        // Returns false and leaves the list as it is; the list is cleared only in onFetch.
        return false;
    }
    
    @Override
    public void onFetch() {
        list.clear();
        // For the signed-in user, the stored friends come from the user object taken at
        // construction; for anyone else, they come from the user passed in.
        if (me.getUserId().equals(user.getUserId())) {
            list.addAll(me.getFriends());
        } else {
            list.addAll(user.getFriends());
        }
        
        // The tagging runs before any Facebook or recommended rows are appended, so only the
        // stored friends become Favorite.
        for (Friend friend: list) {
            friend.setTypeValue(FriendType.Favorite.value());
        }
        
        // The shown user's account type decides whether the Facebook stage runs, and that user's
        // access token is used for the Facebook call.
        if (user.getAuthType() == AuthType.FACEBOOK) {
            getFacebookFriend();
        } else {
            getRecommendFriend();
        }
        
    }
}
