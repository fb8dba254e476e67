/*
 * Starts MainActivity the way LaunchActivity does, with the no-animation flag, then checks that
 * nothing is logged under its tag, that a splash dialog holding launch_window is showing, and that
 * the React host puts the component name as the content's first child.
 */
package com.belvavel.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheSplashScreenAndTheReactHost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // An empty list means no message of any level was logged under that tag during setup.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(R.id.launch_window));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The stub ReactActivity sets a single TextView as content, so child 0 holds the main
        // component name.
        assertEquals("Programming", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
