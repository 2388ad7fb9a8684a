/*
 * Shows the terms page bundled in the assets and waits for the accept button. Accepting saves the
 * acceptance. It then opens the home screen when the saved credentials, both server lists and the
 * logged-in flag are all present, and the login screen otherwise. Finally it closes itself with a
 * slide animation.
 */
package com.lannodor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.UserDefaults;

import com.lannodor.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/** Shows the bundled terms; accepting them stores it and goes on as the splash screen does. */
public class TOSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/term_of_services.html");
        findViewById(R.id.btn_accept).setOnClickListener(v -> {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setTos(true);
            // Saved before the check below, so a later launch sees the acceptance; the getters
            // that follow read only committed values.
            userDefaults.save();
            boolean loggedIn = !userDefaults.getUserName().isEmpty()
                    && !userDefaults.getPassword().isEmpty()
                    && userDefaults.getEtisalatServerList().length() > 0
                    && userDefaults.getDuServerList().length() > 0 && userDefaults.isLoggedIn();
            startActivity(new Intent(this, loggedIn ? DemoActivity.class : LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation on this
        // screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
