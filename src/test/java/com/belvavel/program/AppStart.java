/*
 * Runs the app under Robolectric and dumps what it shows: launch() resolves and starts the
 * manifest's launcher, then start() drains the main looper for one second of virtual time so
 * delayed posts such as the consent dialog can run. It prints the activity's visible text, the
 * text of any dialog still showing, and the next activity started. LaunchActivityTest reuses
 * launch() so its tests start the app the same way.
 */
package com.belvavel.program;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, not a test: Robolectric is the app's host here. It starts the launcher activity
 * that the manifest names, as Android would, lets its posted work run and prints what the screen
 * shows. Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the launcher activity that the manifest names, as Android does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity that the manifest marks as MAIN/LAUNCHER; passing this intent on
        // keeps its action and categories, as a real launch would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, so the window has a
        // laid-out decor view before anything is read.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // The main looper is paused, so work posted with a delay runs only when virtual time moves
        // on; without this, a dialog posted for later would not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Gives the last dialog created in this test, or null if none was made.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // Takes the intent off the shadow's queue of started activities, so a second call would
        // not return it again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view) {
        // isShown needs the view and all its ancestors to be visible and attached, so hidden text
        // is skipped; TextView subclasses such as Button print too, and ViewGroups are walked
        // depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
