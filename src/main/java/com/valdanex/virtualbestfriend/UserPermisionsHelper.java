/*
 * Maps two request codes to Android permissions and runs a request flow for them, talking to the
 * Unity side through UnitySendMessage. RequestUserPermission shows the system dialog on a first
 * request. When Android says a rationale should be shown, it shows a first Unity dialog instead.
 * When a refusal was stored before but no rationale is asked for, it shows a second Unity dialog,
 * treating that case as the system dialog no longer appearing. The refusal flag is kept in the
 * default SharedPreferences under a key with the code appended, so it survives restarts.
 */
package com.valdanex.virtualbestfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class UserPermisionsHelper {

    //--------------permisije-------------------------
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";
    SharedPreferences sp;

    boolean explanationDialogShown = false;


    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    public static final int sPERMISSIONS_MICROPHONE_REQUEST_CONST = 2001;

    /**
     * Sentinel string: a code that matches neither constant keeps this value, and the equals
     * checks below use it to detect that case.
     */
    private final String userPermissionNotFound  = "USER_PERMISSION_NOT_FOUND";

    private Activity activityInstance;
    public UserPermisionsHelper(Activity act)
    {
        this.activityInstance = act;
        sp = PreferenceManager.getDefaultSharedPreferences(this.activityInstance);
    }

    public boolean isExplanationDialogShown() {
        return explanationDialogShown;
    }

    public void setExplanationDialogShown(boolean explanationDialogShown) {
        this.explanationDialogShown = explanationDialogShown;
    }

    /**
     * Returns false for any code other than 2000 or 2001, e.g. 1999, instead of throwing.
     */
    public boolean CheckIfUserPermmisionGranted(int permCode) {

        String permission = userPermissionNotFound;

        if (permCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        else if(permCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST){
            permission = android.Manifest.permission.RECORD_AUDIO;
        }
        if(permission.equals(userPermissionNotFound) ){//unknown permission code
            return false;
        }
        return (ContextCompat.checkSelfPermission(activityInstance, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public void RequestUserPermission(int permCode)
    {
        Log.i("Unity","devlog:  RequestUserPermission1");

        String permission = userPermissionNotFound;

        if (permCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            Log.i("Unity","devlog:  RequestUserPermission2");
            permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        else if(permCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST){
            Log.i("Unity","devlog:  RequestUserPermission3");
            permission = android.Manifest.permission.RECORD_AUDIO;
        }
        if(permission.equals(userPermissionNotFound) ){//unknown permission code
            Log.i("Unity","devlog:  RequestUserPermission4");
            return;
        }

        // Android returns true here after the user has denied the permission at least once without
        // blocking further requests, so the refusal flag is stored for this code before the Unity
        // explanation dialog is shown.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, permission))
        {
            Log.i("Unity","devlog:  RequestUserPermission5");
            // Key example: code 2001 is stored as SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX2001,
            // keeping a separate flag for each permission.
            sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX+Integer.toString(permCode), true).apply();
            ShowBackupDialogIfUserRefused(permission, permCode);
        }
        else
        {
            Log.i("Unity","devlog:  RequestUserPermission6");
            // A missing key reads as false, so a permission never refused goes straight to the
            // system dialog.
            boolean isUserRefusedPermissionOnce = sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX+Integer.toString(permCode), false);
            if(isUserRefusedPermissionOnce == false)
            {
                Log.i("Unity","devlog:  RequestUserPermission7");
                ShowSystemDialogForPermission(permission, permCode);//system dijalog for permission
            }
            else //user refused before and the system dialog is no longer shown
            {
                Log.i("Unity","devlog:  RequestUserPermission8");
                ShowBackupDialogIfNotShownAgainChoosen(permCode); // moramo prikazati dijalog da ode u setings
            }
        }
    }

    private void ShowSystemDialogForPermission(String permission, int permCode)
    {
        // The outcome comes back to the activity's permission result callback, with permCode as
        // the request code.
        ActivityCompat.requestPermissions(activityInstance, new String[]{permission}, permCode);//shows system permision dialog
    }

    private void ShowBackupDialogIfUserRefused(String permission, int permCode)
    {
        if (permCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            // Both Unity dialogs call the Komunikacija object, with a third argument that names
            // the permission: writeExternal or microphone.
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog", "writeExternal");
        }
        else if(permCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST){
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog", "microphone");
        }
    }

    /**
     * Requests the permission directly, without the rationale check.
     */
    public void PozoviPermisijuExternalStorage(String a)
    {
        Log.i("Unity","devlog:  PozoviPermisijuExternalStorage");
        // Skips the rationale check and the stored flag, so Unity can ask again directly after its
        // explanation dialog.
        ShowSystemDialogForPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }
    public void PozoviPermisijuMicrophone(String a)
    {
        Log.i("Unity","devlog:  PozoviPermisijuMicrophone");
        ShowSystemDialogForPermission(android.Manifest.permission.RECORD_AUDIO, sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

    /**
     * Any code other than the two constants sends nothing to Unity.
     */
    private void ShowBackupDialogIfNotShownAgainChoosen(int permCode)
    {
        //prikazuj dijalog u unity dijelu

        if (permCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog", "writeExternal");
        }
        else if(permCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST){
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog", "microphone");
        }
    }

    public void GoToSettingsExternalStorage(String a) {
        Log.i("Unity","devlog:  GoToSettingsExternalStorage");
        // Opens this app's details page in system settings, where the user can grant a permission
        // by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request code tells the activity which settings visit returned, here storage and 2001
        // for microphone below.
        this.activityInstance.startActivityForResult(intent, sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    public void GoToSettingsMicrophone(String a) {
        Log.i("Unity","devlog:  GoToSettingsMicrophone");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.activityInstance.startActivityForResult(intent, sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

}
