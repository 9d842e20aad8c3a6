/*
 * Opens the URL passed in the "url" extra in a full-screen WebView. The static startActivity
 * helper builds that intent from any Activity.
 */
package com.pelnetec.zurong.rummyroyal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

// Shows a web page (terms, privacy policy, the payment page) in a WebView
public class PrivacyPolicyActivity extends AppCompatActivity
{
    public static void startActivity(Activity activity, String url)
    {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The WebView is the whole content view, so it is the first child of android.R.id.content.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
