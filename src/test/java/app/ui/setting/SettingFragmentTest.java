/*
 * Hosts SettingFragment in a bare AppCompatActivity, with "PushInfo" pointing at pushinfo.json on
 * a TestServer. show() waits until the fragment's progress bar is gone before returning. Helpers
 * read alarm rows by adapter position, their title text and their switch, and wait for the
 * "SettingAlertDialog" fragment. The tests cover how the stored "pref_ui_mode" and alarm
 * preferences appear and change. They check that a switch click only writes its preference and
 * FirebaseMessaging subscription after the dialog's confirm, the device and version lines, the
 * update link taken from "pref_version", and the status-bar top padding of the container.
 */
package app.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dialog.CustomDialog;
import app.util.AppHelper;

/** Settings: SettingFragment in a host activity against the stand-in server's PushInfo list. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private TestServer server;
    private Application app;
    private SharedPreferences prefs;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
        // "pref_version" is empty unless a test stores a link, which hides the update text.
        prefs.edit().putString("PushInfo", server.server.baseUrl() + "/pushinfo.json").putString("pref_version", "").apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    private SettingFragment show(ActivityController<AppCompatActivity> controller) {
        // The host is kept in a field because awaitDialog looks the dialog up in its fragment
        // manager.
        host = controller.setup().get();
        SettingFragment fragment = new SettingFragment();
        // commitNow attaches the fragment synchronously, so its views exist for the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The progress bar going GONE marks the end of the PushInfo load, after which the alarm
        // list is bound.
        AppState.until(() -> fragment.progressBar.getVisibility() == View.GONE);
        return fragment;
    }

    private SettingFragment show() {
        return show(Robolectric.buildActivity(AppCompatActivity.class));
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a holder here; for other positions the lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_alarm_title)).getText().toString();
    }

    private static SwitchCompat switchOf(View row) {
        return row.findViewById(R.id.switch_alarm);
    }

    private CustomDialog awaitDialog() {
        // Waits first for the dialog to be added, then for its view to be built, since
        // positiveButton is only set once the view exists.
        AppState.until(() -> host.getSupportFragmentManager().findFragmentByTag("SettingAlertDialog") != null);
        CustomDialog dialog = (CustomDialog) host.getSupportFragmentManager().findFragmentByTag("SettingAlertDialog");
        AppState.until(() -> dialog.positiveButton != null);
        return dialog;
    }

    private static boolean subscribed(String topic) {
        return FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic);
    }

    private void confirm(CustomDialog dialog) {
        dialog.positiveButton.performClick();
        // Runs the confirm's posted work before the caller checks preferences and subscriptions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowModeAlarmsAndInfoAndStoreTheChosenMode() {
        // Classic mode, push on, the flash topic "FL" off, and a store link that makes the update
        // text visible.
        prefs.edit().putString("pref_ui_mode", "A").putString("pref_push", "T").putString("FL", "F")
                .putString("pref_version", "market://details?id=x").apply();
        SettingFragment fragment = show();
        assertTrue(fragment.classicContainer.isSelected());
        assertFalse(fragment.curationContainer.isSelected());

        // Each container click writes its mode code at once: "C" for curation, "A" for classic.
        fragment.curationContainer.performClick();
        assertEquals("C", prefs.getString("pref_ui_mode", ""));
        assertTrue(fragment.curationContainer.isSelected());
        fragment.classicContainer.performClick();
        assertEquals("A", prefs.getString("pref_ui_mode", ""));

        RecyclerView alarms = fragment.alarmList;
        // Two topic rows plus a program row whose nested list holds two program rows.
        assertEquals(3, alarms.getAdapter().getItemCount());
        assertEquals("주요 뉴스", title(row(alarms, 0)));
        assertEquals("속보", title(row(alarms, 1)));
        assertTrue(switchOf(row(alarms, 0)).isChecked());
        // The flash switch is off because "FL" is stored as "F".
        assertFalse(switchOf(row(alarms, 1)).isChecked());
        View program = row(alarms, 2);
        assertEquals("프로그램 알림", title(program));
        RecyclerView programs = program.findViewById(R.id.rv_alarm_program);
        assertEquals(View.VISIBLE, programs.getVisibility());
        assertEquals(2, programs.getAdapter().getItemCount());
        assertEquals("저녁 뉴스", title(row(programs, 0)));
        assertTrue(switchOf(row(programs, 1)).isChecked());

        // contentText is the model line and the OS release line, each as label, " : ", value,
        // joined by a newline.
        assertEquals(app.getString(R.string.setting_model) + " : " + Build.MODEL + "\n"
                + app.getString(R.string.setting_sw) + " : " + Build.VERSION.RELEASE, fragment.contentText.getText().toString());
        assertEquals("v." + AppHelper.getVersionName(app) + "(" + AppHelper.getVersionCode(app) + ")", fragment.versionText.getText().toString());
        // Pins the test build's version name and code, e.g. "1.0" and 1 give "v.1.0(1)".
        assertEquals("v.1.0(1)", fragment.versionText.getText().toString());
        assertEquals(View.VISIBLE, fragment.updateText.getVisibility());
        fragment.updateText.performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=x", update.getDataString());
    }

    @Test
    public void switchesShowTheSavedStateAndOnlyTheConfirmSavesAndSubscribes() {
        // "pref_push" is "F" yet "MN" is "T", and the main switch below is checked, so each switch
        // follows its own topic key.
        prefs.edit().putString("pref_push", "F").putString("MN", "T").putString("PG_MORNING", "T").apply();
        SettingFragment fragment = show();
        SwitchCompat main = switchOf(row(fragment.alarmList, 0));
        SwitchCompat flash = switchOf(row(fragment.alarmList, 1));
        RecyclerView programs = row(fragment.alarmList, 2).findViewById(R.id.rv_alarm_program);
        // This program row's topic is PG_EVENING, and it shows off because only PG_MORNING is
        // stored.
        SwitchCompat desk = switchOf(row(programs, 0));
        assertTrue(main.isChecked());
        assertFalse(flash.isChecked());
        assertFalse(desk.isChecked());

        // Rows recycled for a topic of another state, and back: no previous topic's listener fires.
        for (RecyclerView list : new RecyclerView[]{fragment.alarmList, programs}) {
            RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
            list.getAdapter().onBindViewHolder(recycled, 1);
            list.getAdapter().onBindViewHolder(recycled, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("SettingAlertDialog"));

        flash.performClick();
        CustomDialog dialog = awaitDialog();
        // Before the confirm, nothing is written or subscribed; "" is the default for an absent
        // key.
        assertEquals("", prefs.getString("FL", ""));
        assertFalse(subscribed("FL"));
        confirm(dialog);
        assertEquals("T", prefs.getString("FL", ""));
        assertTrue(subscribed("FL"));

        main.performClick();
        confirm(awaitDialog());
        // Turning a checked switch off and confirming stores "F" and drops the subscription.
        assertEquals("F", prefs.getString("MN", ""));
        assertFalse(subscribed("MN"));

        desk.performClick();
        confirm(awaitDialog());
        assertEquals("T", prefs.getString("PG_EVENING", ""));
        assertTrue(subscribed("PG_EVENING"));
    }

    @Test
    public void noStoredLinkHidesUpdateAndTheContainerClearsTheStatusBarOnlyWhenDrawnUnderIt() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The layout-fullscreen flag is set before setup so the fragment first lays out under the
        // status bar.
        controller.get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SettingFragment fragment = show(controller);
        assertEquals(View.GONE, fragment.updateText.getVisibility());
        int statusBar = AppHelper.getStatusBarHeight(host);
        assertTrue(statusBar > 0);
        // Drawn under the status bar, the container is padded by exactly its height.
        assertEquals(statusBar, fragment.container.getPaddingTop());

        host.getWindow().getDecorView().setSystemUiVisibility(0);
        // After the flag is cleared, a pause and resume is enough for the padding to drop to 0.
        controller.pause().resume();
        assertEquals(0, fragment.container.getPaddingTop());
    }
}
