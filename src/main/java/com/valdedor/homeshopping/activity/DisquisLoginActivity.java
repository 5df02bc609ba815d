/*
 * Runs an OAuth token sign-in for Disqus in a full-screen WebView, then stores the returned token
 * details in the shared Constant.disquisUser and finishes with RESULT_OK. A random state value
 * goes out with the request and must come back unchanged; otherwise the activity finishes with
 * RESULT_CANCELED and stores nothing. The WebViewClient intercepts the redirect URI, so that page
 * is never loaded.
 */
package com.valdedor.homeshopping.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.valdedor.homeshopping.model.DisquisUserModel;
import com.valdedor.homeshopping.util.Constant;

public class DisquisLoginActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 130 random bits written in base 32 give a state string of up to 26 characters, fresh for
        // each launch.
        final String expectedState = new BigInteger(130, new SecureRandom()).toString(32);
        // response_type=token asks for the token directly in the redirect rather than a code to
        // exchange later.
        String url =
                "https://disqus.com/api/oauth/2.0/authorize/" +
                        "?client_id=YOUR_DISQUS_CLIENT_ID" +
                        "&response_type=token" +
                        "&state=" + expectedState +
                        "&redirect_uri=http://www.store.example";
        WebView wv = new WebView(this);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This prefix matches the redirect_uri above; any other URL loads normally in the
                // WebView.
                if (url.startsWith("http://www.store.example")) {
                    // the token data comes back in the URL fragment, parsed here as a query
                    Uri uri = Uri.parse(url);
                    String queryFragment = uri.getFragment();
                    // Rebuilding the fragment as an encoded query lets getQueryParameter split and
                    // decode each key=value pair.
                    Uri fragmentUri = new Uri.Builder().encodedQuery(queryFragment).build();

                    // Calling equals on expectedState means a missing state, which is null, counts
                    // as a mismatch instead of throwing.
                    if (!expectedState.equals(fragmentUri.getQueryParameter("state"))) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return true;
                    }

                    Constant.disquisUser = new DisquisUserModel();
                    Constant.disquisUser.setUsername(fragmentUri.getQueryParameter("username"));
                    // Long.parseLong throws NumberFormatException if user_id or expires_in is
                    // absent or not numeric, and nothing here catches it.
                    Constant.disquisUser.setUserId(Long.parseLong(fragmentUri.getQueryParameter("user_id")));
                    Constant.disquisUser.setAccessToken(fragmentUri.getQueryParameter("access_token"));
                    Constant.disquisUser.setExpiresIn(Long.parseLong(fragmentUri.getQueryParameter("expires_in")));
                    Constant.disquisUser.setTokenType(fragmentUri.getQueryParameter("token_type"));
                    Constant.disquisUser.setState(fragmentUri.getQueryParameter("state"));
                    Constant.disquisUser.setScope(fragmentUri.getQueryParameter("scope"));

                    // The result code tells the caller whether Constant.disquisUser now holds a
                    // fresh login.
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv.loadUrl(url);
        // The WebView itself is the entire content view.
        setContentView(wv);
    }
}
