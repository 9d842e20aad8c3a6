/*
 * Stand-in for the Paytm payment SDK (a payment service, not rebuilt here; see PaytmPGService): an order's
 * parameters.
 */
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {
    final HashMap<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }
}
