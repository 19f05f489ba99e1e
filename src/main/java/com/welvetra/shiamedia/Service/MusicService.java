/*
 * A service that plays a list of songs, audio or video, through one MediaPlayer. A client binds,
 * takes the service from MusicBinder, calls registerClient, then sets a list and position and
 * calls playSong. Playback starts asynchronously in onPrepared, and onCompletion moves on through
 * playNext. songs, songPosn and the pre-shuffle copy songsNoShff are shared by every navigation
 * method. Notification buttons send action broadcasts that NotifyServiceReceiver, registered in
 * onBind, turns into the same calls. The clickable flag blocks play and pause while a song
 * prepares or buffers.
 */
package com.welvetra.shiamedia.Service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.Models.MediaModel;
import com.welvetra.shiamedia.MyLifecycleHandler;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("ALL")
public class MusicService extends Service implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener {

    public static final String ACTION_PAUSE = "com.welvetra.shiamedia.action.pause";
    public static final String ACTION_PLAY = "com.welvetra.shiamedia.action.play";
    public static final String ACTION_STOP = "com.welvetra.action_stop";
    public static final String ACTION_NEXT = "com.welvetra.action.next";
    public static final String ACTION_PREVIOUS = "com.welvetra.action.previous";
    public static final String ACTION_NEW = "com.welvetra.action.new";
    /**
     * Created and registered in onBind, unregistered in onDestroy.
     */
    public static NotifyServiceReceiver myReciver;
    /**
     * Static, so it is shared by all service instances and read when building the notification's
     * activity intent.
     */
    public static boolean isVideo = false;
    /**
     * Static copy of the last prepared title so getCurrnetTitle works without a service reference;
     * null before the first onPrepared.
     */
    private static String title;
    /**
     * Percentage from onBufferingUpdate; playSong sets it to 100 for local files.
     */
    private int buffer;
    private SurfaceHolder.Callback surfaceCallback;
    public MediaPlayer player;
    /**
     * Index into songs; onCreate moves it from -1 to 0, and searchId can set it to -123 when a
     * song is not found.
     */
    private int songPosn = -1;
    private final IBinder musicBind = new MusicBinder();
    /**
     * Current play order, possibly shuffled; songsNoShff holds the order captured by the last
     * shuffle call.
     */
    private ArrayList<Song> songs;
    private ArrayList<Song> songsNoShff;
    private Notification notification;
    /**
     * False from bind until onPrepared (audio) or surfaceCreated (video), and during buffering;
     * gates play and pause.
     */
    private boolean clickable = false;
    private int savedPosn;
    private boolean stopplay;
    /**
     * Null until registerClient; most playback paths call it without a null check, so a client
     * must register before playing.
     */
    private Callbacks activity;
    public boolean isRepeat = false;
    public boolean isShuffle = false;
    private boolean rotation = false;
    private boolean focuswasLoss = false;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PB", "Service OnCreate");
        // Func.closeService is called when MyLifecycleHandler.isLast() is true, but setup below
        // still runs in this call.
        if(MyLifecycleHandler.isLast()) {
            Func.closeService(getApplicationContext());
        }
        // Moves songPosn from -1 to 0 so getters index a valid slot once a list is set.
        setSong(0);
        player = new MediaPlayer();
        initMusicPlayer();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order: drop the foreground notification, give up audio focus, release the player, then
        // unregister the receiver added in onBind.
        stopForeground(true);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        player.release();
        player=null;
        unregisterReceiver(myReciver);
    }

    /**
     * Resets the player and starts async preparation of songs[songPosn]; nothing plays until
     * onPrepared. It needs a set list and an in-range position, and an IOException from
     * setDataSource is only logged, leaving the player idle.
     */
    public void playSong() {
        Log.d("PLAY","Playsong()");
        if(player != null) {
            player.reset();
            Song playSong = songs.get(songPosn);
            // getCorrectPath sets PlayList's local flag, so the check below must come after this
            // call. Spaces become %20 and a hash %23, e.g. "my song #1" becomes "my%20song%20%231".
            String nurl = MediaModel.getCorrectPath(playSong.getUrl(), playSong.getTitle(), getApplicationContext()).replaceAll(" ", "%20").replace("#", "%23");
            // Local files need no buffering, so the buffer is reported full at once; streams keep
            // the old value until onBufferingUpdate.
            if (PlayList.isLocalsong()) {
                buffer = 100;
            }
            try {
                Log.d("PB", "After encoding: " + nurl);
                // Audio playback detaches any surface left from earlier video playback.
                if (!isVideo) {
                    player.setDisplay(null);
                }
                player.setDataSource(nurl);
                player.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Must run after the player is created; the service itself handles every registered event, and
     * STREAM_MUSIC matches the stream used for audio focus in start.
     */
    private void initMusicPlayer() {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
    }

    /**
     * With isnew true it adds an anonymous callback whose surfaceCreated attaches the surface and
     * restarts the song; holder must then be non-null. With false it replaces that callback with
     * the service's own, which reattaches without restarting. Removing before adding keeps
     * callbacks from being registered twice.
     */
    public void setDisplay(SurfaceHolder holder, boolean isnew) {
        Log.d("PBEV","setdisplay=-=-=-=-");
        player.setDisplay(null);

        if (isnew) {
            Log.d("PBBBB", "added new callbacks is null? : " + (holder==null));

            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d("PBEV", "surfaceCreated2");
                    // Clears the old display before attaching the new surface.
                    player.setDisplay(null);
                    player.setDisplay(holder);
                    playSong();
                    activity.onBinded(null,"",false);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.d("PBEV", "surfaceChanged2");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.d("PBEV", "surfaceDestroyed2");
                    Log.d("PBEV", "pause,setdisplay");
                    // Pauses before detaching, since the surface is going away.
                    player.pause();
                    player.setDisplay(null);
                }
            };
            Log.d("PBEV", "TERAZ");
            holder.addCallback(surfaceCallback);
        } else {
            if (holder != null) {
                holder.removeCallback(surfaceCallback);
                holder.removeCallback(this);
                Log.d("PBBBB", "added this callbacks");
                holder.addCallback(this);
            }
        }
    }


    /**
     * Stores deep copies so later changes to the caller's list do not change the queue. Shuffling
     * reads songs.get(songPosn), so the position must be valid for the new list first.
     */
    public void setList(ArrayList<Song> theSongs) {
        songs = cloneList(theSongs);
        if (isShuffle) {
            shuffle();
        }
    }

    public boolean listSetted() {
        return songs != null && !songs.isEmpty();
    }

    public void setSong(int songID) {
        Log.d("PB", "Song settet to " + songID);
        songPosn = songID;
    }


    /**
     * Tells the client the song ended, then advances. Example with 3 songs: position 1 goes to 2;
     * position 2 wraps to 0, sets stopplay and still plays song 0.
     */
    public void playNextbt() {
        activity.onEndSong();
        if (songs.size()-1 > songPosn) {
            Log.d("PB","set Next Song");
            setSong(songPosn + 1);
        } else {
            setSong(0);
            stopplay = true;
        }
        playSong();
    }

    /**
     * At position 0 it stays at 0 and replays the first song.
     */
    public void playPrevbt() {
        activity.onEndSong();
        if (songPosn >= 1) {
            setSong(songPosn - 1);
        } else {
            setSong(0);
        }
        playSong();
    }

    /**
     * Saves the current order, then shuffles around the playing song so it stays at index 0.
     * Example: [A,B,C,D] at position 2 (C) saves [A,B,C,D], shuffles [A,B,D] to, say, [D,A,B], and
     * yields [C,D,A,B] with position 0.
     */
    public void shuffle() {
        Log.d("PBsong ", "Shuffle");
        songsNoShff = cloneList(songs);
        Song current = songs.get(songPosn);
        songs.remove(songPosn);
        Collections.shuffle(songs);
        songs.add(0, current);
        songPosn = 0;
    }

    /**
     * Restores the order saved by shuffle and finds the current song in it, so shuffle must have
     * run first.
     */
    public void unshuffle() {
        Song curr = songs.get(songPosn);
        songs = cloneList(songsNoShff);
        songPosn = searchId(curr, songs);
    }

    /**
     * Linear search for the first song that sameas matches; -123 marks not found, and any later
     * songs.get with it throws.
     */
    private int searchId(Song current, ArrayList<Song> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).sameas(current)) {
                return i;
            }
        }
        return -123;
    }

    /**
     * Converts an index in the unshuffled order to its index in the current order. Example: saved
     * [A,B,C,D], current [C,D,A,B], pos 1 (B) gives 3.
     */
    public void setSongShuffled(int pos) {
        songPosn = searchId(songsNoShff.get(pos), songs);
        Log.d("MSSongs", "SongsPosn = " + songPosn);
    }

    /**
     * Copies each Song with its copy constructor, so edits to either list's songs do not affect
     * the other.
     */
    public static ArrayList<Song> cloneList(ArrayList<Song> songList) {
        ArrayList<Song> clonedList = new ArrayList<Song>(songList.size());
        for (Song song : songList) {
            clonedList.add(new Song(song));
        }
        return clonedList;
    }

    /**
     * With repeat on it replays the same index; otherwise it advances as the next button does.
     */
    public void playNext() {
        if(isRepeat){
            activity.onEndSong();
            playSong();
        } else {
            playNextbt();
        }
    }

    public static String getCurrnetTitle() {
        return title;
    }

    public String getCurrnetUrl() {
        return songs.get(songPosn).getUrl();
    }

    /**
     * Requests audio focus on every start, then refreshes the notification and broadcasts
     * ACTION_NEW.
     */
    public void start() {
        activity.onStartPlay();
        Log.d("PBMS", "PLAy");
        AudioManager am = (AudioManager ) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d("PBEV", "PLAy");
        player.start();
        notyficationUpdate();
    }

    public void pause() {
        Log.d("PBEV", "PAUse");
        activity.onStopPlay();
        player.pause();
        notyficationUpdate();
    }

    /**
     * Audio keeps a foreground notification rebuilt to show play or pause; video leaves the
     * foreground state. ACTION_NEW is not in NotifyServiceReceiver's filter, so other receivers
     * handle it.
     */
    private void notyficationUpdate() {
        Log.d("PB", "Notyfication update");
        if (!isVideo) {
            setNotification();
        } else {
            stopForeground(true);
        }

        sendBroadcast(new Intent(ACTION_NEW));
    }

    public double getDuration() {
        return player.getDuration();
    }

    /**
     * Returns 0 once onDestroy has cleared the player.
     */
    public double getCurrentPosition() {
        double cur = 0;
        if (player != null)
            cur = player.getCurrentPosition();
        return cur;
    }

    public void seekTo(int msec) {
        Log.d("PBEV", "seekto");
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    public boolean started() {
        if (player != null && songPosn != 0) {
        }
        return true;
    }

    public int getBufferPercentage() {
        return buffer;
    }

    public boolean canClick() {
        return clickable;
    }

    public void setClick(boolean clickable) {
        this.clickable = clickable;
    }

    public void setRot(boolean rotation) {
        this.rotation = rotation;
    }

    public boolean getRot() {
        return rotation;
    }


    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * Controls stay disabled until the next song reaches onPrepared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("PBEV", "onCompletion");
        clickable = false;
        Log.d("PB", "Song ended");
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("PBEV", "onError: " + what + " extra: " + extra);
        // Prepares the song at songPosn again without changing position.
        playSong();

        return false;
    }

    /**
     * Caches the title, notifies the client and records the current song in PlayList. Audio gets
     * its notification, enables controls and starts here. Video stays prepared but not started,
     * and surfaceCreated enables its controls.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("PBEV","onPrepared");
        Log.d("PB", " prepered");
        Log.e("PB", "Clickabe is true now");
        title=songs.get(songPosn).getTitle();

        activity.onNewSongStart(getSongTitle(), getSongUrl());
        PlayList.setCurrSong(getSongTitle());
        if (!isVideo) {
            setNotification();
            clickable = true;
            Log.d("PBEV", "PLAy");
            mp.start();
        } else {
            stopForeground(true);
        }

    }
    /**
     * Detaches the display and both kinds of surface callback from holder.
     */
    public void removeCallbacks(SurfaceHolder holder) {
        Log.d("PBEV","setDisplay");
        player.setDisplay(null);
        holder.removeCallback(surfaceCallback);
        holder.removeCallback(this);
    }

    /**
     * Registers the receiver for the five control actions. The broadcast intents from
     * setNotification carry no category, so the added category does not keep them from matching.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PBEV","onBind");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_STOP);
        filter.addCategory("com.welvetra.shiamedia");

        myReciver = new NotifyServiceReceiver();
        registerReceiver(myReciver, filter);
        Log.d("PB", "onBind");
        clickable = false;
        Log.d("PBisss", "bind");
        return musicBind;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("PBEV","onRebind");
        clickable = true;
        Log.d("PB", "reBind");
        super.onRebind(intent);
        Log.d("PB", "reBind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("PBEV","onUnBind");
        Log.d("PB", "unBind");
        return false;
    }

    /**
     * Percent of the stream buffered, 0 to 100.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("PBUFFER", "Precent is: " + percent);
        buffer = percent;
    }

    /**
     * Controls are disabled while buffering. Returning true marks the info as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("OnInfo", "oi " + what);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                //Called when mediaPlayer is in low internet and don't know whats gonna happend
                Log.d("OnInfo", "buffer start");
                activity.onBufferingStart();

                clickable = false;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d("OnInfo", "buffer strop");
                activity.onBufferingStop();

                clickable = true;
                break;
        }
        // Returns true for every code, including ones not handled above.
        return true;
    }

    /**
     * Pushes the current song to a newly registered client, then its playing state through binded.
     */
    public void connected() {
        Log.d("PBEV","connected");
        if (player != null) {
            activity.onNewSongStart(getSongTitle(), getSongUrl());
            binded();
        }
    }

    /**
     * Skipped until a list exists, since the title and url getters index songs.
     */
    public void binded() {
        if (songs != null) {
            activity.onBinded(getSongTitle(), getSongUrl(),isPlaying());
        }
    }

    /**
     * Leaves the player idle, so it cannot play again until playSong prepares a source.
     */
    public void stopEvery() {
        Log.d("PBEV", "reset");
        player.reset();
    }

    /**
     * Gives a bound client in the same process the live service instance.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Play and pause honor canClick; previous, next and stop act at any time. Previous repeats
     * playPrevbt's index logic but notifies the client after moving. Next keeps repeat mode
     * through playNext. Stop pauses and leaves the foreground state but keeps the player.
     */
    public class NotifyServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase(ACTION_PLAY)) {
                if (canClick()) {
                    Log.d("PBEV", "PLAy");
                    start();
                }
            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                if (canClick()) {
                    Log.d("PBEV", "PAUse");
                    pause();
                }
            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {

                if (songPosn >= 1) {
                    setSong(songPosn - 1);
                } else {
                    setSong(0);
                }
                activity.onEndSong();
                playSong();
            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                playNext();
            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                Log.d("PBEV", "PAUse");

                activity.onStopPlay();
                player.pause();

                stopForeground(true);

            }
            Log.d("PB", "I rec action: " + action);
        }
    }

    /**
     * Each button gets a broadcast PendingIntent for its action; all use request code 0 but differ
     * by action, so they stay distinct. Only one of play and pause is visible, based on isPlaying.
     * FLAG_CANCEL_CURRENT keeps the activity extras current, and startForeground with id 1
     * replaces the same notification on each call.
     */
    public void setNotification() {
        Log.d("PB", "notify-------------");

        RemoteViews notificationView = new RemoteViews(getPackageName(),
                R.layout.notification_mediaplayer);
        Intent intentApp = new Intent(getApplicationContext(), MediaPlayerActivity.class);
        intentApp.putExtra("Stops", true);
        intentApp.putExtra("Video", isVideo);


        Intent intentStart = new Intent(ACTION_PLAY);

        Intent intentPause = new Intent(ACTION_PAUSE);
        Intent intentNext = new Intent(ACTION_NEXT);
        Intent intentPrev = new Intent(ACTION_PREVIOUS);
        Intent intentClose = new Intent(ACTION_STOP);


        PendingIntent mIntent = PendingIntent.getActivity(this, 0, intentApp, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent sIntent = PendingIntent.getBroadcast(this, 0, intentStart, 0);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intentPause, 0);
        PendingIntent nIntent = PendingIntent.getBroadcast(this, 0, intentNext, 0);
        PendingIntent prIntent = PendingIntent.getBroadcast(this, 0, intentPrev, 0);
        PendingIntent stIntent = PendingIntent.getBroadcast(this, 0, intentClose, 0);

        notificationView.setOnClickPendingIntent(R.id.prev, prIntent);
        notificationView.setOnClickPendingIntent(R.id.play, sIntent);
        notificationView.setOnClickPendingIntent(R.id.next, nIntent);
        notificationView.setOnClickPendingIntent(R.id.pause, pIntent);
        notificationView.setOnClickPendingIntent(R.id.cross, stIntent);
        notificationView.setTextViewText(R.id.nameSong, PlayList.getOnlyTitle(getSongTitle()));

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(mIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        if (isPlaying()) {
            notificationView.setViewVisibility(R.id.play, View.GONE);
            notificationView.setViewVisibility(R.id.pause, View.VISIBLE);
            notificationBuilder.setContent(notificationView);
        } else {
            notificationView.setViewVisibility(R.id.play, View.VISIBLE);
            notificationView.setViewVisibility(R.id.pause, View.GONE);
            notificationBuilder.setContent(notificationView);

        }
        notification = notificationBuilder.build();
        startForeground(1, notification);

    }

    /**
     * Toggles play and pause, doing nothing without a player or list, or while controls are
     * disabled.
     */
    public void click() {
        if (player != null && songs != null) {
            if (isPlaying()) {
                if (canClick()) {
                    Log.d("PBEV", "PAUse");
                    pause();
                }
            } else {
                if (canClick()) {
                    Log.d("PBEV", "PLAy");
                    start();
                }
            }
        }
    }



    public void setIsVideo(boolean video) {
        isVideo = video;
        Log.d("Pbv", "settt isss videooooo toooo " + isVideo);
    }

    /**
     * Throws when the list is unset or songPosn is out of range; getSongUrl has the same rule.
     */
    public String getSongTitle() {
        return songs.get(songPosn).getTitle();
    }
    public String getSongUrl(){
        return songs.get(songPosn).getUrl();
    }
    /**
     * Unlike the anonymous callback from setDisplay, this reattaches the surface and enables
     * controls without restarting the song.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("PBEV","setdisplay");
        player.setDisplay(null);
        Log.d("PBEV", "surfaceCreated");
        player.setDisplay(holder);
        setClick(true);
        activity.onNewSongStart(getSongTitle(), getSongUrl());
        activity.onBinded(null, "", false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("PBEV", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("PBEV","surfaceDestroyed");
        Log.d("PBEV","PAUse");
        Log.d("PBEV","setdisplay");
        player.pause();
        player.setDisplay(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses on lasting or short focus loss and drops the volume to 0.1 on loss that allows
        // ducking; regaining focus only sets the volume back to 1.0 and never resumes a paused
        // player.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // restore full volume
                if (player != null) {
                    player.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Pause playback
                if (player != null && player.isPlaying()) {
                    pause();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume

                if (player != null && player.isPlaying()) {
                    pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (player != null && player.isPlaying())
                    player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * The cast throws ClassCastException unless the activity implements Callbacks; call this
     * before any playback method that notifies the client.
     */
    public void registerClient(Activity activity) {
        this.activity = (Callbacks)activity;
    }
    /**
     * Events the service pushes to its registered client, such as song start, song end, buffering
     * and play state.
     */
    public interface Callbacks {
        void onEndSong();
        void onNewSongStart(String title, String url);
        void onBinded(String title, String url, boolean isPlaying);
        void onBufferingStart();
        void onBufferingStop();
        void onStopPlay();
        void onStartPlay();
        boolean nowSong();
    }
}
