/*
 * Two static helpers: one reports whether a connected network is active, the other asks the system
 * to stop MusicService.
 */
package com.welvetra.shiamedia.Functions;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvetra.shiamedia.InitializeParse;
import com.welvetra.shiamedia.Service.MusicService;

public class Func {

    /**
     * Takes its context from InitializeParse, so it needs no Context argument but works only once
     * the Application's onCreate has stored one.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) InitializeParse.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network gives false, as does a network that is present but not connected.
        return network != null && network.isConnected();
    }

    /**
     * Stops the music service, which drops its notification and releases the player.
     */
    public static void closeService(Context context) {
        context.stopService(new Intent(context, MusicService.class));
    }
}
