/*
 * Runs a payment flow in a WebView for an amount passed in the launching Intent's "amount" extra.
 * On create it fetches the logged-in user's record from the backend with the stored USERID. It
 * then posts the user id, amount, email, stored name and phone as JSON to a payment service
 * through Retrofit. A reply with code 200 and a non-empty form value has that value loaded as a
 * URL, and the page reports back by calling closeHtml on the "android" script object. Each network
 * step starts only from the previous step's success callback, and initView must run first so
 * mAmount and webView are set.
 */
package com.pelnetec.zurong.rummyroyal.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelnetec.zurong.rummyroyal.APIInterface.API;
import com.pelnetec.zurong.rummyroyal.Constants.Constants;
import com.pelnetec.zurong.rummyroyal.R;
import com.pelnetec.zurong.rummyroyal.Utility.Utility;

import cz.msebera.android.httpclient.Header;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayUActivity extends AppCompatActivity {
    private ProgressBar progressBar;//define progressbar
    private WebView webView;//define webview
    /**
     * Read in initView and sent unchanged as "amount"; it is null when the caller put no such
     * extra.
     */
    private String mAmount;
    private static final String TAG = "PayUActivity";
    /**
     * Blocking dialog that covers only the user lookup; both of its callbacks dismiss it, and it
     * is not shown again for the payment request.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_u);//setting layout
        // Must precede getUserDetails, because the callback chain ends in getPayData reading
        // mAmount and setWeb using webView.
        initView();//intialization view components
        getUserDetails();

    }

    private void initView() {

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        Intent intent = getIntent();
        mAmount = intent.getStringExtra("amount");
    }

    public void getUserDetails() {

        // Not cancelable, so the user cannot leave the wait before the lookup answers.
        pd = new ProgressDialog(this);
        pd.setMessage("\tLoading...");
        pd.setCancelable(false);
        pd.show();
        RequestParams params = new RequestParams();
        // An empty id is sent when no login is stored; the server's status then decides what
        // follows.
        params.put("user_id", getApplicationContext().getSharedPreferences("RummyStoreLogin", MODE_PRIVATE).getString("USERID", ""));
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(Constants.BASE_URL + "get_user.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                pd.dismiss();

                try {
                    // Decoded with the platform default charset.
                    String response = new String(bytes);
                    Log.e("Response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string when status is missing, so such a reply
                    // does nothing, like any other non-success status.
                    String result = jsonObject.optString("status");

                    if (result.equals("success")) {
                        JSONArray user_details = jsonObject.getJSONArray("user_details");
                        if (user_details.length() != 0) {
                            // getString throws JSONException if any of these keys is absent; the
                            // catch below only prints it, and getPayData is never reached.
                            final String email = user_details.getJSONObject(0).getString("email");
                            final String mobile_no = user_details.getJSONObject(0).getString("mobile_no");
                            final String first_name = user_details.getJSONObject(0).getString("first_name");
                            final String middle_name = user_details.getJSONObject(0).getString("middle_name");
                            final String last_name = user_details.getJSONObject(0).getString("last_name");
                            final String pan_card_no = user_details.getJSONObject(0).getString("pan_card_no");
                            final String gender = user_details.getJSONObject(0).getString("gender");
                            final String date_of_birth = user_details.getJSONObject(0).getString("date_of_birth");
                            final String address = user_details.getJSONObject(0).getString("address");
                            final String city = user_details.getJSONObject(0).getString("city");
                            final String pincode = user_details.getJSONObject(0).getString("pincode");
                            final String state = user_details.getJSONObject(0).getString("state");
                            // Only the first record in user_details feeds the payment request.
                            getPayData(email,mobile_no);


                        } else {
                            Toast.makeText(PayUActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    // The dialog is already dismissed, so a parse failure leaves the screen with
                    // no page loaded.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                pd.dismiss();
                Utility.callTipDialog(PayUActivity.this);
            }
        });
    }

    private void getPayData(String email, String phone_no) {
        // A new client is built on every call; the Gson converter maps the reply body onto PayU.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://pay.example/").addConverterFactory(GsonConverterFactory.create()).build();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("RummyStoreLogin", MODE_PRIVATE);

        API api = retrofit.create(API.class);
        JsonObject obj = new JsonObject();
        // userId and name come from the login preferences, while email and phone come from the
        // fetched record.
        obj.addProperty("userId", sharedPreferences.getString("USERID", ""));
        obj.addProperty("amount", mAmount);
        obj.addProperty("email", email);
        obj.addProperty("name", sharedPreferences.getString("USERNAME", ""));
        obj.addProperty("phone", phone_no);
        // Serialized by hand so the body goes out as one UTF-8 JSON document rather than as form
        // fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
        // enqueue sends asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, so the Toast and WebView calls below may run here.
        api.getPayUInfo(requestBody).enqueue(new Callback<PayU>() {
            @Override
            public void onResponse( Call<PayU> call,  Response<PayU> response) {
                // A non-2xx HTTP reply falls through with no message.
                if (response.isSuccessful()) {
                    Log.e(TAG, "onResponse: " + response.body().toString());
                    PayU payU = response.body();
                    // This code lives inside the body, apart from the HTTP status; any value other
                    // than 200 shows the server's msg instead.
                    if (payU.getCode() == 200) {
                        // With an empty form nothing is loaded and the screen stays blank.
                        if (!payU.getData().getForm().isEmpty()) {
                            setWeb(payU.getData().getForm());
                        }
                    } else {
                        Toast.makeText(PayUActivity.this, payU.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure( Call<PayU> call,  Throwable t) {
                Utility.callTipDialog(PayUActivity.this);
            }
        });
    }

    /**
     * Configures the WebView, then loads the form value as a URL.
     */
    private void setWeb(String payUURL) {

        //设置 WebChromeClient 类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: progress 40 shows the bar at 40, and reaching 100 hides it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // Setting any WebViewClient keeps link and redirect navigation inside this WebView instead
        // of handing it to a browser.
        webView.setWebViewClient(new WebViewClient());//设置 WebViewClient 类
        WebSettings settings = webView.getSettings();//获取 WebSettings 对象
        // The payment page returns its result by calling script, so closeHtml is unreachable with
        // JavaScript off.
        settings.setJavaScriptEnabled(true);//允许 WebView 使用 JavaScript
        settings.setSupportZoom(true);//Set whether the WebView supports zoom
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//overrides the way the cache is used
        settings.setUseWideViewPort(true);//Set whether the WebView honours the viewport meta tag
        settings.setLoadWithOverviewMode(true);//Set whether the WebView loads pages in overview mode
        settings.setBlockNetworkImage(false);//Set whether the WebView loads image resources from the network.
        settings.setDomStorageEnabled(true);//设置是否启用了 DOM 存储 API。
        settings.setAllowFileAccess(true);//Set whether WebView supports file access
        settings.setLoadsImagesAutomatically(true);//Set whether the WebView loads image resources automatically
        settings.setSupportMultipleWindows(true);//Set WebView if multiple windows are supported
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//set webview Whether to automatically open the window

        webView.loadUrl(payUURL);//load url
        // Page script reaches WebJs as android.closeHtml(payId, payFlag, payMessage).
        webView.addJavascriptInterface(new WebJs(), "android");//增加一个JavaScript调用的Java类
    }

    /**
     * An inner class, so closeHtml can call this activity's setResult and finish.
     */
    class WebJs {
        /**
         * Only annotated methods are visible to page script; WebView invokes them on a background
         * thread, not the UI thread.
         */
        @JavascriptInterface
        public void closeHtml(String payId, String payFlag, String payMessage) {
            Intent intent = new Intent();
            intent.putExtra("payId", payId);
            intent.putExtra("payFlag", payFlag);
            intent.putExtra("payMessage", payMessage);
            // The result code slot carries PayUActivity_Code rather than RESULT_OK, so the caller
            // must compare against that constant; the three extras hold the page's strings as
            // given.
            setResult(Constant.PayUActivity_Code, intent);
            finish();
        }
    }

    //current activity keydown event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the payment pages' history first; with no history left the default
        // handling closes the activity, which returns RESULT_CANCELED because no result was set.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//back
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
