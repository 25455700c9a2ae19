/*
 * Builds and posts a notification each time this receiver gets a broadcast, taking the text, image
 * path, id and analytics data from the intent extras. onReceive loads a large icon from the file
 * path through the app's FileProvider and falls back to a bundled drawable when that fails. It
 * makes sure the high-importance channel exists on API 26 and later, then posts a notification
 * that opens UnityPlayerActivity. LogNotificationShown records one analytics event for each posted
 * notification.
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
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileDescriptor;

public class MyHolidayNotifReceiver extends BroadcastReceiver
{
    NotificationManager NM;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Extra keys the sender must use. IMAGE_PATH must be a file path covered by the fileprovider
     * authority, and ID_KEY picks the notification id, so two broadcasts with the same id replace
     * each other.
     */
    public static final String IMAGE_PATH = "image_key";
    public static final String SUBJECT_KEY = "subject_key";
    public static final String ID_KEY = "id_key";
    public static final String COUNTRY_CODE = "country_key";
    public static final String NOTIF_NAME = "notifname_key";

    /**
     * Turns a plain file path into a content URI under the app's FileProvider authority.
     * FileProvider throws IllegalArgumentException for a path outside its configured roots.
     */
    private Uri getUriForShare(String path, android.content.Context context) {
        return FileProvider.getUriForFile(
        context,
        "com.valdanex.virtualbestfriend.fileprovider",
        new File(path));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bitmap bmp;

        // Any failure in this block, such as a missing extra, a path the provider does not cover,
        // or an unreadable file, falls back to the bundled large_image.
        try
        {
            String imagePath = intent.getStringExtra(IMAGE_PATH);
            Uri uri = getUriForShare(imagePath, context);

            //Load the image as a Bitmap
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        }
        catch (Exception ex)
        {
            Log.i("holiday", "no photo");
            ex.printStackTrace();
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_image);
        }

        Log.i("Reklame","krece receiver");
        NM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ChannelId = "anna_default";
        String ChannelName = "anna_default";
        String tekst = intent.getStringExtra(SUBJECT_KEY);
        // Zero serves as both the request code and the flags of the PendingIntent.
        int intentFlags = 0;

        try
        {
            // Creating a channel that already exists does not change its importance, so running
            // this on every broadcast only creates the channel the first time. Below API 26
            // channels do not exist and the channel id goes unused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(ChannelId, ChannelName, importance);
                NM.createNotificationChannel(notificationChannel);
            }
        }
        catch (Exception ex)
        {
            Log.i("Reklame","greska pri kreiranju notification kanala ");
        }

        PendingIntent  contentIntent = PendingIntent.getActivity(context,intentFlags, new Intent(context, UnityPlayerActivity.class), intentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelId)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(tekst)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notif_sound));

        builder.setChannelId(ChannelId);
        builder.setLargeIcon(bmp);
        builder.setSmallIcon(R.drawable.small_image);
        builder.setColor(Color.parseColor("#858ecc"));

        Log.i("Reklame", "zavrshava notif");
        // Without an id extra, 1000 is used, so every such notification replaces the previous one.
        int ID_notifikacije = intent.getIntExtra(ID_KEY, 1000);
        LogNotificationShown(context, intent);
        NM.notify(ID_notifikacije, builder.build());
    }


    /**
     * Logs one Holiday_Notification_imp event per notification, with the event name repeated as
     * its ime_eventa parameter.
     */
    private void LogNotificationShown(Context context, Intent intent)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String country_code = intent.getStringExtra(COUNTRY_CODE);
        String notif_seen_name = intent.getStringExtra(NOTIF_NAME);

        Bundle event_params = new Bundle();
        String ime_eventa = "Holiday_Notification_imp";
        event_params.putString("ime_eventa", ime_eventa);
        Log.i("UnityFirebase","Loguj Flurry Dogadjaj android studio : " + ime_eventa);
        mFirebaseAnalytics.logEvent(ime_eventa, event_params);
    }
}
