package com.pelletia.worldtimeweather;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web page inside the app: the URL in extra "name" (action WEBVIEWFORAPPS), or the maker's
 * app list when there is none.
 */
public class YosidroidAppList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yosidroid_app_list);
        String url = getIntent().getStringExtra("name");
        if (url == null || url.isEmpty()) {
            url = "http://developer.example/";
        }
        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
