package com.cyleto.starmon.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.settings.SettingsActivity;
import com.cyleto.starmon.android.app.tutorial.TutorialActivity;
import com.cyleto.starmon.android.model.common.UserEditMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J27 settings, J28 the tutorial. */
public class SettingsTest extends AppTest {

    /** The value a settings row shows. */
    private static String value(AdapterView<?> rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.settings_item_value)).getText().toString();
    }

    private static void click(AdapterView<?> rows, int position) {
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, passes the first-run tutorial and opens Settings from the home action bar. */
    private static AdapterView<?> openSettings(String name) throws Exception {
        MainActivity home = signIn(name);
        nextStartedActivity(); // the first-run tutorial
        home.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_main_setting).performClick();
        return find(openNext(SettingsActivity.class).findViewById(R.id.common_container), AdapterView.class);
    }

    /** Types the greeting into the dialog the MESSAGE row opens, and presses OK. */
    private static Dialog editGreeting(AdapterView<?> rows, String greeting) {
        click(rows, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_message_et_message)).setText(greeting);
        dialog.findViewById(R.id.user_message_b_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void settingsEditGreetingTogglePushTutorialVersion() throws Exception {
        final AdapterView<?> rows = openSettings("Settings User");
        assertEquals("", value(rows, 0));
        assertEquals(rows.getContext().getString(R.string.ON), value(rows, 1));
        assertEquals("1.0", value(rows, 3));

        editGreeting(rows, "Hello there");
        for (UserEditMethod method : UserEditMethod.values()) {
            assertEquals(method, UserEditMethod.findByValue(method.getValue()));
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hello there".equals(value(rows, 0));
            }
        });
        click(rows, 1);
        assertEquals(rows.getContext().getString(R.string.OFF), value(rows, 1));
        click(rows, 2);
        assertEquals(TutorialActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        click(rows, 3);
        Intent market = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.cyleto.starmon.android", market.getDataString());

        // The server kept the greeting: the next start shows it on home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity home = openNext(MainActivity.class);
        assertEquals("Hello there", ((TextView) home.findViewById(R.id.main_profile)
                .findViewById(R.id.profile_item_tv_message)).getText().toString());
    }

    @Test
    public void emptyGreetingIsRefused() throws Exception {
        AdapterView<?> rows = openSettings("Quiet User");
        Dialog dialog = editGreeting(rows, "");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rows.getContext().getString(R.string.input_comment), shadowOf(alert).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertEquals("", value(rows, 0));
    }

    @Test
    public void tutorialHasFourPagesAndStartCloses() throws Exception {
        signIn("Newcomer");
        TutorialActivity tutorial = openNext(TutorialActivity.class);
        Button next = (Button) tutorial.findViewById(R.id.tutorial_pager_b_next);
        for (int page = 1; page < 4; page++) {
            assertEquals(tutorial.getString(R.string.next), next.getText().toString());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tutorial.getString(R.string.start), next.getText().toString());
        assertEquals(tutorial.getString(R.string.tutorial_title_04),
                ((TextView) tutorial.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                        .getFragments().get(3).getView().findViewById(R.id.tutorial_title)).getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
