/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.pelnetec.zurong.rummyroyal.model;

public class PaymentGatewayItem {
}
