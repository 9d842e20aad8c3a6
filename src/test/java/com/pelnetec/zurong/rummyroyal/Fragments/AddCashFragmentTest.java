/*
 * Robolectric tests of the add-cash screen, run against StandInServer. Each test signs a user in
 * and reaches the screen through open, then drives buttons, fields or getCouponCode. It checks
 * toasts, started intents, fragment fields and the requests the server recorded, read through
 * called. Server answers arrive asynchronously, so any check on them goes through waitFor.
 * StandInServer.data is shared by all tests, so the offers test restores the entry it swaps.
 */
package com.pelnetec.zurong.rummyroyal.Fragments;

import static com.pelnetec.zurong.rummyroyal.StandIn.called;
import static com.pelnetec.zurong.rummyroyal.StandIn.idle;
import static com.pelnetec.zurong.rummyroyal.StandIn.launch;
import static com.pelnetec.zurong.rummyroyal.StandIn.shown;
import static com.pelnetec.zurong.rummyroyal.StandIn.signIn;
import static com.pelnetec.zurong.rummyroyal.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelnetec.zurong.rummyroyal.Constants.Constants;
import com.pelnetec.zurong.rummyroyal.NewDashboardActivity;
import com.pelnetec.zurong.rummyroyal.PaymentSuccessActivity;
import com.pelnetec.zurong.rummyroyal.PrivacyPolicyActivity;
import com.pelnetec.zurong.rummyroyal.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * h1200dp gives a 1200dp-tall screen. A RecyclerView lays out only the rows that fit, and the
 * offers test counts both coupon rows as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddCashFragmentTest {

    // Opens the add-cash screen from the dashboard's Add Cash tab, once its three loads have answered
    static AddCashFragment open(String userId) throws Exception {
        signIn(userId);
        NewDashboardActivity activity = launch();
        activity.findViewById(R.id.addCashLinear).performClick();
        AddCashFragment fragment = (AddCashFragment) shown(activity);
        // first_name is private, so it is read by reflection; open waits for it to turn non-empty
        // as the sign that the profile has loaded.
        Field firstName = AddCashFragment.class.getDeclaredField("first_name");
        firstName.setAccessible(true);
        // Returning before all three conditions hold would let a test click on a screen that is
        // still filling in.
        waitFor(() -> fragment.acAdapter != null && !fragment.pd.isShowing() && !"".equals(value(firstName, fragment)));
        return fragment;
    }

    /**
     * Turns the checked IllegalAccessException into an unchecked one, so the call can sit inside
     * open's lambda.
     */
    private static Object value(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * idle() follows the click so that the caller's toast and intent checks see what the click set
     * off.
     */
    private static void click(AddCashFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private static EditText field(AddCashFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call or peek sees only
     * activities started after that point.
     */
    private static Intent started(AddCashFragment fragment) {
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void loadsProfileAndActiveGateways() throws Exception {
        // User 2's profile is incomplete on the server. The update-profile bar shows, and Add Cash
        // stops at a toast even for an in-range 500.
        AddCashFragment incomplete = open("2");
        assertEquals(View.VISIBLE, incomplete.updateProfileLinear.getVisibility());
        field(incomplete, R.id.amount).setText("500");
        click(incomplete, R.id.add_cash);
        assertEquals("Please update your profile first", ShadowToast.getTextOfLatestToast());

        // User 1 has a full profile, and loading it also fills the static gateway ids in
        // Constants.
        AddCashFragment complete = open("1");
        assertEquals(View.GONE, complete.updateProfileLinear.getVisibility());
        assertEquals(View.VISIBLE, complete.paytmRadio.getVisibility());
        assertEquals(View.VISIBLE, complete.cashFreeRadio.getVisibility());
        assertEquals("PAYTM-MID-1", Constants.M_ID);
        assertEquals("CF-APP-1", Constants.APPID);
        assertEquals("cf-secret-1", Constants.SECREATEKEY);
    }

    @Test
    public void quickAmountsAndTheRangeDecideThePaymentPage() throws Exception {
        AddCashFragment fragment = open("1");
        EditText amount = field(fragment, R.id.amount);
        // The quick-amount button writes 100, which is below the 255 minimum, so Add Cash answers
        // with the range toast.
        click(fragment, R.id.btn_one_h);
        assertEquals("100", amount.getText().toString());
        click(fragment, R.id.add_cash);
        assertEquals("Amount should take in between 255 to 10000", ShadowToast.getTextOfLatestToast());
        // An empty amount takes its own branch, whose message text differs from the range toast
        // and is matched exactly.
        amount.setText("");
        click(fragment, R.id.add_cash);
        assertEquals("Amount should take inbetween 255 to 10000", ShadowToast.getTextOfLatestToast());

        // 500 lies within 255..10000, so the payment page opens in PrivacyPolicyActivity.
        click(fragment, R.id.btn_five_h);
        click(fragment, R.id.add_cash);
        Intent page = started(fragment);
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        // Query values are percent-encoded: the space in "Ravi Kumar" becomes %20 and the @ in the
        // email becomes %40.
        assertEquals("https://payment-gateway.example/game/payment.php?total_fee=500&customer_name=Ravi%20Kumar"
                + "&customer_mobile=9876500001&customer_email=ravi%40mail.example", page.getStringExtra("url"));
    }

    @Test
    public void offersListTheCouponsAndApplyFillsThePromoCode() throws Exception {
        AddCashFragment fragment = open("1");
        click(fragment, R.id.btnOffers);
        assertEquals(View.VISIBLE, fragment.couponCodeRecyclerView.getVisibility());
        waitFor(() -> fragment.couponCodeRecyclerView.getChildCount() == 2);
        // A percent coupon reads "10 %" and a fixed one "100 Fixed"; the end date is written with
        // the month in words.
        String[][] shown = {{"Welcome bonus", "WELCOME10", "10 %", "50", "31 December 2099"},
                {"Flat hundred", "FLAT100", "100 Fixed", "200", "30 June 2099"}};
        int[] ids = {R.id.txtCouponCodeTitle, R.id.txtCouponCode, R.id.txtPoints, R.id.txtMaxPoints, R.id.txtValidTill};
        for (int row = 0; row < shown.length; row++) {
            for (int i = 0; i < ids.length; i++) {
                TextView text = fragment.couponCodeRecyclerView.getChildAt(row).findViewById(ids[i]);
                assertEquals(shown[row][i], text.getText().toString());
            }
        }
        // Apply on the second row copies FLAT100 into the promo field and hides the list again.
        fragment.couponCodeRecyclerView.getChildAt(1).findViewById(R.id.btnApply).performClick();
        assertEquals("FLAT100", field(fragment, R.id.txt_promocode).getText().toString());
        assertEquals(View.GONE, fragment.couponCodeRecyclerView.getVisibility());

        // The coupons entry is swapped for an empty array, and finally puts it back even when an
        // assertion fails, so later tests see the original list.
        JsonElement coupons = StandInServer.data.remove("coupons");
        try {
            StandInServer.data.add("coupons", new JsonArray());
            AddCashFragment none = open("1");
            click(none, R.id.btnOffers);
            assertEquals("No offers avilable", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.data.add("coupons", coupons);
        }
    }

    @Test
    public void couponCodesDiscountAndPayThroughTheCheckedGateway() throws Exception {
        AddCashFragment fragment = open("1");
        field(fragment, R.id.amount).setText("1000");
        field(fragment, R.id.txt_promocode).setText("WELCOME10");
        fragment.getCouponCode("WELCOME10", "1000");
        waitFor(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        // WELCOME10 is 10 %, which on 1000 would give 100. The result is 50, the maximum its
        // offers row lists.
        assertEquals(50.0, fragment.couponAmount, 0);
        assertEquals(true, called("generateChecksum.php {CALLBACK_URL=http://localhost/paytm_callback.php, CHANNEL_ID=WAP, "
                + "CUST_ID=1, EMAIL=ravi@mail.example, INDUSTRY_TYPE_ID=Retail, MID=PAYTM-MID-1, MOBILE_NO=9876500001, ORDER_ID="));
        Intent success = started(fragment);
        assertEquals(PaymentSuccessActivity.class.getName(), success.getComponent().getClassName());
        // TXNAMOUNT carries the amount as entered (1000), not reduced by the coupon; COUPONAMOUNT
        // is the double's text, 50.0.
        assertEquals("TXN_FAILURE", success.getStringExtra("STATUS"));
        assertEquals("1000", success.getStringExtra("TXNAMOUNT"));
        assertEquals("WELCOME10", success.getStringExtra("COUPONCODE"));
        assertEquals("50.0", success.getStringExtra("COUPONAMOUNT"));

        // started() above consumed the first intent, so this wait ends only on a new one. FLAT100
        // is a fixed 100, under its 200 maximum.
        fragment.getCouponCode("FLAT100", "1000");
        waitFor(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        assertEquals(100.0, fragment.couponAmount, 0);

        // Coupon errors arrive as toasts after the server answers, so each one is waited for by
        // its exact text.
        fragment.getCouponCode("OLD20", "1000");
        waitFor(() -> "This coupon code has been expired".equals(ShadowToast.getTextOfLatestToast()));
        fragment.getCouponCode("NOPE", "1000");
        waitFor(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));

        // With the Cashfree radio checked, the same valid code leads to a Cashfree token order for
        // the full 1000 in INR, and the progress dialog then closes.
        fragment.cashFreeRadio.setChecked(true);
        fragment.getCouponCode("FLAT100", "1000");
        waitFor(() -> called("POST test.cashfree.com/api/v2/cftoken/order")
                && called("\"orderAmount\":\"1000\",\"orderCurrency\":\"INR\"") && !fragment.pd.isShowing());
    }

    @Test
    public void makeSignHashesTheSortedNonEmptyParamsWithTheKey() {
        // HashMap order is arbitrary, so a fixed expected hash also pins that makeSign sorts the
        // keys. The empty note must not reach the signed string.
        Map<String, String> params = new HashMap<>();
        params.put("total_fee", "500");
        params.put("customer_name", "Ravi");
        params.put("note", "");
        // md5("customer_name=Ravi&total_fee=500&key=YOUR_SIGN_KEY"), worked out apart from the app
        assertEquals("63e2286c70d14c9387dcac06b0f93e29", AddCashFragment.makeSign(params));
    }
}
