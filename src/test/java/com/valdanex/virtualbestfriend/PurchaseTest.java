/*
 * Drives the activity's in-app purchase path under Robolectric against a PlayBillingStandIn store
 * that GameHost binds to the app. The tests cover setup with and without the store, refused buys,
 * consuming a purchase, purchases whose signature check fails, and the purchases-updated
 * broadcast. Outcomes are read from GameHost's recorded game messages and events, from the store's
 * owned list and from the shown dialogs. The store starts unpaid and owning nothing, so a buy is
 * refused until setPaid(true), and only sell adds owned purchases.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.valdanex.virtualbestfriend.util.IabBroadcastReceiver;
import com.valdanex.virtualbestfriend.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Application app;
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Binds the store before UcitanaGlavnaScena so that setup finds a service; calling
     * UcitanaGlavnaScena unbound gives the setup failure checked in the first test.
     */
    private PlayBillingStandIn setUpBilling() throws Exception {
        PlayBillingStandIn store = GameHost.bindBillingStandIn(app);
        activity.UcitanaGlavnaScena("");
        GameHost.settle(activity);
        return store;
    }

    /**
     * Asks the store itself, not the app, so this reports what the store still holds.
     */
    private List<String> ownedSkus(PlayBillingStandIn store) {
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /**
     * Checks both title and message, so an alert with different text fails the test.
     */
    private void assertProblemPurchasingShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("Problem purchasing", shadowOf(alert).getTitle().toString());
        assertEquals("Please try again later.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void setupRegistersReceiverAndSendsThePricesOrFailsWithoutService() throws Exception {
        // With no store bound, the first log under the tag Kupovina is the setup failure, and
        // nothing is sent to the game.
        activity.UcitanaGlavnaScena("");
        GameHost.settle(activity);
        assertTrue(ShadowLog.getLogsForTag("Kupovina").get(0).msg.startsWith("Problem setting up In-app Billing"));
        assertEquals(Collections.emptyList(), GameHost.unityMessages());

        setUpBilling();
        // One price message per product, in the order the app asks for them, because getSkuDetails
        // keeps the order of ITEM_ID_LIST.
        assertEquals(List.of("PaketDijamanti1 $0.99", "PaketDijamanti2 $1.99", "PaketDijamanti3 $4.99", "PaketDijamanti4 $9.99",
                "PaketDijamanti5 $19.99", "CenaSpecialOfferDijamanti $2.99"), GameHost.unityMessages());
        // Exactly one receiver is registered for the broadcast, and it is an IabBroadcastReceiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).size());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).get(0) instanceof IabBroadcastReceiver);
    }

    @Test
    public void unpaidBuyIsRefusedWithTheAlert() throws Exception {
        // Before setup, a buy shows the problem alert at once.
        activity.KupiConsumableInApp("PaketDijamanti1");
        assertProblemPurchasingShown();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        setUpBilling();
        // An unknown name raises no new alert: the latest alert is still the one dismissed above.
        activity.KupiConsumableInApp("Nepostojeci");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.KupiConsumableInApp("PaketDijamanti1");
        // Both buys of PaketDijamanti1, before and after setup, record this event.
        assertEquals(2, Collections.frequency(GameHost.events(), "pozvao_consumable_innApp___pack_diamonds_1"));
        // The second shown dialog is the wait dialog, after the first alert; it is closed again
        // when the unpaid store refuses the buy.
        ProgressDialog pleaseWait = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
        assertFalse(pleaseWait.isShowing());
        assertProblemPurchasingShown();
    }

    @Test
    public void consumingAPurchaseTellsTheGame() throws Exception {
        PlayBillingStandIn store = setUpBilling();
        Intent sale = store.sell("pack_diamonds_3");
        // The Purchase is built from the purchase data alone, without its signature.
        Purchase purchase = new Purchase(sale.getStringExtra("INAPP_PURCHASE_DATA"));

        activity.ConsumePurchase(purchase);
        GameHost.settle(activity);

        assertTrue(GameHost.unityMessages().contains("KupioInApp PaketDijamanti3"));
        assertTrue(GameHost.events().contains("kupio_consumable_innApp__TestApack_diamonds_3"));
        // consumePurchase removed the token, so the store owns nothing.
        assertEquals(Collections.emptyList(), ownedSkus(store));
    }

    @Test
    public void purchasesWhoseSignatureFailsAreRefused() throws Exception {
        PlayBillingStandIn store = setUpBilling();
        store.sell("pack_diamonds_2");
        // The app checks the owned purchase, and the store's own signature fails that check, so it
        // is left unconsumed.
        activity.receivedBroadcast();
        GameHost.settle(activity);
        assertEquals(List.of("pack_diamonds_2"), ownedSkus(store));

        // A paid store returns a buy intent, so the buy now launches an intent sender.
        store.setPaid(true);
        activity.KupiConsumableInApp("PaketDijamanti1");
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // sell both records the purchase as owned and builds the buy screen's result, so after the
        // app refuses it both products stay owned.
        activity.onActivityResult(activity.INAPP_PURCHASE_REQUEST_CODE, Activity.RESULT_OK, store.sell("pack_diamonds_1"));
        GameHost.settle(activity);

        assertProblemPurchasingShown();
        assertEquals(List.of("pack_diamonds_2", "pack_diamonds_1"), ownedSkus(store));
        assertFalse(GameHost.unityMessages().toString().contains("KupioInApp"));
    }

    @Test
    public void purchasesUpdatedBroadcastSendsThePricesAgain() throws Exception {
        setUpBilling();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        GameHost.settle(activity);
        // The first price is sent once by setup and once by the broadcast.
        assertEquals(2, Collections.frequency(GameHost.unityMessages(), "PaketDijamanti1 $0.99"));
    }
}
