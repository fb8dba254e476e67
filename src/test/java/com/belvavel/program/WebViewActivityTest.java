/*
 * Opens WebViewActivity with the uri and title extras that LaunchActivity sends, then checks the
 * title text, the loaded uri, the WebView font settings, and that the back button finishes the
 * activity.
 */
package com.belvavel.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheDocumentAndBackFinishes() {
        String uri = "file:///android_asset/privacy-files/privacy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("uri", uri)
                .putExtra("title", "隐私政策");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        // Records the argument of the last loadUrl call; nothing is rendered under Robolectric.
        assertEquals(uri, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        // These must equal what the activity sets; a zoom of 100 percent leaves the page's text
        // unscaled.
        assertEquals(100, settings.getTextZoom());
        assertEquals(16, settings.getDefaultFontSize());
        assertEquals(16, settings.getDefaultFixedFontSize());
        assertEquals(14, settings.getMinimumFontSize());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
