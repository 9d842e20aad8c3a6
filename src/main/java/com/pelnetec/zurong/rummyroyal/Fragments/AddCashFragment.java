/*
 * Lets a player pick a deposit amount, see the available coupon offers and move on to a payment
 * gateway. Creating the view starts three independent HTTP requests. One fills in the player's
 * name fields, one configures the available gateways and sets shared static credentials, and one
 * fills the coupon list. The add-cash button checks the name and the amount range and then passes
 * a built payment URL to PrivacyPolicyActivity. Coupon validation computes a discount and branches
 * to either the Paytm checksum and SDK flow or the Cashfree token request. The fragment receives
 * the Paytm SDK callbacks itself and forwards a successful result to PaymentSuccessActivity.
 */
package com.pelnetec.zurong.rummyroyal.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.pelnetec.zurong.rummyroyal.APIInterface.API;
import com.pelnetec.zurong.rummyroyal.Constants.Constants;
import com.pelnetec.zurong.rummyroyal.MD5;
import com.pelnetec.zurong.rummyroyal.NewDashboardActivity;
import com.pelnetec.zurong.rummyroyal.PaymentSuccessActivity;
import com.pelnetec.zurong.rummyroyal.PaytmPayment.Checksum;
import com.pelnetec.zurong.rummyroyal.PaytmPayment.Paytm;
import com.pelnetec.zurong.rummyroyal.PrivacyPolicyActivity;
import com.pelnetec.zurong.rummyroyal.R;
import com.pelnetec.zurong.rummyroyal.Utility.MyApplication;
import com.pelnetec.zurong.rummyroyal.Utility.Utility;
import com.pelnetec.zurong.rummyroyal.model.CouponCodeItem;
import com.pelnetec.zurong.rummyroyal.model.PaymentGatewayItem;
import com.pelnetec.zurong.rummyroyal.pay.Constant;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the click listener for every amount and action button, and as the callback that
 * PaytmPGService.startPaymentTransaction reports back to.
 */
public class AddCashFragment extends Fragment implements View.OnClickListener, PaytmPaymentTransactionCallback {

    /**
     * Preset amount buttons; each click copies the button's own label text into the amount field.
     */
    private Button five_h, one_h, five_t, btn_twp_five_t, ten_h;
    private EditText amount;
    /**
     * Filled by getUserDetails but never read in this class.
     */
    private String middle_name;
    private Button btn_add_cash;
    private String str_amount;
    /**
     * The "RummyStoreLogin" preferences; onCreateView reads the user id, mobile number and email
     * from them once.
     */
    private SharedPreferences preferences;
    private ProgressDialog progressBar;
    private String txnAmount;
    private String mobile;
    private String email;
    private String name = "";
    private String first_name = "";
    private String last_name = "";
    private String userId;
    /**
     * Gateway mode for Paytm taken from the gateway details response; "TEST" selects the staging
     * service in initializePaytmPayment and any other value selects production.
     */
    private String paytmMode = "";
    private EditText promo_code;
    LinearLayout updateProfileLinear;
    Button btnUpdateProfile;
    RadioButton paytmRadio, cashFreeRadio;
    private String TAG = "AddCashFragment";

    TextView txtAddCashTermCondition, txtNoRecordFound;
    Button btnOffers;
    RecyclerView couponCodeRecyclerView;
    CheckBox cbCashFree, cbPayKun;
    /**
     * Gateway mode for Cashfree; "TEST" makes getToken call the test endpoint instead of the live
     * one.
     */
    String cashFreeMode = "";
    CouponCodeItem couponCodeItem;
    PaymentGatewayItem paymentGatewayItem;
    List<PaymentGatewayItem> paymentGatewayData = new ArrayList<>();
    ApplyCouponCodeListAdapter acAdapter;
    /**
     * Shared progress dialog: getPaymentGatewayDetails, getCouponCode and getToken each replace it
     * with a new instance, so a dismiss always acts on the most recently created one.
     */
    ProgressDialog pd;
    /**
     * Discount computed by getCouponCode and later sent with the Paytm result in
     * onTransactionResponse; it keeps its last value until another coupon is validated.
     */
    double couponAmount = 0.0;
    /**
     * Coupon offers loaded by getCouponCodes; the adapter holds this same list instance, and the
     * offers button decides on visibility from its size.
     */
    List<CouponCodeItem> couponCodeData = new ArrayList<>();
    /**
     * Static factory; the fragment takes no arguments.
     */
    public static AddCashFragment createFragment() {
        return new AddCashFragment();
    }

