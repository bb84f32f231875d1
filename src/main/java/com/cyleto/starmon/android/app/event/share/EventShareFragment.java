/*
 * Shows the signed-in user's monsters in a list and, when one is tapped, runs the share flow
 * picked by the event type passed in the arguments. A tap stores the chosen monster and starts
 * LoginActivity with a request code for Facebook, KakaoTalk or KakaoStory. onActivityResult turns
 * a successful result into either the GIF share dialog, which receives the stored monster, or a
 * KakaoTalk link send. The KakaoTalk path also asks the server to fulfil the share event, keeping
 * a "kakaotalkShare" preference flag so that later shares skip the request, and shows the reward
 * when one is granted.
 */
package com.cyleto.starmon.android.app.event.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonRefreshFragment;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.monsters.MonstersProvider;
import com.cyleto.starmon.android.app.monsters.MonstersView;
import com.cyleto.starmon.android.app.share.MonsterGifShareFragment;
import com.cyleto.starmon.android.app.share.ShareManager;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.command.EventFulfillCommand;
import com.cyleto.starmon.android.model.common.EventType;
import com.cyleto.starmon.android.model.response.EventFulfillResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;
import com.kakao.KakaoParameterException;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class EventShareFragment extends StarMonRefreshFragment<MonstersProvider, MonstersView<MonstersProvider>> implements AdapterView.OnItemClickListener {
    
    /**
     * Set by onItemClick and read later by requestGifShare, so the monster chosen before the login
     * round trip is the one that gets shared.
     */
    private UserMonster userMonster;
    /**
     * Read from the "eventType" argument, and onItemClick switches on it, so it must be set before
     * any tap.
     */
    private EventType eventType;
    
    /**
     * Stores the returned user as the app's current user, then shows a dialog whose message
     * formats the reward amount into the slot-complete text.
     */
    final void processResponseData(EventFulfillResponse responseData) {
        StarMonApplication.setUser(responseData.getUser());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.event_reward).setMessage(String.format(getString(R.string.event_reward_slot_complete), responseData.getRewardAmount())).setPositiveButton(android.R.string.ok, null).show();
    }
    
    /**
     * Opens MonsterGifShareFragment as a dialog and passes it the target request code and the
     * stored monster through its arguments.
     */
    private void requestGifShare(int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, requestCode);
        bundle.putSerializable(StringKeySet.userMonster, userMonster);
        
        MonsterGifShareFragment fragment = new MonsterGifShareFragment();
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager().beginTransaction(), fragment.getTag());
    }

    /**
     * The link is sent first, and the reward request is queued only if that call returns without
     * KakaoParameterException, because the exception jumps past the request to the log.
     */
    private void requestTextShare() {
        try {
            ShareManager.getInstance().sendKakaoLinkWithImage(getActionBarActivity(), getString(R.string.share_default_text), "http://cfile28.uf.tistory.com/image/2721D13D5416C6642DF61F", 500, 500);
            // the share reward is only requested once
            if(!BaseSharedPreference.getInstance().getBoolean("kakaotalkShare", false)) {
                RequestTask<EventFulfillCommand, EventFulfillResponse> task = RequestFactory.eventFulFill(new ResponseHandler<EventFulfillResponse>(getActionBarActivity()) {

                    @Override
                    protected void onComplete(EventFulfillResponse responseData) {
                        // The flag is written only after a successful response, so a failed
                        // request lets the next share try again.
                        BaseSharedPreference.getInstance().putBoolean("kakaotalkShare", true).commit();
                        processResponseData(responseData);
                    }

                    @Override
                    protected void onError() {
                        super.onError();
                    }

                    @Override
                    protected void onProcessError(HttpStatusCodeException exception) {
                        // A LOCKED status sets the same flag as success, so it also stops future
                        // requests, and the base error handling does not run for it; any other
                        // status goes to the base handler.
                        if (exception.getStatusCode() == HttpStatus.LOCKED) {
                            BaseSharedPreference.getInstance().putBoolean("kakaotalkShare", true).commit();
                        } else {
                            super.onProcessError(exception);
                        }
                    }
                }, EventType.EVENT_SHARE_KAKAOTALK);
                RequestQueue.getInstance().execute(task);
            }
        } catch (KakaoParameterException ke) {
            Logger.e(ke);
        }
    }
    
    /**
     * The three share methods differ only in the request code, which LoginActivity receives both
     * in the bundle and as the activity request code; onActivityResult uses the returned code to
     * choose the next step.
     */
    private void shareFacebook() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, LoginActivity.REQUEST_FACEBOOK_PUBLISH);
        getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class).bundle(bundle).requestCode(LoginActivity.REQUEST_FACEBOOK_PUBLISH).show();
    }
    
    private void shareKakaoTalk() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO);
        getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class).bundle(bundle).requestCode(LoginActivity.REQUEST_KAKAO).show();
    }
    
    private void shareKakaoStory() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO_STORY);
        getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class).bundle(bundle).requestCode(LoginActivity.REQUEST_KAKAO_STORY).show();
    }

    @Override
    public String getFragmentTag() {
        // The tag is the localized event_slot string, read through the application context.
        return BaseApplication.getBaseApplicationContext().getString(R.string.event_slot);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that does not return RESULT_OK ends the flow. Facebook and KakaoStory continue
        // to the GIF dialog with their own share code, and KakaoTalk sends a link.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
            case LoginActivity.REQUEST_FACEBOOK_PUBLISH:
                requestGifShare(MonsterGifShareFragment.REQUEST_FACEBOOK);
                break;
                
            case LoginActivity.REQUEST_KAKAO:
                requestTextShare();
                break;
                
            case LoginActivity.REQUEST_KAKAO_STORY:
                requestGifShare(MonsterGifShareFragment.REQUEST_KAKAO_STORY);
                break;
            }
        }
    }
    
    @Override
    protected MonstersView<MonstersProvider> onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MonstersView<MonstersProvider>(getActionBarActivity(), container);
    }
    
    @Override
    protected MonstersProvider onCreateProvider() {
        User currentUser = StarMonApplication.getCurrentUser();
        // The list holds the monsters of the user who is signed in when the provider is created,
        // looked up by that user's id.
        return new MonstersProvider(getActionBarActivity(), currentUser.getUserId());
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the provider's list directly, so the view's rows must follow that
        // list's order.
        userMonster = getProvider().getList().get(position);
        switch (eventType) {
        case EVENT_SHARE_KAKAOTALK:
            shareKakaoTalk();
            break;
            
        case EVENT_SHARE_KAKAOSTORY:
            shareKakaoStory();
            break;
            
        case EVENT_SHARE_FACEBOOK:
            shareFacebook();
            break;
        }
    }
    
    @Override
    protected void onProcessArguments(Bundle args) {
        super.onProcessArguments(args);
        // With null arguments eventType stays unset.
        if (args != null) {
            eventType = (EventType) args.getSerializable("eventType");
        }
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment registers itself for row taps here, once the layout exists.
        getLayout().setOnItemClickListener(this);
        getLayout().setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
    }
}
