/*
 * Connects a Unity game to Android features: it opens store, social and web pages through
 * ACTION_VIEW intents, shares text and images through ACTION_SEND intents, builds a support email
 * with device details, and reports installed packages back to Unity via
 * UnityPlayer.UnitySendMessage to the "Komunikacija" object. Every action runs on the Activity
 * given to the constructor, so that reference must be set before any method is called. Image
 * shares first call Loader, which shows a non-cancelable dialog kept in mAlertBuilder; onResume
 * and several failure paths dismiss it. Package checks append one character each to the shared
 * ExternalGamesInstalled string, which VratiNakonProvere sends and then clears. Bundled-image
 * shares write a JPEG into the app's files directory and pass it on as a FileProvider content URI.
 */
package com.valdanex.virtualbestfriend;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Holds no state beyond the Activity, the loader dialog and the package-check string, so one
 * instance per Activity is enough.
 */
public class MiscellaneousHelper
{

    /**
     * Recipient placed in the mailto URI that ContactUS builds.
     */
    private String contactEmail = "support@studio.example";
    /**
     * ContactUS copies this into a local of the same name and sends it as EXTRA_SUBJECT.
     */
    private String emailSubject =  "My Best Friend Anna Android Feedback";
    /**
     * Store page opened by Rate.
     */
    private String rateLink = "https://play.google.com/store/apps/details?id=com.valdanex.virtualbestfriend";
    /**
     * Opened by OpenPrivacy. A parse or launch failure there is swallowed.
     */
    private String privacyLink = "https://studio.example/privacy-policy-for-free-apps/";
    /**
     * Dereferenced by nearly every method, so a null value makes those calls throw, or fail
     * silently where they catch exceptions.
     */
    public Activity activityInstance = null;
    public boolean logEnabled = false;

    /**
     * Opened by ShowWebViewCreditsDialog.
     */
    public   static final String CREDITS_LINK = "http://studio.example/credits/my-best-friend-anna/";
    /**
     * Opened by MoreGames, which has no try block, so a device with no handler for the URL throws
     * to the caller.
     */
    public   static final String MORE_GAMES_LINK = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER";

    public   static final String FACEBOOK_weburlPage = "https://www.facebook.com/pages/Example-Page/PAGE_ID_PLACEHOLDER";
    public   static final String FACEBOOK_appurlPage = "fb://page/PAGE_ID_PLACEHOLDER";

    /**
     * Same web/app pair as above, chosen by CallFBLikeCompany.
     */
    public   static final String FACEBOOK_weburlCompany = "https://www.facebook.com/ExampleStudio";
    public   static final String FACEBOOK_appurlCompany = "fb://page/COMPANY_PAGE_ID_PLACEHOLDER";


    /**
     * Each of these URLs is opened with ACTION_VIEW by the matching CallFollow or CallSubscribe
     * method.
     */
    public static final String TWITTER_url = "https://twitter.com/ExampleStudio";
    public static final String INSTAGRAM_url = "https://www.instagram.com/examplestudio/";
    public static final String YOUTUBE_url = "https://www.youtube.com/channel/CHANNEL_ID_PLACEHOLDER";
    public static final String VK_url = "http://vkontakte.ru/examplestudio";
    public static final String LINE_url = "http://line.me/ti/p/%40LINE_ID_PLACEHOLDER";
    public static final String Viber_url = "http://hyperurl.co/examplestudioonviber";
    public static int tipShareSlike=0;
    /**
     * DefaultShareSlike passes this to VratiTextZaTwitterPhoto, which ignores its argument, so the
     * value does not change the shared text.
     */
    public static String jezikShare = "Engleski";

    /**
     * Stores both arguments, then calls initializeFAQWebView, whose body is empty.
     */
    public MiscellaneousHelper(Activity activityInstance, boolean logEnabled)
    {
        this.activityInstance = activityInstance;
        this.logEnabled = logEnabled;
        initializeFAQWebView();
    }

    /**
     * Resolves the shareslike1text resource through the Activity, so Android's normal resource
     * lookup picks the translation for the current locale. The argument is ignored.
     */
    String VratiTextZaTwitterPhoto(String useles){

        String vratiti = activityInstance.getResources().getString(R.string.shareslike1text);
        return vratiti;
    }

