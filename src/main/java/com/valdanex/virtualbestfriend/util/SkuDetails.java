package com.valdanex.virtualbestfriend.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, as the billing service gives them in its details JSON.
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
