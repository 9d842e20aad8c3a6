/*
 * Gson target for the checksum server's reply; only CHECKSUMHASH is read.
 */
package com.pelnetec.zurong.rummyroyal.PaytmPayment;

import com.google.gson.annotations.SerializedName;

public class Checksum {
    @SerializedName("CHECKSUMHASH")
    private String checksumHash;

    public String getChecksumHash() {
        return checksumHash;
    }
}
