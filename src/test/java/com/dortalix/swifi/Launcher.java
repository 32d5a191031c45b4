/*
 * Command-line entry that runs its own single test through JUnitCore, so the app starts on a
 * Robolectric device and the visible text of the launch screen is printed as an indented tree.
 * JUnit creates the test instance itself, so the SSIDs travel from main to the test in a system
 * property, joined by newlines. Failures print their traces, and the exit status is 0 on success
 * and 1 otherwise.
 */
package com.dortalix.swifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the manifest's launcher activity on a Robolectric device whose saved networks
 * are the SSIDs given on the command line (connected to the first), then prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so the Robolectric runner sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.ssids", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // With no arguments the property is "", and splitting gives one empty string: nothing is
        // saved and no connection is made. An empty argument leaves a gap in the ids.
        String[] ssids = System.getProperty("launcher.ssids", "").split("\n");
        for (int id = 0; id < ssids.length; id++) {
            if (!ssids[id].isEmpty()) {
                WifiSetup.save(id, ssids[id]);
            }
        }
        if (!ssids[0].isEmpty()) {
            WifiSetup.connect(ssids[0], 0, -58, 2437);
        }
        // The activity class is looked up from the manifest's launcher entry rather than named
        // here.
        Intent launch = WifiSetup.context().getPackageManager().getLaunchIntentForPackage(WifiSetup.context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Skips invisible and gone views together with their subtrees. ListView is tested before
     * ViewGroup so its rows come from the adapter, indented two more spaces. Only non-empty text
     * is printed, with [x] or [ ] in front of checkable views.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String check = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + check + ((TextView) view).getText());
        }
    }
}
