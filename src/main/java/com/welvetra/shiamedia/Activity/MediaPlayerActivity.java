/*
 * Runs a playback screen for audio and video tracks played by MusicService, and lets the user like
 * or unlike the current track through Parse. onStart binds to and starts the service. Once
 * connected, this activity registers as its client and then either starts a track from
 * PlayList.songList or reattaches to what is already playing. The service reports track starts,
 * pauses, ends and buffering through the Callbacks methods. Each track start resets the seek bar,
 * restarts the UpdateSongTime polling loop through startPlaying, and loads like data with
 * CheckLikes. A like tap changes a local MineLikes copy at once and queues a server update in the
 * static likedWaitList; the update is sent after LIKE_DELAY unless a second tap cancels it.
 */
package com.welvetra.shiamedia.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvetra.shiamedia.Activity.Dialogs.AddToPlayListActivity;
import com.welvetra.shiamedia.Models.MediaModel;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Service.MusicService;
import com.welvetra.shiamedia.Song;
import com.welvetra.shiamedia.Utils.MyUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaPlayerActivity extends FragmentActivity implements MusicService.Callbacks {

    /**
     * Uptime delay in milliseconds between a like or unlike tap and its server send. A second tap
     * inside this window cancels the send instead of queuing another.
     */
    private static final long LIKE_DELAY = 2000;
    /**
     * Static, so the last intent used to bind the service is shared by every instance of this
     * screen. onStart replaces it.
     */
    public static Intent playIntent;
    /**
     * 0 means the seek bar's max has not yet been set for the current track. startPlaying sets the
     * max once and then stores 1, and onNewSongStart stores 0 again. Being static, the flag is
     * shared across instances of this screen.
     */
    public static int oneTimeOnly;

    // Like/unlike changes waiting to be sent to the server, keyed by path + name
    private static Map<String, Song> likedWaitList = new HashMap<>();

    /**
     * Playback position and duration in milliseconds, as read from the service. They are held as
     * doubles but cast to long or int wherever they are used.
     */
    private double startTime;
    private double finalTime;

    private Handler myHandler;
    private ImageView playPause;

    private TextView currentTime, totalTime, back, artist, songTitle, likesNumber;
    private SeekBar seekbar;

    private ImageView serce;
    private LinearLayout addtoPL;
    private LinearLayout likeit;

    /**
     * True while the user drags the seek bar. UpdateSongTime then takes the time from the bar
     * instead of the player and polls every 10 ms.
     */
    private boolean moving;
    private String songName;
    private String url;
    private String extrapath;

    private Handler handler, handlerlike;
    private Runnable fadeOut, myRunnable;

    public ArrayList<Song> songList;
    private MusicService musicSrv;

    private boolean isvideo;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private LinearLayout taskBar, layout17;
    private RelativeLayout rate, names, surfaceCont;

    private ImageView buttonSetLandscape;
    private ImageView buttonSetPortrait;

    private ImageView repeat, shuffle;

    private DecimalFormat df;
    /**
     * True unless the intent asked to show the running playback. It picks the branch taken in
     * onServiceConnected and onNewSongStart, and nowSong returns it to the service.
     */
    private boolean startnew;
    private int songId;
    private boolean landscape, anim;
    /**
     * Only read when startnew is false: it decides whether a paused track resumes after
     * onNewSongStart has set up the bar.
     */
    private boolean andplay;
    private ProgressBar loading;

    private Sensor mOrientation;
    private SensorManager mSensorManager;
    private boolean liked;
    private String urlPath;

    /**
     * Like taps are ignored unless this is true. CheckLikes sets it once the shown track's like
     * state is known. Prev, next, a song end and buffering clear it.
     */
    public boolean canchangelike;
    /**
     * canchangelike as it was when buffering started.
     */
    private boolean likesBeforeBuffering;
    /**
     * True while a like or unlike send for the current track waits in likedWaitList. A tap while
     * it is true cancels that send instead of queuing a new one. It is recomputed from the wait
     * list on each tap and track change, so it does not depend on earlier taps on this instance.
     */
    private boolean issending;


    public MediaPlayerActivity() {
        this.startTime = 0;
        this.myHandler = new Handler();
        this.moving = false;
        // Pads the seconds part of a time to two digits, e.g. 5 becomes "05", so that 3 minutes 5
        // seconds shows as "3:05".
        this.df = new DecimalFormat("00");
        this.startnew = false;
        this.landscape = false;
        this.canchangelike = false;
        this.issending = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        songName = getIntent().getStringExtra("SongName");
        url = getIntent().getStringExtra("Url");
        isvideo = getIntent().getBooleanExtra("Video", false);
        Log.d("PBV", "Is Video " + isvideo);
        extrapath = getIntent().getStringExtra("Path");
        songId = getIntent().getIntExtra("Mid", 0);
        // When the "Stops" extra is true, the screen opens on the running playback and startnew is
        // false. With the extra false or missing, the screen starts the track given by "Mid",
        // which defaults to 0.
        startnew = !getIntent().getBooleanExtra("Stops", false);
        andplay = getIntent().getBooleanExtra("andPlay", false);

        setContentView(R.layout.activity_media_player);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        playPause = (ImageView) findViewById(R.id.imageView);

        ImageView prev = (ImageView) findViewById(R.id.imageViewpr);
        ImageView next = (ImageView) findViewById(R.id.imageViewnx);

        repeat = (ImageView) findViewById(R.id.imageViewrp);
        shuffle = (ImageView) findViewById(R.id.imageViewsh);

        loading = (ProgressBar) findViewById(R.id.loading1);
        // Tints the buffering spinner by multiplying its drawable with the theme colour.
        loading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.pitch_orange), PorterDuff.Mode.MULTIPLY);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the service is bound. Likes are locked before the skip so
                // that a tap cannot land on the outgoing track; CheckLikes unlocks them for the
                // next one.
                if (musicSrv != null) {
                    canchangelike = false;
                    musicSrv.playPrevbt();
                    hideControls();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicSrv != null) {
                    canchangelike = false;
                    musicSrv.playNextbt();
                    hideControls();
                }
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicSrv != null) {
                    hideControls();
                    // The icon is chosen from the old flag and the flag flips afterwards: with
                    // repeat on, a tap shows repeat_off and turns repeat off.
                    if (musicSrv.isRepeat) {
                        repeat.setImageResource(R.drawable.repeat_off_icon);
                    } else {
                        repeat.setImageResource(R.drawable.repeat_on_icon);
                    }
                    musicSrv.isRepeat = !musicSrv.isRepeat;
                }
            }
        });
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicSrv != null) {
                    hideControls();
                    // The service list is reordered from the old flag before the flag flips, so
                    // shuffle() runs when turning shuffle on and unshuffle() runs when turning it
                    // off.
                    if (musicSrv.isShuffle) {
                        shuffle.setImageResource(R.drawable.shuffle_off_icon);
                        musicSrv.unshuffle();
                    } else {
                        shuffle.setImageResource(R.drawable.shuffle_on_icon);
                        musicSrv.shuffle();
                    }
                    musicSrv.isShuffle = !musicSrv.isShuffle;
                }
            }
        });

        addtoPL = (LinearLayout) findViewById(R.id.addToPlaylist);

        back = (TextView) findViewById(R.id.backMediaPlayer);
        likesNumber = (TextView) findViewById(R.id.LikesNumber);

        currentTime = (TextView) findViewById(R.id.textView2);
        totalTime = (TextView) findViewById(R.id.textView3);
        songTitle = (TextView) findViewById(R.id.textView4);

        artist = (TextView) findViewById(R.id.textArtist);

        surfaceView = (SurfaceView) findViewById(R.id.surfView);

        taskBar = (LinearLayout) findViewById(R.id.taskbar1);

        layout17 = (LinearLayout) findViewById(R.id.linearLayout17);
        surfaceCont = (RelativeLayout) findViewById(R.id.surfaceCont);
        rate = (RelativeLayout) findViewById(R.id.relativeLayout);
        names = (RelativeLayout) findViewById(R.id.names1);

        buttonSetPortrait = (ImageView) findViewById(R.id.setPortrait);
        buttonSetLandscape = (ImageView) findViewById(R.id.setLandscape);

        surfaceHolder = surfaceView.getHolder();
        // Any touch on the video area brings the bottom bar and the title back. In landscape,
        // hideControls then schedules them to fade again. Returning true consumes the touch.
        surfaceCont.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout17.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                hideControls();
                return true;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        songTitle.setText(PlayList.getOnlyTitle(songName));

        // Path of the track being opened. onNewSongStart replaces it for every later track, and
        // like keys and queries are built from it together with songName.
        this.urlPath = PlayList.getPath();

        this.addtoPL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AddToPlayListActivity.class);
                i.putExtra("SongName", songName);
                i.putExtra("SongUrl", urlPath);
                startActivity(i);
            }
        });

        serce = (ImageView)findViewById(R.id.serce);

        likeit = (LinearLayout) findViewById(R.id.LikeIt);
        this.seekbar = (SeekBar) findViewById(R.id.seekBar);
        // While the service is unbound or not accepting clicks, the bar is snapped to 0 and the
        // touch is consumed, so it cannot be dragged. Otherwise, returning false lets the SeekBar
        // handle the drag normally.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (musicSrv == null || !musicSrv.canClick()) {
                    seekbar.setProgress(0);
                    return true;
                } else {
                    hideControls();
                    return false;
                }
            }
        });
        // newProgress keeps the last position set by the finger. It is in milliseconds because the
        // bar's max is the track duration. Updates made by UpdateSongTime are not recorded,
        // because fromUser is false for them.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int oldProgress;
            public int newProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    newProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("PBEV", "onStartTrackingTouch");
                // Once moving is true, UpdateSongTime stops writing the player position into the
                // bar, so the thumb follows the finger.
                moving = true;
                this.oldProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("PBEV", "onStopTrackingTouch");
                moving = false;
                // The seek is applied only on release, and only while the service accepts clicks.
                // Otherwise the bar keeps the dropped position until UpdateSongTime next sets it.
                if (musicSrv != null && musicSrv.canClick()) {
                    seekBar.setProgress(newProgress);
                    Log.d("PBEV", "seekto");
                    musicSrv.seekTo(newProgress);
                    // Polling resumes 100 ms after the seek so that the bar and the time text
                    // follow the new position.
                    myHandler.postDelayed(UpdateSongTime, 100);
                }
            }
        });
        this.buttonSetPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forcing an orientation triggers onConfigurationChanged, which rearranges the
                // layout for that orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        this.buttonSetLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        this.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause only work once the service has a track ready; canClick is false
                // until onStartPlay.
                if (musicSrv != null && musicSrv.canClick()) {
                    hideControls();
                    if (!musicSrv.isPlaying()) {
                        // A paused video has its surface attached again before playback starts,
                        // and removeCallbacks is called on the holder before pausing.
                        if (MusicService.isVideo) {
                            Log.d("PBEV", "setdisplay");
                            musicSrv.player.setDisplay(surfaceHolder);
                        }
                        startPlaying();
                    } else {
                        if (MusicService.isVideo) {
                            musicSrv.removeCallbacks(surfaceHolder);
                        }
                        stopPlaying();
                    }
                }
            }
        });
        // Queued like sends are posted on this handler. Each post carries its likedWaitList entry
        // as its token, so it can be cancelled on its own.
        handlerlike = new Handler();
        likeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until CheckLikes has shown this track's like state.
                if(canchangelike) {
                // The tapped track's key, which the delayed send looks up even if the track changes.
                final String likeKey = urlPath + songName;
                // Recomputed from the shared wait list for this track's key, so a send queued
                // earlier, even by another instance of this screen, still counts as pending.
                issending = likedWaitList.get(likeKey) != null;
                Runnable rlike = null;
                Log.d("UnLi", "Liked: " + liked);
                // liked mirrors the heart on screen, so this branch is an unlike. With no send
                // pending, the local copy changes and a send is queued. With a send pending, that
                // send was the opposite like, and it is cancelled and the local change reversed.
                if (liked) {
                    Toast.makeText(MediaPlayerActivity.this, "Track has been uniked", Toast.LENGTH_SHORT).show();
                    Log.d("PB", "unlike local");
                    Log.d("UnLi", "issending: " + issending);
                    if (!issending) {
                        Log.d("PB", "!issendih");
                        // Looks up this user's local copy of the track's like data, kept pinned in
                        // the local datastore under MineLikes.
                        ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                        query5_local.fromLocalDatastore();
                        query5_local.whereEqualTo("LikePath", urlPath);
                        query5_local.whereEqualTo("LikeName", songName);
                        query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object_local, ParseException e) {
                                // Optimistic local change: the count and heart update before the
                                // server has been told. With no local copy yet, only the send
                                // below changes them.
                                if (e != null) return;
                                object_local.increment("LikesNumber", -1);
                                likesNumber.setText(object_local.get("LikesNumber").toString());
                                serce.setImageResource(R.drawable.serce_puste);
                                liked = false;
                                Log.d("PBCCL", "TRUE");
                                object_local.put("ThisUser", false);
                                object_local.pinInBackground();
                            }
                        });
                        // Runs LIKE_DELAY after the tap, even if the track has changed meanwhile.
                        // It works from the wait-list entry rather than from the fields, which may
                        // then describe another track.
                        rlike = new Runnable() {
                            @Override
                            public void run() {
                                // The entry is read at run time: if a cancelling tap has already
                                // removed it, nothing is sent.
                                final Song s = likedWaitList.get(likeKey);
                                if (s != null) {
                                    // Reports the unlike through MediaModel.likedFile, then
                                    // updates the shared Likes row: this user's id leaves
                                    // LikeUsers and the count drops by one.
                                    MediaModel.likedFile(s.getUrl(), s.getTitle(), false, MediaPlayerActivity.this);
                                    ParseQuery<ParseObject> query4 = ParseQuery.getQuery("Likes");
                                    query4.whereEqualTo("LikePath", s.getUrl());
                                    query4.whereEqualTo("LikeName", s.getTitle());
                                    query4.getFirstInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object1, ParseException e) {
                                            if (e == null) {
                                                object1.removeAll("LikeUsers", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));
                                                object1.increment("LikesNumber", -1);
                                                object1.saveInBackground();
                                                // The send is done, so its wait-list entry goes
                                                // whichever track is shown now.
                                                likedWaitList.remove(object1.getString("LikePath") + object1.getString("LikeName"));
                                                // The reply may arrive after the track changed. Only
                                                // when it matches the shown track, compared without
                                                // case, does the server count overwrite the local
                                                // copy and the screen. getFirst here is a blocking
                                                // local query.
                                                if (songName.equalsIgnoreCase(object1.getString("LikeName")) && urlPath.equalsIgnoreCase(object1.getString("LikePath"))) {
                                                    ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                                                    query5_local.fromLocalDatastore();
                                                    query5_local.whereEqualTo("LikePath", object1.getString("LikePath"));
                                                    query5_local.whereEqualTo("LikeName", object1.getString("LikeName"));
                                                    try {
                                                        ParseObject obj_loc = query5_local.getFirst();
                                                        obj_loc.put("LikesNumber", object1.get("LikesNumber"));
                                                        obj_loc.pinInBackground();
                                                    } catch (ParseException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    likesNumber.setText(object1.get("LikesNumber").toString());
                                                    serce.setImageResource(R.drawable.serce_puste);
                                                    liked = false;
                                                    Log.d("PBCCL", "TRUE");
                                                    // issending is cleared only for the shown track. For
                                                    // another track, the next tap or onNewSongStart
                                                    // recomputes it from the wait list, which was
                                                    // already cleaned above.
                                                    issending = false;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // The entry carries this track's name and path, which the runnable reads
                        // back through getTitle and getUrl. The same entry is the token of the
                        // delayed post.
                        likedWaitList.put(likeKey, new Song(songName, urlPath, 0));
                        issending = true;
                        // Fires after LIKE_DELAY (2000 ms) of uptime. A later
                        // removeCallbacksAndMessages with the same entry cancels exactly this post
                        // and leaves other tracks' sends queued.
                        handlerlike.postAtTime(rlike, likedWaitList.get(likeKey), SystemClock.uptimeMillis() + LIKE_DELAY);
                    } else {
                        // Clears only this track's send, queued with its wait-list entry as token.
                        handlerlike.removeCallbacksAndMessages(likedWaitList.get(likeKey));
                        handlerlike.removeCallbacks(rlike);
                        // Cancelling undoes a like that was never sent. For example, with a count
                        // of 5, a like tap shows 6 and queues a send. A tap within LIKE_DELAY
                        // lands here, drops the send, and the local decrement restores 5, so the
                        // server sees neither tap.
                        issending = false;
                        // Removing the entry also turns the runnable into a no-op if it still
                        // runs.
                        likedWaitList.remove(likeKey);
                        ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                        query5_local.fromLocalDatastore();
                        query5_local.whereEqualTo("LikePath", urlPath);
                        query5_local.whereEqualTo("LikeName", songName);
                        query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object_local, ParseException e) {
                                if (e != null) return;
                                object_local.increment("LikesNumber", -1);
                                liked = false;
                                likesNumber.setText(object_local.get("LikesNumber").toString());
                                serce.setImageResource(R.drawable.serce_puste);
                                Log.d("PBCCL", "TRUE");
                                object_local.put("ThisUser", false);
                                object_local.pinInBackground();
                            }
                        });
                    }
                } else {
                    // Like branch, the mirror of the unlike branch above: the local count goes up
                    // by one and ThisUser becomes true.
                    Toast.makeText(MediaPlayerActivity.this, "Track has been liked", Toast.LENGTH_SHORT).show();
                    Log.d("PB", "like local");
                    Log.d("UnLi", "issending2: " + issending);
                    // No like send is pending, so the local copy changes now and a server send is
                    // queued.
                    if (!issending) {
                        Log.d("PB", "!issendih");
                        ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                        query5_local.fromLocalDatastore();
                        query5_local.whereEqualTo("LikePath", urlPath);
                        query5_local.whereEqualTo("LikeName", songName);
                        query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e != null) return;
                                object.increment("LikesNumber");
                                object.put("ThisUser", true);
                                likesNumber.setText(object.get("LikesNumber").toString());
                                serce.setImageResource(R.drawable.serce);
                                liked = true;
                                object.pinInBackground();
                            }
                        });
                        // Delayed like send, keyed and checked through likedWaitList in the same
                        // way as the unlike send.
                        rlike = new Runnable() {
                            @Override
                            public void run() {
                                final Song s = likedWaitList.get(likeKey);
                                if (s != null) {
                                    MediaModel.likedFile(s.getUrl(), s.getTitle(), true, MediaPlayerActivity.this);
                                    ParseQuery<ParseObject> query6 = ParseQuery.getQuery("Likes");
                                    query6.whereEqualTo("LikePath", s.getUrl());
                                    query6.whereEqualTo("LikeName", s.getTitle());
                                    query6.getFirstInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object1, ParseException e) {
                                            if (e == null) {
                                                // addUnique keeps this user's id in LikeUsers only
                                                // once, even if a like is sent twice; the count is
                                                // still incremented each time.
                                                object1.addUnique("LikeUsers", ParseUser.getCurrentUser().getObjectId());
                                                object1.increment("LikesNumber");
                                                object1.saveInBackground();
                                                likedWaitList.remove(object1.getString("LikePath") + object1.getString("LikeName"));
                                                // Only when the reply matches the shown track are
                                                // the server count copied into the local MineLikes
                                                // object and the screen updated.
                                                if (songName.equalsIgnoreCase(object1.getString("LikeName")) && urlPath.equalsIgnoreCase(object1.getString("LikePath"))) {
                                                    ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                                                    query5_local.fromLocalDatastore();
                                                    query5_local.whereEqualTo("LikePath", object1.getString("LikePath"));
                                                    query5_local.whereEqualTo("LikeName", object1.getString("LikeName"));
                                                    try {
                                                        ParseObject obj_loc = query5_local.getFirst();
                                                        obj_loc.put("LikesNumber", object1.get("LikesNumber"));
                                                        obj_loc.pinInBackground();
                                                    } catch (ParseException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    likesNumber.setText(object1.get("LikesNumber").toString());
                                                    serce.setImageResource(R.drawable.serce);
                                                    liked = true;
                                                    Log.d("PBCCL", "TRUE");
                                                    issending = false;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // The entry is added before the delayed send runs, and the runnable does
                        // nothing without it. It is also the token that a cancelling tap removes.
                        likedWaitList.put(likeKey, new Song(songName, urlPath, 0));
                        handlerlike.postAtTime(rlike, likedWaitList.get(likeKey), SystemClock.uptimeMillis() + LIKE_DELAY);
                        issending = true;
                    } else {
                        // Cancels a pending unlike. The send is dropped and the local count goes
                        // back up, e.g. from 4 to 5, with the heart full again.
                        handlerlike.removeCallbacksAndMessages(likedWaitList.get(likeKey));
                        handlerlike.removeCallbacks(rlike);
                        issending = false;
                        likedWaitList.remove(likeKey);

                        ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                        query5_local.fromLocalDatastore();
                        query5_local.whereEqualTo("LikePath", urlPath);
                        query5_local.whereEqualTo("LikeName", songName);
                        query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e != null) return;
                                object.increment("LikesNumber");
                                liked = true;
                                object.put("ThisUser", true);
                                likesNumber.setText(object.get("LikesNumber").toString());
                                serce.setImageResource(R.drawable.serce);
                                object.pinInBackground();
                            }
                        });
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows and refreshes like data for one track, identified by path and name. A local MineLikes
     * copy answers first. Unless a send is pending, it is then refreshed from the server's Likes
     * row. Without a local copy, the server row is fetched and pinned locally, or created with a
     * count of 0 when the query fails. Likes are unlocked only when the data matches the shown
     * track.
     */
    private void CheckLikes(final String m_path, final String m_name) {
        ParseQuery<ParseObject> query_local = ParseQuery.getQuery("MineLikes");
        query_local.fromLocalDatastore();
        query_local.whereEqualTo("LikePath", m_path);
        query_local.whereEqualTo("LikeName", m_name);
        query_local.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object_local, ParseException e) {
                // A local copy exists, so the screen can show it at once, without waiting for the
                // network.
                if (e == null) {
                    String NumberOfLikes = object_local.get("LikesNumber").toString();
                    boolean islikedByMe = object_local.getBoolean("ThisUser");
                    // The callback can arrive after the track has changed, so the copy is applied
                    // only if it still matches the shown track, compared without case.
                    if (urlPath.equalsIgnoreCase(object_local.getString("LikePath")) && songName.equalsIgnoreCase(object_local.getString("LikeName"))) {
                        if (islikedByMe) {
                            liked = true;
                            // While a send is queued for this track, likedFile is left to the
                            // delayed runnable, which calls it with the new value.
                            if (!issending) {
                                MediaModel.likedFile(urlPath, songName, true, MediaPlayerActivity.this);
                            }
                            serce.setImageResource(R.drawable.serce);
                        } else {
                            liked = false;
                            if (!issending) {
                                MediaModel.likedFile(urlPath, songName, false, MediaPlayerActivity.this);
                            }
                            serce.setImageResource(R.drawable.serce_puste);
                        }
                        likesNumber.setText(NumberOfLikes);
                        canchangelike = true;
                    }
                    // Recomputed for the checked track. A pending send means the server row does
                    // not yet hold this user's change, so the refresh below is skipped.
                    issending = likedWaitList.get(m_path + m_name) != null;
                    if (!issending) {
                        // Brings the local copy up to date from the server row.
                        final ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Likes");
                        query2.whereEqualTo("LikePath", m_path);
                        query2.whereEqualTo("LikeName", m_name);
                        query2.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object1, ParseException e) {
                                if (e == null) {
                                    ParseQuery<ParseObject> query3_local = ParseQuery.getQuery("MineLikes");
                                    query3_local.fromLocalDatastore();
                                    query3_local.whereEqualTo("LikePath", object1.getString("LikePath"));
                                    query3_local.whereEqualTo("LikeName", object1.getString("LikeName"));
                                    try {
                                        ParseObject mobj_local = query3_local.getFirst();
                                        // The server count replaces the local one. ThisUser is
                                        // true when the current user's id is in LikeUsers. Only
                                        // the pinned copy is refreshed here; the screen keeps the
                                        // values shown above until the next CheckLikes.
                                        mobj_local.remove("LikesNumber");
                                        mobj_local.put("LikesNumber", object1.getNumber("LikesNumber"));
                                        mobj_local.put("ThisUser", object1.getList("LikeUsers").contains(ParseUser.getCurrentUser().getObjectId()));
                                        mobj_local.pin();
                                        Log.d("PBCCL", object1.getString("LikePath") + " " + object1.getString("LikeName") + " is liked? " + mobj_local.getBoolean("ThisUser"));
                                        Log.d("PBCCL", "check is same3");
                                        if (urlPath.equalsIgnoreCase(mobj_local.getString("LikePath")) && songName.equalsIgnoreCase(mobj_local.getString("LikeName"))) {
                                            Log.d("PBCCL", "TRUE3");
                                        }
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                } else {
                    // No local copy: zero and an empty heart are shown while the server is asked.
                    // Likes stay locked until one of the answers below unlocks them.
                    likesNumber.setText("0");
                    serce.setImageResource(R.drawable.serce_puste);
                    Log.d("PBCCL", "nieposiadam danych na temat tego utworu");

                    ParseQuery<ParseObject> query3 = ParseQuery.getQuery("Likes");
                    query3.whereEqualTo("LikePath", m_path);
                    query3.whereEqualTo("LikeName", m_name);
                    query3.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(final ParseObject object, ParseException e) {
                            // The server knows the track: a MineLikes copy is built from its
                            // fields and pinned, so later checks are answered locally.
                            if (e == null) {
                                Log.d("PBCCL", "znalazlem w internetach");
                                ParseObject p = new ParseObject("MineLikes");
                                p.put("LikePath", object.getString("LikePath"));
                                p.put("LikeName", object.getString("LikeName"));
                                p.put("LikesNumber", object.getNumber("LikesNumber"));
                                p.put("Artist", object.get("Artist"));
                                p.put("Year", object.getString("Year"));
                                p.put("ThisUser", object.getList("LikeUsers").contains(ParseUser.getCurrentUser().getObjectId()));
                                Log.d("PBCCL", "check is same2");
                                try {
                                    p.pin();
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                Log.d("PBCCL", "check is same2");
                                // Only the title reported by the service is compared here, not the
                                // path, before the copy is shown and likes are unlocked.
                                if (musicSrv.getSongTitle().equalsIgnoreCase(object.getString("LikeName"))) {
                                    Log.d("PBCCL", "is same2");
                                    likesNumber.setText(p.get("LikesNumber").toString());
                                    boolean islikedByMe = p.getBoolean("ThisUser");
                                    if (islikedByMe) {
                                        liked = true;
                                        serce.setImageResource(R.drawable.serce);
                                    } else {
                                        liked = false;
                                        serce.setImageResource(R.drawable.serce_puste);
                                    }
                                    canchangelike = true;
                                    Log.d("PBCCL", "TRUE");
                                }
                            } else {
                                // Any failed query, not only a missing row, leads here. A Likes
                                // row is created with a count of 0 and LikeUsers holding one empty
                                // string, along with a matching local copy whose ThisUser is
                                // false.
                                ParseObject like = new ParseObject("Likes");
                                like.put("LikeName", m_name);
                                like.put("LikePath", m_path);
                                like.add("LikeUsers", "");
                                like.put("LikesNumber", 0);
                                Log.d("m_path", m_path);
                                like.put("Artist", PlayList.getArtist(m_path));
                                like.put("Year", PlayList.getYear(m_path));
                                like.saveInBackground();
                                ParseObject nlike = new ParseObject("MineLikes");
                                nlike.put("LikeName", m_name);
                                nlike.put("LikePath", m_path);
                                nlike.put("ThisUser", false);
                                nlike.put("Artist", PlayList.getArtist(m_path));
                                nlike.put("Year", PlayList.getYear(m_path));
                                nlike.put("LikesNumber", 0);
                                try {
                                    nlike.pin();
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                // The heart was already emptied above, so only the flag is reset.
                                // Likes are unlocked only if the checked track is still shown.
                                liked = false;
                                Log.d("PBCCL", "check is same4");
                                if (songName.equalsIgnoreCase(m_name) && urlPath.equalsIgnoreCase(m_path)) {
                                    canchangelike = true;
                                    Log.d("PBCCL", "TRUE");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private ParseObject getLike(String name, String path) {
        ParseQuery q = new ParseQuery<>("MyLikes");
        q.fromLocalDatastore();
        q.whereEqualTo("LikeName", path + name);
        ParseObject nlike;
        try {
            nlike = q.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
            nlike = new ParseObject("MyLikes");
            nlike.add("LikeBoolean", true);
            nlike.add("LikeName", path + name);
            nlike.pinInBackground();
        }
        return nlike;
    }

    private void updateLikes() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Likes");
        query.whereEqualTo("LikeUsers", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (ParseObject ob : objects) {
                        if (ob != null) {
                            ob.pinInBackground();
                        }
                    }
                }
            }
        });
    }

    /**
     * Assumes musicSrv is bound, since it is called without a null check. The icon switches to
     * play before the service pauses.
     */
    private void stopPlaying() {
        Log.d("PBBBB", "StopPlaying");
        playPause.setImageResource(R.drawable.play_icon);
        Log.d("PBEV", "Pause");
        musicSrv.pause();
    }

    /**
     * Starts or resumes the service, reads duration and position, and refreshes the bar and both
     * time labels. It then starts the UpdateSongTime loop.
     */
    private void startPlaying() {
        Log.d("PBBBB", "StartPlaying");
        playPause.setImageResource(R.drawable.pause_icon);
        // A position left on the bar, from a drag while paused or from the last poll, is applied
        // before start, so playback continues from there.
        if (musicSrv != null && seekbar.getProgress() > 0) {
            Log.d("PBEV", "seekto");
            musicSrv.seekTo(seekbar.getProgress());
        }
        Log.d("PBEV", "STart");
        this.musicSrv.start();
        finalTime = musicSrv.getDuration();
        startTime = musicSrv.getCurrentPosition();
        Log.d("PBBBBB", "Final time settet to : " + finalTime);
        // Runs once per track. Setting the max to the duration in milliseconds lets bar progress
        // equal the playback position. The video display is attached here too.
        if (oneTimeOnly == 0) {
            seekbar.setMax((int) finalTime);
            seekbar.setSecondaryProgress(0);
            oneTimeOnly = 1;
            if (musicSrv != null && MusicService.isVideo) {
                musicSrv.player.setDisplay(surfaceView.getHolder());
            }
        }

        // Example: for a finalTime of 185000 ms, toMinutes gives 3, toSeconds gives 185, and 185 −
        // 180 = 5 is padded to "05", so the label reads "3:05".
        totalTime.setText(String.format("%d:%s",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                df.format(TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))))
        );

        currentTime.setText(String.format("%d:%s",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                df.format(TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))))
        );

        seekbar.setProgress((int) startTime);
        // Each call posts another polling loop, and onNewSongStart removes earlier posts before
        // calling this method.
        myHandler.postDelayed(UpdateSongTime, 100);
    }

    /**
     * Receives the bound MusicService and sets up playback for this screen.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();
            // Makes this activity the receiver of the service's Callbacks, such as onNewSongStart
            // and onStartPlay.
            musicSrv.registerClient(MediaPlayerActivity.this);
            musicSrv.setIsVideo(isvideo);
            Log.d("PBEV", "onServiceConnected");
            Log.d("PBP", "0");
            // Controls that check canClick stay inert until onStartPlay enables them again.
            musicSrv.setClick(false);
            // The icons mirror the service's flags, which outlive this screen.
            if (!musicSrv.isShuffle) {
                shuffle.setImageResource(R.drawable.shuffle_off_icon);
            } else {
                shuffle.setImageResource(R.drawable.shuffle_on_icon);
            }
            if (!musicSrv.isRepeat) {
                repeat.setImageResource(R.drawable.repeat_off_icon);
            } else {
                repeat.setImageResource(R.drawable.repeat_on_icon);
            }
            // This screen was opened to start a track. Any current playback is stopped, and the
            // track is picked from PlayList.songList by songId, through the shuffled order when
            // shuffle is on. songId is set before setList, so a shuffle keeps that track first.
            if (startnew) {
                Log.d("PBEV", "startnew");
                musicSrv.stopEvery();
                musicSrv.setSong(songId);
                musicSrv.setList(PlayList.songList);
                if (!musicSrv.isShuffle) {
                    musicSrv.setSong(songId);
                } else {
                    musicSrv.setSongShuffled(songId);
                }
                // Video keeps the screen on, shows the surface, attaches it to the service and
                // plays. When the device is already in landscape, the window goes full screen as
                // well.
                if (isvideo) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    surfaceView.setVisibility(View.VISIBLE);
                    Log.d("PBEV", "is video true so setDisplay1");
                    musicSrv.removeCallbacks(surfaceHolder);
                    musicSrv.setDisplay(surfaceHolder, true);
                    musicSrv.playSong();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } else {
                    // Audio hides the surface and the landscape button, lets the screen sleep and
                    // locks the screen to portrait.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Log.d("PB", "is video false1");
                    surfaceView.setVisibility(View.GONE);
                    buttonSetLandscape.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    musicSrv.playSong();
                }
                // The artist label shows the value of getSongUrl.
                artist.setText(musicSrv.getSongUrl());
            } else {
                // Opening on the running playback: if the service has no list yet, it gets
                // PlayList.songList and plays; otherwise the screen attaches to the current track
                // and calls connected().
                if (!musicSrv.listSetted()) {
                    Log.d("PBP", "2");
                    musicSrv.setList(PlayList.songList);
                    musicSrv.playSong();
                } else {
                    Log.d("PBP", "3");
                    if (isvideo) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        surfaceView.setVisibility(View.VISIBLE);
                        Log.d("PB", "is video true so setDisplay2");
                        // The existing player is given this screen's surface, so video already
                        // playing shows here.
                        musicSrv.player.setDisplay(surfaceHolder);
                        musicSrv.connected();
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else {
                        Log.d("PB", "is video false2");

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        surfaceView.setVisibility(View.GONE);
                        buttonSetLandscape.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        musicSrv.connected();
                    }
                    artist.setText(musicSrv.getSongUrl());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("PBEV", "onServiceDisconnected");
        }

    };

    @Override
    protected void onStart() {
        Log.d("PBEV", "onStart");
        super.onStart();
        // Binding with BIND_AUTO_CREATE creates the service if needed. startService also starts
        // it, so it is not tied only to this binding, and unbindService in onDestroy alone does
        // not stop it.
        playIntent = new Intent(this, MusicService.class);
        bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        startService(playIntent);
    }

    /**
     * The back target depends on the PlayList mode. Every listed mode except SEARCH reopens
     * HubActivity with that mode's extra and finishes this screen. super.onBackPressed is never
     * called.
     */
    @Override
    public void onBackPressed() {
        switch (PlayList.getMode()) {
            case BLANK:
                // BLANK first restores PlayList.test from cursongtest.
                PlayList.test = PlayList.cursongtest;
                Intent i = new Intent(getApplicationContext(), HubActivity.class);
                startActivity(i);
                finish();
                break;
            case PLAYLIST:
                Intent i2 = new Intent(getApplicationContext(), HubActivity.class);
                i2.putExtra("Playlist2", PlayList.savedNamePlaylist);
                startActivity(i2);
                finish();
                break;
            case LIKES:
                int type = 0;
                // LIKES tells HubActivity which list to show: 1 for video, 0 for audio.
                if (MusicService.isVideo)
                    type = 1;
                i = new Intent(getApplicationContext(), HubActivity.class);
                i.putExtra("Likes2", type);
                startActivity(i);
                finish();
                break;
            case SEARCH:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds, then stops the polling loop so that it no longer touches this screen's views.
        unbindService(musicConnection);
        myHandler.removeCallbacks(UpdateSongTime);
        Log.d("PBEV", "onDestroy");
        // For video, clicks are disabled and the player is detached from this screen's surface
        // before it goes away.
        if (musicSrv != null && MusicService.isVideo) {
            Log.d("PBEV", "Pause");
            musicSrv.setClick(false);
            surfaceHolder.removeCallback(surfaceCallback);
            musicSrv.player.setDisplay(null);
            musicSrv.removeCallbacks(surfaceHolder);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Polling loop: refreshes the bar, the buffered part and the current time, then posts itself
     * again. It stops only through removeCallbacks in onNewSongStart and onDestroy, or when
     * musicSrv is null.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (musicSrv != null) {
                int time = 100;
                // During a drag, the label follows the thumb and polling runs at 10 ms so the
                // label keeps up with the finger.
                if (moving) {
                    startTime = seekbar.getProgress();
                    time = 10;
                } else {
                    startTime = musicSrv.getCurrentPosition();
                    seekbar.setProgress((int) startTime);
                }
                Log.d("PBUFFER", "Duration is: " + finalTime + " ,Buffer is " + musicSrv.getBufferPercentage());
                // The buffered share is mapped to bar units. For example, 40% of a 200000 ms track
                // gives a secondary progress of 80000.
                seekbar.setSecondaryProgress(musicSrv.getBufferPercentage() * (int) finalTime / 100);
                currentTime.setText(String.format("%d:%s",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        df.format(TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))))
                );
                myHandler.postDelayed(this, time);
            }
        }
    };

    /**
     * Service callback when a track begins. It restarts bar and time setup for that track, then
     * loads its like state.
     */
    @Override
    public void onNewSongStart(String title, String path) {
        Log.d("PBEV", "onNewSongStart");
        // The old loop is removed first, because startPlaying below posts a new one.
        myHandler.removeCallbacks(UpdateSongTime);
        songTitle.setText(PlayList.getOnlyTitle(title));
        artist.setText(musicSrv.getSongUrl());
        // Makes startPlaying set the bar's max to the new track's duration.
        oneTimeOnly = 0;
        loading.setVisibility(View.GONE);
        // Opened on the running playback with the player paused: startPlaying and stopPlaying set
        // up the bar and times but leave the track paused, and andPlay then resumes it.
        if (!startnew) {
            if (!musicSrv.isPlaying()) {
                startPlaying();
                stopPlaying();
                if (andplay) {
                    musicSrv.start();
                }
            } else {
                startPlaying();
            }
        } else {
            startPlaying();
        }
        // songName and urlPath switch to the new track before the like check, which compares
        // replies against them.
        songName = title;
        urlPath = path;
        // Checked against the new track's key, which CheckLikes reads before its own lookup.
        issending = likedWaitList.get(urlPath + songName) != null;
        CheckLikes(urlPath, title);
    }

    /**
     * Playback has started, so the click-gated controls are enabled.
     */
    @Override
    public void onStartPlay() {
        Log.d("PBEV", "onStartPlay");
        playPause.setImageResource(R.drawable.pause_icon);
        musicSrv.setClick(true);
    }

    @Override
    public void onStopPlay() {
        Log.d("PBEV", "onStopPlay");
        playPause.setImageResource(R.drawable.play_icon);
    }

    /**
     * Until the next track starts, likes are locked and the bar is cleared.
     */
    @Override
    public void onEndSong() {
        Log.d("PBEV", "onEndSong");
        loading.setVisibility(View.VISIBLE);
        canchangelike = false;
        seekbar.setProgress(0);
    }

    @Override
    public void onBufferingStart() {
        loading.setVisibility(View.VISIBLE);
        // Remembers whether likes were unlocked, so that onBufferingStop can restore them.
        likesBeforeBuffering = canchangelike;
        canchangelike = false;
    }

    @Override
    public void onBufferingStop() {
        // Likes are allowed again once buffering ends, if this track's like data had loaded
        // before it began.
        loading.setVisibility(View.GONE);
        if (likesBeforeBuffering) {
            canchangelike = true;
        }
    }

    @Override
    public void onBinded(String name, String artist, boolean isPlaying) {
        Log.d("PBEV", "onBinded");
    }

    /**
     * Tells the service whether this screen was opened to start a new track.
     */
    @Override
    public boolean nowSong() {
        Log.d("PBEV", "nowSong");
        return startnew;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            musicSrv.player.setDisplay(surfaceHolder);
            musicSrv.playSong();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            musicSrv.pause();
            musicSrv.player.setDisplay(null);
        }
    };

    /**
     * Video pauses when the screen stops and disables clicks; audio keeps playing in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (musicSrv != null && MusicService.isVideo) {
            Log.d("PBEV", "Pause");
            musicSrv.pause();
            musicSrv.setClick(false);
        }
    }

    /**
     * Same handling as onStop: only video pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (musicSrv != null && MusicService.isVideo) {
            Log.d("PBEV", "Pause");
            musicSrv.pause();
            musicSrv.setClick(false);
        }
    }

    /**
     * Controls are shown again. For video, the surface is reattached through setDisplay with false
     * and clicks are re-enabled.
     */
    @Override
    protected void onResume() {
        Log.d("PB", "OnREsume");
        super.onResume();
        if (layout17 != null && names != null) {
            layout17.setVisibility(View.VISIBLE);
            names.setVisibility(View.VISIBLE);
        }
        if (musicSrv != null && MusicService.isVideo) {
            musicSrv.setDisplay(surfaceHolder, false);
            musicSrv.setClick(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the task bar and the rating row, goes full screen, and lets the video
        // container fill the space below the rating row. hideControls then starts the fade timer.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("PB", "LANDSCAPE");
            landscape = true;
            buttonSetLandscape.setVisibility(View.GONE);
            buttonSetPortrait.setVisibility(View.VISIBLE);
            taskBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pr.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rate.setLayoutParams(pr);
            rate.setVisibility(View.GONE);
            names.setBackgroundColor(Color.TRANSPARENT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
            surfaceCont.setLayoutParams(p);

            hideControls();
        } else {
            // Portrait restores the task bar, the rating row and the title background. It places
            // the video container between the rating row and the bottom bar. The landscape button
            // returns only for video.
            Log.d("PB", "PORTRAIT");
            landscape = false;
            // landscape is already false here, so this call only cancels a pending fade.
            hideControls();
            buttonSetPortrait.setVisibility(View.GONE);
            if (musicSrv != null && MusicService.isVideo) {
                buttonSetLandscape.setVisibility(View.VISIBLE);
            }
            layout17.setVisibility(View.VISIBLE);
            names.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            taskBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pr.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pr.addRule(RelativeLayout.BELOW, R.id.names1);
            rate.setLayoutParams(pr);
            rate.setVisibility(View.VISIBLE);
            names.setBackgroundColor(getResources().getColor(R.color.transparent_white));
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
            p.addRule(RelativeLayout.ABOVE, R.id.linearLayout17);
            surfaceCont.setLayoutParams(p);
        }
    }

    /**
     * In landscape, fades the bottom bar and title out 2000 ms after the last call; in portrait,
     * cancels a pending fade. Each touch restarts the timer, e.g. touches at 0 s and 1.5 s make
     * the fade happen at 3.5 s.
     */
    private void hideControls() {
        if (landscape) {
            if (!anim) {
                anim = true;
                handler = new Handler();
                fadeOut = new Runnable() {
                    @Override
                    public void run() {
                        MyUtils m = new MyUtils();
                        m.FadeOut(layout17, getApplicationContext());
                        m.FadeOut(names, getApplicationContext());
                        anim = false;
                    }
                };
                handler.postDelayed(fadeOut, 2000);
            } else {
                // A fade is already pending, so it is cancelled and anim reset. The recursive call
                // then takes the first branch and schedules a fresh 2000 ms fade.
                handler.removeCallbacks(fadeOut);
                anim = false;
                hideControls();
            }
        } else {
            if (handler != null && fadeOut != null) {
                handler.removeCallbacks(fadeOut);
            }
        }
    }
}
