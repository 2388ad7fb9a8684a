/*
 * Shows one bundled HTML page in a WebView under a toolbar with an up arrow. The int extra "value"
 * picks the page: 1001 privacy policy, which is also the default when the extra is absent, 1002
 * disclaimer, 1003 terms, 1004 about and 1005 FAQ; any other value leaves the view blank.
 */
package com.lannodor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannodor.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HtmlActivity extends AppCompatActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        WebView webView = findViewById(R.id.web_view);
        int value = getIntent().getIntExtra("value",1001);
        if(value == 1001){
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        }else if(value == 1002){
            webView.loadUrl("file:///android_asset/disclaimer.html");
        }else if(value == 1003){
            webView.loadUrl("file:///android_asset/term_of_services.html");
        }else if(value == 1004){
            webView.loadUrl("file:///android_asset/about.html");
        }else if(value == 1005){
            webView.loadUrl("file:///android_asset/faq.html");
        }
    }

    /**
     * Returns true for every item, so none reaches the default handling; the up arrow acts like
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    /**
     * ViewPump wrapping so its interceptors apply to views inflated here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
