/*
 * Lets the user choose which of their monsters a home-screen widget being configured will show.
 * The widget id comes from the fragment arguments. Tapping a list item rejects a monster already
 * stored as a widget monster; otherwise it shows an animated preview dialog, and confirming sends
 * a widget-register request. On success the returned ticket and widget id are stored locally and
 * the hosting activity returns RESULT_OK and finishes. An update broadcast then goes to the new
 * widget, and WidgetUpdateService is either started now or scheduled for what is left of its
 * interval.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonRefreshFragment;
import com.cyleto.starmon.android.app.monsters.MonstersProvider;
import com.cyleto.starmon.android.app.monsters.MonstersView;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;
import com.cyleto.starmon.android.model.response.WidgetRegisterResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class WidgetSettingFragment
        extends StarMonRefreshFragment<MonstersProvider, MonstersView<MonstersProvider>>
        implements AdapterView.OnItemClickListener {

    /**
     * Id of the widget being configured, read later by the register success handler; it stays
     * INVALID_APPWIDGET_ID when the arguments carry no "appWidgetId".
     */
    int appWidgetId;

    @Override
    protected void onProcessArguments(Bundle bundle) {
        super.onProcessArguments(bundle);
        appWidgetId = bundle.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public String getFragmentTag() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.select_monster_for_widget);
    }

    @Override
    protected MonstersView<MonstersProvider> onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MonstersView<>(getActionBarActivity(), container);
    }

    @Override
    protected MonstersProvider onCreateProvider() {
        User user = StarMonApplication.getCurrentUser();
        // The provider is keyed by the current user's id, so a current user must exist when the
        // provider is created; a null user throws NullPointerException here.
        return new MonstersProvider(getActionBarActivity(), user.getUserId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sends list taps to onItemClick below.
        getLayout().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final UserMonster userMonster = (UserMonster) getLayout().getAdapter().getItem(position);

        // Each user monster may back only one widget: the scan compares user monster ids against
        // every stored widget monster, and on the first match shows an alert and returns before
        // any dialog is built.
        for (WidgetMonster widgetMonster : WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsters()) {
            if (widgetMonster.getUserMonsterId() == userMonster.getUserMonsterId()) {
                showAlert(R.string.already_set_to_widget);
                return;
            }
        }

        // Only the first two resources are used, as the two preview frames, so the array must hold
        // at least two entries.
        final int[] monsterResources = MonsterManager.getManager().getResources(userMonster.getMonsterId(), userMonster.getLevel());

        ImageView imageView1 = new ImageView(getActivity());
        imageView1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView1.setImageResource(monsterResources[0]);
        ImageView imageView2 = new ImageView(getActivity());
        imageView2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView2.setImageResource(monsterResources[1]);

        // Alternates the two frames every 500 ms once attached, and tapping the preview plays the
        // jump animation.
        ViewFlipper viewFlipper = new ViewFlipper(getActivity());
        viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewFlipper.LayoutParams.WRAP_CONTENT));
        viewFlipper.setFlipInterval(500);
        viewFlipper.setAutoStart(true);
        viewFlipper.addView(imageView1);
        viewFlipper.addView(imageView2);
        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(BaseApplication.getBaseApplicationContext(), R.anim.anim_monster_touch_jump));
            }
        });

        // The title falls back to getEmptyName for unnamed monsters. Only OK leads to
        // registration; cancel just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(viewFlipper)
                .setTitle(userMonster.isNamedMonster() ? userMonster.getMonsterName() : userMonster.getEmptyName())
                .setMessage(R.string.do_you_want_to_set_widget)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        widgetTicket(userMonster);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Registers the chosen monster for the widget through the request queue. The handler's onStart
     * shows the loading dialog, and onComplete or onError dismisses it, so the dialog covers the
     * whole request.
     */
    final void widgetTicket(final UserMonster userMonster) {

        int[] resources = MonsterManager.getManager().getResources(userMonster.getMonsterId(), userMonster.getLevel());

        final LoadingDialog dialog = new LoadingDialog(getActivity(), resources);

        RequestTask task = RequestFactory.widgetRegister(new ResponseHandler<WidgetRegisterResponse>(getActionBarActivity()) {
            @Override
            protected void onComplete(WidgetRegisterResponse responseData) {
                // Dismisses only if the dialog is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                String ticket = responseData.getTicket();

                // The widget record is built from the user monster's JSON and then given this
                // widget's id and the server ticket; WidgetUpdateService later sends these tickets
                // to refresh the widgets.
                WidgetMonster widgetMonster = WidgetMonster.getInstance(userMonster.toJson());
                widgetMonster.setAppWidgetId(appWidgetId);
                widgetMonster.setTicket(ticket);

                WidgetMonsterLog log = new WidgetMonsterLog();
                log.setWidgetMonster(widgetMonster);
                // Storage failures here and below are only logged, so configuration still
                // completes and the widget is placed even if a record was not saved.
                try {
                    log.createOrUpdate();
                } catch (Exception e) {
                    Logger.w(e);
                }

                UserMonsterLog userMonsterLog = new UserMonsterLog();
                userMonsterLog.setUserMonster(userMonster);
                try {
                    userMonsterLog.update();
                } catch (Exception e) {
                    Logger.w(e);
                }

                // A value of 0 means no update has been recorded. Math.abs keeps diff non-negative
                // if the clock has moved behind the stored time.
                long lastUpdatedTime = BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, 0);
                long diff = Math.abs(System.currentTimeMillis() - lastUpdatedTime);

                Intent intent = new Intent();
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // RESULT_OK with EXTRA_APPWIDGET_ID confirms the configuration to the widget host,
                // and finish closes the configuration screen.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                Bundle bundle = new Bundle();
                // The update broadcast is limited to this app's package and names only the new
                // widget id, so only that widget is redrawn now.
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                Intent updateIntent = new Intent();
                updateIntent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtras(bundle);
                StarMonApplication.getBaseApplicationContext().sendBroadcast(updateIntent);

                // If no update time is stored or an interval has already passed, the service
                // starts at once. Otherwise the alarm lands one interval after the last update.
                // Example with 30 minutes: last update 10 minutes ago gives diff 600000, so the
                // alarm is set for now + 1800000 - 600000, which is 20 minutes from now.
                if (lastUpdatedTime == 0 || diff > WidgetUpdateService.WIDGET_UPDATE_INTERVAL) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
                    BaseApplication.getBaseApplicationContext().startService(serviceIntent);
                } else {
                    WidgetUpdateService.registerAlarm(System.currentTimeMillis() + WidgetUpdateService.WIDGET_UPDATE_INTERVAL - diff);
                }

                TrackingDelegator.sendEventInstallWidget(appWidgetId);
            }

            @Override
            protected void onError() {
                // Runs the base handler's error handling before closing the loading dialog.
                super.onError();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onStart() {
                super.onStart();
                dialog.show();
            }
        }, userMonster);
        RequestQueue.getInstance().execute(task);
    }
}
