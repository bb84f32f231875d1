/*
 * Exercises the home-screen widgets without a launcher. placeWidget reads a provider's widget XML
 * for its configure activity and binds a fresh id in the shadow AppWidgetManager, and configure
 * then picks the first monster on that screen and confirms. Tests read back what the shadow drew
 * for each id through title and image. toProvider sends widget broadcasts straight to a provider,
 * while updateOn sends a system broadcast and then runs the WidgetUpdateService it started by
 * hand. Drawing and server answers land after the triggering call, so most checks go through
 * waitUntil.
 */
package com.cyleto.starmon.android.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.appwidget.StarMon2x2BGWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.StarMon2x2NoBGWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.StarMon4x4BGWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.WidgetSettingActivity;
import com.cyleto.starmon.android.app.appwidget.WidgetSettingFragment;
import com.cyleto.starmon.android.app.appwidget.WidgetUpdateReceiver;
import com.cyleto.starmon.android.app.appwidget.WidgetUpdateService;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.WidgetMonsterLog.WidgetMonsterLogDAO;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;


public class WidgetTest extends AppTest {
    /**
     * Namespace of the android: attributes, needed to read the configure attribute from the
     * provider's widget XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * JUnit makes a new instance for each test method, so widget ids restart at 1 in every test
     * and placeWidget takes the next one on each call.
     */
    private int nextId = 1;

    @Test
    public void settingPutsMyMonsterOnTheWidget() throws Exception {
        signIn("Widget Setter");
        buyMonster();
        final int id = configure(StarMon2x2BGWidgetProvider.class);

        WidgetMonster stored = WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id);
        assertNotNull(stored.getTicket());
        // The widget's title ends up showing the stored monster's getEmptyName() text; the wait is
        // needed because drawing happens after configure returns.
        waitUntil(() -> stored.getEmptyName().equals(title(id)));
        // The widget configured last must also be the record the DAO reports as most recently
        // added.
        assertEquals(id, WidgetMonsterLogDAO.getLastAddedWidgetMonster().getAppWidgetId());

