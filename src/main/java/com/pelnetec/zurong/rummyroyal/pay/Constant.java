/*
 * Integer codes for the payment screens; PayUActivity returns PayUActivity_Code through setResult.
 */
package com.pelnetec.zurong.rummyroyal.pay;

public class Constant {

    public final static int PayUActivity_Code = 1000;
    public final static int AddCashFragment_Code = 1001;
}
