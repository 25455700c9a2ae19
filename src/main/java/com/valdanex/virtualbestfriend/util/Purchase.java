package com.valdanex.virtualbestfriend.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, as the billing service describes it in its purchase JSON; the billing helper
 * makes one only after the JSON's signature has verified.
 */
public class Purchase {
    final String mSku;
    final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}
