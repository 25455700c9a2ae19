/*
 * Hosts the Unity game view and serves as the Java side of its bridge: public methods here take
 * requests, and answers go back through UnityPlayer.UnitySendMessage to the "Komunikacija" object.
 * Billing starts only when UcitanaGlavnaScena builds mHelper. Its setup callback sets
 * inAppPossible, registers a purchases-updated receiver and queries inventory, which sends prices
 * to Unity and consumes any owned diamond pack. A purchase runs KupiConsumableInApp, then
 * RequestPurchase, then onActivityResult into mHelper, then ConsumePurchase, which names the
 * bought pack to Unity. Ads, sharing, links and permissions go to three helper objects, mostly
 * posted to the UI thread. Notifications are AlarmManager broadcasts, and lifecycle, input and
 * memory events are forwarded to mUnityPlayer.
 */
package com.valdanex.virtualbestfriend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.Videos;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valdanex.virtualbestfriend.util.IabBroadcastReceiver;
import com.valdanex.virtualbestfriend.util.IabHelper;
import com.valdanex.virtualbestfriend.util.IabResult;
import com.valdanex.virtualbestfriend.util.Inventory;
import com.valdanex.virtualbestfriend.util.Purchase;
import com.valdanex.virtualbestfriend.util.SecurePublicKeyHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IabBroadcastListener so the purchases-updated receiver registered in
 * UcitanaGlavnaScena can start a fresh inventory query through receivedBroadcast.
 */
