/*
 * Gates app start on the user accepting the service agreement and privacy policy. onCreate opens
 * SettingStore and reads the saved acceptance record. It then either forwards straight to
 * MainActivity or, 100 ms later, shows a non-cancelable dialog whose message holds two tappable
 * links to bundled HTML pages shown in WebViewActivity. Accepting saves a new accepted record
 * stamped with the current time and forwards to MainActivity; cancelling kills the process.
 * SettingStore is opened with init and closed with destroy around each use, because destroy leaves
 * it unusable until the next init.
 */
package com.belvavel.program;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.belvavel.program.utils.SCAcceptStat;
import com.belvavel.program.utils.SettingStore;

public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_screen);
        // A failure to restyle the status bar is only logged, so it never stops the acceptance
        // check below.
        try {
            StatusBarUtils.setStatusBarTransparenLight(this);
        } catch (Exception e) {
            Log.e("LaunchActivity", "setStatusBarError", e);
        }
        SettingStore store = SettingStore.getInstance();
        try {
            // init loads every registered setting from the database into the store's in-memory
            // cache, so the getter below reads that cache.
            store.init(this);
            SCAcceptStat scAcceptState = store.getSCAcceptState();
            Log.i("LaunchActivity", "scAcceptState:" + scAcceptState);
            // A missing record (first launch, or a database that had to be recreated) and a record
            // with accepted false both lead to the dialog.
            if (scAcceptState != null && scAcceptState.isAccepted()) {
                goMainActivity();
            } else {
                // The dialog is posted 100 ms later rather than shown inside onCreate;
                // showSCDialog checks isFinishing because the activity may close in that gap.
                new Handler().postDelayed(()->{
                    showSCDialog();
                }, 100);
            }
        } catch (Exception e) {
            Log.e("LaunchActivity", "check scAcceptState error", e);
        } finally {
            // destroy closes the connection and clears the store's context, so the accept handler
            // must call init again before saving.
            store.destroy();
        }

    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finish runs 100 ms after startActivity, so this screen stays up while MainActivity
        // starts.
        new Handler().postDelayed(()->{
            finish();
        }, 100);
    }

    private void showSCDialog() {
        try {
            if (isFinishing()) {
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back presses and outside taps do not dismiss it; only the two
            // buttons close it.
            builder.setCancelable(false);
            View message = View.inflate(this, R.layout.sc_alert, null);
            builder.setView(message);
            final AlertDialog dialog = builder.create();
            dialog.show();

            try {
                View window = findViewById(R.id.launch_window);
                if (window != null) {
                    // 设置宽度为启动页视图的80%
                    int width = (int) (window.getWidth() * 0.8);
                    // The width is 80% of the launch view's current width, so 1080 px gives 864
                    // px; the height wraps the content.
                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception e) {
                Log.e("LaunchActivity", "setDialog width error", e);
            }


            View cancelBtn = message.findViewById(R.id.btn_cancel);
            View acceptBtn = message.findViewById(R.id.btn_accept);
            TextView messageText = message.findViewById(R.id.message);
            if (messageText != null) {
                messageText.setText(getSCString());
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining ends the whole process at once, without finishing any
                        // activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }

            if (acceptBtn != null) {
                acceptBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                            SettingStore store = SettingStore.getInstance();
                            store.init(LaunchActivity.this);
                            SCAcceptStat acceptStat = new SCAcceptStat();
                            acceptStat.setAccepted(true);
                            acceptStat.setTime(System.currentTimeMillis());
                            store.saveSCAcceptState(acceptStat);
                            store.destroy();
                        } catch (Exception e) {
                            Log.e("LaunchActivity", "save scAcceptState error", e);
                        } finally {
                            // This is in finally, so the user reaches MainActivity even when
                            // saving failed; without a saved record the dialog appears again on
                            // the next launch.
                            goMainActivity();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("MainActivity", "showSCDialog error", e);
        }

    }

    private SpannableString getSCString() {
        // The span offsets below are character indices into this exact text. '《' of the first
        // title sits at 35 and its '》' at 40, so the end-exclusive range 35–41 covers the service
        // agreement. The range 42–48 covers the privacy policy. Any change to the wording must
        // shift both ranges.
        SpannableString sp = new SpannableString("我们非常重视您的个人信息及隐私保护，在您点击同意之前，请仔细阅读并理解《服务协议》和《隐私政策》。");
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyLink();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.rgb(0xff, 0x6a,0x5c));
                ds.setUnderlineText(false);
            }
        },42,48,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onServiceLink();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.rgb(0xff, 0x6a,0x5c));
                ds.setUnderlineText(false);
            }
        },35,41,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private void onPrivacyLink() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity reads these uri and title extras; the page is loaded from the app's
        // bundled assets.
        intent.putExtra("uri", "file:///android_asset/privacy-files/privacy.html");
        intent.putExtra("title", "隐私政策");
        startActivity(intent);
    }

    private void onServiceLink() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("uri", "file:///android_asset/privacy-files/service_agreement.html");
        intent.putExtra("title", "服务协议");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
