// Stand-in for Play games services' entry point (a sign-in service).
package com.google.android.gms.games;

import com.google.android.gms.games.video.Videos;

public final class Games {
    public static final Videos Videos = new Videos();
}
