/*
 * Starting with startSetup, the helper binds the billing service, reports through the setup
 * listener once isBillingSupported answers, and keeps the service in mService for every later
 * call. Inventory queries and consumes make their remote calls on a new thread and post the result
 * to the main looper, where mAsyncInProgress is cleared before the listener runs. A purchase
 * instead keeps its request code and listener until the activity hands its result to
 * handleActivityResult. Purchase data from getPurchases and from a buy result both pass
 * verifyPurchase before a Purchase is built, and dispose unbinds and drops the service and any
 * pending purchase listener.
 */
package com.valdanex.virtualbestfriend.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper, on the Play billing service's API v3: binds the service, lists
 * products and owned purchases, buys and consumes. A purchase counts only when its signature
 * verifies with the app's public key; one asynchronous operation runs at a time.
 */
public class IabHelper {
    /**
     * Codes from 0 upward are the billing service's own responses, read from its RESPONSE_CODE
     * entry by getResponseCode.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The service never sends negative codes; the helper makes them for failures on its own side,
     * so IabResult.isSuccess is false for each of them.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_ASYNC_IN_PROGRESS = -1009;
    /**
     * Every service call passes this product type, so the helper only ever lists, buys or consumes
     * in-app products.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post finished results through this handler, so query and consume listeners
     * run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set when a query, consume or purchase starts and cleared only through flagEndAsync; only
     * queryInventoryAsync refuses to start while it is set.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Lets handleActivityResult tell the pending purchase's result from the activity's other
     * results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The helper holds the application context, not the caller's, so binding and unbinding use
        // a context that is not tied to one activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no service answers the bind intent, setup fails at once with code 3 on the caller's
        // thread and nothing is bound, so mServiceConn stays null and dispose has nothing to
        // unbind.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Setup counts as successful only when the connected service confirms in-app
                    // products at API version 3; any other code becomes the result's response
                    // unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mService stays null until the connection returns, when onServiceConnected runs
                // again and calls the same setup listener once more.
                mService = null;
            }
        };
        // The setup listener runs later, from onServiceConnected on the main thread; until then
        // mService is null, so the other methods need setup to have finished first.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Without a connection, as after a failed setup, only the fields are cleared; dropping
     * mPurchaseListener makes a later handleActivityResult return false.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public boolean ismAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Public so callers can clear the flag themselves; the helper calls it before each listener it
     * finishes an operation with.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * moreSkus is read only when querySkuDetails is true.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        if (mAsyncInProgress) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_ASYNC_IN_PROGRESS, "Another async operation is in progress."), null);
            // A refused query calls the listener at once, on the caller's thread, with a null
            // inventory, and leaves the running operation's flag set.
            return;
        }
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    // Product details are asked for only after the owned purchases came back OK;
                    // otherwise the purchase query's code is the result.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inventory, moreSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag before the listener runs lets the listener start the
                        // next operation at once, such as consuming a purchase it just found.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned in-app purchases: each call passes the previous page's continuation
     * token, starting with null, and the loop ends on a missing or empty token. A non-OK page
     * stops the walk and its code is returned.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Both lists are read by the same index, so the i-th signature has to belong to the
            // i-th data string.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    // Inventory keys purchases by product id, so a later purchase of the same
                    // product replaces an earlier one.
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, the purchase is left out.");
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // Bundle.putStringArrayList takes only an ArrayList, hence the copy of the caller's List.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying prices of items).");
        }
        // Products the service returns no details for are just absent, and Inventory.getSkuDetails
        // then gives null for them.
        for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(details));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * The outcome arrives later in the activity's onActivityResult, which has to pass it to
     * handleActivityResult; extraData goes to the service as the developer payload of the buy
     * intent.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mAsyncInProgress = true;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A refusal here comes before any purchase screen opens: the flag is cleared and the
            // listener gets the service's own code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.w(TAG, "Unable to buy item " + sku + ", error response: " + response);
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so a refused or failed launch leaves no
            // pending listener for handleActivityResult to match.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false and changes nothing when the request code differs or no purchase is pending.
     * Otherwise the listener is taken and cleared first, so one result finishes one purchase and a
     * repeated delivery returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, as getResponseCode treats any absent code.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Checks run in order: a canceled activity result gives -1005 and any other non-OK one
        // -1006, then the service's code, then the signature, so only verified, parsable data
        // reaches the listener as success.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase not completed."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (!verifyPurchase(purchaseData, dataSignature)) {
            Log.w(TAG, "Purchase signature verification FAILED.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * The consume goes by the purchase's token; the listener runs on the main thread with the same
     * Purchase it was given and the service's code, 0 on success.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.mSku);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.mSku);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** The response code of a service answer; the service leaves it out when it is OK. */
    private static int getResponseCode(Bundle b) {
        // Example: a null bundle, or one without RESPONSE_CODE, gives 0; a stored Integer or Long
        // gives its int value.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /** True only when the signature of the purchase data verifies with the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call; a bad key or signature lands in the
            // catch below and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            // The signature is checked over the UTF-8 bytes of the exact data string the service
            // returned, so that string must reach here unchanged.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