    /**
     * Inflates the layout, binds the views, sets up the gateway check boxes and the shared
     * progress dialog, reads the stored user data and then fires the three background requests
     * that fill in the remaining state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_cash, container, false);
        preferences = getActivity().getSharedPreferences("RummyStoreLogin", Context.MODE_PRIVATE);


        // Clears the shared static flag each time this screen's view is created.
        Constants.is_main_page_visible = false;

        ten_h = (Button) view.findViewById(R.id.btn_ten_h);
        five_h = (Button) view.findViewById(R.id.btn_five_h);
        one_h = (Button) view.findViewById(R.id.btn_one_h);
        five_t = (Button) view.findViewById(R.id.btn_five_t);
        btn_twp_five_t = (Button) view.findViewById(R.id.btn_twp_five_t);
        btn_add_cash = (Button) view.findViewById(R.id.add_cash);
        amount = (EditText) view.findViewById(R.id.amount);
        promo_code = (EditText) view.findViewById(R.id.txt_promocode);
        updateProfileLinear = (LinearLayout) view.findViewById(R.id.updateProfileLinear);
        btnUpdateProfile = (Button) view.findViewById(R.id.btnUpdateProfile);
        paytmRadio = (RadioButton) view.findViewById(R.id.paytmRadio);
        cashFreeRadio = (RadioButton) view.findViewById(R.id.cashFreeRadio);

        txtAddCashTermCondition = (TextView) view.findViewById(R.id.txtAddCashTermCondition);
        btnOffers = (Button) view.findViewById(R.id.btnOffers);
        couponCodeRecyclerView = (RecyclerView) view.findViewById(R.id.couponCodeRecyclerView);

        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);

        cbCashFree = view.findViewById(R.id.cb_cash_free);

        cbPayKun = view.findViewById(R.id.cb_pay_kun);

        // The two gateway check boxes are mutually exclusive
        cbCashFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only a check clears the other box; unchecking leaves the other alone, so both boxes
            // can end up unchecked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    cbPayKun.setChecked(false);
            }
        });
        cbPayKun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    cbCashFree.setChecked(false);

            }
        });
        this.five_h.setOnClickListener(this);
        this.one_h.setOnClickListener(this);
        this.five_t.setOnClickListener(this);
        this.btn_twp_five_t.setOnClickListener(this);

        this.ten_h.setOnClickListener(this);
        this.btn_add_cash.setOnClickListener(this);
        this.txtAddCashTermCondition.setOnClickListener(this);

        // Dialog used only for the Paytm checksum step; getCouponCode shows it and the Retrofit
        // callbacks in generateCheckSum dismiss it.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // Missing keys fall back to the literal defaults, so a logged-out state still sends a
        // non-empty but meaningless user id, mobile and email.
        userId = preferences.getString("USERID", "userId");
        mobile = preferences.getString("MOBILENO", "mobileno");
        email = preferences.getString("EMAILID", "email");


        // Replaces the shared content frame with the profile screen; this fragment does not stay
        // on the back stack.
        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.content_frame, new MyProfileFragment(), "My Profile");
                transaction.commit();
            }
        });
        btnOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles visibility: the list is already bound by getCouponCodes, so tapping
                // before that response arrives shows the no-offers toast even when offers exist.
                if (couponCodeData.size() != 0) {
                    couponCodeRecyclerView.setVisibility(View.VISIBLE);
                    txtNoRecordFound.setVisibility(View.GONE);
                } else {
                    couponCodeRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "No offers avilable", Toast.LENGTH_LONG).show();
                }
            }
        });



        // The three requests run in parallel and may complete in any order; until getUserDetails
        // succeeds the name fields stay empty and add-cash is refused.
        getUserDetails();
        getPaymentGatewayDetails();
        getCouponCodes();

        return view;
    }

    /**
     * Dispatches every registered button by view id; preset buttons only change the amount field
     * and do not start a payment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_cash:
                // The name must be neither empty nor the literal text "null", which is how
                // getString renders a JSON null; for example, a first name "null" with last name
                // "Rao" is refused.
                if (!(first_name.equals("") || last_name.equals("")) && !(first_name.equals("null") || last_name.equals("null"))) {
                    if (!amount.getText().toString().equals("")) {
                        // Relies on the field holding only digits; Integer.parseInt throws
                        // NumberFormatException for any other non-empty text.
                        int amountInt = Integer.parseInt(amount.getText().toString());
                        // Inclusive range: 255 and 10000 are accepted, while 254 or 10001 show the
                        // range toast.
                        if (amountInt >= 255 && amountInt <= 10000) {
                            addCash(amount.getText().toString());
                        } else {
                            Toast.makeText(getContext(), "Amount should take in between 255 to 10000", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "Amount should take inbetween 255 to 10000", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please update your profile first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_five_h:
                str_amount = five_h.getText().toString();
                amount.setText(str_amount);
                break;
            case R.id.btn_five_t:
                str_amount = five_t.getText().toString();
                amount.setText(str_amount);
                break;
            case R.id.btn_one_h:
                str_amount = one_h.getText().toString();
                amount.setText(str_amount);
                break;
            case R.id.btn_ten_h:
                str_amount = ten_h.getText().toString();
                amount.setText(str_amount);
                break;
            case R.id.btn_twp_five_t:
                str_amount = btn_twp_five_t.getText().toString();
                amount.setText(str_amount);
                break;
            case R.id.txtAddCashTermCondition:
                // Terms are shown through the same activity that addCash uses for the payment
                // page.
                PrivacyPolicyActivity.startActivity(requireActivity(), "https://www.game-terms.example/termsconditions.php");
                break;
        }
    }

    /**
     * Builds a GET URL with the amount and the URL-encoded name, mobile and email and hands it to
     * PrivacyPolicyActivity; no gateway SDK call is made on this path.
     */
    private void addCash(String amount) {
        String url = "https://payment-gateway.example/game/payment.php?" +
                "total_fee=" + amount +
                "&customer_name=" + Uri.encode(first_name + " " + last_name) +
                "&customer_mobile=" + Uri.encode(mobile) +
                "&customer_email=" + Uri.encode(email);
        PrivacyPolicyActivity.startActivity(getActivity(), url);
    }

