package com.valdanex.virtualbestfriend.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, as the billing service describes it in its purchase JSON, with the signature of
 * that JSON.
 */
public class Purchase {
    final String mItemType;
    final String mSku;
    final String mToken;
    final String mOriginalJson;
    final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }
}
