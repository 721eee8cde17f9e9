package com.veldaro.pastelapp;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout of the shop cart in a WebView. The shop signs the user in with a one-time token from
 * token/create and then redirects to its checkout page. Reaching the order-received page returns
 * RESULT_OK to the caller.
 */
public class WebVewCartActivity extends AppCompatActivity {

    private static final String CHECKOUT_REQUEST_URL = "/checkout/";
    private static final String ORDER_RECEIVED_PATH = "/checkout/order-received/";

    private WebView mWebView;
    private ProgressBar progressBarLoading;
    TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote WebView debugging is turned on only for debuggable builds.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setContentView(R.layout.activity_web_view_cart);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleTextView = (TextView) findViewById(R.id.textview_title);
        progressBarLoading = (ProgressBar) findViewById(R.id.progress_web_view_cart);

        // The shop session lives in cookies set by the sign-in page.
        CookieManager.getInstance().setAcceptCookie(true);

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarLoading.setVisibility(View.GONE);
                titleTextView.setText(view.getTitle());
                // The order is placed: the server cart is now empty, so the cart screens reload
                // and the caller goes back to the store root.
                if (url != null && url.contains(ORDER_RECEIVED_PATH)) {
                    setResult(RESULT_OK);
                    ObservingService.defaultService().postNotification("observing_cart_list", null);
                }
            }
        });

        loadCheckoutPage();
    }

    /**
     * For example, token "abc" and expire "123" load the shop URL +
     * "/application-signin/?token=abc&expire=123&request_url=/checkout/".
     */
    private void loadCheckoutPage() {
        progressBarLoading.setVisibility(View.VISIBLE);
        StoreManager.getInstance(this).getCreateTokenPhysicalProduct(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                JSONObject object = (JSONObject) result;
                try {
                    String token = object.getString("token");
                    String expire = object.getString("expire");
                    String URL = Setting.getPhysicalStoreWebPageURL() + "/application-signin/?token=" + token + "&expire=" + expire + "&request_url=" + CHECKOUT_REQUEST_URL;
                    mWebView.loadUrl(URL);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBarLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(APIError error) {
                progressBarLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then leaves with the result set so far.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
