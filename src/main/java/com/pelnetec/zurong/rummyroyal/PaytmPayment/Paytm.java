/*
 * Holds the fields of one Paytm order, set once in the constructor and read through getters. The
 * order id is not passed in: each new Paytm object draws a random UUID, so every object is its own
 * order. To send a second payment, build a new object rather than reusing one.
 */
package com.pelnetec.zurong.rummyroyal.PaytmPayment;

import java.util.UUID;

// A Paytm order: its fields, and an order id it makes itself
public class Paytm {
    private String mId;
    private String orderId;
    private String channelId;
    private String txnAmount;
    private String website;
    private String callBackUrl;
    private String industryTypeId;
    private String mobile;
    private String email;

    public Paytm(String mId, String channelId, String txnAmount, String website, String callBackUrl,
                 String industryTypeId, String mobile, String email) {
        this.mId = mId;
        // A random UUID, so callers and tests can know the id only by reading it back through
        // getOrderId.
        this.orderId = UUID.randomUUID().toString();
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
        this.mobile = mobile;
        this.email = email;
    }

    public String getmId() {
        return mId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getWebsite() {
        return website;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
