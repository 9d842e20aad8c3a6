/*
 * One coupon's details, every field kept as a public string.
 */
package com.pelnetec.zurong.rummyroyal.model;

public class CouponCodeItem {
    public String id, title, coupon, validFrom, validTo, discountType, discountVal, maxPrice;
}
