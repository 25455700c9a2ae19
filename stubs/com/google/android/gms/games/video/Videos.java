// Stand-in for Play games services' video capture (a sign-in service): capture is supported for a
// connected client, and the capture overlay it hands out shows and is then dismissed by the
// viewer, both on the main looper.
package com.google.android.gms.games.video;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class Videos {
    public static final int CAPTURE_OVERLAY_STATE_SHOWN = 1;
    public static final int CAPTURE_OVERLAY_STATE_CAPTURE_STARTED = 2;
    public static final int CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED = 3;
    public static final int CAPTURE_OVERLAY_STATE_DISMISSED = 4;

    private CaptureOverlayStateListener listener;

    public interface CaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }

    public boolean isCaptureSupported(GoogleApiClient client) {
        return client.isConnected();
    }

    public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
        this.listener = listener;
    }

    public void unregisterCaptureOverlayStateChangedListener(GoogleApiClient client) {
        listener = null;
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final int state : new int[]{CAPTURE_OVERLAY_STATE_SHOWN, CAPTURE_OVERLAY_STATE_DISMISSED}) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCaptureOverlayStateChanged(state);
                    }
                }
            });
        }
        return new Intent("com.google.android.gms.games.video.CAPTURE_OVERLAY");
    }
}
