package com.pelnetec.zurong.rummyroyal.pay;

import static com.pelnetec.zurong.rummyroyal.StandIn.called;
import static com.pelnetec.zurong.rummyroyal.StandIn.launch;
import static com.pelnetec.zurong.rummyroyal.StandIn.shown;
import static com.pelnetec.zurong.rummyroyal.StandIn.signIn;
import static com.pelnetec.zurong.rummyroyal.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelnetec.zurong.rummyroyal.NewDashboardActivity;
import com.pelnetec.zurong.rummyroyal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayUActivityTest {

    @Test
    public void checkoutLoadsTheFormAndItsAnswerReachesAddCash() throws Exception {
        signIn("1");
        PayUActivity activity = Robolectric.buildActivity(PayUActivity.class,
                new Intent().putExtra("amount", "500")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The server puts a random UUID in txnid, so the test checks only its hex-and-hyphen
        // shape, with the amount passed through unchanged.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://pay\\.example/payu/form\\?txnid=[-0-9a-f]+&amount=500"));
        // The logged call has an empty query map followed by the JSON body, which carries the
        // amount and the details of signed-in user "1".
        assertTrue(called("POST pay.example/payu/getPayUInfo {} {\"userId\":\"1\",\"amount\":\"500\",\"email\":\"ravi@mail.example\","
                + "\"name\":\"ravi\",\"phone\":\"9876500001\"}"));

        ((PayUActivity.WebJs) shadowOf(web).getJavascriptInterface("android")).closeHtml("tx-1", "failure", "Payment not completed");
        assertTrue(activity.isFinishing());
        assertEquals(Constant.PayUActivity_Code, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("tx-1", result.getStringExtra("payId"));
        assertEquals("failure", result.getStringExtra("payFlag"));

        NewDashboardActivity dashboard = launch();
        dashboard.findViewById(R.id.addCashLinear).performClick();
        // The click puts the add-cash fragment into content_frame, and its onActivityResult is
        // then called directly with the intent PayUActivity finished with.
        shown(dashboard).onActivityResult(Constant.AddCashFragment_Code, Constant.PayUActivity_Code, result);
        assertEquals(NewDashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAmountShowsTheCheckoutMessage() throws Exception {
        signIn("1");
        Robolectric.buildActivity(PayUActivity.class, new Intent().putExtra("amount", "0")).setup();
        // getPayUInfo rejects "0" because it is not greater than zero, so it answers code 400 with
        // msg "Invalid amount".
        waitFor(() -> "Invalid amount".equals(ShadowToast.getTextOfLatestToast()));
    }
}
