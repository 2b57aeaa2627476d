/*
 * Gson serializes these fields under the given keys; transferType starts at a fixed value unless
 * it is overwritten.
 */
package com.peltafen.sdriver.qrcode;

import com.google.gson.annotations.SerializedName;

public class TransferRequest {
    @SerializedName("bankCode")
    public String bankCode;

    @SerializedName("cust_mobile")
    public String customerMobile;

    @SerializedName("trans_amount")
    public int transAmount;

    @SerializedName("transfer_type")
    public String transferType = "MYQR";
}
