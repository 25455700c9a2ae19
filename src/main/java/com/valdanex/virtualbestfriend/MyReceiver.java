/*
 * Builds and posts a notification when a broadcast arrives, using the integer and string extras
 * that the sender put on the intent. onReceive makes sure the high-importance channel exists on
 * Android O and later. It then cancels any notification already posted under the same id,
 * URL-decodes the subject for the text, and makes a tap deliver both ids to NotifClickedReceiver.
 * After posting, it logs an impression event to Firebase named from nizImenaNotifikacija, which
 * NotifClickedReceiver copies for click events, so the two arrays must keep the same order.
 */
package com.valdanex.virtualbestfriend;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLDecoder;

public class MyReceiver extends BroadcastReceiver{

    public MyReceiver() { };

    private FirebaseAnalytics mFirebaseAnalytics;
    NotificationManager NM;
    public static final String BODY_KEY = "body_key";
    public static final String SUBJECT_KEY = "subject_key";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String ID_KEY = "id";
    public static final String PRAVI_ID_KEY = "pravi_id";

    /**
     * Indexed by pravi_id; with 31 entries the valid ids run from 0 to 30, e.g. 5 gives hungry1
     * and 30 gives nails2.
     */
    String[] nizImenaNotifikacija = new String[]{"500coins","retention1","retention2","retention3","retention4","hungry1","hungry2","sleepy1","sleepy2","awake1","awake2","spec_off1","spec_off2","new_item","teeth1","teeth2","color1","color2","pee1","pee2", "shower1","shower2","games1","games2","emma","masha","kitty","wheel1", "wheel2","nails1","nails2"};



    @Override
    public void onReceive(Context context, Intent intent) {
        NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every broadcast leaves a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelID = "anna_default";
                CharSequence name = channelID;
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel channel = new NotificationChannel(channelID, name, importance);

                NM.createNotificationChannel(channel);
            }
        } catch (Exception exception) {

            Log.i("Unity","greska pri kreiranju notification kanala " );

        }
        // This id serves as the notification id, the cancel target and the PendingIntent request
        // code, so one id value ties all three together.
        int id = intent.getIntExtra(ID_KEY, 116);
        int pravi_id = intent.getIntExtra(PRAVI_ID_KEY, 0);
        // Cancelling first clears a notification still showing under this id, so the new one takes
        // its place instead of stacking.
        izbrisiNotifikaciju(id);

        String title = intent.getStringExtra(TITLE_KEY);
        String subject = intent.getStringExtra(SUBJECT_KEY);
        String body = intent.getStringExtra(BODY_KEY);

        // If decoding throws, e.g. on a null subject or a bad escape sequence, the empty catch
        // leaves subject exactly as it was received.
        try {
            subject = URLDecoder.decode(subject, "UTF-8");
        } catch (Exception exception) {
        }

        Log.i("datumlog", "Prikazujem notifikaciju " + subject);

        Intent intentSvrha= new Intent(context,NotifClickedReceiver.class);
        intentSvrha.putExtra("notifikacija_id",id);
        intentSvrha.putExtra("pravi_notifikacija_id",pravi_id);
        // Using id as the request code gives each notification id its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id, intentSvrha, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_image);

        // The channel id here and in setChannelId must match the channel created above, or the
        // system will not show the notification on Android O and later.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "anna_default")
                .setLargeIcon(largeIcon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(subject)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setWhen(System.currentTimeMillis())
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zvucnotif1));

        //Set Icon
        notification.setSmallIcon(R.drawable.small_image);

        //Set Color
        notification.setColor(Color.parseColor("#858ecc"));

        //Set Channel ID
        notification.setChannelId("anna_default");

        //Send notification NM
        NM.notify(id, notification.build());
        // Logs the impression, e.g. pravi_id 0 produces the event name notif_500coins_imp.
        LogNotifOpenOnFirebase(pravi_id, context);

        Log.i("datumlog", "notif_id_"+Integer.toString(id)+"_sent");
    }

    public void izbrisiNotifikaciju(int id){
        NM.cancel(id);
    }

    void LogNotifOpenOnFirebase(int praviIdNotifikacije, Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String eventName = "notif_"+nizImenaNotifikacija[praviIdNotifikacije]+"_imp";
        Bundle bundle = new Bundle();
        bundle.putString("ime_eventa", eventName);
        Log.i("UnityFirebase", "Loguj Flurry Dogadjaj android studio : " + eventName);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
