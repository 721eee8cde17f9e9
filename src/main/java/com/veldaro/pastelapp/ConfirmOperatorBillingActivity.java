/*
 * Shows a fixed billing confirmation web page in a WebView and returns its one-time-password
 * result to the caller. The page talks to the app through a JavaScript bridge: init hands it
 * platform details and the phone number from the intent, and confirmOneTimePasswordResponse passes
 * back "success" and "referenceNumber" and then finishes the activity. Windows the page opens are
 * shown in a popup WebView stacked in the same container, which Back navigates before the main
 * page. Closing from the menu returns RESULT_OK with no data, so callers tell the two exits apart
 * by the extras.
 */
package com.veldaro.pastelapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.pastelkeyboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOperatorBillingActivity extends AppCompatActivity {

    private static final String target_url = "https://billing.example/ais/application-confirm-otp";
    private static final String TAG = "PastelLogin";

    private PopupLoading loadingIndicator;
    private WebView mWebView;

    private WebView mWebViewPopup;
    private FrameLayout mContainer;
    private boolean mIsWebViewLoading = false;

    public static final int REQUEST_CODE_SETTING_OB_CONFIRM = 40;
    /**
     * Holds this activity so the menu handler and the bridge can set the result on it.
     */
    private ConfirmOperatorBillingActivity mCurrentActivity;
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";

    private String mPhoneNumber;
    Bundle mTempDownloadPackDetail;

    ActionBar actionBar;
    TextView titleTextView;

    /**
     * Application context, assigned at the end of onCreate. onCreateWindow uses it to build popup
     * WebViews.
     */
    private Context mContext;

    /**
     * Handles window opening and closing for the page, and shows JavaScript alert and confirm
     * prompts as app dialogs.
     */
    class MyChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Each window request builds a new full-size WebView on top of the container and
            // stores it in mWebViewPopup, so only the newest popup is tracked.
            mWebViewPopup = new WebView(mContext);
            mWebViewPopup.setVerticalScrollBarEnabled(false);
            mWebViewPopup.setWebViewClient(new WebViewClient());
            mWebViewPopup.setWebChromeClient(new MyChromeClient());
            mWebViewPopup.getSettings().setJavaScriptEnabled(true);
            mWebViewPopup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContainer.addView(mWebViewPopup);

            // Handing the new view back through the transport message lets WebView load the
            // requested page into it. Returning true reports that the window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebViewPopup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app shows the prompt itself. result.confirm() must be
            // called to let the page's script continue.
            new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.default_error_dialog_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK resolves the page's confirm() as true through result.confirm(), and Cancel
            // resolves it as false through result.cancel().
            new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.default_error_dialog_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.d(TAG, "onCloseWindow called");
            // When the page closes its window, the popup is removed and the reference cleared, so
            // Back acts on the main WebView again.
            if (mWebViewPopup != null) {
                mWebViewPopup.setVisibility(View.GONE);
                mContainer.removeView(mWebViewPopup);

                mWebViewPopup = null;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote debugging of web contents is turned on only for debuggable builds.
        if ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        mCurrentActivity = this;
        setContentView(R.layout.activity_confirm_operator_billing);

        //action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        titleTextView = (TextView) findViewById(R.id.textview_title);

        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        CookieManager.getInstance().setAcceptCookie(true);

        mWebView = (WebView) findViewById(R.id.webview);
        mContainer = (FrameLayout) findViewById(R.id.webview_layout);

        WebAppInterface webAppInterface = new WebAppInterface(this);
        // The page must use this exact name to reach init and confirmOneTimePasswordResponse.
        mWebView.addJavascriptInterface(webAppInterface, "pastelAppConfirmOneTimePasswordAndroid");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Both settings are needed for the page's window.open calls to reach
        // MyChromeClient.onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The toolbar title follows the title of each loaded page.
                titleTextView.setText(view.getTitle());
            }
        });

        // Indicates a callback to handle javascript dialogs, favicons, titles, and the progress
        mWebView.setWebChromeClient(new MyChromeClient());
        mWebView.loadUrl(target_url);

        mContext = getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_close:
                returnIntent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sets RESULT_OK without an Intent, so the caller gets no "success" or "referenceNumber"
     * extras.
     */
    private void returnIntent() {
        mCurrentActivity.setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the newest popup first: it steps back through the popup's history, then
        // removes the popup. After that it steps back through the main page's history, and only
        // then uses the default Back.
        if (!mIsWebViewLoading) {
            if (mWebViewPopup != null) {
                if (mWebViewPopup.canGoBack()) {
                    mWebViewPopup.goBack();
                } else {
                    mWebViewPopup.setVisibility(View.GONE);
                    mContainer.removeView(mWebViewPopup);

                    mWebViewPopup = null;
                }
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by js to, init passing phoneNumber
         */
        @JavascriptInterface
        public String init() {
            // The returned JSON has "platform_name", "app_bundle_id", "device_type" ("tablet" or
            // "phone") and "mobile_number". With org.json, putting a null value removes the key,
            // so "mobile_number" is left out when the phone extra is missing.
            String deviceType = Utils.isTablet(mContext) ? "tablet" : "phone";
            String appBundleId = "com.veldaro.pastelkeyboardfree";

            JSONObject result = new JSONObject();
            try {
                result.put("platform_name", "android");
                result.put("app_bundle_id", appBundleId);
                result.put("device_type", deviceType);
                result.put("mobile_number", mPhoneNumber);
            } catch (JSONException ex) {
                Log.e("init", "unexpected JSON exception", ex);
            }

            return result.toString();
        }

        /**
         * Called by js with the one-time password confirmation result
         */
        @JavascriptInterface
        public void confirmOneTimePasswordResponse(String jsonData) {

            try {
                // Expects a boolean "success" and a string "referenceNumber". If either is missing
                // or has the wrong type, a JSONException is thrown and logged, and the activity
                // stays open with no result set.
                JSONObject resultObj = new JSONObject(jsonData);
                boolean success = resultObj.getBoolean("success");
                String referenceNumber = resultObj.getString("referenceNumber");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("success",success);
                returnIntent.putExtra("referenceNumber",referenceNumber);
                // The result is set before finish, so the caller receives both extras with
                // RESULT_OK.
                mCurrentActivity.setResult(RESULT_OK,returnIntent);

                ConfirmOperatorBillingActivity.this.finish();
            } catch (JSONException ex) {
                Log.e(ConfirmOperatorBillingActivity.TAG, "unexpected JSON exception", ex);
            }
        }
    }

}
