package com.valdanex.virtualbestfriend;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

/**
 * The app's Application. It gives UnityPlayerActivity its instance and the A/B group of this
 * install: drawn once on the first start and kept under KljucZaABtest.
 */
public class GameAppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UnityPlayerActivity.instancaGameAppClass = this;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sp.contains(UnityPlayerActivity.KljucZaABtest)) {
            sp.edit().putBoolean(UnityPlayerActivity.KljucZaABtest, new Random().nextBoolean()).apply();
        }
        UnityPlayerActivity.testA = sp.getBoolean(UnityPlayerActivity.KljucZaABtest, false);
        Log.i("Unity", "AB test grupa: " + (UnityPlayerActivity.testA ? "A" : "B"));
    }
}
