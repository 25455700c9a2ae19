package com.valdanex.virtualbestfriend.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, as the billing service describes it in its purchase JSON, with the signature of
 * that JSON.
 */
public class Purchase {
    final String mSku;
    final String mToken;
    final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }
}
