package com.zalraren.imnews.mbcnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The start (README): plays the host's part. Starts the stand-in news server, lets Robolectric create
 * NewsApplication, launches the manifest's launcher activity, runs the main looper while the network
 * answers, launches each activity the app starts, and prints each screen reached with its visible
 * texts, stopping where the app waits for the user. -Dstart.mode=A or C first stores the onboarding
 * flags (tutorial and permission seen, that view mode), as a returning user has them.
 * Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        String mode = System.getProperty("start.mode", "");
        if (!mode.isEmpty()) {
            app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit()
                    .putString("pref_tutorial", "T").putString("pref_permission", "T")
                    .putString("pref_ui_mode", mode).apply();
        }
        System.out.println("news server: " + server.server.baseUrl());
        System.out.println("application: " + app.getClass().getName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Intent next = launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = null;
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = settle(app);
            print(activity);
        }
        server.stop();
    }

    /** Runs the main looper (and its clock) while the network answers; returns the next activity started, if any. */
    private static Intent settle(Application app) throws InterruptedException {
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("  -- dialog: " + fragment.getClass().getSimpleName());
                    printTexts(dialog.getWindow().getDecorView(), "    ");
                }
            }
        }
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
