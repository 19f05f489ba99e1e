/*
 * Turns the system's audio-becoming-noisy broadcast into this app's pause broadcast, which
 * MusicService's receiver handles by pausing only when controls are clickable.
 */
package com.welvetra.shiamedia.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvetra.shiamedia.Service.MusicService;

public class MusicIntetnReciver extends BroadcastReceiver {
    public MusicIntetnReciver() {
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if(intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent intentPause = new Intent(MusicService.ACTION_PAUSE);
            ctx.sendBroadcast(intentPause);
        }
    }
}
