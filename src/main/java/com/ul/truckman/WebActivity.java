/*
 * Loads the address from the "url" extra into a WebView with JavaScript on. Link taps load in the
 * same view. The page's title replaces the fixed toolbar text once the WebChromeClient reports it.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one web page (about, kami rules, agreement, ad pages). The page's own title is shown in
 * the toolbar once it is known.
 */
public class WebActivity extends AppCompatActivity {

    private WebView web_view;
    private TextView toolbartitle;
    /**
     * Kept from the intent for the initial load; links followed later do not update it.
     */
    private String url;

    /**
     * The address travels as the "url" extra and is read back in onCreate.
     */
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbartitle = (TextView) findViewById(R.id.toolbartitle);
        // This fixed text stays in the toolbar until, or unless, the page reports a title.
        toolbartitle.setText("卡车联盟");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        url = getIntent().getStringExtra("url");
        web_view = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled for every page shown here, including pages reached through links.
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of an outside browser.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this view; returning true tells the WebView the app has
                // handled the navigation.
                view.loadUrl(url);
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every title received replaces the toolbar text, so after a link is followed the
                // toolbar shows the new page's title.
                toolbartitle.setText(title);
            }
        });
        web_view.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its native resources are released
        // while the activity still exists.
        web_view.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
