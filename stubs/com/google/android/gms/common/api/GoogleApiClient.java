// Stand-in for Play services' API client (sign-in service): the game hands it in; whoever makes it
// says whether it is connected.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();
}
