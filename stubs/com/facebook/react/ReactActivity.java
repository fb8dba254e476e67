/*
 * Stand-in for React Native's ReactActivity. React Native's JavaScript engine and native libraries
 * cannot load on the JVM, and the JavaScript app is not part of this code, so this plain
 * AppCompatActivity, like the real one, only shows the name of the main component that
 * getMainComponentName() gives.
 */
package com.facebook.react;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The real ReactActivity mounts a React root view here; this stub sets only a TextView.
        TextView host = new TextView(this);
        host.setText(getMainComponentName());
        setContentView(host);
    }
}
