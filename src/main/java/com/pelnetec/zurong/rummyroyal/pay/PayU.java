package com.pelnetec.zurong.rummyroyal.pay;

// Answer of the PayU checkout server: code 200 and the form page to load, or an error message
public class PayU {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String form;

        public String getForm() {
            return form;
        }
    }
}