        // Its recent visitors survive a JSON round trip.
        stored.setvActionUsers("[{\"userId\":\"7\"}]");
        // A JSON array string such as [{"userId":"7"}] must come back unchanged after toJson
        // followed by WidgetMonster.getInstance.
        assertEquals(stored.getvActionUsers(), WidgetMonster.getInstance(stored.toJson()).getvActionUsers());
    }

    @Test
    public void widgetDrawsItsMonsterOpensItAndGoesOnDelete() throws Exception {
        signIn("Widget Drawer");
        long monster = buyMonster();
        final int id = configure(StarMon4x4BGWidgetProvider.class);
        waitUntil(() -> title(id) != null && !title(id).isEmpty());

        int hour = new DateTime().getHourOfDay();
        // The day background is expected for hours 6 through 17 and the night one otherwise: hour
        // 17 gives img_wg_4x4_d, hour 18 gives img_wg_4x4_n.
        assertEquals(hour >= 6 && hour < 18 ? R.drawable.img_wg_4x4_d : R.drawable.img_wg_4x4_n,
                image(id, R.id.appwidget_starmonster_background));
        // The sun/moon drawable is looked up by a two-digit hour name, e.g. hour 7 gives
        // img_widget_4x4_time_07; getIdentifier yields 0 when no such drawable exists.
        assertEquals(app.getResources().getIdentifier(String.format("img_widget_4x4_time_%02d", hour), "drawable",
                app.getPackageName()), image(id, R.id.appwidget_starmonster_sun_moon));

        // Clicking the flipper fires its pending intent, which the shadow records as a started
        // activity that nextStartedActivity then returns.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.appwidget_viewflipper).performClick();
        Intent detail = nextStartedActivity();
        assertEquals(MonsterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(monster, ((UserMonster) detail.getSerializableExtra(StringKeySet.userMonster)).getUserMonsterId());
        MonsterDetailActivity shown = open(MonsterDetailActivity.class, detail);
        // The detail activity must pass the same monster on, as an argument of the fragment it
        // puts in common_container.
        assertEquals(monster, ((UserMonster) shown.getSupportFragmentManager().findFragmentById(R.id.common_container)
                .getArguments().getSerializable(StringKeySet.userMonster)).getUserMonsterId());

        // Swaps in a freshly inflated layout, so the title seen by the next wait has to come from
        // the provider redrawing after the options-changed broadcast.
        widgets.updateAppWidget(id, new RemoteViews(app.getPackageName(), R.layout.appwidget_layout_4x4));
        toProvider(StarMon4x4BGWidgetProvider.class, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);
        waitUntil(() -> !title(id).isEmpty());

        toProvider(StarMon4x4BGWidgetProvider.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        // Deleting the widget removes its stored record, which happens after the broadcast
        // returns, hence the wait.
        waitUntil(() -> WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id) == null);
    }

    @Test
    public void secondWidgetCannotTakeTheSameMonsterAndShowsTheGhost() throws Exception {
        signIn("Widget Ghost");
        buyMonster();
        configure(StarMon2x2BGWidgetProvider.class);
        // A second widget, from another provider class, gets its own id while the only monster is
        // already bound to the first widget.
        Intent second = placeWidget(StarMon2x2NoBGWidgetProvider.class);
        final int id = idOf(second);

        WidgetSettingActivity setting = open(WidgetSettingActivity.class, second);
        pickFirstMonster(setting);
        // Choosing a monster already on a widget must show the already_set_to_widget alert and
        // store nothing for the new id.
        assertEquals(app.getString(R.string.already_set_to_widget),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id));

        // With no record for this id, an update draws the ghost: the ghost title and the
        // effect_ghost_01 body image.
        toProvider(StarMon2x2NoBGWidgetProvider.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        waitUntil(() -> app.getString(R.string.ghost).equals(title(id)));
        assertEquals(R.drawable.effect_ghost_01, image(id, R.id.appwidget_starmonster_body_1));
    }

    @Test
    public void bootUpdatesTheWidgetsFromTheServer() throws Exception {
        signIn("Widget Updater");
        long monster = buyMonster();
        final int id = configure(StarMon2x2BGWidgetProvider.class);
        String ticket = WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id).getTicket();
        // Renames the monster on the server to "Bolt", so only an update fetched from the server
        // can put that name on the widget.
        callAsMe("/v1/monster/update", "\"userMonsterId\":" + monster + ",\"monsterName\":\"Bolt\"");

        updateOn(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitUntil(() -> "Bolt".equals(title(id)));
        // A completed update replaces the stored ticket.
        assertNotEquals(ticket, WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id).getTicket());
        // After running, the service schedules its next run with an AlarmManager alarm whose
        // pending intent targets WidgetUpdateService.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation;
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

        int screenReceivers = 0; // two starts, the boot and the service run registered it once
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON))) {
            if (r instanceof WidgetUpdateReceiver) screenReceivers++;
        }
        assertEquals(1, screenReceivers);
    }

    @Test
    public void updateThatReturnsNothingKeepsTheWidget() throws Exception {
        signIn("Widget Sold");
        // With no widget configured yet, the boot broadcast must start no update service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        long monster = buyMonster();
        final int id = configure(StarMon2x2BGWidgetProvider.class);
        WidgetMonster stored = WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id);
        // Once the monster is sold on the server, the update has nothing to return for this
        // widget.
        callAsMe("/v1/shop/monsters/sell", "\"userMonsterId\":" + monster);
        updateOn(new Intent(Intent.ACTION_SCREEN_ON));
        // A last_updated_time above its default of 0 shows that the update run has finished.
        waitUntil(() -> BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, 0) > 0);
        // An empty answer leaves both the stored ticket and the drawn title as they were.
        assertEquals(stored.getTicket(), WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(id).getTicket());
        assertEquals(stored.getEmptyName(), title(id));
    }

    /** Places a widget of the provider and picks the first monster on its configure screen. */
    private int configure(Class<?> provider) throws Exception {
        Intent configure = placeWidget(provider);
        final WidgetSettingActivity setting = open(WidgetSettingActivity.class, configure);
        pickFirstMonster(setting);
        // The positive button confirms the choice; afterwards the activity must finish with
        // RESULT_OK and echo the widget id, which is what a launcher needs before keeping the
        // widget.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(idOf(configure), idOf(shadowOf(setting).getResultIntent()));
        return idOf(configure);
    }

    private static void pickFirstMonster(WidgetSettingActivity setting) {
        // The settings fragment in common_container holds the grid of the user's monsters.
        GridView grid = ((WidgetSettingFragment) setting.getSupportFragmentManager()
                .findFragmentById(R.id.common_container)).getLayout().getGridView();
        // findViewById returns the first cell with a monster name view; getPositionForView maps
        // that cell back to its adapter position for the click.
        View cell = grid.findViewById(R.id.monster_item_tv_monster_name);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    /** Sends the system broadcast, then runs the update service it started, as Android would. */
    private void updateOn(Intent broadcast) throws Exception {
        // The empty loop drains earlier started-service records, so the record read after the
        // broadcast is the one this broadcast caused.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself: create() runs onCreate, then
        // startCommand(0, 1) runs onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
    }

    private void toProvider(Class<?> provider, String action, int id) {
        // The explicit component sends the intent to that provider alone; both the single id and
        // the id array are set because AppWidgetProvider reads the array for update and delete,
        // and the single id plus options for options-changed.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
    }

    private static int idOf(Intent intent) {
        // 0 is AppWidgetManager's invalid id and the default when the extra is missing; ids handed
        // out here start at 1.
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    private int image(int id, int view) {
        ImageView image = shadowOf(widgets).getViewFor(id).findViewById(view);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // directly against R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private String title(int id) {
        View view = shadowOf(widgets).getViewFor(id);
        // Returns null while the shadow has no view for the id, so wait conditions can run before
        // the first draw.
        return view == null ? null : ((TextView) view.findViewById(R.id.appwidget_starmonster_title)).getText().toString();
    }

    /** Places a widget as a launcher does: binds a new id to the provider, then opens the configure activity its XML names. */
    private Intent placeWidget(Class<?> provider) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances to the first start tag, the root element of the widget XML, which carries the
        // configure attribute.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.configure = new ComponentName(app, xml.getAttributeValue(ANDROID, "configure"));
        int id = nextId++;
        // Binding the id with this provider info makes the shadow manager accept updates for it
        // and return its view through getViewFor.
        shadowOf(widgets).addBoundWidget(id, info);
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** Buys a monster for the signed-in user on the server, then signs in again so the app loads it. */
    private static long buyMonster() throws Exception {
        // Buys mon_001 with star powder as the signed-in user and reads the new userMonsterId from
        // boughtMonster in the reply.
        long id = new JSONObject(callAsMe("/v1/shop/monsters/buy", "\"monsterId\":\"mon_001\",\"payingMethod\":\"STAR_POWDER\""))
                .getJSONObject("boughtMonster").getLong("userMonsterId");
        // Clearing earlier started activities, then running the splash screen again, lets openNext
        // find the MainActivity of this restart, which loads the bought monster.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        openNext(MainActivity.class);
        return id;
    }

}