    /**
     * Same lookup as VratiTextZaTwitterPhoto, for the defaultsharetext resource.
     */
    String VratiTextZaTwitterShare(String useles){

        String vratiti = activityInstance.getResources().getString(R.string.defaultsharetext);
        return vratiti;
    }

    /**
     * Same lookup, for the friend_code_request resource used by AskFriendsForCode.
     */
    String VratiTextZaAskFriendsForCode(String useles){

        String vratiti = activityInstance.getResources().getString(R.string.friend_code_request);
        return vratiti;
    }

    /**
     * Same lookup, for friend_code_share_my. ShareMyCode later replaces each "[CODE]" in this
     * text.
     */
    String VratiTextZaShareMyCode(String useles){

        String vratiti = activityInstance.getResources().getString(R.string.friend_code_share_my);
        return vratiti;
    }

    /**
     * Sends the request text as plain-text ACTION_SEND wrapped in a chooser. Any failure, such as
     * no app able to receive text, is swallowed, so the caller gets no signal.
     */
    public void AskFriendsForCode(String nes){

        try{

            String requesttext = VratiTextZaAskFriendsForCode("aaa");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, requesttext);

            activityInstance.startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        catch  (Exception ex){

        }
    }

    /**
     * Works like AskFriendsForCode but inserts the player's code first. A null mycode makes
     * String.replace throw; that exception is caught, so nothing is shared.
     */
    public void ShareMyCode(String mycode){

        try{
            String requesttext = VratiTextZaShareMyCode("aaa");
            // Replaces every occurrence, not just the first. For example, a text "Use [CODE] now"
            // with mycode "X7" becomes "Use X7 now"; if the text has no "[CODE]", it is sent
            // unchanged.
            requesttext=  requesttext.replace("[CODE]",mycode);

          Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, requesttext);
             activityInstance.startActivity(Intent.createChooser(sendIntent, "Share Code"));
        }
        catch  (Exception ex){

        }
    }


    /**
     * Uses the application context so the toast does not hold the Activity. Toast creation needs a
     * thread with a Looper, normally the UI thread.
     */
    public void Toastuj(String tosta)
    {

        Toast toast = Toast.makeText(activityInstance.getApplicationContext(), tosta, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Has no try block, unlike most openers here, so ActivityNotFoundException reaches the caller.
     */
    public void MoreGames(String nesto){
        Uri uri = Uri.parse(MORE_GAMES_LINK);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        activityInstance.startActivity(intent);
    }


    /**
     * Targets the ad-privacy settings screen by action string alone. On devices without an
     * activity for that action, startActivity throws and the exception is swallowed.
     */
    public void OtvoriGoogleAdsSettings(){
    try
    {
        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
            activityInstance.startActivity(intent);
    }
    catch(Exception e){
    }

    }


    /**
     * Builds an email body of debug lines (manufacturer, model and product, SDK level, a Wi-Fi
     * line, memory figures) and opens a chooser limited to mailto handlers. It has no try block,
     * so failures reach the caller.
     */
    public void ContactUS()
    {
        Log.i("EclipseLOG", "MailTo funkcija");

        String emailTo = contactEmail;
        String emailSubject = this.emailSubject;

        String emailBody = "";

        ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) activityInstance.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(m);
        // availMem is in bytes; dividing by 1048576 gives whole MiB, truncating the remainder. For
        // example, 3221225472 bytes gives 3072.
        long ram = m.availMem / 1048576L;

        ConnectivityManager connManager = (ConnectivityManager) activityInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The Internet line is added only when Wi-Fi is connected or connecting. Mobile data or no
        // network adds no line at all.
        boolean logVal = mWifi.isConnectedOrConnecting();

        long tot_ram = 0;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            tot_ram = m.totalMem / 1048576L;
        }

        emailBody += "\nDebug-infos:";
        emailBody += "\n - Device Model: " + Build.MANUFACTURER +  "  Name: " + Build.MODEL + " (" + Build.PRODUCT + ")";
        emailBody += "\n - Operating System: " + Build.VERSION.SDK_INT;

        if (logVal)
        {
            emailBody += "\n - Internet: " + "WIFI";
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)emailBody += "\n - Total Space: " + tot_ram;
        emailBody += "\n - Free Space: " + ram;


        // ACTION_SENDTO with a mailto URI restricts handlers to email apps. Uri.fromParts encodes
        // the address as the scheme-specific part.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",emailTo, null));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        activityInstance.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Opens the store page with no try block, so a missing handler throws to the caller.
     */
    public void Rate()
    {
        Uri uri = Uri.parse(rateLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activityInstance.startActivity(intent);
    }

    /**
     * Same pattern as Rate, but exceptions are swallowed.
     */
    public void OpenPrivacy()
    {
        try
        {
            Uri uri = Uri.parse(privacyLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityInstance.startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Opens a fixed URL with ACTION_VIEW. The system routes it to whichever app claims the link,
     * or to a browser; failures are swallowed. The Instagram, Line, YouTube, Viber and Twitter
     * openers below follow the same pattern.
     */
    public void CallFollowVK()
    {

        try
        {

            String sURL = VK_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }
    }
    public void CallFollowInstagram(){

        try
        {

            String sURL = INSTAGRAM_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }
    }

    public void CallFollowLine(){

        try
        {

            String sURL = LINE_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }

    }


    public void CallFollowTelegram(){

        try
        {
            String packagenamee = "org.telegram.messenger";
            String URL = "https://telegram.me/ExampleStudio";
            if (isPackageInstalled(packagenamee, activityInstance.getApplicationContext())){
                URL =  "tg://resolve?domain=ExampleStudio";

            }

            String sURL = URL;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }

    }

    public void CallSubscribeYoutube()
    {
        try
        {
            String sURL = YOUTUBE_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }

    }

    public void CallSubscribeViber()
    {
        try
        {
            String sURL = Viber_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex){

        }

    }

    /**
     * Chooses FACEBOOK_appurlPage when com.facebook.katana is installed and the web page
     * otherwise. Any launch failure is swallowed.
     */
    public void CallFBLikePage()
    {
        try
        {
            String sURL =FACEBOOK_weburlPage;
            if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
            {
                sURL = FACEBOOK_appurlPage;
            }


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Same selection as CallFBLikePage, using the company URLs. The empty initial value is
     * overwritten at once.
     */
    public void CallFBLikeCompany()
    {
        try
        {
            String sURL ="";
            sURL =FACEBOOK_weburlCompany;
            if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
            {
                sURL=FACEBOOK_appurlCompany;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex)
        {

        }
    }


    public void CallFollowOnTwitter()
    {
        try
        {
            String sURL = TWITTER_url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sURL));
            activityInstance.startActivity(intent);
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Accumulates one character per package check, "i" for installed and "n" for not, in call
     * order. For example, three ProveriDownload calls for an installed, a missing and an installed
     * package leave "ini". Only ResetStringGamesInstalled, including through VratiNakonProvere,
     * clears it.
     */
    String ExternalGamesInstalled="";
    /**
     * The argument is ignored.
     */
    public void ResetStringGamesInstalled(String nesto){

        ExternalGamesInstalled = "";
    }

    /**
     * Appends without clearing first, so a batch must start after a reset or a VratiNakonProvere
     * call, or earlier results stay at the front.
     */
    public void ProveriDownload(String ImePakidza){

        if (isPackageInstalled(ImePakidza, activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }

    }

    /**
     * Sends the accumulated string to the VracaNakonProvere method of the Unity object
     * "Komunikacija", then clears it so the next batch starts empty. Call it only after every
     * check in the batch, because Unity reads the result by position.
     */
    public void VratiNakonProvere(){

        Log.i("EclipseLOG", "instalirane su: " + ExternalGamesInstalled);
        UnityPlayer.UnitySendMessage("Komunikacija", "VracaNakonProvere", ExternalGamesInstalled);
        ResetStringGamesInstalled("sss");
    }

    /**
     * Appends five characters for five fixed packages in the order written below, without clearing
     * first. For example, if only the second and fifth are installed, it appends "ninni".
     * Reordering these blocks changes what each position means to Unity.
     */
    public void ProveriDownloadObican(String nesto){



        if (isPackageInstalled("com.myvirtualpetgames.mytalkingdog2", activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }


        if (isPackageInstalled("com.mytalkingladydog.virtualpet", activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }


        if (isPackageInstalled("com.mycatemma.virtualpet", activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }

        if (isPackageInstalled("com.mytalkingpanda.virtualpet", activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }

        if (isPackageInstalled("com.mytalkingelephant.virtualpet", activityInstance.getApplicationContext()))
        {
            ExternalGamesInstalled += "i";
        }
        else
        {
            ExternalGamesInstalled += "n";
        }
    }

    /**
     * Sends one UnitySendMessage per service label, in the order of the blocks below rather than
     * the numbered list. Youtube, Twitter, vkontakte, instagram, viber, line and telegram go to
     * PodesavamAkoImaInstalirane when installed and PodesavamAkoNemaInstalirane otherwise. The
     * Facebook and tumblr labels are sent to PodesavamAkoNemaInstalirane in every case.
     */
    public void ProveriInstaliraneAplikacije(){


        //1. youtube
        //2. twitter
        //3. instagram
        //4. facebook
        //5. viber
        //6. tumblr
        //7. vkontakte
        //8. telegram
        //9. line
        if (isPackageInstalled("com.google.android.youtube", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "youtube");
        }
        else
        {
           UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "youtube");
        }

        //2. twitter
        if (isPackageInstalled("com.twitter.android", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "Twitter");
        }
        else
        {
          UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "Twitter");
        }

        //4. facebook
        if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "Facebook");
        }
        else
        {
             UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "Facebook");
        }

        //7. vkontakte
        if (isPackageInstalled("com.vkontakte.android", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "vkontakte");
        }
        else
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "vkontakte");
        }

        //3. instagram
        if (isPackageInstalled("com.instagram.android", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "instagram");
        }
        else
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "instagram");
        }

        //5. viber
        if (isPackageInstalled("com.viber.voip", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "viber");
        }
        else
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "viber");
        }

        //9. line
        if (isPackageInstalled("jp.naver.line.android", activityInstance.getApplicationContext()))
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "line");
        }
        else
        {
          UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "line");
        }

        //8. telegram
        if (isPackageInstalled("org.telegram.messenger", activityInstance.getApplicationContext()) ||
                isPackageInstalled("org.thunderdog.challegram", activityInstance.getApplicationContext())||
                isPackageInstalled("org.telegram.multi", activityInstance.getApplicationContext())||
                isPackageInstalled("ru.telegramrus.call", activityInstance.getApplicationContext()))
        {
            // Reached when any of the four client packages above is installed. The || chain stops
            // checking at the first one found.
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "telegram");
        }
        else
        {
         UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "telegram");
        }

        //6. tumblr
        UnityPlayer.UnitySendMessage("Komunikacija","PodesavamAkoNemaInstalirane", "tumblr");

    }

    /**
     * Shows the loader, decodes the bundled sl1024x500 drawable, writes it as a JPEG to a fixed
     * file and shares it without a target package. The system resolves the share, and any failure
     * stops the whole share silently.
     */
    public void CallShareGameDefaultImage(String nesto)
    {
        try
        {

            // Called first so the dialog is visible during the decode and compress, which are the
            // slow steps.
            Loader("nesto");

            String shareText = VratiTextZaTwitterPhoto(nesto);
            String titl = "Check out this game";

            Bitmap icon = BitmapFactory.decodeResource(activityInstance.getResources(),
                    R.drawable.sl1024x500);
            // Uses app-internal storage, so the file is reachable by other apps only through the
            // FileProvider URI built by getUriForShare.
            File sddir = activityInstance.getApplicationContext().getFilesDir();
            File extDir = new File(sddir.getAbsolutePath() + "/MyBestFriendAnna");
            // mkdirs returns false when the folder already exists. Its result is not checked, and
            // FileOutputStream then fails if the folder is truly missing.
            extDir.mkdirs();

            // Every bundled-image share writes to this same name, so each call overwrites the
            // previous image.
            File sharedDirFile = new File(extDir, "image.jpg");
            FileOutputStream out = new FileOutputStream(sharedDirFile);
            // Quality 100 is the highest JPEG quality, giving the largest file.
            icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/jpg");
            shareIntents.putExtra(Intent.EXTRA_SUBJECT, titl);
            shareIntents.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(sharedDirFile.getAbsolutePath()));

            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Same flow as CallShareGameDefaultImage, but aimed only at com.twitter.android. If that
     * package is not installed, startActivity throws ActivityNotFoundException, which is
     * swallowed.
     */
    public void CallTweetShareDefaultImage(String slika)
    {
        try
        {
            Loader("nesto");

            String shareText =VratiTextZaTwitterPhoto(slika);

            String titl = "Check out this game";

            Bitmap icon = BitmapFactory.decodeResource(activityInstance.getResources(),
                    R.drawable.sl1024x500);
            File sddir = activityInstance.getApplicationContext().getFilesDir();
            File extDir = new File(sddir.getAbsolutePath() + "/MyBestFriendAnna");
            extDir.mkdirs();

            File sharedDirFile = new File(extDir, "image.jpg");
            // A failed write is caught here so the intent is still sent, pointing at whatever
            // image.jpg already exists from an earlier share.
            try
            {
                FileOutputStream out = new FileOutputStream(sharedDirFile);
                icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception ex)
            {

            }

            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/jpg");
            shareIntents.putExtra(Intent.EXTRA_SUBJECT, titl);
            shareIntents.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(sharedDirFile.getAbsolutePath()));
            shareIntents.setPackage("com.twitter.android");
            activityInstance.startActivity(shareIntents);

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Same flow as CallShareGameDefaultImage, aimed at com.instagram.android with an empty
     * EXTRA_TEXT. Any failure is logged and the share is abandoned.
     */
    public void CallInstagramShareDefaulImage(String preuzimamIzUnitya)
    {
        try
        {
            Loader("nesto");
            String titl = "Check out this game";

            Bitmap icon = BitmapFactory.decodeResource(activityInstance.getResources(),
                    R.drawable.sl1024x500);
            File sddir = activityInstance.getApplicationContext().getFilesDir();
            File extDir = new File(sddir.getAbsolutePath() + "/MyBestFriendAnna");
            extDir.mkdirs();

            File sharedDirFile = new File(extDir, "image.jpg");
            FileOutputStream out = new FileOutputStream(sharedDirFile);
            icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/jpg");
            shareIntents.putExtra(Intent.EXTRA_SUBJECT, titl);
            shareIntents.putExtra(Intent.EXTRA_TEXT, "");
            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(sharedDirFile.getAbsolutePath()));
            shareIntents.setPackage("com.instagram.android");
            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {

            Log.i("EclipseLOG", ex.toString());
        }
    }


    /**
     * Sends only the image stream, with no subject or text, to com.facebook.katana. A failed write
     * is logged and the intent still goes out with the existing file.
     */
    public void CallShareSlikeFBDefaulImage(String preuzimamIzUnitya)
    {
        try
        {
            Loader("nesto");
            Bitmap icon = BitmapFactory.decodeResource(activityInstance.getResources(),
                    R.drawable.sl1024x500);
            File sddir = activityInstance.getApplicationContext().getFilesDir();
            File extDir = new File(sddir.getAbsolutePath() + "/MyBestFriendAnna");
            extDir.mkdirs();

            File sharedDirFile = new File(extDir, "image.jpg");
            try
            {
                FileOutputStream out = new FileOutputStream(sharedDirFile);
                icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception ex)
            {
                Log.i("EclipseLOG", ex.toString());
            }

            Log.i("EclipseLOG", "ShareSlikeFB");
            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/jpg");
            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(sharedDirFile.getAbsolutePath()));
            shareIntents.setPackage("com.facebook.katana");
            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {

            Log.i("EclipseLOG", ex.toString());
        }
    }

    /**
     * Returns isPackageInstalled for the given name directly, so a caller can get the answer as a
     * boolean instead of through the accumulated string.
     */
    public boolean ProveriJednuAplikaciju(String imepakidza)
    {
        if (isPackageInstalled(imepakidza, activityInstance.getApplicationContext()))
        {
           return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Casts activityInstance to UnityPlayerActivity, which throws ClassCastException for any other
     * Activity. After logging, it launches the package if installed or opens its store web page
     * otherwise. There is no try block.
     */
    public void OtvoriExternuIgru(String imePakidza)
    {
        ((UnityPlayerActivity) activityInstance).LogujFlurryDogadjaj("OtvaraExternu: " + imePakidza);

        if (isPackageInstalled(imePakidza, activityInstance.getApplicationContext()))
        {
            startNewActivity(imePakidza);
        }
        else
        {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + imePakidza.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityInstance.startActivity(intent);
        }
    }

    public void startNewActivity(String packagee)
    {
        Intent intent = activityInstance.getPackageManager().getLaunchIntentForPackage(packagee);
        if (intent != null)
        {
            // NEW_TASK starts the other app in its own task. CLEAR_TOP clears activities above its
            // launch target if that target is already running.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityInstance.startActivity(intent);
            // Finishes this Activity after handing off, so the game closes when the other app
            // opens. The fallback branch does not finish it.
            activityInstance.finish();
        }
        else
        {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setData(Uri.parse("market://details?id=" + packagee));
            activityInstance.startActivity(intent2);
        }
    }

    /**
     * Despite the name, opens the FAQ in an external viewer rather than a dialog. jezik is
     * appended as the locale query value without encoding, so callers pass codes such as "en_US".
     */
    public void ShowWebViewDialog(String jezik)
    {
        try
        {
            Uri uri = Uri.parse("https://www.studio.example/faq/?locale=" + jezik);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityInstance.startActivity(intent);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Has an empty body. The constructor still calls it.
     */
    private void initializeFAQWebView()
    {

    }

    /**
     * Opens CREDITS_LINK with ACTION_VIEW, swallowing failures.
     */
    public void ShowWebViewCreditsDialog()
    {
        try
        {
            Uri uri = Uri.parse(CREDITS_LINK);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityInstance.startActivity(intent);
        }
        catch (Exception e)
        {
        }

    }


    /**
     * Maps language names to locale codes and hands the code to ShowWebViewDialog. For example,
     * "Srpski" becomes "sr_RS". A null jezik makes the String switch throw NullPointerException,
     * which is caught, so nothing opens.
     */
    public void CallFAQ(String jezik){
        try{

            // unknown languages fall back to English
            String locale = "en_US";
            switch(jezik){
                case "Engleski":
                    locale="en_US";
                break;
                case "Ceski":
                    locale="cs_CZ";
                    break;
                case "Danski":
                    locale="da_DK";
                    break;
                case "Francuski":
                    locale="fr_FR";
                    break;
                case "Spanski":
                    locale="es_ES";
                    break;
                case "Portugalski":
                    locale="pt_PT";
                    break;
                case "Nemacki":
                    locale="de_DE";
                    break;
                case "Holandski":
                    locale="nl_NL";
                    break;
                case "Indonezanski":
                    locale="id_ID";
                    break;
                case "Malezijski":
                    locale="ms_MY";
                    break;
                case "Ruski":
                    locale="ru_RU";
                    break;
                case "Srpski":
                    locale="sr_RS";
                    break;
                case "Hrvatski":
                    locale="hr_HR";
                    break;
                case "Vietnamski":
                    locale="vi_VN";
                    break;
                case "Turski":
                    locale="tr_TR";
                    break;
                case "Tajlandski":
                    locale="th_TH";
                    break;
                case "Kineski":
                    locale="zh_CN";
                    break;
                case "Arapski":
                    locale="ar_SA";
                    break;
                case "Madjarski":
                    locale="hu_HU";
                    break;
                case "Italijanski":
                    locale="it_IT";
                    break;
                case "Japanski":
                    locale="ja_JP";
                    break;
                case "Koreanski":
                    locale="ko_KR";
                    break;
                case "Norveski":
                    locale="no_NO";
                    break;
                case "Poljski":
                    locale="pl_PL";
                    break;
                case "Rumunski":
                    locale="ro_RO";
                    break;
                case "Svedski":
                    locale="sv_SE";
                    break;
            }

            Log.i("EclipseLOG","FAQ  " + jezik);
            ShowWebViewDialog(locale);
        } catch (Exception ex){

        }

    }

    public void TumbrlShareSlike(String putanja12, String slika)
    {

    }

    /**
     * Copies the file at putanja12 into DCIM/Camera under a fixed prefix plus its original name,
     * registers the copy with MediaStore, asks the media scanner to index it and shows a toast.
     * Any exception is logged and the toast is skipped.
     */
    public void OsveziGaleriju(String putanja12)
    {

        try{
            Log.i("EclipseLOG", "Osvezi galerijuuuuuuuuu");
            Log.i("EclipseLOG", putanja12);
            File disk = new File(putanja12);
            String name = disk.getName();

            // Uses the public DCIM folder, which needs external storage to be mounted and writable
            // by the app.
            File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraFolder = new File(pictureFolder, "Camera");
            if (cameraFolder.exists() == false)
            {
                cameraFolder.mkdirs();
            }


            // For example, a source "/data/x/shot.png" gives "<DCIM>/Camera/" followed by the
            // prefix and "shot.png". A second save of the same name overwrites the earlier copy.
            File f = new File(cameraFolder.getAbsolutePath() + File.separator + "Anna" + name);

            Log.i("EclipseLOG", "Osvezi galeriju1: " + f.getAbsolutePath());

            // If the copy throws, the MediaStore row and scan request are never made.
            copy(disk, f);

            String path1 = f.getAbsolutePath();

            // These values are stored as written. BUCKET_ID receives a text label rather than a
            // number.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "My Best Friend Anna");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Sample Works");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "My Best Friend Anna");
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "My Best Friend Anna");

            // DATA points the MediaStore row at the copied file's absolute path.
            values.put(MediaStore.Images.ImageColumns.DATA, path1);

            activityInstance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The broadcast makes the media scanner read the file's metadata so galleries can show
            // it.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            File file = new File(path1);
            Uri uri = Uri.fromFile(file);
            scanFileIntent.setData(uri);
            activityInstance.sendBroadcast(scanFileIntent);


            // Reached only when every earlier step succeeds.
            Toastuj("Saved to Phone Gallery");

        }catch(Exception ex){

            Log.i("EclipseLOG", "Baca Exception mamu li mu jebem " + ex.toString());
        }


    }

    /**
     * Copies the whole source from offset 0 and overwrites dst. Both streams are closed, also when
     * the transfer fails.
     */
    public void copy(File src, File dst) throws IOException
    {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            // The channels belong to the streams, so try-with-resources closes them when it closes
            // the streams.
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // A zero-length source transfers nothing and leaves dst empty.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }


    /**
     * This is a plain method, not an Activity lifecycle override, so it runs only when some caller
     * invokes it. It dismisses the dialog Loader last created; the field stays null until Loader
     * has run.
     */
    protected void onResume()
        {

        if (mAlertBuilder != null)
        {
            mAlertBuilder.dismiss();
        }

    }

    /**
     * Shares an existing image path to com.instagram.android through a FileProvider URI. On
     * failure it dismisses the loader, which the success path leaves showing.
     */
    public void ShareSlikeIN(String putanja12)
    {
        try
        {
            Loader("nesto");
            Log.i("EclipseLOG", "ShareSlikeIN");
            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);

            shareIntents.setType("image/*");

            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(putanja12));


            shareIntents.putExtra(Intent.EXTRA_TEXT, "");

            shareIntents.setPackage("com.instagram.android");
            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Grants the receiving app read access to the content URI. Without it, the target
            // cannot open the FileProvider file.
            shareIntents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {
            if (mAlertBuilder != null)
            {
                mAlertBuilder.dismiss();
            }
            Log.i("EclipseLOG", ex.toString());
        }
    }


    /**
     * The authority must match the FileProvider declared for the app, and the file must lie under
     * one of its configured paths. Otherwise getUriForFile throws IllegalArgumentException, which
     * every caller here catches.
     */
    private Uri getUriForShare(String filePath) {
        File newFile = new File(filePath);
        return FileProvider.getUriForFile(activityInstance, "com.valdanex.virtualbestfriend.fileprovider", newFile);
    }

    /**
     * Same as ShareSlikeIN but aimed at com.twitter.android, with text from
     * VratiTextZaTwitterPhoto. slika only reaches that method, which ignores it. No read grant is
     * added here.
     */
    public void ShareSlikeTW(String putanja12, String slika)
    {
        try
        {

            Loader("nesto");
            Log.i("EclipseLOG", "ShareSlikeTwiiter");
            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/*");
            shareIntents.putExtra(Intent.EXTRA_STREAM, getUriForShare(putanja12));
            String text = VratiTextZaTwitterPhoto(slika);
            shareIntents.putExtra(Intent.EXTRA_TEXT, text);
            shareIntents.setPackage("com.twitter.android");
            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {

            if (mAlertBuilder != null)
            {
                mAlertBuilder.dismiss();
            }
        }
    }

    /**
     * Creates Pictures/temp_preview if needed and returns a File for nameFile there. The file
     * itself is not created.
     */
    public static File returnFileForFinalShareSave(String nameFile)
            throws IOException
    {
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File outputFolder = new File(pictureFolder, "temp_preview");
        outputFolder.mkdirs();
        File f = new File(outputFolder, nameFile);
        return f;
    }

    /**
     * Sends only the image stream to com.facebook.katana. On failure the loader is dismissed.
     */
    public void ShareSlikeFB(String putanja12)
    {
        try
        {
            Loader("nesto");
            Log.i("EclipseLOG", "ShareSlikeFB");
            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/*");
            shareIntents.putExtra(Intent.EXTRA_STREAM,  getUriForShare(putanja12));
            shareIntents.setPackage("com.facebook.katana");
            activityInstance.startActivity(shareIntents);
        }
        catch (Exception ex)
        {

            if (mAlertBuilder != null)
            {
                mAlertBuilder.dismiss();
            }
        }
    }

    /**
     * Sets no target package, so the system picks or asks for the receiving app. slika is the file
     * path turned into the shared URI.
     */
    public void DefaultShareSlike(String slika)
    {
        try
        {
            Loader("nesto");
            Log.i("EclipseLOG", "ShareSlikeDefault");
            final Intent shareIntents = new Intent(android.content.Intent.ACTION_SEND);
            shareIntents.setType("image/*");

            shareIntents.putExtra(Intent.EXTRA_STREAM,  getUriForShare(slika));

            String text = VratiTextZaTwitterPhoto(jezikShare);
            shareIntents.putExtra(Intent.EXTRA_TEXT, text);
            activityInstance.startActivity(shareIntents);

        }
        catch (Exception ex)
        {
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package. Catching every Exception
     * means any failure, including a null name, reads as "not installed".
     */
    private boolean isPackageInstalled(String packagename, Context context)
    {
        try
        {

            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * Holds only the most recent dialog from Loader.
     */
    private AlertDialog mAlertBuilder;



    /**
     * Builds and shows a non-cancelable "please wait" dialog from the view_loading layout. The
     * argument is ignored. Each call replaces mAlertBuilder, so a dialog from an earlier call that
     * is still showing can no longer be dismissed through the field. Dialogs must be shown on the
     * UI thread.
     */
    public void Loader(String recnica)
    {
        mAlertBuilder = new AlertDialog.Builder(activityInstance).create();
        // With cancelable off, the back button cannot close the dialog; only dismiss() in onResume
        // or a failure path removes it.
        mAlertBuilder.setCancelable(false);

        mAlertBuilder.setTitle(R.string.please_wait_title);

        View view = activityInstance.getLayoutInflater().inflate(R.layout.view_loading, null);
        mAlertBuilder.setView(view);
        mAlertBuilder.show();
    }

}
