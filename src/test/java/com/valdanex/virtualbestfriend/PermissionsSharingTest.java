/*
 * Covers runtime permission handling for the microphone (request code 2001) and external storage
 * (2000), the results that come back from requests and from the settings screen, saving photos to
 * the public gallery, and sharing photos, shop banners and friend codes. Permission checks report
 * to the game through GameHost.unityMessages(). Shares start intents whose streams are content
 * URIs under the app's FileProvider authority. A gallery save that is blocked on storage
 * permission is held until the permission result arrives, and then it completes.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsSharingTest {
    /**
     * Content URI prefix for the FileProvider; shared files are expected under it instead of as
     * plain file paths.
     */
    private static final String PROVIDER = "content://com.valdanex.virtualbestfriend.fileprovider/";
    private Application app;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void startGame() throws Exception {
        GameHost.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Drains intents started during launch so each test sees only its own.
        shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes a three-byte file into app-specific external storage. That is why the gallery copy is
     * later expected to be exactly 3 bytes long.
     */
    private File photo(String name) throws Exception {
        File photo = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        return photo;
    }

    /**
     * Checks that the most recent request asked for exactly one permission with the expected
     * request code.
     */
    private void assertAsked(String permission, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    private void assertOpensSettings(int requestCode) {
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.valdanex.virtualbestfriend"), settings.intent.getData());
        assertEquals(requestCode, settings.requestCode);
    }

    @Test
    public void microphoneCheckAsksOrSendsTheRightDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // When the permission is already granted, the game gets ImaPermisiju and no request is
        // made.
        activity.ProveriPermisijuMikrofon("");
        assertTrue(activity.CheckMicPermision(""));
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(activity.CheckMicPermision(""));
        // Denied with no rationale to show, the first check asks the system directly with code
        // 2001 and sends no message.
        activity.ProveriPermisijuMikrofon("");
        assertAsked(Manifest.permission.RECORD_AUDIO, 2001);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With a rationale wanted, the game is told to show the first dialog.
        activity.ProveriPermisijuMikrofon("");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // Back in the denied, no-rationale state, the check now sends the second dialog instead of
        // asking again as it did earlier.
        activity.ProveriPermisijuMikrofon("");
        assertEquals(List.of("ImaPermisiju microphone", "PrikaziPrviDijalog microphone", "PrikaziDrugiDijalog microphone"),
                GameHost.unityMessages());
    }

    @Test
    public void storageCheckAsksOrSendsTheRightDialog() {
        assertFalse(activity.CheckExternalStoragePermision(""));
        activity.ProveriPermisijuExternalStorage2("");
        assertAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2000);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The rationale here sends PrikaziPrviDijalog for storage. Once granted, the next check
        // reports ImaPermisiju.
        activity.ProveriPermisijuExternalStorage2("");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.CheckExternalStoragePermision(""));
        activity.ProveriPermisijuExternalStorage2("");
        assertEquals(List.of("PrikaziPrviDijalog writeExternal", "ImaPermisiju writeExternal"), GameHost.unityMessages());
    }

    @Test
    public void razneFunkcijeAsksDirectlyOrOpensAppSettings() {
        activity.RazneFunkcije("PozoviPermisijuMicrophone", "Engleski");
        assertAsked(Manifest.permission.RECORD_AUDIO, 2001);
        activity.RazneFunkcije("PozoviPermisijuExternalStorage", "Engleski");
        assertAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2000);
        activity.RazneFunkcije("GoToSettingsMicrophone", "Engleski");
        assertOpensSettings(2001);
        activity.RazneFunkcije("GoToSettingsExternalStorage", "Engleski");
        assertOpensSettings(2000);
    }

    @Test
    public void permissionResultsReachTheGameAndSaveTheWaitingPhoto() throws Exception {
        // A result of -1 is a denial and produces NemaPermisiju. Returning from settings through
        // onActivityResult with the same code re-checks and now finds the grant.
        activity.onRequestPermissionsResult(2001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onActivityResult(2001, 0, null);
        assertEquals(List.of("NemaPermisiju microphone", "ImaPermisiju microphone"), GameHost.unityMessages());

        activity.OsveziGaleriju(photo("slika.png").getAbsolutePath());
        // Without storage permission the save is not done: a request with code 2000 is made and no
        // toast appears yet.
        assertAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted result for 2000 completes the photo save that was waiting, which the toast
        // confirms.
        activity.onRequestPermissionsResult(2000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("Saved to Phone Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryCopiesThePhotoAndNamesItToTheMediaStore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A path to a file that does not exist is dropped silently, with no toast.
        activity.OsveziGaleriju(new File(app.getExternalFilesDir(null), "nema.png").getAbsolutePath());
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.OsveziGaleriju(photo("slika.png").getAbsolutePath());
        // The copy goes to DCIM/Camera under the original name prefixed with "Anna", so slika.png
        // becomes Annaslika.png.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/Annaslika.png");
        assertEquals(3, copy.length());
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The copy is registered in MediaStore by its file path, and a media-scan broadcast for
        // the same file follows.
        assertEquals(copy.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertEquals("Saved to Phone Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoSharesSendTheStreamWhileTheWaitDialogShows() throws Exception {
        String path = photo("slika.png").getAbsolutePath();
        Uri stream = Uri.parse(PROVIDER + "external_files/slika.png");
        // Instagram sharing shows a "Please wait" dialog and starts a targeted SEND whose stream
        // maps external files to the external_files path.
        activity.ShareSlikeIN(path);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please wait", shadowOf(wait).getTitle().toString());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(stream, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pausing and resuming the activity dismisses the wait dialog.
        controller.pause().resume();
        assertFalse(wait.isShowing());

        activity.ShareSlikeTW(path, "Engleski");
        share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("Look at my pet in My Best Friend Anna!", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.ShareSlikeFB(path);
        assertEquals("com.facebook.katana", shadowOf(app).getNextStartedActivity().getPackage());
        activity.DefaultShareSlike(path);
        share = shadowOf(app).getNextStartedActivity();
        // The default share names no package, so any app may take it. It still carries the stream
        // and the share text.
        assertNull(share.getPackage());
        assertEquals(stream, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look at my pet in My Best Friend Anna!", share.getStringExtra(Intent.EXTRA_TEXT));

        // A missing file and an unresolvable Twitter intent both leave the wait dialog dismissed
        // rather than left showing.
        activity.ShareSlikeFB("/nema/slike.png");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).checkActivities(true);
        activity.ShareSlikeTW(path, "Engleski");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopSharesSendTheBannerAndLogTheEvent() {
        // Each row gives the action, the expected target package (null means untargeted), the
        // event to log and the expected share text. The Facebook row expects no text and the
        // Instagram row an empty one.
        String[][] shares = {{"ShareSlikeFBIzSharePonude", "com.facebook.katana", "Share_facebook_shop", null},
                {"ShareSlikeINIzSharePonude", "com.instagram.android", "Share_instagram_shop", ""},
                {"ShareSlikeTwitterIzSharePonude", "com.twitter.android", "Share_twitter_shop", "Look at my pet in My Best Friend Anna!"},
                {"DefaultShareSlikeIzSharePonude", null, "Share_default_shop", "Look at my pet in My Best Friend Anna!"}};
        for (String[] expected : shares) {
            activity.RazneFunkcije(expected[0], "Engleski");
            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[1], share.getPackage());
            assertEquals(Uri.parse(PROVIDER + "files/MyBestFriendAnna/image.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(expected[3], share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(expected[2], GameHost.events().get(GameHost.events().size() - 1));
        }
        // The shop banner is written under files/MyBestFriendAnna before sharing, so the file must
        // exist and be non-empty.
        assertTrue(new File(app.getFilesDir(), "MyBestFriendAnna/image.jpg").length() > 0);
    }

    @Test
    public void friendCodesAreSharedThroughAChooser() {
        activity.AskFriendsForCode("");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send me your friend code for My Best Friend Anna!",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        activity.ShareMyCode("K7Q2");
        chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("My friend code in My Best Friend Anna is K7Q2",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // A null code starts nothing.
        activity.ShareMyCode(null);
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.RazneFunkcije("ShareGalery0", "Engleski");
        // ShareGalery0 sets tipShareSlike to 1 and ShareGalery1 sets it to 0.
        assertEquals(1, MiscellaneousHelper.tipShareSlike);
        activity.RazneFunkcije("ShareGalery1", "Engleski");
        assertEquals(0, MiscellaneousHelper.tipShareSlike);
    }
}
