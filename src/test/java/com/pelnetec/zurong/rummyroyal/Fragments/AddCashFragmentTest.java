package com.pelnetec.zurong.rummyroyal.Fragments;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCashFragmentTest {

    @Test
    public void makeSignHashesTheSortedNonEmptyParamsWithTheKey() {
        Map<String, String> params = new HashMap<>();
        params.put("total_fee", "500");
        params.put("customer_name", "Ravi");
        params.put("note", "");
        // md5("customer_name=Ravi&total_fee=500&key=YOUR_SIGN_KEY"), worked out apart from the app
        assertEquals("63e2286c70d14c9387dcac06b0f93e29", AddCashFragment.makeSign(params));
    }
}
