/*
 * Handles a tap on a notification from MyReceiver: when the intent carries a non-negative
 * pravi_notifikacija_id it logs a Firebase click event named from nizImenaNotifikacija, and it
 * always starts UnityPlayerActivity.
 */
package com.valdanex.virtualbestfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class NotifClickedReceiver extends BroadcastReceiver {

    private FirebaseAnalytics mFirebaseAnalytics;
    String[] nizImenaNotifikacija = new String[]{ "500coins", "retention1","retention2","retention3","retention4","hungry1","hungry2","sleepy1","sleepy2","awake1","awake2","spec_off1","spec_off2","new_item","teeth1","teeth2","color1","color2","pee1","pee2","shower1","shower2","games1","games2","emma","masha","kitty","wheel1", "wheel2","nails1","nails2" };

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.hasExtra("pravi_notifikacija_id")){
            // The -1 default, together with the check below, skips logging for negative ids, so
            // only indexes from 0 up reach the array.
            int praviIdNotifikacije = intent.getIntExtra("pravi_notifikacija_id", -1);
            if(praviIdNotifikacije>=0) {
                LogNotifOpenOnFirebase(praviIdNotifikacije, context);
            }
        }

        Intent i = new Intent(context, UnityPlayerActivity.class);
        // A receiver context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    void LogNotifOpenOnFirebase(int praviIdNotifikacije, Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // praviIdNotifikacije must be below 31. For example, 0 gives "notif_500coins_click".
        String eventName = "notif_"+nizImenaNotifikacija[praviIdNotifikacije]+"_click";
        Bundle bundle = new Bundle();
        bundle.putString("ime_eventa", eventName);
        Log.i("UnityFirebase", "Loguj Flurry Dogadjaj android studio : " + eventName);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

}
