/*
 * Shows one page in a WebView under a title bar with a back button. The page address comes from
 * the "uri" extra and the heading from the "title" extra set by the caller.
 */
package com.belvavel.program;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.xubo.statusbarutils.StatusBarUtils;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_web_view);
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(intent.getStringExtra("title"));
        }
        View back = findViewById(R.id.back_btn);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button only finishes this activity, returning to the caller.
                    finish();
                }
            });
        }
        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            // Pinning text zoom at 100 ignores the system font-scale setting, and the fixed sizes
            // (16 default, 14 minimum) keep page text the same size across devices.
            settings.setTextZoom(100);
            settings.setDefaultFontSize(16);
            settings.setDefaultFixedFontSize(16);
            settings.setMinimumFontSize(14);
        }
        webView.loadUrl(getIntent().getStringExtra("uri"));

        try {
            StatusBarUtils.setStatusBarTransparenLight(this);
        } catch (Exception e) {
            Log.e("LaunchActivity", "setStatusBarError", e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
