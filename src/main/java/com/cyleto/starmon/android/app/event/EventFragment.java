/*
 * Lists event entries and routes a tap by its type. Share entries open an EventShareFragment,
 * while propagate entries first start LoginActivity for a result. When that login returns
 * RESULT_OK, onActivityResult maps the login request code to a propagate request code and shows an
 * EventPropagateFragment dialog with it. onViewCreated connects the layout's item clicks to this
 * fragment.
 */
package com.cyleto.starmon.android.app.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.event.propagate.EventPropagateFragment;
import com.cyleto.starmon.android.app.event.share.EventShareFragment;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.common.EventType;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;

public class EventFragment extends StarMonFragment<EventProvider, EventView> implements AdapterView.OnItemClickListener {
    @Override
    public String getFragmentTag() {
        // The tag is the localized event string, read through the application context.
        return BaseApplication.getBaseApplicationContext().getString(R.string.event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed login shows no dialog, because only RESULT_OK is handled.
        if ( resultCode == Activity.RESULT_OK ) {
            // After a successful login, open the matching propagate dialog
            switch ( requestCode ) {
                // 1722 and 1724 must match the request codes sent by shareFacebook and
                // shareKakaoStory. The mapped code is passed on to EventPropagateFragment.
                case LoginActivity.REQUEST_FACEBOOK_PUBLISH:
                    requestPropagateShare(EventPropagateFragment.REQUEST_FACEBOOK_PROPAGATE);
                    break;

                case LoginActivity.REQUEST_KAKAO_STORY:
                    requestPropagateShare(EventPropagateFragment.REQUEST_KAKAO_STORY_PROPAGATE);
                    break;

                default:
                    // Unknown.
                    break;
            }
        }
    }

    @Override
    protected EventView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return new EventView(getActionBarActivity(), viewGroup);
    }

    @Override
    protected EventProvider onCreateProvider() {
        return new EventProvider(getActionBarActivity());
    }

    private void share(EventType eventType) {
        // share stays false for any type other than the three share types.
        boolean share = false;

        switch ( eventType ) {
            case EVENT_SHARE_KAKAOTALK :
                share = BaseSharedPreference.getInstance().getBoolean("kakaotalkShare", false);
                break;
            case EVENT_SHARE_KAKAOSTORY :
                share = BaseSharedPreference.getInstance().getBoolean("kakaostoryShare", false);
                break;
            case EVENT_SHARE_FACEBOOK :
                share = BaseSharedPreference.getInstance().getBoolean("facebookShare", false);
                break;
            default:
                // Unknown
        }

        // The toast only tells the user they have already taken part; the share screen still opens
        // either way.
        if ( share ) {
            showToastCenter(R.string.event_already_paticipation);
        }

        Bundle bundle = new Bundle();
        // The event type goes into the arguments so the new fragment knows which channel was
        // chosen.
        bundle.putSerializable("eventType", eventType);

        EventShareFragment fragment = new EventShareFragment();
        fragment.setArguments(bundle);

        replaceFragmentWithStack(fragment);
    }

    /**
     * The same code goes into the extras and serves as the request code, so the result comes back
     * to onActivityResult under a code it matches.
     */
    private void shareKakaoStory() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO_STORY);

        getDelegator().getIntentUtil(this).
            targetActivity(LoginActivity.class).
            bundle(bundle).
            requestCode(LoginActivity.REQUEST_KAKAO_STORY).show();
    }

    /**
     * This follows the same pattern as shareKakaoStory, with the Facebook publish code.
     */
    private void shareFacebook() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, LoginActivity.REQUEST_FACEBOOK_PUBLISH);

        getDelegator().getIntentUtil(this).
            targetActivity(LoginActivity.class).
            bundle(bundle).
            requestCode(LoginActivity.REQUEST_FACEBOOK_PUBLISH).
            show();
    }

    /**
     * This only starts the login; the propagate dialog is shown later, from onActivityResult.
     */
    private void propagate(EventType eventType) {
        switch ( eventType ) {
            case EVENT_PROPAGATE_KAKAOSTORY :
                shareKakaoStory();
                break;
            case EVENT_PROPAGATE_FACEBOOK :
                shareFacebook();
                break;
            default:
                // Unknown.
        }
    }

    private void requestPropagateShare(int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, requestCode);
        // Besides the propagate request code, the dialog gets the app icon's drawable id under the
        // "image" key.
        bundle.putInt("image", R.drawable.icon_512);

        EventPropagateFragment fragment = new EventPropagateFragment();
        fragment.setArguments(bundle);

        fragment.show(getFragmentManager().beginTransaction(), fragment.getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast relies on the adapter's items being EventType values, as EventProvider supplies
        // them.
        EventType eventType = (EventType)adapterView.getItemAtPosition(position);

        switch ( eventType ) {
            case EVENT_SHARE_KAKAOTALK:
            case EVENT_SHARE_KAKAOSTORY:
            case EVENT_SHARE_FACEBOOK:
                share(eventType);
                break;
            case EVENT_PROPAGATE_KAKAOSTORY:
            case EVENT_PROPAGATE_FACEBOOK:
                propagate(eventType);
                break;
            default:
                // Unknown.
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Item clicks are wired here, once the layout exists, so onItemClick receives the taps.
        getLayout().setOnItemClickListener(this);
    }
}
