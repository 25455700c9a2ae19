// Stand-in for the Google Play store's billing service: a small store of the app's six products,
// read from catalogue.json beside this file. It answers unpaid: it owns nothing for the app and
// refuses a buy, unless a test's own call (setPaid, sell) says otherwise. It signs what it sells
// with a key of its own, as it cannot sign with the app's, so the app's signature check refuses it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    /** What the app owns, by purchase token: product, purchase data, signature. */
    private final Map<String, String[]> ownedByToken = new LinkedHashMap<>();
    private final KeyPair storeKeys;
    private boolean paid;

    public PlayBillingStandIn(Context context) throws IOException, JSONException, GeneralSecurityException {
        this.context = context;
        try (InputStream in = PlayBillingStandIn.class.getResourceAsStream("catalogue.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                catalogue.put(product.getString("productId"), product.toString());
            }
        }
        storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** A test's own call: the user can pay, so a buy is no longer refused. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** A test's own call: sells the product and returns what the store's buy screen hands back. */
    public Intent sell(String sku) throws JSONException, GeneralSecurityException {
        String token = "token." + sku + "." + ownedByToken.size();
        String purchaseData = new JSONObject().put("orderId", "order." + token).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKeys.getPrivate());
        signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        ownedByToken.put(token, new String[]{sku, purchaseData, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
        } else if (!paid) {
            answer.putInt("RESPONSE_CODE", 6);
        } else {
            answer.putInt("RESPONSE_CODE", 0);
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, 0));
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] owned : ownedByToken.values()) {
            skus.add(owned[0]);
            purchases.add(owned[1]);
            signatures.add(owned[2]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedByToken.remove(purchaseToken) != null ? 0 : 8;
    }
}