public class UnityPlayerActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
    public static final String FLURRY_LOG_TAG = "FLURRY_LOG_TAG";
    public static final String KljucZaABtest = "NOTIFICATION_VERSION";
    private static final String TAG = "Kupovina";
    public static GameAppClass instancaGameAppClass;
    /**
     * Read by PodesiUnityPocetak to choose the A/B label sent to Unity. It is not assigned in this
     * class, so with the static default of false the label is "btest".
     */
    public static boolean testA;
    /**
     * Holds the dialog opened by StartPleaseWaitDialog. StopPleaseWaittDialog dismisses it and
     * sets it to null, so a second stop does nothing.
     */
    ProgressDialog alertDialogPleaseWait;
    private Context context;
    private InterstitialHelper interstitialHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in UcitanaGlavnaScena and set to null in onDestroy after dispose. Every billing
     * callback checks it for null, so results that arrive after teardown are ignored.
     */
    IabHelper mHelper;
    protected UnityPlayer mUnityPlayer;
    MiscellaneousHelper miscellaneousHelper;
    SecurePublicKeyHelper securePublicKeyHelper;
    /**
     * Default shared preferences, assigned in onCreate. It must be set before isAppPremium is
     * first called, which onCreate itself does.
     */
    private SharedPreferences sp;
    private UserPermisionsHelper userPermisionsHelper;
    /**
     * Gates LogujFlurryDogadjaj. When false, events are only written to the log and go to neither
     * analytics library.
     */
    boolean ukljuciFlurry = true;
    /**
     * Passed to launchPurchaseFlow. onActivityResult offers every result to mHelper, which decides
     * whether the request code is its own.
     */
    public final int INAPP_PURCHASE_REQUEST_CODE = 10000;
    /**
     * Boolean preference read by isAppPremium and never written in this class. When it is true,
     * startup interstitials and churn ads are skipped.
     */
    private final String PREMIUM_APP_PREFS_KEY = "PREMIUM_APP_PREFS_KEY";
    /**
     * Play product IDs for the six diamond packs. KupiConsumableInApp maps Unity's pack names onto
     * them, and ConsumePurchase maps them back after a consume.
     */
    public final String inAppPaketDijamanti_1 = "pack_diamonds_1";
    public final String inAppPaketDijamanti_2 = "pack_diamonds_2";
    public final String inAppPaketDijamanti_3 = "pack_diamonds_3";
    public final String inAppPaketDijamanti_4 = "pack_diamonds_4";
    public final String inAppPaketDijamanti_5 = "pack_diamonds_5";
    public final String inAppSpecialOfferDijamanti = "pack_diamonds_special";
    /**
     * Set to true only by a successful billing setup that finds no async operation running.
     * GetUserCurrentinAppState and RequestPurchase refuse to work while it is false.
     */
    boolean inAppPossible = false;
    /**
     * Reset to true when RequestPurchase cannot start a purchase; nothing in this class reads it.
     */
    boolean mozePozivInApp = true;
    /**
     * Image path saved by OsveziGaleriju while storage permission is missing.
     * onRequestPermissionsResult passes it back to OsveziGaleriju once the permission is granted.
     */
    String putanjaZaTrenutnuSliku = "";
    private int REQUEST_INVITE = 10001;

    /**
     * Accepts the call and does nothing. The handlers from here through PutanjaInterstitial2Logo
     * behave the same way.
     */
    public void OnemoguciResume(String ovaJeFarbanaLogika) {
    }

    public void ProveriInternet(String ovaJeFarbanaLogika) {
    }

    public void Putanja2(String ovaJeFarbanaLogika) {
    }

    public void PutanjaInterstitial1BigImage(String ovaJeFarbanaLogika) {
    }

    public void PutanjaInterstitial1Logo(String ovaJeFarbanaLogika) {
    }

    public void PutanjaInterstitial2BigImage(String ovaJeFarbanaLogika) {
    }

    public void PutanjaInterstitial2Logo(String ovaJeFarbanaLogika) {
    }

    /**
     * Runs the startup handshake in PodesiUnityPocetak; the string argument is ignored.
     */
    public void PokrenutUnityZaPaljenjeIgre(String ovaJeFarbanaLogika) {
        PodesiUnityPocetak();
    }

    /**
     * Hands age and gender to interstitialHelper on the UI thread. The parameters are final so the
     * Runnable can capture them.
     */
    public void PodesiGodineIPol(final int godisteFinal, final int polFinal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.PodesiGodineIPol(godisteFinal, polFinal);
            }
        });
    }

    /**
     * Preloads the churn interstitial on the UI thread, whether or not the app is premium.
     */
    public void UcitajReklamuZaChurnUsera(String ovaJeFarbanaLogika) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.LoadChurnInterstitial();
            }
        });
    }

    /**
     * Shows the churn ad only for non-premium users. The premium flag is read when the Runnable
     * runs on the UI thread, not when the call arrives.
     */
    public void ChurnReklame(String ovaJeFarbanaLogika) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!UnityPlayerActivity.this.isAppPremium()) {
                    UnityPlayerActivity.this.interstitialHelper.ShowChurnAd();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable alert with a fixed title and the given message. Only the OK button
     * closes it, so the user must acknowledge every purchase error.
     */
    private void ShowErrorAlert(Activity act, String poruka) {
        Log.d(TAG, "ShowErrorAlert: 1");
        AlertDialog.Builder banerAlert = new AlertDialog.Builder(act);
        banerAlert.setTitle(act.getResources().getString(R.string.problem_purchasing)).setMessage(poruka).setCancelable(false).setPositiveButton(act.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(UnityPlayerActivity.TAG, "ShowErrorAlert: 2");
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = banerAlert.create();
        alert.show();
        Log.d(TAG, "ShowErrorAlert: 3");
    }

    /**
     * A null purchase means the SKU is not owned, so there is nothing to consume. Otherwise the
     * payload check decides whether the purchase is consumed and credited.
     */
    public void CheckConsumablePurchase(Purchase purchase) {
        if (purchase != null && verifyDeveloperPayload(purchase)) {
            ConsumePurchase(purchase);
        }
    }

    /**
     * Shows the wait dialog, then consumes asynchronously. The listener closes the dialog and, on
     * success, maps the SKU to a Unity pack name and logs an analytics event. On failure only the
     * dialog is closed and Unity hears nothing, so no diamonds are granted.
     */
    public void ConsumePurchase(final Purchase purchase) {
        StartPleaseWaitDialog(this);
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumedPurchase, IabResult result) {
                // Returns before touching the dialog or Unity when onDestroy has already disposed
                // the helper.
                if (UnityPlayerActivity.this.mHelper == null) {
                    return;
                }
                UnityPlayerActivity.this.StopPleaseWaittDialog();
                if (result.isSuccess()) {
                    Log.i(UnityPlayerActivity.TAG, "Product with SKU = " + consumedPurchase.getSku() + " succsessfully consumed");
                    String sku = consumedPurchase.getSku();
                    // Example: consuming "pack_diamonds_3" sends KupioInApp with "PaketDijamanti3"
                    // and logs "kupio_consumable_innApp: TestApack_diamonds_3". Firebase receives
                    // that name as "kupio_consumable_innApp__TestApack_diamonds_3". An SKU outside
                    // the six packs falls to default and sends nothing.
                    switch (sku) {
                        case inAppPaketDijamanti_1:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PaketDijamanti1");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppPaketDijamanti_1);
                            return;
                        case inAppPaketDijamanti_2:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PaketDijamanti2");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppPaketDijamanti_2);
                            return;
                        case inAppPaketDijamanti_3:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PaketDijamanti3");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppPaketDijamanti_3);
                            return;
                        case inAppPaketDijamanti_4:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PaketDijamanti4");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppPaketDijamanti_4);
                            return;
                        case inAppPaketDijamanti_5:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PaketDijamanti5");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppPaketDijamanti_5);
                            return;
                        case inAppSpecialOfferDijamanti:
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "SpecialOfferDijamanti");
                            UnityPlayerActivity.this.LogujFlurryDogadjaj("kupio_consumable_innApp: TestA" + UnityPlayerActivity.this.inAppSpecialOfferDijamanti);
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        // Clears the helper's async-in-progress mark before consumeAsync, so an earlier operation
        // still marked as running does not block this consume.
        if (this.mHelper != null) {
            this.mHelper.flagEndAsync();
        }
        this.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    /**
     * Indeterminate progress dialog with an empty title, shown over the given activity while a
     * purchase or consume is pending.
     */
    public void StartPleaseWaitDialog(Activity act) {
        Log.d(TAG, "StartPleaseWaitDialog: 1");
        this.alertDialogPleaseWait = ProgressDialog.show(act, "", act.getResources().getString(R.string.please_wait), true);
    }

    public void StopPleaseWaittDialog() {
        Log.d(TAG, "StopPleaseWaittDialog: 1");
        if (this.alertDialogPleaseWait != null) {
            Log.d(TAG, "StopPleaseWaittDialog: 2");
            this.alertDialogPleaseWait.dismiss();
        }
        Log.d(TAG, "StopPleaseWaittDialog: 3");
        this.alertDialogPleaseWait = null;
    }

    /**
     * Reads the premium flag and returns false when it has never been stored.
     */
    public boolean isAppPremium() {
        return this.sp.getBoolean(PREMIUM_APP_PREFS_KEY, false);
    }

    /**
     * Reads all six localized price strings before sending any of them. A failure on any one, such
     * as a SKU with no details, therefore sends no prices and moves to the retry. Each price goes
     * to its own Unity method; the special offer uses CenaSpecialOfferDijamanti.
     */
    private void ReturnProductDetailsForAllInApps(Inventory inventory) {
        try {
            String priceForLeftConsumableInApp = inventory.getSkuDetails(this.inAppPaketDijamanti_1).getPrice();
            String priceForRightConsumableInApp = inventory.getSkuDetails(this.inAppPaketDijamanti_2).getPrice();
            String priceForPaketDijamanti3 = inventory.getSkuDetails(this.inAppPaketDijamanti_3).getPrice();
            String priceForPaketDijamanti4 = inventory.getSkuDetails(this.inAppPaketDijamanti_4).getPrice();
            String priceForPaketDijamanti5 = inventory.getSkuDetails(this.inAppPaketDijamanti_5).getPrice();
            String priceForSpecialOfferDijamanti = inventory.getSkuDetails(this.inAppSpecialOfferDijamanti).getPrice();
            UnityPlayer.UnitySendMessage("Komunikacija", "PaketDijamanti1", priceForLeftConsumableInApp);
            UnityPlayer.UnitySendMessage("Komunikacija", "PaketDijamanti2", priceForRightConsumableInApp);
            UnityPlayer.UnitySendMessage("Komunikacija", "PaketDijamanti3", priceForPaketDijamanti3);
            UnityPlayer.UnitySendMessage("Komunikacija", "PaketDijamanti4", priceForPaketDijamanti4);
            UnityPlayer.UnitySendMessage("Komunikacija", "PaketDijamanti5", priceForPaketDijamanti5);
            UnityPlayer.UnitySendMessage("Komunikacija", "CenaSpecialOfferDijamanti", priceForSpecialOfferDijamanti);
        } catch (Exception e) {
            TryReturnAgain(inventory);
        }
    }

    /**
     * Retries the price report 3000 ms later with the same inventory. The Handler uses the calling
     * thread's looper. Each failed attempt schedules another one, with no limit on the count.
     */
    void TryReturnAgain(final Inventory inventory) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.ReturnProductDetailsForAllInApps(inventory);
            }
        }, 3000L);
    }

    /**
     * Queries the store for ownership plus details of all six packs. On success it sends prices to
     * Unity and consumes every owned pack, which credits purchases that were never consumed. It is
     * called after billing setup and on every purchases-updated broadcast.
     */
    public void GetUserCurrentinAppState() {
        if (this.mHelper == null || !this.inAppPossible) {
            Log.d(TAG, "mHelper was not initialized, cannot find product data");
            return;
        }
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(this.inAppPaketDijamanti_1);
        additionalSkuList.add(this.inAppPaketDijamanti_2);
        additionalSkuList.add(this.inAppPaketDijamanti_3);
        additionalSkuList.add(this.inAppPaketDijamanti_4);
        additionalSkuList.add(this.inAppPaketDijamanti_5);
        additionalSkuList.add(this.inAppSpecialOfferDijamanti);
        this.mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (UnityPlayerActivity.this.mHelper == null) {
                    return;
                }
                // A null or failed query result ends the callback silently, so Unity gets neither
                // prices nor credits.
                if (result == null) {
                    return;
                }
                if (result.isFailure()) {
                    return;
                }
                if (inventory != null) {
                    UnityPlayerActivity.this.ReturnProductDetailsForAllInApps(inventory);
                }
                // getPurchase returns null for a SKU that is not owned, and
                // CheckConsumablePurchase skips null. Only owned packs start a consume, and each
                // consume opens its own wait dialog.
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppPaketDijamanti_1));
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppPaketDijamanti_2));
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppPaketDijamanti_3));
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppPaketDijamanti_4));
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppPaketDijamanti_5));
                UnityPlayerActivity.this.CheckConsumablePurchase(inventory.getPurchase(UnityPlayerActivity.this.inAppSpecialOfferDijamanti));
            }
        });
    }

    /**
     * Called by IabBroadcastReceiver when the store reports a purchase change, for example one
     * made outside the app. A full inventory re-query picks it up.
     */
    @Override
    public void receivedBroadcast() {
        GetUserCurrentinAppState();
    }

    /**
     * Maps a Unity pack name to its SKU. For example, "PaketDijamanti4" becomes "pack_diamonds_4".
     * An unrecognized name leaves the SKU null, which is logged and stops the purchase. A valid
     * SKU logs an analytics event on the calling thread and starts the purchase on the UI thread.
     */
    public void KupiConsumableInApp(String SkuForInApp) {
        String SkuForConsumableInApp = null;
        Log.i(TAG, "pozvao za " + SkuForInApp);
        switch (SkuForInApp) {
            case "PaketDijamanti1":
                SkuForConsumableInApp = this.inAppPaketDijamanti_1;
                break;
            case "PaketDijamanti2":
                SkuForConsumableInApp = this.inAppPaketDijamanti_2;
                break;
            case "PaketDijamanti3":
                SkuForConsumableInApp = this.inAppPaketDijamanti_3;
                break;
            case "PaketDijamanti4":
                SkuForConsumableInApp = this.inAppPaketDijamanti_4;
                break;
            case "PaketDijamanti5":
                SkuForConsumableInApp = this.inAppPaketDijamanti_5;
                break;
            case "SpecialOfferDijamanti":
                SkuForConsumableInApp = this.inAppSpecialOfferDijamanti;
                break;
        }
        if (SkuForConsumableInApp != null) {
            LogujFlurryDogadjaj("pozvao_consumable_innApp_: " + SkuForConsumableInApp);
            final String SkuForConsumableInAppFinal = SkuForConsumableInApp;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayerActivity.this.RequestPurchase(SkuForConsumableInAppFinal);
                }
            });
            return;
        }
        Log.i(TAG, "Sku for consumable inApp not defined properly");
    }

    /**
     * Launches the store purchase flow. The result comes back through onActivityResult into
     * mHelper and then to the listener built here.
     */
    public void RequestPurchase(String inAppSku) {
        // While the helper has an async operation running, the request is dropped silently, with
        // no dialog and no error.
        if (this.mHelper != null && this.mHelper.ismAsyncInProgress()) {
            return;
        }
        if (this.mHelper != null && this.inAppPossible) {
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // The dialog is closed before any other check, so every outcome removes it.
                    UnityPlayerActivity.this.StopPleaseWaittDialog();
                    if (UnityPlayerActivity.this.mHelper == null) {
                        return;
                    }
                    // A null result, a failure and a rejected payload all show the same "try again
                    // later" alert. Only a verified purchase goes on to be consumed and credited.
                    if (result == null) {
                        UnityPlayerActivity.this.ShowErrorAlert(UnityPlayerActivity.this, UnityPlayerActivity.this.getResources().getString(R.string.please_try_again_later));
                    } else if (result.isFailure()) {
                        Log.d(UnityPlayerActivity.TAG, "Error purchasing: " + result);
                        UnityPlayerActivity.this.ShowErrorAlert(UnityPlayerActivity.this, UnityPlayerActivity.this.getResources().getString(R.string.please_try_again_later));
                    } else if (!UnityPlayerActivity.this.verifyDeveloperPayload(purchase)) {
                        Log.d(UnityPlayerActivity.TAG, "Error purchasing: user not uthenticated");
                        UnityPlayerActivity.this.ShowErrorAlert(UnityPlayerActivity.this, UnityPlayerActivity.this.getString(R.string.please_try_again_later));
                    } else {
                        UnityPlayerActivity.this.CheckConsumablePurchase(purchase);
                    }
                }
            };
            // The wait dialog opens before the flow starts and stays open until the listener runs.
            StartPleaseWaitDialog(this);
            this.mHelper.launchPurchaseFlow(this, inAppSku, INAPP_PURCHASE_REQUEST_CODE, purchaseFinishedListener, "");
            return;
        }
        // Reached when billing setup has not completed or failed, so the user is told to retry
        // later.
        ShowErrorAlert(this, getResources().getString(R.string.please_try_again_later));
        Log.d(TAG, "mHelper was not initialized, canot list product data");
        this.mozePozivInApp = true;
    }

    /**
     * Returns true for every purchase, so the payload checks in CheckConsumablePurchase and in the
     * purchase listener pass in every case.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Reports the microphone outcome to Unity and re-checks storage permission. The remaining
     * results are then offered to the billing helper. Before billing setup, mHelper is null and
     * the method returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST && this.userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
            UnityPlayer.UnitySendMessage("Komunikacija", "ImaPermisiju", "microphone");
        } else if (requestCode == UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST) {
            UnityPlayer.UnitySendMessage("Komunikacija", "NemaPermisiju", "microphone");
        }
        if (requestCode == UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            this.userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode);
        }
        if (this.mHelper == null) {
            return;
        }
        // handleActivityResult returns false for request codes that are not its purchase flow.
        // Only those results go to the base Activity.
        if (!this.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * For the storage request code, a grant replays OsveziGaleriju with the saved path, and a
     * denial sends nothing. For the microphone code, Unity gets ImaPermisiju or NemaPermisiju with
     * "microphone".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Unity", "toma glavna:  onRequestPermissionsResult " + requestCode + "  ---permisions: " + permissions + "-----grantres: " + grantResults);
        if (requestCode != UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            if (requestCode == UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST && this.userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
                UnityPlayer.UnitySendMessage("Komunikacija", "ImaPermisiju", "microphone");
            } else if (requestCode == UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST) {
                UnityPlayer.UnitySendMessage("Komunikacija", "NemaPermisiju", "microphone");
            }
        } else if (this.userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
            OsveziGaleriju(this.putanjaZaTrenutnuSliku);
        }
    }

    /**
     * Builds the billing helper with the key from SecurePublicKeyHelper and starts setup
     * asynchronously. This must run before any purchase; until its callback succeeds,
     * inAppPossible stays false and purchase requests show an error.
     */
    public void UcitanaGlavnaScena(String argument) {
        this.securePublicKeyHelper = new SecurePublicKeyHelper();
        this.mHelper = new IabHelper(this, this.securePublicKeyHelper.returnSecurekey());
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged, which leaves billing disabled for this activity.
                if (!result.isSuccess()) {
                    Log.d(UnityPlayerActivity.TAG, "Problem setting up In-app Billing: " + result);
                } else if (UnityPlayerActivity.this.mHelper == null) {
                } else {
                    // Setup that finishes while an async operation is running leaves inAppPossible
                    // false. The receiver is then not registered and no inventory query runs.
                    if (!UnityPlayerActivity.this.mHelper.ismAsyncInProgress()) {
                        UnityPlayerActivity.this.inAppPossible = true;
                        Log.d(UnityPlayerActivity.TAG, "setting up In-app Billing success");
                        UnityPlayerActivity.this.mBroadcastReceiver = new IabBroadcastReceiver(UnityPlayerActivity.this);
                        // Listens for the Play Store's purchases-updated broadcast; it ends up in
                        // receivedBroadcast.
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        UnityPlayerActivity.this.registerReceiver(UnityPlayerActivity.this.mBroadcastReceiver, broadcastFilter);
                        UnityPlayerActivity.this.GetUserCurrentinAppState();
                    }
                }
            }
        });
    }

    /**
     * Replies to Unity at once when the microphone permission is already granted. Otherwise it
     * requests the permission, and the reply arrives later through onRequestPermissionsResult or
     * onActivityResult.
     */
    public void ProveriPermisijuMikrofon(String ovaJeFarbanaLogika) {
        if (this.userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST)) {
            UnityPlayer.UnitySendMessage("Komunikacija", "ImaPermisiju", "microphone");
        } else {
            this.userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST);
        }
    }

    public void ProveriPermisijuExternalStorage(String ovaJeFarbanaLogika) {
    }

    /**
     * Sends "writeExternal" at once when storage permission is granted. Otherwise it requests the
     * permission. After a grant, onRequestPermissionsResult refreshes the gallery instead of
     * sending this message.
     */
    public void ProveriPermisijuExternalStorage2(String ovaJeFarbanaLogika) {
        boolean hasPermission = this.userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
        if (!hasPermission) {
            this.userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
        } else {
            UnityPlayer.UnitySendMessage("Komunikacija", "ImaPermisiju", "writeExternal");
        }
    }

    /**
     * Synchronous check; the answer goes to the caller, not through Unity messages.
     */
    public boolean CheckMicPermision(String ovaJeFarbanaLogika) {
        return this.userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

    public boolean CheckExternalStoragePermision(String ovaJeFarbanaLogika) {
        return this.userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    /**
     * Startup handshake. It checks the microphone, sends the language string, sends a start flag
     * based on music volume, then sends the A/B label. For example, a music volume of 2 sends
     * "pali", and 3 or more sends "nepali". Any exception is swallowed, so a failure partway
     * through leaves the later messages unsent.
     */
    void PodesiUnityPocetak() {
        try {
            ProveriPermisijuMikrofon("aaaa");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i("Unity", "Volume je" + volume);
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesiJezik", getString(R.string.jezik));
            if (volume < 3) {
                UnityPlayer.UnitySendMessage("Komunikacija", "UpaliIgru", "pali");
            } else {
                UnityPlayer.UnitySendMessage("Komunikacija", "UpaliIgru", "nepali");
            }
            if (testA) {
                UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamABTest", "atest");
            } else {
                UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamABTest", "btest");
            }
        } catch (Exception e) {
        }
    }

    /**
     * requestWindowFeature must run before any content is set, so it comes first. The Unity view
     * is created, set as content and focused. Preferences are loaded before isAppPremium is read,
     * and interstitials are preloaded only for non-premium users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        this.context = this;
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.miscellaneousHelper = new MiscellaneousHelper(this, true);
        this.interstitialHelper = new InterstitialHelper(this, true);
        this.userPermisionsHelper = new UserPermisionsHelper(this);
        if (!isAppPremium()) {
            this.interstitialHelper.loadInterstitialsOnStart();
        }
    }

    /**
     * The receiver is unregistered and the helper disposed and set to null, so pending billing
     * callbacks return early. Exceptions from each block are swallowed, so mUnityPlayer.quit and
     * super.onDestroy still run.
     */
    @Override
    protected void onDestroy() {
        try {
            if (this.mBroadcastReceiver != null) {
                unregisterReceiver(this.mBroadcastReceiver);
            }
            if (this.mHelper != null) {
                this.mHelper.dispose();
            }
            this.mHelper = null;
        } catch (Exception e) {
        }
        try {
            if (this.interstitialHelper != null) {
                this.interstitialHelper.onDestroy();
            }
        } catch (Exception e) {
        }
        this.mUnityPlayer.quit();
        super.onDestroy();
    }

    /**
     * The ad helper pauses before super.onPause, and Unity pauses after it.
     */
    @Override
    protected void onPause() {
        this.interstitialHelper.onPause();
        super.onPause();
        this.mUnityPlayer.pause();
    }

    /**
     * Unity resumes right after super.onResume, then the ad and miscellaneous helpers resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
        this.interstitialHelper.onResume();
        this.miscellaneousHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.interstitialHelper.onStart();
    }

    @Override
    protected void onStop() {
        this.interstitialHelper.onStop();
        super.onStop();
    }

    /**
     * Asks the ad helper to remove the Chartboost view on the UI thread.
     */
    public void SkloniChartboost(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.SkloniChartBoost();
            }
        });
    }

    /**
     * Passes the placement argument and this activity to the ad helper on the UI thread.
     */
    public void Reklame(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.CallInterstitial(UnityPlayerActivity.this, argument);
            }
        });
    }

    public void PustiVideoReklame(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.PustiVideoReklame(argument);
            }
        });
    }

    /**
     * The argument is only logged; the helper always receives "nebitno".
     */
    public void ProveraVideoReklama(String argument) {
        Log.i("Reklame", "ProveraVideoReklama " + argument);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.ProveraVideoReklama("nebitno");
            }
        });
    }

    /**
     * Dispatches on exact string matches. jezikShare is stored in a static field before dispatch
     * so the share helpers can read the language. Most branches ignore their argument and pass
     * "sss", while the share and FAQ branches pass jezikShare.
     */
    public void RazneFunkcije(String argument, String jezikShare) {
        MiscellaneousHelper.jezikShare = jezikShare;
        Log.i("Unity", "RazneFunkcije " + argument);
        if (argument.equals("CallGoogleInvite")) {
            Log.i("Unity", "CallGoogleInvite");
            CallGoogleInvite("sss");
        } else if (argument.equals("CallFBLikeCompany")) {
            Log.i("Unity", "LikeCompany");
            CallFBLikeCompany("sss");
        } else if (argument.equals("CallFBLikePage")) {
            Log.i("Unity", "LikeGame");
            CallFBLikePage("sss");
        } else if (argument.equals("CallFollowOnTwitter")) {
            Log.i("Unity", "FollowOnTwitter");
            CallFollowOnTwitter("sss");
        } else if (argument.equals("CallFollowVK")) {
            Log.i("Unity", "FollowOnVK");
            CallFollowVK("sss");
        } else if (argument.equals("CallSubscribeYoutube")) {
            Log.i("Unity", "YouTube");
            CallSubscribeYoutube("sss");
        } else if (argument.equals("CallViberSubscribe")) {
            Log.i("Unity", "CallViberSubscribe");
            CallViberSubscribe("sss");
        } else if (argument.equals("CallFollowInstagram")) {
            Log.i("Unity", "CallFollowInstagram");
            CallFollowInstagram("sss");
        } else if (argument.equals("MoreGames")) {
            Log.i("Unity", "MoreGames");
            MoreGames("sss");
        } else if (argument.equals("ContactUs")) {
            Log.i("Unity", "MailUS");
            ContactUs("sss");
        } else if (argument.equals("RateUS")) {
            Log.i("Unity", "RateUS");
            Rate("sss");
        } else if (argument.equals("PrivacyPolicy")) {
            Log.i("Unity", "PrivacyPolicy");
            PrivacyPolicy("sss");
        } else if (argument.equals("CallFAQ")) {
            Log.i("Unity", "CallFAQ");
            CallFAQ(jezikShare);
        } else if (argument.equals("Credits")) {
            Log.i("Unity", "Credits");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayerActivity.this.miscellaneousHelper.ShowWebViewCreditsDialog();
                }
            });
        } else if (argument.equals("ShareGalery0")) {
            // ShareGalery0 sets share type 1 and ShareGalery1 sets 0.
            MiscellaneousHelper.tipShareSlike = 1;
        } else if (argument.equals("ShareGalery1")) {
            MiscellaneousHelper.tipShareSlike = 0;
        } else if (argument.equals("NemaNetToast")) {
            // Shows the no-internet message as a long toast, posted to the UI thread by Toastuj.
            Toastuj(getString(R.string.no_internet));
        } else if (argument.equals("ShareSlikeFBIzSharePonude")) {
            Log.i("Unity", "CallInstagramShareDefaultImage");
            CallFacebookShareDefaultImage(jezikShare);
        } else if (argument.equals("ShareSlikeINIzSharePonude")) {
            Log.i("Unity", "CallInstagramShareDefaultImage");
            CallInstagramShareDefaultImage(jezikShare);
        } else if (argument.equals("ShareSlikeTwitterIzSharePonude")) {
            Log.i("Unity", "CallTweetShareDefaultImage");
            CallTweetShareDefaultImage(jezikShare);
        } else if (argument.equals("DefaultShareSlikeIzSharePonude")) {
            Log.i("Unity", "CallShareGameDefaultImage");
            CallShareGameDefaultImage(jezikShare);
        } else if (argument.equals("OtvoriGoogleAdsSettings")) {
            Log.i("Unity", "OtvoriGoogleAdsSettings");
            OtvoriGoogleAdsSettings();
        } else if (argument.equals("nativeAd")) {
            Log.i("Unity", "nativeAd");
        } else if (argument.equals("UcitajNativeADSpava")) {
            Log.i("Unity", "UcitajNativeADSpava");
        } else if (argument.equals("UcitajNativeADObican")) {
            Log.i("Unity", "UcitajNativeADObican");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (argument.equals("CallFollowLine")) {
            CallFollowLine("sss");
        } else if (argument.equals("CallFollowTelegram")) {
            CallFollowTelegram("sss");
        } else if (argument.equals("PozoviPermisijuMicrophone")) {
            this.userPermisionsHelper.PozoviPermisijuMicrophone("nebitno");
        } else if (argument.equals("GoToSettingsMicrophone")) {
            Log.i("Unity", "toma glavna:  GoToSettingsMicrophone");
            this.userPermisionsHelper.GoToSettingsMicrophone("aaa");
        } else if (argument.equals("PozoviPermisijuExternalStorage")) {
            this.userPermisionsHelper.PozoviPermisijuExternalStorage("nebitno");
        } else if (argument.equals("GoToSettingsExternalStorage")) {
            this.userPermisionsHelper.GoToSettingsExternalStorage("aaa");
        } else if (argument.equals("ProveriPermisijuExternalStorage")) {
            ProveriPermisijuExternalStorage("aaa");
        } else if (!argument.equals("nativeInterstitialAd") && !argument.equals("nativeInterstitialAd2") && !argument.equals("unistiNativeInterstitialAd") && !argument.equals("unistiNativeInterstitialAd2") && !argument.equals("PrikazanNativeIntersititialDialog") && !argument.equals("PrikazanNativeIntersititialFullscreen")) {
            argument.equals("PrikazanNativeBubbleAd");
        }
    }

    /**
     * Opens the page on the UI thread and logs the event at once on the calling thread. The event
     * is therefore recorded before the page opens, even if opening it fails. The link and follow
     * methods below work the same way with their own event names.
     */
    public void PrivacyPolicy(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.OpenPrivacy();
            }
        });
        LogujFlurryDogadjaj("Otvara PrivacyPolicy");
    }

    public void OtvoriGoogleAdsSettings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.OtvoriGoogleAdsSettings();
            }
        });
        LogujFlurryDogadjaj("Otvara GoogleAdsSettings");
    }

    public void Rate(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.Rate();
            }
        });
        LogujFlurryDogadjaj("Otvara RATELINK");
    }

    public void ChartboostRekama(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.interstitialHelper.ChartboostRekama(UnityPlayerActivity.this, argument);
            }
        });
    }

    public void ContactUs(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "ContactUs");
                UnityPlayerActivity.this.miscellaneousHelper.ContactUS();
            }
        });
        LogujFlurryDogadjaj("Otvara ContactUs");
    }

    /**
     * Unlike the other link methods, this one forwards its argument, which carries the language
     * from RazneFunkcije.
     */
    public void CallFAQ(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFAQ(argument);
            }
        });
        LogujFlurryDogadjaj("Otvara FAQ");
    }

    /**
     * Forwards the code argument to the helper on the UI thread without logging an event;
     * ShareMyCode does the same.
     */
    public void AskFriendsForCode(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.AskFriendsForCode(argument);
            }
        });
    }

    public void ShareMyCode(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ShareMyCode(argument);
            }
        });
    }

    public void CallFollowLine(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFollowLine();
            }
        });
        LogujFlurryDogadjaj("Line_like_shop");
    }

    public void CallFollowTelegram(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFollowTelegram();
            }
        });
        LogujFlurryDogadjaj("Telegram_Like_shop");
    }

    public void CallFollowVK(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFollowVK();
            }
        });
        LogujFlurryDogadjaj("VK_like_shop");
    }

    public void CallFollowInstagram(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFollowInstagram();
            }
        });
        LogujFlurryDogadjaj("Instagram_follow_shop");
    }

    public void CallViberSubscribe(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallSubscribeViber();
            }
        });
        LogujFlurryDogadjaj("Viber_follow_shop");
    }

    public void CallSubscribeYoutube(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallSubscribeYoutube();
            }
        });
        LogujFlurryDogadjaj("Youtube_subscribe_shop");
    }

    public void CallFBLikePage(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFBLikePage();
            }
        });
        LogujFlurryDogadjaj("Fb_Game_Like_shop");
    }

    public void CallFBLikeCompany(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFBLikeCompany();
            }
        });
        LogujFlurryDogadjaj("Fb_Company_Like_shop");
    }

    /**
     * Forwards its argument to the helper; from RazneFunkcije that argument is always "sss".
     */
    public void MoreGames(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.MoreGames(argument);
            }
        });
        LogujFlurryDogadjaj("Otvara MOREGAMES LINK");
    }

    public void CallFollowOnTwitter(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallFollowOnTwitter();
            }
        });
        LogujFlurryDogadjaj("Twitter_follow_shop");
    }

    /**
     * Accepts the call and does nothing, so the CallGoogleInvite branch of RazneFunkcije has no
     * effect.
     */
    public void CallGoogleInvite(String argument) {
    }

    /**
     * With storage permission, the gallery refresh runs on the UI thread. Without it, the path is
     * saved and the permission is requested. A grant brings control back here through
     * onRequestPermissionsResult, now with the permission.
     */
    public void OsveziGaleriju(final String argument) {
        Log.i("Unity", "OsveziGaleriju");
        boolean hasPermission = CheckExternalStoragePermision("aaa");
        if (hasPermission) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("Unity", "OsveziGaleriju1");
                    UnityPlayerActivity.this.miscellaneousHelper.OsveziGaleriju(argument);
                }
            });
            return;
        }
        Log.i("Unity", "OsveziGaleriju2");
        this.putanjaZaTrenutnuSliku = argument;
        ProveriPermisijuExternalStorage2("aaa");
    }

    public void ProveriInstaliraneAplikacije(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ProveriInstaliraneAplikacije();
            }
        });
    }

    public void ProveriDownload(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ProveriDownload(argument);
            }
        });
    }

    public void ProveriDownloadObican(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ProveriDownloadObican(argument);
            }
        });
    }

    public void VratiNakonProvere(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.VratiNakonProvere();
            }
        });
    }

    public void OtvoriExternuIgru(final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.OtvoriExternuIgru(argument);
            }
        });
    }

    public void ShareSlikeIN(final String argument) {
        Log.i("Unity", "ShareSlikeIN");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ShareSlikeIN(argument);
            }
        });
    }

    public void ShareSlikeTW(final String argument, final String argumentJezik) {
        Log.i("Unity", "ShareSlikeTW");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ShareSlikeTW(argument, argumentJezik);
            }
        });
    }

    public void ShareSlikeFB(final String argument) {
        Log.i("Unity", "ShareSlikeFB");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.ShareSlikeFB(argument);
            }
        });
    }

    public void TumbrlShareSlike(final String argument, final String jez) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.TumbrlShareSlike(argument, jez);
            }
        });
    }

    public void DefaultShareSlike(final String argument) {
        Log.i("Unity", "DefaultShareSlike");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.DefaultShareSlike(argument);
            }
        });
    }

    public void CallInstagramShareDefaultImage(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallInstagramShareDefaulImage(argument);
            }
        });
        LogujFlurryDogadjaj("Share_instagram_shop");
    }

    public void CallTweetShareDefaultImage(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallTweetShareDefaultImage(argument);
            }
        });
        LogujFlurryDogadjaj("Share_twitter_shop");
    }

    public void CallShareGameDefaultImage(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallShareGameDefaultImage(argument);
            }
        });
        LogujFlurryDogadjaj("Share_default_shop");
    }

    public void CallFacebookShareDefaultImage(String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.miscellaneousHelper.CallShareSlikeFBDefaulImage(argument);
            }
        });
        LogujFlurryDogadjaj("Share_facebook_shop");
    }

    /**
     * Uses the application context and a long duration. It is posted to the UI thread so it can be
     * called from any thread.
     */
    public void Toastuj(final String poruka) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.this.getApplicationContext(), poruka, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Flurry receives the name unchanged, and Firebase receives it with spaces and colons replaced
     * by underscores, in both the event name and the ime_eventa parameter. For example, "Otvara
     * RATELINK" becomes "Otvara_RATELINK".
     */
    public void LogujFlurryDogadjaj(String dogadjaj) {
        if (this.ukljuciFlurry) {
            FlurryAgent.logEvent(dogadjaj);
            String novaFabricaDogadjaj = dogadjaj.replace(" ", "_").replace(":", "_");
            Bundle bundle = new Bundle();
            bundle.putString("ime_eventa", novaFabricaDogadjaj);
            Log.i("Unity", "Loguj Flurry Dogadjaj android studio : " + novaFabricaDogadjaj);
            this.mFirebaseAnalytics.logEvent(novaFabricaDogadjaj, bundle);
            return;
        }
        Log.i("Unity", "Ugasen Flurry : " + dogadjaj);
    }

    /**
     * A null client or unsupported capture sends "nemoze", and supported capture sends "moze".
     */
    public void ProveriVideoSnimanje(final GoogleApiClient finapi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finapi == null) {
                    Log.i("Unity", "GOOGLE API CLIENT JE NULL");
                    UnityPlayer.UnitySendMessage("Komunikacija", "ProverioSnimanje", "nemoze");
                    return;
                }
                Log.i("Unity", "VRACAM GOOGLE API CLIENT");
                if (!Games.Videos.isCaptureSupported(finapi)) {
                    UnityPlayer.UnitySendMessage("Komunikacija", "ProverioSnimanje", "nemoze");
                } else {
                    UnityPlayer.UnitySendMessage("Komunikacija", "ProverioSnimanje", "moze");
                }
            }
        });
    }

    public static int recordVideoId = 777;

    /**
     * Removes any earlier overlay listener first, with exceptions ignored, including for a null
     * client, so listeners do not stack up across calls. It then registers a new listener and
     * opens the capture overlay under recordVideoId.
     */
    public void TestGoogleApiClient(final GoogleApiClient finapi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Games.Videos.unregisterCaptureOverlayStateChangedListener(finapi);
                } catch (Exception e) {
                }
                if (finapi == null) {
                    Log.i("Unity", "GOOGLE API CLIENT JE NULL");
                    return;
                }
                Log.i("Unity", "VRACAM GOOGLE API CLIENT");
                Games.Videos.registerCaptureOverlayStateChangedListener(finapi, new Videos.CaptureOverlayStateListener() {
                    @Override
                    public void onCaptureOverlayStateChanged(int overlayState) {
                        if (overlayState == Videos.CAPTURE_OVERLAY_STATE_CAPTURE_STARTED) {
                            Log.i("Unity", "CAPTURE_OVERLAY_STATE_CAPTURE_STARTED");
                        } else if (overlayState == Videos.CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED) {
                            Log.i("Unity", "CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED");
                        } else if (overlayState == Videos.CAPTURE_OVERLAY_STATE_DISMISSED) {
                            // On dismissal Unity gets "sklonjen" and the listener removes itself;
                            // when the overlay is shown Unity gets "prikazan". Start and stop
                            // states are only logged.
                            Log.i("Unity", "CAPTURE_OVERLAY_STATE_DISMISSED");
                            UnityPlayer.UnitySendMessage("Komunikacija", "ZavrsenoSnimanjeVidea", "sklonjen");
                            try {
                                Games.Videos.unregisterCaptureOverlayStateChangedListener(finapi);
                            } catch (Exception e) {
                            }
                        } else if (overlayState == Videos.CAPTURE_OVERLAY_STATE_SHOWN) {
                            Log.i("Unity", "CAPTURE_OVERLAY_STATE_SHOWN");
                            UnityPlayer.UnitySendMessage("Komunikacija", "ZavrsenoSnimanjeVidea", "prikazan");
                        }
                    }
                });
                Intent intent = Games.Videos.getCaptureOverlayIntent(finapi);
                UnityPlayerActivity.this.startActivityForResult(intent, UnityPlayerActivity.recordVideoId);
            }
        });
    }

    /**
     * Schedules a wake-up alarm timerPoslednji seconds from now that broadcasts to MyReceiver. The
     * multiply uses 1000L so large timers do not overflow int. For example, 3600 schedules now
     * plus 3,600,000 ms.
     */
    public void NotifikacijaStandardna(String naslovNotifikacie, int IdNotifikacije, int timerPoslednji, int praviIdNotifikacije) {
        long timeD = System.currentTimeMillis();
        long zakasnjenjeKolikoKasnisPrekoNormalnog = timerPoslednji * 1000L;
        long buducaNotifikacija = zakasnjenjeKolikoKasnisPrekoNormalnog + timeD;
        // A sum below zero, reachable only with a large negative timer, schedules nothing.
        if (buducaNotifikacija < 0) {
            return;
        }
        Intent intent = new Intent(this, MyReceiver.class);
        intent.putExtra(MyReceiver.SUBJECT_KEY, naslovNotifikacie);
        intent.putExtra(MyReceiver.ID_KEY, IdNotifikacije);
        intent.putExtra(MyReceiver.PRAVI_ID_KEY, praviIdNotifikacije);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code is IdNotifikacije, and FLAG_UPDATE_CURRENT refreshes the extras.
        // Scheduling the same ID again replaces both the earlier alarm and its text.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, IdNotifikacije, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, buducaNotifikacija, pendingIntent);
        Log.i("Unity", "Notif je --->" + naslovNotifikacie.toString() + " za vreme " + buducaNotifikacija + " id je:  subject_key");
    }

    /**
     * Cancels the pending alarm and removes any notification already shown under the same ID.
     */
    public void izbrisiNotifikaciju(int idNotifikacije) {
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        CancelNotification(idNotifikacije);
        nm.cancel(idNotifikacije);
        Log.i("Unity", "Brisem notif. Sve");
    }

    /**
     * PendingIntent matching ignores extras, so a bare Intent to MyReceiver with the same request
     * code matches the alarm set by NotifikacijaStandardna. The PendingIntent and the alarm are
     * both cancelled.
     */
    public void CancelNotification(int idNotifikacije) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idNotifikacije, intent, 0);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Clears IDs 100 to 119, twenty in all. Notifications scheduled under other IDs are left
     * alone.
     */
    public void BrisiSveNotifikacije(String ovaJeFarbanaLogika) {
        for (int idNotifikacije = 100; idNotifikacije < 120; idNotifikacije++) {
            izbrisiNotifikaciju(idNotifikacije);
        }
    }

    /**
     * Same matching rule as CancelNotification, but against MyHolidayNotifReceiver alarms.
     */
    public void CancelAlarmForHoliday(int idNotifikacije) {
        Log.i("Reklame", "prekida alarm");
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MyHolidayNotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idNotifikacije, intent, 0);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels holiday alarms with IDs 1000 to 1099, one hundred in all.
     */
    public void CancelAllHolidayNotifications() {
        for (int idNotifikacije = 1000; idNotifikacije < 1100; idNotifikacije++) {
            CancelAlarmForHoliday(idNotifikacije);
        }
    }

    /**
     * FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same ID, so the new extras
     * take effect. The timer is in seconds and the arithmetic is long. For example, 86400 fires
     * one day from now.
     */
    public void HolidayNotification(String subject, String notifName, String country, long timer, String imageUrl, int id) {
        Intent myIntent = new Intent(this, MyHolidayNotifReceiver.class);
        myIntent.putExtra(MyHolidayNotifReceiver.SUBJECT_KEY, subject);
        myIntent.putExtra(MyHolidayNotifReceiver.ID_KEY, id);
        myIntent.putExtra(MyHolidayNotifReceiver.COUNTRY_CODE, country);
        myIntent.putExtra(MyHolidayNotifReceiver.IMAGE_PATH, imageUrl);
        myIntent.putExtra(MyHolidayNotifReceiver.NOTIF_NAME, notifName);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timer * 1000), pendingIntent);
    }

    /**
     * Unity must see configuration changes, such as rotation, to resize its view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to Unity. Other key events take the normal path
        // into onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events go to Unity, and its return value tells Android whether the
     * event was consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL is passed on to Unity as a low-memory signal; other trim
     * levels are ignored here.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    /**
     * Stores the new intent so later getIntent calls see it rather than the one that started the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }
}