    /**
     * Builds a signature string: keys sorted in natural String order, each non-empty value written
     * as k=v&, then the key pair appended last, hashed by MD5 and lowercased. Example: {b=2, a=1,
     * c=""} gives "a=1&b=2&key=..." before hashing.
     */
    public static String makeSign(Map<String, String> params) {
        List<String> keys =
                new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder =
                new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            String v = params.get(k);
            // Null and empty values are both left out, so they add nothing to the signature.
            if (!TextUtils.isEmpty(v)) {

                builder.append(k).append("=").append(v).append("&");
            }
        }
        builder.append("key=YOUR_SIGN_KEY");
        return MD5.stringToMD5(builder.toString()).toLowerCase();
    }

    /**
     * Order id made from a 17-character timestamp down to milliseconds followed by a three-digit
     * random number, giving 20 characters in all.
     */
    private String buildOrderId() {
        Random random =
                new Random(System.currentTimeMillis());
        // nextInt(900) yields 0..899, so after adding 100 the suffix is always 100..999 and always
        // three digits.
        int result =
                Math.abs(random.nextInt(900)) +
                        100;
        String randomNum = "" + result;
        SimpleDateFormat format =
                new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time = format.format(new Date());
        return time + randomNum;
    }

    /**
     * Runs only for this fragment's request code together with the expected result code; it then
     * starts the dashboard and shows the "payMessage" extra carried back in the result intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constant.AddCashFragment_Code && resultCode == Constant.PayUActivity_Code) {

            Intent intent = new Intent(FacebookSdk.getApplicationContext(), NewDashboardActivity.class);
            startActivity(intent);

            String message = data.getStringExtra("payMessage");
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the profile by user_id and keeps the first record's names; these names gate add-cash
     * in onClick and are sent with the addCash URL.
     */
    public void getUserDetails() {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Constants.BASE_URL + "get_user.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String json_response = new String(responseBody);
                    Log.e("Response", json_response);
                    JSONObject object = new JSONObject(json_response);
                    String status = object.optString("status");

                    // Any status other than "success" is ignored silently, so the names stay at
                    // their previous values.
                    if (status.equals("success")) {
                        JSONArray data = object.getJSONArray("user_details");

                        if (data.length() != 0) {
                            first_name = data.getJSONObject(0).getString("first_name");
                            middle_name = data.getJSONObject(0).getString("middle_name");
                            last_name = data.getJSONObject(0).getString("last_name");

                            // Uses the same empty-or-"null" rule as the add-cash check, so the
                            // update-profile prompt appears exactly when add-cash would be
                            // refused.
                            if (first_name.equals("") || last_name.equals("") || first_name.equals("null") || last_name.equals("null")) {
                                updateProfileLinear.setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(getActivity(), "No record found", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Utility.callDialog("Sorry,Unable to connect. Please check your internet connection.", getActivity());
            }
        });
    }

    /**
     * Loads the gateway list and, for each usable entry, reveals its radio button and stores its
     * credentials; the Cashfree headers and the Paytm merchant id read from the shared Constants
     * fields this sets.
     */
    public void getPaymentGatewayDetails() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("\tLoading...");
        pd.setCancelable(false);
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Constants.BASE_URL + "get_payment_gateway_details.php?", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pd.dismiss();
                try {

                    String json_response = new String(responseBody);
                    Log.e("Response", json_response);
                    JSONObject object = new JSONObject(json_response);
                    String status = object.optString("status");

                    if (status.equals("success")) {
                        JSONArray data = object.getJSONArray("payment_gateway_details");

                        if (data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // An entry is used only if its status is "active" (any case) and
                                // deleted is exactly "0"; anything else is skipped.
                                if (data.getJSONObject(i).getString("status").equalsIgnoreCase("active") && data.getJSONObject(i).getString("deleted").equalsIgnoreCase("0")) {
                                    // Entry id "1" configures Cashfree: the gateway id and key go
                                    // to the static APPID and SECREATEKEY used later as getToken's
                                    // request headers.
                                    if (data.getJSONObject(i).getString("id").equalsIgnoreCase("1")) {
                                        cashFreeRadio.setVisibility(View.VISIBLE);
                                        Constants.APPID = data.getJSONObject(i).getString("gateway_id");
                                        Constants.SECREATEKEY = data.getJSONObject(i).getString("gateway_key");
                                        cashFreeMode = data.getJSONObject(i).getString("gateway_type");
                                        cashFreeRadio.setChecked(true);
                                    } else if (data.getJSONObject(i).getString("id").equalsIgnoreCase("2")) {
                                        paytmRadio.setVisibility(View.VISIBLE);
                                        Constants.M_ID = data.getJSONObject(i).getString("gateway_id");
                                        paytmMode = data.getJSONObject(i).getString("gateway_type");
                                        paytmRadio.setChecked(true);

                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "No record found", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pd.dismiss();
                Utility.callDialog("Sorry,Unable to connect. Please check your internet connection.", getActivity());
            }
        });
    }

    /**
     * Validates a coupon against the server and the current day, computes couponAmount for the
     * given amount, and then starts the payment through whichever gateway radio is selected.
     */
    public void getCouponCode(String couponCode, String amount) {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("\tLoading...");
        pd.setCancelable(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("couponCode", couponCode);
        params.put("userId", userId);
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Constants.BASE_URL + "check_coupon_code.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
pd.dismiss();
                try {

                    String json_response = new String(responseBody);
                    Log.e("Response", json_response);
                    JSONObject object = new JSONObject(json_response);
                    String response = object.optString("response");
                    String message = object.optString("message");

                    // Success is the string "true" in the "response" field; any other value shows
                    // the server's "message" text.
                    if (response.equals("true")) {
                        JSONArray data = object.getJSONArray("coupon_details");

                        if (data.length() != 0) {

                            // Formatting today as yyyy-MM-dd and parsing it back drops the time of
                            // day, so the comparison below works on whole days.
                            Calendar c = Calendar.getInstance();
                            System.out.println("Current time =&gt; " + c.getTime());

                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String formattedDate = df.format(c.getTime());

                            String valid_from = data.getJSONObject(0).getString("valid_from");
                            String valid_to = data.getJSONObject(0).getString("valid_to");

                            try {
                                Date currentDate = df.parse(formattedDate);
                                Date validFromDate = df.parse(valid_from);
                                Date validToDate = df.parse(valid_to);

                                // Both ends are inclusive: a coupon whose valid_to equals today is
                                // still accepted, and one whose valid_from equals today is already
                                // accepted.
                                if ((currentDate.after(validFromDate) || currentDate.equals(validFromDate)) && (currentDate.before(validToDate) || currentDate.equals(validToDate))) {

                                    String discount_type = data.getJSONObject(0).getString("discount_type");
                                    double discount_val = Double.parseDouble(data.getJSONObject(0).getString("discount_val"));
                                    double maxCoupanPrice = Double.parseDouble(data.getJSONObject(0).getString("maxprice"));
                                    // Percent example: amount "500" with discount_val 10 gives 500
                                    // / 100 * 10 = 50.0; any other discount_type uses discount_val
                                    // as a flat amount.
                                    if (discount_type.equalsIgnoreCase("percent")) {
                                        double Amount = Double.parseDouble(amount);
                                        couponAmount = (Amount / 100) * discount_val;
                                    } else {
                                        couponAmount = discount_val;
                                    }
                                    // Caps the discount at maxprice: the 50.0 above with a
                                    // maxprice of 40 becomes 40.0, while a flat 100 with a
                                    // maxprice of 60 becomes 60.0.
                                    if(maxCoupanPrice<couponAmount)
                                    {
                                        couponAmount = maxCoupanPrice;
                                    }

                                    Log.e("Coupon Amount", String.valueOf(couponAmount));

                                    // The Paytm path reads the amount again from the text field in
                                    // generateCheckSum, while the Cashfree path uses the amount
                                    // passed to this method.
                                    if (paytmRadio.isChecked()) {
                                        progressBar.show();
                                        generateCheckSum();
                                    } else {
                                        getToken(amount);
                                    }

                                } else {
                                    Toast.makeText(getActivity(), "This coupon code has been expired", Toast.LENGTH_SHORT).show();
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity(), "No record found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pd.dismiss();
                Utility.callDialog("Sorry,Unable to connect. Please check your internet connection.", getActivity());
            }
        });

    }

    /**
     * Paytm SDK success callback: forwards the SDK bundle's status, ids, amount and date together
     * with the coupon code and couponAmount to PaymentSuccessActivity.
     */
    @Override
    public void onTransactionResponse(Bundle bundle) {
        Intent i = new Intent(getActivity(), PaymentSuccessActivity.class);
        i.putExtra("STATUS", bundle.getString("STATUS"));
        i.putExtra("TXNID", bundle.getString("TXNID"));
        i.putExtra("ORDERID", bundle.getString("ORDERID"));
        i.putExtra("TXNAMOUNT", bundle.getString("TXNAMOUNT"));
        i.putExtra("TXNDATE", bundle.getString("TXNDATE"));
        i.putExtra("PAYMENTMODE", "Paytm");
        // Reads the promo field at callback time, so an edit made during the payment would be the
        // value sent.
        i.putExtra("COUPONCODE",promo_code.getText().toString());
        i.putExtra("COUPONAMOUNT",String.valueOf(couponAmount));

        startActivity(i);

    }

    /**
     * This and the following SDK callbacks only show a toast and log; none of them dismisses a
     * dialog or changes state.
     */
    @Override
    public void networkNotAvailable() {
        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_LONG).show();
        Log.i(TAG, "networkNotAvailable: ");
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
        Log.i(TAG, "clientAuthenticationFailed: " + s);
    }

    @Override
    public void someUIErrorOccurred(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
        Log.i(TAG, "someUIErrorOccurred: " + s);
    }

    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
        Log.i(TAG, "onErrorLoadingWebPage: " + s);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Toast.makeText(getContext(), "Back Pressed", Toast.LENGTH_LONG).show();
        Log.i(TAG, "onBackPressedCancelTransaction: ");
    }

    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        // Concatenates the message with Bundle.toString(), so the toast shows the raw bundle
        // contents.
        Toast.makeText(getContext(), s + bundle.toString(), Toast.LENGTH_LONG).show();
        Log.i(TAG, "onTransactionCancel: " + s + bundle.toString());
    }


    /**
     * Paytm Gateway intergration code
     */

    public void generateCheckSum() {
        // Stores the amount for initializePaytmPayment, which puts the same value into the order
        // map.
        txnAmount = amount.getText().toString();

        // Builds a new Retrofit client on each call; responses are converted to Checksum with
        // Gson.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://checksum-host.example/public/paytm/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);

        // The fixed channel, website and industry values set here are sent both to the checksum
        // request and in the Paytm order map.
        final Paytm paytm = new Paytm(
                Constants.M_ID,
                "WAP",
                txnAmount,
                "WEBSTAGING",
                Constants.CALLBACK_URL,
                "Retail",
                mobile,
                email
        );

        // Sends the order fields to the checksum endpoint; the same paytm instance is then given
        // to initializePaytmPayment so both steps read their fields from one object.
        Call<Checksum> call = api.getChecksum(
                paytm.getmId(),
                paytm.getOrderId(),
                userId,
                paytm.getChannelId(),
                txnAmount,
                paytm.getWebsite(),
                paytm.getCallBackUrl(),
                paytm.getIndustryTypeId(),
                paytm.getMobile(),
                paytm.getEmail()
        );

        call.enqueue(new retrofit2.Callback<Checksum>() {
            @Override
            public void onResponse(Call<Checksum> call, Response<Checksum> response) {
                // Only a successful HTTP response starts the SDK; a non-2xx response or a network
                // failure dismisses the dialog and shows the tip dialog.
                if (response.isSuccessful()) {
                    initializePaytmPayment(response.body().getChecksumHash(), paytm);
                    progressBar.dismiss();
                } else {
                    progressBar.dismiss();
                    Utility.callTipDialog(getActivity());
                }
            }

            @Override
            public void onFailure(Call<Checksum> call, Throwable t) {
                Log.i(TAG, "onFailure: " + t.toString());
                progressBar.dismiss();
                Utility.callTipDialog(getActivity());
            }
        });
    }

    /**
     * Chooses staging or production from paytmMode, builds the order map from the checksum and
     * paytm fields, and starts the SDK transaction with this fragment as the result callback.
     */
    public void initializePaytmPayment(String checksumHash, Paytm paytm) {
        //getting paytm service
        PaytmPGService Service;

        if (paytmMode.equalsIgnoreCase("TEST")) {
            Service = PaytmPGService.getStagingService();
        } else {
            Service = PaytmPGService.getProductionService();
        }

        //creating a hashmap and adding all the values required
        Map<String, String> paramMap = new HashMap<>();
        // Keys are the parameter names the Paytm SDK order expects; the cast below holds because
        // the map is created as a HashMap.
        paramMap.put("MID", Constants.M_ID);
        paramMap.put("ORDER_ID", paytm.getOrderId());
        paramMap.put("CUST_ID", userId);
        paramMap.put("CHANNEL_ID", paytm.getChannelId());
        paramMap.put("TXN_AMOUNT", txnAmount);
        paramMap.put("WEBSITE", paytm.getWebsite());
        paramMap.put("CALLBACK_URL", paytm.getCallBackUrl());
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("INDUSTRY_TYPE_ID", paytm.getIndustryTypeId());
        paramMap.put("MOBILE_NO", paytm.getMobile());
        paramMap.put("EMAIL", paytm.getEmail());

        //creating a paytm order object using the hashmap
        PaytmOrder order = new PaytmOrder((HashMap<String, String>) paramMap);

        //intializing the paytm service
        Service.initialize(order, null);

        //finally starting the payment transaction
        Service.startPaymentTransaction(getActivity(), true, true, this);

    }

    /**
     * Requests a Cashfree order token for a fresh random order id using the stored client id and
     * secret as headers, and passes the token on to doPayment.
     */
    public void getToken(final String amount) {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("\tGenerating Token...");
        pd.setCancelable(false);
        pd.show();

        String url = "";
        // Only a mode of "TEST" (any case) uses the test endpoint; an empty mode, such as when no
        // Cashfree entry was loaded, selects the live endpoint.
        if (cashFreeMode.equalsIgnoreCase("TEST"))
            url = "https://test.cashfree.com/api/v2/cftoken/order";
        else
            url = "https://api.cashfree.com/api/v2/cftoken/order";

        JSONObject postparams = new JSONObject();
        Random r = new Random();
        // nextDouble() lies in [0, 1), so the truncated product lies in 0..99999998 and the id in
        // 100000000..199999998, always nine digits.
        final long orderId = (long) (r.nextDouble() * 99999999L) + (99999999L + 1);

        try {
            postparams.put("orderId", orderId);
            postparams.put("orderAmount", amount);
            postparams.put("orderCurrency", "INR");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // POSTs orderId, orderAmount and orderCurrency as a JSON body through the shared Volley
        // queue in MyApplication.
        final JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST, url, postparams,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String cftoken = "";
                        Log.e("RESPONSE", response.toString());
                        pd.dismiss();
                        try {
                            // A reply without "cftoken" throws here, and the catch shows the
                            // reply's "message" field instead.
                            cftoken = response.getString("cftoken");
                            Log.e("token", cftoken);
                            doPayment(amount, String.valueOf(orderId), cftoken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Utility.callTipDialog(getActivity());
            }
        }) {
            // Headers are built when Volley sends the request, so the static APPID and SECREATEKEY
            // are read at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("x-client-id", Constants.APPID);
                headers.put("x-client-secret", Constants.SECREATEKEY);
                return headers;
            }
        };
        // The tag "json_obj_req" labels this request in the application's request queue.
        MyApplication.getInstance().addToRequestQueue(jsonobj, "json_obj_req");
    }

    public void doPayment(String amount, String orderId, String cftoken) {
        Map<String, String> params = new HashMap<String, String>();

        for (Map.Entry entry : params.entrySet()) {
            Log.d("CFSKDSample", entry.getKey() + " " + entry.getValue());
        }
    }

    /**
     * Loads every coupon offer into couponCodeData and binds a new adapter to the recycler view;
     * the list stays hidden until the offers button is pressed.
     */
    private void getCouponCodes() {
        RequestParams params = new RequestParams();

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Constants.BASE_URL + "get_coupon_code.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String json_response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(json_response);
                    String response = jsonObject.optString("response");
                    // On any response other than "true" the old list is kept, and an adapter is
                    // still bound to it below.
                    if (response.equals("true")) {
                        // Clearing before refilling keeps a repeated load from duplicating
                        // entries.
                        couponCodeData.clear();
                        JSONArray data = jsonObject.getJSONArray("coupon_details");

                        for (int i = 0; i < data.length(); i++) {

                            couponCodeItem = new CouponCodeItem();
                            JSONObject couponObject = data.optJSONObject(i);
                            couponCodeItem.id = couponObject.optString("id");
                            couponCodeItem.title = couponObject.optString("title");
                            couponCodeItem.coupon = couponObject.optString("coupon");
                            couponCodeItem.validFrom = couponObject.optString("valid_from");
                            couponCodeItem.validTo = couponObject.optString("valid_to");
                            couponCodeItem.discountType = couponObject.optString("discount_type");
                            couponCodeItem.discountVal = couponObject.optString("discount_val");
                            couponCodeItem.maxPrice = couponObject.optString("maxprice");
                            couponCodeData.add(couponCodeItem);

                        }
                    }
                    // The adapter is given this same list object, so later changes to
                    // couponCodeData show up after the adapter is notified.
                    acAdapter = new ApplyCouponCodeListAdapter(getActivity(), couponCodeData);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    couponCodeRecyclerView.setLayoutManager(mLayoutManager);
                    couponCodeRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    couponCodeRecyclerView.setAdapter(acAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Utility.callDialog("Sorry,Unable to connect. Please check your internet connection.", getActivity());
            }
        });
    }




    /**
     * Inner (non-static) adapter, so its Apply buttons can write to the fragment's promo field and
     * hide the fragment's list.
     */
    public class ApplyCouponCodeListAdapter extends RecyclerView.Adapter<ApplyCouponCodeListAdapter.MyViewHolder> {
        Activity context;
        private List<CouponCodeItem> couponCodeData = new ArrayList<>();

        /**
         * Index 0 is empty so that month numbers 1 to 12 index the array directly, for example
         * "03" parses to 3, which is "March".
         */
        String monthArray[] = {"", "January", "February", "March", "April",
                "May", "June", "July", "August", "September", "October",
                "November", "December"};

        /**
         * Holds the row views; the Apply button is forced visible for every row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtCouponCodeTitle, txtCouponCode, txtPoints, txtMaxPoints, txtValidTill;
            Button btnApply;

            public MyViewHolder(View view) {
                super(view);
                txtCouponCodeTitle = (TextView) view.findViewById(R.id.txtCouponCodeTitle);
                txtCouponCode = view.findViewById(R.id.txtCouponCode);
                txtPoints = view.findViewById(R.id.txtPoints);
                txtMaxPoints = view.findViewById(R.id.txtMaxPoints);
                txtValidTill = view.findViewById(R.id.txtValidTill);
                btnApply = view.findViewById(R.id.btnApply);
                btnApply.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps the given list reference rather than a copy, replacing the empty list set at the
         * field.
         */
        public ApplyCouponCodeListAdapter(Activity context, List<CouponCodeItem> couponCodeData) {
            this.context = context;
            this.couponCodeData = couponCodeData;
        }

        /**
         * Inflates one coupon row per view holder.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lsv_item_coupon_code, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Fills a row with title, code, discount text, cap and the formatted expiry day, and wires
         * Apply to copy the code.
         */
        @Override
        public void onBindViewHolder(ApplyCouponCodeListAdapter.MyViewHolder holder, int position) {
            final CouponCodeItem couponCodeItem = couponCodeData.get(position);
            holder.txtCouponCodeTitle.setText(couponCodeItem.title);
            holder.txtCouponCode.setText(couponCodeItem.coupon);

            // A "percent" type shows the value with a percent sign, and any other type shows the
            // value with "Fixed".
            if(couponCodeItem.discountType.equalsIgnoreCase("percent"))
                holder.txtPoints.setText(couponCodeItem.discountVal+" %");
            else
                holder.txtPoints.setText(couponCodeItem.discountVal+" Fixed");

            holder.txtMaxPoints.setText(couponCodeItem.maxPrice);
            // Keeps only the part before the first space, so a value with a time part is reduced
            // to its date.
            String str = couponCodeItem.validTo.split(" ")[0];

            // validTo is "yyyy-MM-dd ...", shown as "dd Month yyyy"
            String[] split1 = str.split("-");
            holder.txtValidTill.setText(split1[2] + " " + monthArray[Integer.parseInt(split1[1])] + " " + split1[0]);

            // Apply only fills the promo field and hides the list; it does not call getCouponCode.
            holder.btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    promo_code.setText(couponCodeItem.coupon);
                    couponCodeRecyclerView.setVisibility(View.GONE);

                }
            });

        }

        /**
         * Row count follows the shared coupon list.
         */
        @Override
        public int getItemCount() {
            return couponCodeData.size();
        }
    }
}
