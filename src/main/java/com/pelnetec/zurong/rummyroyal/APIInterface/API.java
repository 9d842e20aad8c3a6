/*
 * Declares Retrofit calls to two payment helper endpoints. One sends a Paytm order's fields as a
 * form POST to generateChecksum.php, and Gson reads the reply into a Checksum. The other POSTs a
 * raw body to payu/getPayUInfo and reads the reply into a PayU answer. Both paths are relative to
 * the Retrofit base URL.
 */
package com.pelnetec.zurong.rummyroyal.APIInterface;

import com.pelnetec.zurong.rummyroyal.PaytmPayment.Checksum;
import com.pelnetec.zurong.rummyroyal.pay.PayU;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface API {

    @FormUrlEncoded
    @POST("generateChecksum.php")
    Call<Checksum> getChecksum(
            @Field("MID") String mId,
            @Field("ORDER_ID") String orderId,
            @Field("CUST_ID") String custId,
            @Field("CHANNEL_ID") String channelId,
            @Field("TXN_AMOUNT") String txnAmount,
            @Field("WEBSITE") String website,
            @Field("CALLBACK_URL") String callbackUrl,
            @Field("INDUSTRY_TYPE_ID") String industryTypeId,
            @Field("MOBILE_NO") String mobile,
            @Field("EMAIL") String email
    );

    @POST("payu/getPayUInfo")
    Call<PayU> getPayUInfo(@Body RequestBody body);
}
