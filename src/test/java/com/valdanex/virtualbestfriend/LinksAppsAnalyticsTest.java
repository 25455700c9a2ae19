/*
 * Exercises the named actions that the game sends to the activity: opening social, store, FAQ and
 * settings pages, writing a support email, showing toasts, reporting installed apps and download
 * checks, launching other games, logging analytics and checking video capture. Most checks go
 * through RazneFunkcije(call, language), then read the intent Robolectric recorded and the last
 * analytics event from GameHost.events(). Installing packages into the shadow PackageManager
 * switches actions between web addresses and app-specific ones. Each test starts from a freshly
 * launched activity whose launch-time intents have already been drained.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinksAppsAnalyticsTest {
    private Application app;
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Discards any activity the launch itself started, so each later getNextStartedActivity()
        // returns only what the test's own call opened.
        shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a package in the shadow PackageManager, which is enough for the activity's
     * installed-app checks to see it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the most recent analytics event, so each assert checks only the event logged by the
     * call just made.
     */
    private String lastEvent() {
        List<String> events = GameHost.events();
        return events.get(events.size() - 1);
    }

    /**
     * Runs one RazneFunkcije action and checks that it starts a single VIEW intent for the
     * expected address and logs the expected event. The call name is used as the assert message,
     * so a failure shows which action broke.
     */
    private void assertOpens(String call, String address, String event) {
        activity.RazneFunkcije(call, "Engleski");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(call, Intent.ACTION_VIEW, view.getAction());
        assertEquals(call, Uri.parse(address), view.getData());
        assertEquals(call, event, lastEvent());
    }

    /**
     * A minimal client whose only behaviour is the connection state that ProveriVideoSnimanje
     * reads.
     */
    private static GoogleApiClient client(final boolean connected) {
        return new GoogleApiClient() {
            @Override
            public boolean isConnected() {
                return connected;
            }
        };
    }

    @Test
    public void socialPagesOpenTheirAddressAndLogTheEvent() {
        assertOpens("CallFBLikePage", MiscellaneousHelper.FACEBOOK_weburlPage, "Fb_Game_Like_shop");
        assertOpens("CallFBLikeCompany", MiscellaneousHelper.FACEBOOK_weburlCompany, "Fb_Company_Like_shop");
        assertOpens("CallFollowOnTwitter", MiscellaneousHelper.TWITTER_url, "Twitter_follow_shop");
        assertOpens("CallFollowVK", MiscellaneousHelper.VK_url, "VK_like_shop");
        assertOpens("CallSubscribeYoutube", MiscellaneousHelper.YOUTUBE_url, "Youtube_subscribe_shop");
        assertOpens("CallViberSubscribe", MiscellaneousHelper.Viber_url, "Viber_follow_shop");
        assertOpens("CallFollowInstagram", MiscellaneousHelper.INSTAGRAM_url, "Instagram_follow_shop");
        assertOpens("CallFollowLine", MiscellaneousHelper.LINE_url, "Line_like_shop");
        // With no Telegram app installed, the web address is opened.
        assertOpens("CallFollowTelegram", "https://telegram.me/ExampleStudio", "Telegram_Like_shop");

        install("com.facebook.katana");
        install("org.telegram.messenger");
        assertOpens("CallFBLikePage", MiscellaneousHelper.FACEBOOK_appurlPage, "Fb_Game_Like_shop");
        assertOpens("CallFBLikeCompany", MiscellaneousHelper.FACEBOOK_appurlCompany, "Fb_Company_Like_shop");
        assertOpens("CallFollowTelegram", "tg://resolve?domain=ExampleStudio", "Telegram_Like_shop");

        // With activity checking on, starting an intent that nothing resolves throws inside
        // Robolectric. The VK call must still not fail the test, and it must still log its event.
        shadowOf(app).checkActivities(true);
        activity.RazneFunkcije("CallFollowVK", "Engleski");
        assertEquals("VK_like_shop", lastEvent());
    }

    @Test
    public void gamePagesAndInfoOpen() {
        assertOpens("MoreGames", MiscellaneousHelper.MORE_GAMES_LINK, "Otvara_MOREGAMES_LINK");
        assertOpens("RateUS", "https://play.google.com/store/apps/details?id=com.valdanex.virtualbestfriend", "Otvara_RATELINK");
        assertOpens("PrivacyPolicy", "https://studio.example/privacy-policy-for-free-apps/", "Otvara_PrivacyPolicy");
        // Credits opens its own link but logs the same event as the privacy policy.
        assertOpens("Credits", MiscellaneousHelper.CREDITS_LINK, "Otvara_PrivacyPolicy");
        activity.RazneFunkcije("OtvoriGoogleAdsSettings", "Engleski");
        // The ads-settings action is checked only by its intent action, because it carries no
        // address.
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("Otvara_GoogleAdsSettings", lastEvent());
    }

    @Test
    public void faqOpensInTheGamesLanguage() {
        // The game's language name selects the FAQ locale: Danski gives da_DK, and an unknown name
        // such as Klingonski falls back to en_US.
        activity.RazneFunkcije("CallFAQ", "Danski");
        assertEquals(Uri.parse("https://www.studio.example/faq/?locale=da_DK"), shadowOf(app).getNextStartedActivity().getData());
        activity.RazneFunkcije("CallFAQ", "Klingonski");
        assertEquals(Uri.parse("https://www.studio.example/faq/?locale=en_US"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals("Otvara_FAQ", lastEvent());
    }

    @Test
    public void contactUsWritesAnEmailWithTheDeviceInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2147483648 bytes is 2048 MiB and 4294967296 is 4096 MiB. That is why the email body
        // shows "Total Space: 4096" and "Free Space: 2048", taken from totalMem and availMem
        // divided by 1048576.
        memory.availMem = 2147483648L;
        memory.totalMem = 4294967296L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

        activity.RazneFunkcije("ContactUs", "Engleski");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email is wrapped in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@studio.example", email.getData().getSchemeSpecificPart());
        assertEquals("My Best Friend Anna Android Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\nDebug-infos:\n - Device Model: " + Build.MANUFACTURER + "  Name: " + Build.MODEL + " (" + Build.PRODUCT + ")"
                + "\n - Operating System: " + Build.VERSION.SDK_INT + "\n - Internet: WIFI\n - Total Space: 4096\n - Free Space: 2048",
                email.getStringExtra(Intent.EXTRA_TEXT));

        // When Wi-Fi is reported as disconnected, the Internet line is left out of the body
        // entirely rather than printed with an empty value.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        activity.RazneFunkcije("ContactUs", "Engleski");
        email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(email.getStringExtra(Intent.EXTRA_TEXT).contains("Internet"));
    }

    @Test
    public void toastsShow() {
        activity.RazneFunkcije("NemaNetToast", "Engleski");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        activity.Toastuj("Zdravo");
        assertEquals("Zdravo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedAppsAreReportedToTheGame() {
        install("com.google.android.youtube");
        install("com.facebook.katana");
        install("org.thunderdog.challegram");
        // The game receives one message per checked app in a fixed order, either Ima or Nema. The
        // org.thunderdog.challegram package counts as telegram being installed.
        activity.ProveriInstaliraneAplikacije("");
        assertEquals(List.of("PodesavamAkoImaInstalirane youtube", "PodesavamAkoNemaInstalirane Twitter",
                "PodesavamAkoNemaInstalirane Facebook", "PodesavamAkoNemaInstalirane vkontakte",
                "PodesavamAkoNemaInstalirane instagram", "PodesavamAkoNemaInstalirane viber", "PodesavamAkoNemaInstalirane line",
                "PodesavamAkoImaInstalirane telegram", "PodesavamAkoNemaInstalirane tumblr"), GameHost.unityMessages());
    }

    @Test
    public void downloadChecksAreSentInOrderThenCleared() {
        install("com.mycatemma.virtualpet");
        // Two package checks and one plain check only collect results and send nothing yet. The
        // first VratiNakonProvere sends the collected string, and the second sends an empty one,
        // which shows the results are cleared once reported.
        activity.ProveriDownload("com.mycatemma.virtualpet");
        activity.ProveriDownload("com.nije.instalirana");
        activity.ProveriDownloadObican("");
        activity.VratiNakonProvere("");
        activity.VratiNakonProvere("");
        assertEquals(List.of("VracaNakonProvere innninn", "VracaNakonProvere "), GameHost.unityMessages());
    }

    @Test
    public void externalGameOpensItselfOrItsStorePage() {
        // A game that is not installed opens its Play Store page, and the event name is
        // "OtvaraExternu__" plus the package name.
        activity.OtvoriExternuIgru("com.mytalkingpanda.virtualpet");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mytalkingpanda.virtualpet"),
                shadowOf(app).getNextStartedActivity().getData());
        assertEquals("OtvaraExternu__com.mytalkingpanda.virtualpet", lastEvent());

        install("com.mycatemma.virtualpet");
        ComponentName launcher = new ComponentName("com.mycatemma.virtualpet", "com.mycatemma.virtualpet.Main");
        // The package also needs a MAIN/LAUNCHER activity before the activity launches it
        // directly. After that launch the activity finishes itself.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        activity.OtvoriExternuIgru("com.mycatemma.virtualpet");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flurryEventsReachBothAnalytics() {
        activity.LogujFlurryDogadjaj("Otvorio meni: glavni");
        // Flurry gets the event text unchanged. Firebase gets a name with the colon and the spaces
        // each replaced by an underscore ("Otvorio meni: glavni" becomes "Otvorio_meni__glavni"),
        // plus the same name under the bundle key ime_eventa.
        assertEquals("Otvorio meni: glavni", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
        assertEquals("Otvorio_meni__glavni Bundle[{ime_eventa=Otvorio_meni__glavni}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void videoCaptureIsCheckedAndItsOverlayShown() {
        activity.ProveriVideoSnimanje(client(true));
        activity.ProveriVideoSnimanje(client(false));
        // A disconnected client and a null client both report "nemoze". Only a connected client
        // reports "moze".
        activity.ProveriVideoSnimanje(null);
        assertEquals(List.of("ProverioSnimanje moze", "ProverioSnimanje nemoze", "ProverioSnimanje nemoze"), GameHost.unityMessages());

        ShadowLog.clear();
        GoogleApiClient client = client(true);
        activity.TestGoogleApiClient(client);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // The capture overlay is started for result with request code 777.
        assertEquals(777, overlay.requestCode);
        // The shown and dismissed messages are posted to the main looper, so they appear only
        // after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ZavrsenoSnimanjeVidea prikazan", "ZavrsenoSnimanjeVidea sklonjen"), GameHost.unityMessages());
        // Requesting the overlay intent again outside TestGoogleApiClient adds no messages, so the
        // count stays at the two sent before.
        Games.Videos.getCaptureOverlayIntent(client);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GameHost.unityMessages().size());
    }
}
