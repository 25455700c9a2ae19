/*
 * Loads and shows Google Mobile Ads interstitials and a rewarded video for a Unity player
 * activity, and reports results to the Unity side by sending UnitySendMessage calls to the
 * "Komunikacija" object. loadInterstitialsOnStart restores the saved birth year and gender,
 * initializes the ads SDK, loads the main interstitial and sets up the rewarded video. Every load
 * builds its request through NapraviAdmobAdRequest, so those player details shape each request.
 * ChartboostRekama allows a show only when at least 30 seconds have passed since the last close
 * time, which setInterstitialShown stores in default SharedPreferences; CallInterstitial then
 * shows the ad, or reloads and tells Unity none was shown. Lifecycle calls reach IronSource only
 * after initialization, and onDestroy drops the activity reference.
 */
package com.valdanex.virtualbestfriend;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class InterstitialHelper {
    static final String AdMobRewardedVideoID = "YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID";

    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams3;
    private boolean odgledaoChartboost = false;
    static final String ChartboostappId = "YOUR_CHARTBOOST_APP_ID";

    static final String ChartboostappSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

    private String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private String AdMobBrojInterstitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    private String AdMobBrojChurn = "YOUR_ADMOB_CHURN_UNIT_ID";

    /**
     * skipAdMob is checked before showing either interstitial, and skipAdMobVideo before reporting
     * or playing the rewarded video. skipFaceBook is only ever set true in this class, when the
     * birth year makes the player younger than 14.
     */
    Boolean skipAdMobVideo = false;
    Boolean skipChartboost = false;
    Boolean skipFaceBook = false;
    Boolean skipAdMob = false;

    private final String LOG_TAG = "Reklame";
    boolean logEnabled = false;

    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    /**
     * Eighty seconds in milliseconds, used only to place the stored last-ad time in the past. The
     * gate in ChartboostRekama compares against 30000 ms.
     */
    private final long MIN_TIME_BETWEEN_ADS = 80000;

    private RewardedVideoAd mAd;
    /**
     * True after a rewarded video load failed, until CheckVideoAds retries it. CheckVideoAds
     * starts a load only when this is set, so it never stacks a second load on one that is still
     * running.
     */
    private boolean videoReklamaNijeUcitana = false;
    private InterstitialAd ad_mob_interstitialAd;

    private InterstitialAd ad_mob_interstitialAdChurn;
    /**
     * True from the moment an interstitial opens until 500 ms after it closes. ChartboostRekama
     * refuses show requests while it is set.
     */
    public boolean interstitialShown = false;
    public UnityPlayerActivity activityInstance = null;


    /**
     * Set at the end of loadInterstitialsOnStart. onResume and onPause forward to IronSource only
     * once it is true.
     */
    boolean inicijalizovaneReklame = false;

    /**
     * Placement name from the last ChartboostRekama call that passed the null and shown checks.
     * The listeners append it to analytics event names, and CallInterstitial sends it to Unity
     * when no ad is ready.
     */
    String lokacijaReklameZaLog = "";

    public static final String INTERSTITIAL_ON = "ChartboostInterstitial";

    /**
     * Player data kept in static fields. 2017 and the child flag are defaults until
     * ProveriNaPocetkuGodineIPol or PodesiGodineIPol fill them, and NapraviAdmobAdRequest
     * recomputes igracJeDete on every request.
     */
    public static int igracGodiste = 2017;
    public static boolean igracJeDete = true;
    public static boolean igracPodesioGodineIPol = false;
    public static boolean igracJeZensko = false;
    public static boolean igracJeMusko = false;
    /**
     * Time of the latest ChartboostRekama call. Only VremeIsteklo reads it, for logging.
     */
    long pocetnoVreme;
    SharedPreferences sp;

    /**
     * Stores a last-ad time 80,100 ms in the past, so the first show request sees a gap above the
     * 30-second limit. For example, at now = 1,000,000 ms it stores 919,900 ms.
     */
    public InterstitialHelper(UnityPlayerActivity act, boolean logEnabled)
    {
        this.logEnabled = logEnabled;
        LogToConsole("----> Interstitial helper initialized");

        activityInstance = act;
        interstitialShown = false;

        long trenutnoVreme = System.currentTimeMillis();

        sp = PreferenceManager.getDefaultSharedPreferences(act);
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, trenutnoVreme - MIN_TIME_BETWEEN_ADS - 100l).apply();
    }

    /**
     * Shows the churn interstitial only if LoadChurnInterstitial has created it, it has finished
     * loading, and skipAdMob is false; otherwise nothing happens and no reload starts. Neither the
     * 30-second gap nor interstitialShown is consulted here.
     */
    public void ShowChurnAd()
    {
        Log.i("Reklame", " ShowChurnAd ");
        if(ad_mob_interstitialAdChurn != null)
        {
            if(ad_mob_interstitialAdChurn.isLoaded() && !skipAdMob)
            {
                Log.i("Reklame", " ShowChurnAd 2");
                ad_mob_interstitialAdChurn.show();
            }
        }
    }

    public void SkloniChartBoost()
    {
    }

    /**
     * Each call creates a fresh ad object, unlike loadGoogleAdmobInterstitial, which skips when a
     * load is already running. The listener is attached before loadAd so the load callbacks reach
     * it.
     */
    public void LoadChurnInterstitial()
    {
        ad_mob_interstitialAdChurn = new InterstitialAd(activityInstance);
        ad_mob_interstitialAdChurn.setAdUnitId(AdMobBrojChurn);
        setListenersForAdMobInterstitialChurn();
        ad_mob_interstitialAdChurn.loadAd(NapraviAdmobAdRequest());
    }

    private void setListenersForAdMobInterstitialChurn()
    {
        ad_mob_interstitialAdChurn.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                LogToConsole("---->Churn Ad mob loaded");
                // Tells the Unity side that a churn ad is ready to show.
                UnityPlayer.UnitySendMessage("Komunikacija", "UcitanaChurnRekalama", "aaaa");
            }

            @Override
            public void onAdOpened()
            {
                if(activityInstance != null)
                    activityInstance.LogujFlurryDogadjaj("PrikazanaReklama_" + lokacijaReklameZaLog);

                setInterstitialShown(true);
                LogToConsole("---->Churn  Ad mob opened");
            }

            @Override
            public void onAdClosed()
            {
                // The 500 ms delay keeps interstitialShown true briefly after closing, so a show
                // request arriving while the ad dismisses is still refused. Clearing the flag also
                // records the close time from which the 30-second gap is measured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInterstitialShown(false);
                    }
                }, 500);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // No retry happens here; another churn load needs another LoadChurnInterstitial
                // call.
                LogToConsole("---->Churn  Ad mob failed to load");
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
                LogToConsole("---->Churn  Ad mob onAdLeftApplication");

                if(activityInstance != null)
                    activityInstance.LogujFlurryDogadjaj("KlikNaReklamu_" + lokacijaReklameZaLog);
            }
        });
    }

    /**
     * Saves the birth year and gender to preferences and to the static fields. Gender 1 means male
     * and 2 female; any other value leaves the current flags unchanged. skipFaceBook is set when
     * the year difference is under 14, for example 10, and is never cleared here. The final reload
     * is skipped if a load is already running, so the new data reaches only the next request built
     * after that.
     */
    public void PodesiGodineIPol(int godiste, int pol)
    {
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("igracPodesioGodineIPol", true);
        editor.putInt("igracGodiste", godiste);
        editor.putInt("igracPol", pol);
        editor.apply();

        igracPodesioGodineIPol = true;
        igracGodiste = godiste;
        if(pol == 1)
        {
            igracJeMusko = true;
            igracJeZensko = false;
        }
        else if(pol == 2)
        {
            igracJeMusko = false;
            igracJeZensko = true;
        }

        Calendar kalendar = Calendar.getInstance();
        int trenutnaGodina = kalendar.get(Calendar.YEAR);

        if(trenutnaGodina -  igracGodiste < 14)
        {
            skipFaceBook = true;
        }

        loadGoogleAdmobInterstitial();

    }

    /**
     * Restores saved player data only when PodesiGodineIPol has saved it before. With no saved
     * key, the static defaults stay and requests carry no player details. A missing gender reads
     * as 3, which sets neither gender flag.
     */
    public void ProveriNaPocetkuGodineIPol()
    {
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
        if(sp.contains("igracPodesioGodineIPol"))
        {
            igracPodesioGodineIPol = true;
            igracGodiste = sp.getInt("igracGodiste", 2017); //default je 2017
            int pol = sp.getInt("igracPol", 3); //default je 3 odnosno nepoznato

            if(pol == 1)
            {
                igracJeMusko = true;
                igracJeZensko = false;
            }
            else if(pol == 2)
            {
                igracJeMusko = false;
                igracJeZensko = true;
            }

            Calendar kalendar = Calendar.getInstance();
            int trenutnaGodina = kalendar.get(Calendar.YEAR);

            if(trenutnaGodina -  igracGodiste < 14)
                skipFaceBook = true;
        }
    }

    /**
     * Builds the request used by every load in this class. Without saved player data it is a plain
     * request. With saved data it sets the gender (female is checked first, then male, else
     * unknown), the birthday year from igracGodiste, and child-directed treatment when the year
     * difference is under 14: a difference of 13 is tagged as a child, and 14 is not.
     */
    public AdRequest NapraviAdmobAdRequest()
    {

        String[] testDeviceIds = new String[]{"DEFAULT-6530035", "REWARDED-9319222"};
        AdRequest adRequest;
        Log.i("Reklame","Pravi admob request");

        if(igracPodesioGodineIPol)
        {
            Calendar kalendar = Calendar.getInstance();
            int trenutnaGodina = kalendar.get(Calendar.YEAR);

            if(trenutnaGodina -  igracGodiste < 14)
                igracJeDete = true;
            else
                igracJeDete = false;


            if(igracJeZensko)
            {
                Log.i("Reklame","Pravi admob request zensko, dete: " + igracJeDete);
                adRequest = new AdRequest.Builder().
                        setGender(AdRequest.GENDER_FEMALE).
                        setBirthday(new GregorianCalendar(igracGodiste, 1, 1).getTime()).
                        tagForChildDirectedTreatment(igracJeDete).
                                addTestDevice("DB26C75813FAFBB39A4F0E896783FB99").
                        build();

            }
            else if(igracJeMusko)
            {
                Log.i("Reklame","Pravi admob request musko, dete: " + igracJeDete);
                adRequest = new AdRequest.Builder().
                        setGender(AdRequest.GENDER_MALE).
                        setBirthday(new GregorianCalendar(igracGodiste, 1, 1).getTime()).
                        tagForChildDirectedTreatment(igracJeDete).
                                addTestDevice("DB26C75813FAFBB39A4F0E896783FB99").
                        build();
            }
            else
            {
                Log.i("Reklame","Pravi admob request nedifinisano, dete: " + igracJeDete);
                adRequest = new AdRequest.Builder().
                        setGender(AdRequest.GENDER_UNKNOWN).
                        setBirthday(new GregorianCalendar(igracGodiste, 1, 1).getTime()).
                        tagForChildDirectedTreatment(igracJeDete).
                                addTestDevice("DB26C75813FAFBB39A4F0E896783FB99").
                        build();
            }

        }
        else
        {
            adRequest = new AdRequest.Builder().
                            addTestDevice("DB26C75813FAFBB39A4F0E896783FB99").
                    build();
        }

        return adRequest;
    }

    /**
     * Only the change to false stores a timestamp. So the 30-second gap in ChartboostRekama is
     * measured from when an ad closed, plus the 500 ms delay, not from when it opened.
     */
    public void setInterstitialShown(boolean shown) {
        interstitialShown = shown;
        if(!shown) {
            long trenutnoVreme = System.currentTimeMillis();
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, trenutnoVreme).apply();
        }
    }

    /**
     * Must run after the constructor and before CheckVideoAds or PustiVideoReklame, because those
     * dereference mAd, which InicijalizujVideoReklame creates. Player data is restored first so
     * the very first requests already carry it.
     */
    public void loadInterstitialsOnStart() {

        ProveriNaPocetkuGodineIPol();

        MobileAds.initialize(activityInstance, ADMOB_APP_ID);
        loadGoogleAdmobInterstitial();

        InicijalizujVideoReklame();
        inicijalizovaneReklame = true;
    }



    /**
     * Returns early while the current ad is still loading, so repeated calls do not start parallel
     * loads. Otherwise a fresh ad object replaces the old one, even one that is loaded but not yet
     * shown.
     */
    private void loadGoogleAdmobInterstitial() {

        if (ad_mob_interstitialAd != null) {
            if (ad_mob_interstitialAd.isLoading()) {
                LogToConsole("ne ucitava ponovo admob jer je vec u fazi ucitavanja");
                return;
            }
        }

        ad_mob_interstitialAd = new InterstitialAd(activityInstance);
        ad_mob_interstitialAd.setAdUnitId(AdMobBrojInterstitial);
        setListenersForAdMobInterstitial();
        ad_mob_interstitialAd.loadAd(NapraviAdmobAdRequest());
    }

    boolean VremeIsteklo()
    {
        long trenutnoVreme = System.currentTimeMillis();
        LogToConsole("----> VremeIsteklo pocetno " + pocetnoVreme);
        LogToConsole("----> VremeIsteklo krajnje " + trenutnoVreme);

        long vremenskaRazlika = trenutnoVreme - pocetnoVreme;

        if(vremenskaRazlika > 1000)
        {
        }
        return true;
    }

    private void setListenersForAdMobInterstitial() {
        ad_mob_interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                LogToConsole("----> Ad mob loaded");
            }

            @Override
            public void onAdOpened() {

                if(activityInstance != null) {
                    // Logs each impression twice: once under the placement-specific name and once
                    // under a combined name.
                    activityInstance.LogujFlurryDogadjaj("Int_" + lokacijaReklameZaLog + "_imp");

                    activityInstance.LogujFlurryDogadjaj("Int_all_imp");
                }
                setInterstitialShown(true);
                LogToConsole("----> Ad mob opened");
            }

            @Override
            public void onAdClosed() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInterstitialShown(false);
                    }
                }, 500);

                LogToConsole("----> Ad mob closed");
                loadGoogleAdmobInterstitial(); //na zatvaranj da skloni prikazani i ucita novi
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is not retried here; the next CallInterstitial that finds no
                // loaded ad starts a new one.
                LogToConsole("----> Ad mob failed to load");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                LogToConsole("----> Ad mob onAdLeftApplication");

                if(activityInstance != null) {
                    activityInstance.LogujFlurryDogadjaj("Int_" + lokacijaReklameZaLog + "_cl");

                    activityInstance.LogujFlurryDogadjaj("Int_all_cl");
                }
            }
        });
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    /**
     * Shows the main interstitial at a named placement. It refuses while an ad is on screen, after
     * onDestroy, or without a presenting activity. It then refuses unless at least 30,000 ms have
     * passed since the stored close time: a close stored at 100,000 ms and a request at 125,000 ms
     * gives 25,000, so it returns without loading or messaging Unity.
     */
    public void ChartboostRekama(Activity mojActivity, String lokacijaGdjeSePokazujeReklama)
    {
        pocetnoVreme = System.currentTimeMillis();

        if(interstitialShown || activityInstance == null || mojActivity == null) {
            LogToConsole("----> Interstitial helper can't show interstitial");

            if(interstitialShown)
                LogToConsole("----> Interstitial is allready shown");
            else if(activityInstance == null)
                LogToConsole("----> Activity instance for interstitial helper is null");
            else if(mojActivity == null)
                LogToConsole("----> Activity for presenting interstitial helper is null");

            return;
        }

        long trenutnoVreme = System.currentTimeMillis();
        long vremeOdPoslednjegPrikazaReklame = trenutnoVreme - sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, trenutnoVreme - MIN_TIME_BETWEEN_ADS - 100l);
        LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: " + vremeOdPoslednjegPrikazaReklame);

        // The placement is recorded before the time check, so even a request refused for timing
        // changes the name that later listener events use.
        lokacijaReklameZaLog = lokacijaGdjeSePokazujeReklama;

        if(vremeOdPoslednjegPrikazaReklame < 30000)
        {
            LogToConsole("ako je manje od 30 sec ne prikazuj reklame");
            return;
        }

        CallInterstitial(mojActivity, INTERSTITIAL_ON);

    }

    /**
     * If no interstitial is ready, it starts a load for a later request and sends the placement to
     * Unity through ReklamePosleChartboost, so the Unity side learns no interstitial was shown
     * there.
     */
    public void CallInterstitial(Activity activity, String adID)
    {
        //prikazi ako je ucitan i ako je dozvoljeno prikazivanje, inace preskoci
        if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded() && !skipAdMob)
        {
            ad_mob_interstitialAd.show();
        }
        else
        {
            loadGoogleAdmobInterstitial();
            UnityPlayer.UnitySendMessage("Komunikacija", "ReklamePosleChartboost", lokacijaReklameZaLog);
        }
    }

    public void onResume() {
        if(inicijalizovaneReklame) {

            IronSource.onResume(activityInstance);
        }
    }
    public void onPause()
    {
        if(inicijalizovaneReklame) {
            IronSource.onPause(activityInstance);
        }
    }

    public void onDestroy() {
        LogToConsole("----> Interstitial helper onDestroy called");
        // After this, the listeners skip analytics logging and ChartboostRekama refuses to show
        // ads. The rewarded video lets go of its listener and this activity.
        if(mAd != null)
            mAd.destroy(activityInstance);
        activityInstance = null;
    }

    /**
     * Writes at warning level, and only when logging was enabled in the constructor.
     */
    private void LogToConsole(String message)
    {
        if(logEnabled)
            Log.w(LOG_TAG, message);
    }

    void InicijalizujVideoReklame() {
        // Use an activity context to get the rewarded video instance.
        mAd = MobileAds.getRewardedVideoAdInstance(activityInstance);
        // The listener is set before the first load so the callbacks from that load reach it.
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                // Unity mutes the game sound while the video plays; onRewardedVideoAdClosed turns
                // it back on.
                UnityPlayer.UnitySendMessage("Komunikacija", "UgasiZvukZaVideoReklame", "sss");
                LogToConsole("AdmobRewaredVideo onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                UnityPlayer.UnitySendMessage("Komunikacija", "UpaliZvukZaVideoReklame", "sss");
                // Closing starts the next load at once, so a later CheckVideoAds can find a video
                // ready once that load finishes.
                loadRewardedAdMObVideoAd();
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The reward reaches Unity tagged with the network name. A video closed without
                // onRewarded sends no reward message.
                UnityPlayer.UnitySendMessage("Komunikacija", "OdgledaoVideoReklame", "AdMobVideo");
                LogToConsole("AdmobRewaredVideo onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // No load is pending now, so CheckVideoAds starts the next one when the game asks.
                videoReklamaNijeUcitana = true;
                LogToConsole("AdmobRewaredVideo onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        loadRewardedAdMObVideoAd();
    }

    private void loadRewardedAdMObVideoAd() {
        mAd.loadAd(AdMobRewardedVideoID, NapraviAdmobAdRequest());
        LogToConsole("AdmobRewaredVideo loadRewardedAdMObVideoAd called");

    }

    /**
     * Reports availability to Unity as ima or nema. CheckVideoAds has already sent TipVideoReklame
     * before this message goes out.
     */
    public void ProveraVideoReklama(String idReklameUPODESIMA)
    {
        if(CheckVideoAds(idReklameUPODESIMA) == true)
        {
            Log.i("VideoReklame","ProverioVideoReklame - IMA ");
            UnityPlayer.UnitySendMessage("Komunikacija", "ProverioVideoReklame", "ima");
        }
        else
        {
            Log.i("VideoReklame","ProverioVideoReklame - NEMA ");
            UnityPlayer.UnitySendMessage("Komunikacija", "ProverioVideoReklame", "nema");
        }
    }

    /**
     * Returns true only if a rewarded video is loaded and not skipped. Otherwise it retries a load
     * only when the last one failed; while a load is still running, no second load starts.
     */
    public boolean CheckVideoAds(String idReklameNaProzoru)
    {
        if (mAd.isLoaded() && !skipAdMobVideo)
        {
            Log.d("VideoReklame", "admobvideo is loaded");
            UnityPlayer.UnitySendMessage("Komunikacija", "TipVideoReklame", "admob");
            return true;
        }

        UnityPlayer.UnitySendMessage("Komunikacija", "TipVideoReklame", "nijeadmobb");
        Log.d("VideoReklame", "NEMA VIDEO REKLAME");
        if(videoReklamaNijeUcitana)
        {
            videoReklamaNijeUcitana = false;
            loadRewardedAdMObVideoAd();
        }

        return false;

    }

    /**
     * Plays under the same condition CheckVideoAds reports. If nothing is loaded, the call does
     * nothing and Unity gets no message.
     */
    public void PustiVideoReklame(String idReklameNaProzoru)
    {
        if (mAd.isLoaded() && !skipAdMobVideo)
        {
            Log.i("VideoReklame", " Pusta video Reklame AD MOB");
            mAd.show();
        }
    }

}
