/*
 * Checks the launcher's first-launch consent flow: the dialog appears after 100 ms, its two links
 * open WebViewActivity on bundled asset pages, accept stores the state and moves to MainActivity,
 * and decline kills the process. A stored accepted state makes a later launch skip the dialog.
 * Every test starts with a fresh database helper, so no state leaks in from an earlier test.
 */
package com.belvavel.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belvavel.program.utils.SCAcceptStat;
import com.belvavel.program.utils.SettingStore;
import com.belvavel.program.utils.SettingStoreTest;
import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final String ASSETS = "file:///android_asset/";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Without this, the helper kept from an earlier test would still hold that test's
        // application context and data folder.
        SettingStoreTest.forgetDatabaseSupplier();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The consent dialog, shown 100 ms after the launch. */
    private Dialog consentDialog() {
        // No dialog exists before virtual time passes, which shows that it is posted with a delay
        // and not shown during setup().
        assertNull(ShadowDialog.getLatestDialog());
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ClickableSpan[] links(TextView message) {
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no order, so sorting by start offset makes links[0] the first link in the
        // text, matching the expected rows below.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    @Test
    public void firstLaunchShowsTheConsentDialog() throws Exception {
        activity = AppStart.launch();
        Dialog dialog = consentDialog();
        // A non-cancelable dialog ignores the back key and outside touches, so only its two
        // buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        int width = activity.findViewById(R.id.launch_window).getWidth();
        assertNotEquals(0, width);
        // The cast truncates, so a window 1001 pixels wide gives a dialog width of 800 (800.8
        // rounded down).
        assertEquals((int) (width * 0.8), dialog.getWindow().getAttributes().width);

        TextView message = dialog.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = links(message);
        assertEquals(2, links.length);
        // The span covers the full bracketed title, the 《 》 marks included.
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.btn_accept)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        // Nothing may be started while consent is still pending.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirDocuments() throws Exception {
        activity = AppStart.launch();
        TextView message = consentDialog().findViewById(R.id.message);
        String[][] expected = {
                {"privacy-files/service_agreement.html", "服务协议"},
                {"privacy-files/privacy.html", "隐私政策"},
        };
        ClickableSpan[] links = links(message);
        for (int i = 0; i < links.length; i++) {
            // Clicks each link in text order, passing the message view as the widget, then takes
            // the intent that the click started.
            links[i].onClick(message);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ASSETS + expected[i][0], intent.getStringExtra("uri"));
            assertEquals(expected[i][1], intent.getStringExtra("title"));
            // Opening the asset proves the page is bundled, and its title element must equal the
            // title extra sent with the intent.
            try (InputStream page = activity.getAssets().open(expected[i][0])) {
                String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html.contains("<title>" + expected[i][1] + "</title>"));
            }
        }
    }

    @Test
    public void acceptStoresTheStateAndGoesToMain() throws Exception {
        activity = AppStart.launch();
        Dialog dialog = consentDialog();
        // performClick runs the listener at once, so the dialog must already be closed on the next
        // line.
        dialog.findViewById(R.id.btn_accept).performClick();
        assertFalse(dialog.isShowing());
        assertStartsMain();

        SettingStore store = SettingStore.getInstance();
        // A fresh init reads back what accept saved; destroy then releases the shared store before
        // the asserts.
        store.init(activity);
        SCAcceptStat state = store.getSCAcceptState();
        store.destroy();
        assertTrue(state.isAccepted());
        // A nonzero time shows that accept stamped the moment; it is read through Gson because the
        // class has no getter for it.
        assertNotEquals(0, new Gson().toJsonTree(state).getAsJsonObject().get("time").getAsLong());
    }

    @Test
    public void laterLaunchGoesStraightToMain() throws Exception {
        // A throwaway plain Activity shares the application's data folder, so the launcher finds
        // the accepted state already stored.
        SettingStoreTest.saveAndReload(Robolectric.buildActivity(Activity.class).create().get());
        activity = AppStart.launch();
        assertStartsMain();
        // Null means no dialog was even created, not just that none is showing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineEndsTheProcess() throws Exception {
        activity = AppStart.launch();
        consentDialog().findViewById(R.id.btn_cancel).performClick();
        // ShadowProcess records the killed pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void assertStartsMain() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Bit test: the no-animation flag must be set among the intent's other flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        // finish is posted, not immediate: the activity is still alive right after the start, then
        // finishing after 100 ms of virtual time.
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
