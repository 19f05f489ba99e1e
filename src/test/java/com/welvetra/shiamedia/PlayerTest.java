/*
 * Tests the media player screen and MusicService through taps and broadcasts: playback controls,
 * repeat and shuffle, seeking, video rotation, the hub's mini-player, noisy-audio and focus
 * handling, notification actions and service shutdown. play writes three-byte tracks into a new
 * folder, registers it, opens the hub, taps a track and waits until the service reports it
 * playing, then keeps that screen in player. Tests read state from host.music, the service
 * instance, and drive its media player through Robolectric shadows.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.Service.MusicService;

import org.junit.Test;

import java.util.Arrays;

public class PlayerTest extends AppCase {

    private String folder;
    private MediaPlayerActivity player;

    /**
     * Serves a folder of tracks, opens it in the hub and taps one.
     */
    private void play(String track, String... names) throws Exception {
        // A unique folder per call keeps tracks from other tests out of this listing.
        folder = unique("Play ");
        for (String name : names) {
            mediaFile(folder + "/" + name, new byte[]{1, 2, 3});
        }
        PlayList.test.addAll(Arrays.asList(folder));
        HubActivity hub = host.launch(HubActivity.class);
        ListView list = hub.findViewById(R.id.ListView1);
        await("the listing", () -> row(list, PlayList.getOnlyTitle(track)) != null);
        click(list, PlayList.getOnlyTitle(track));
        await("the track plays", () -> host.top() instanceof MediaPlayerActivity
                && track.equals(host.music.getSongTitle()) && host.music.isPlaying());
        player = (MediaPlayerActivity) host.top();
    }

    private String text(int id) {
        // Reads from whichever activity is on top, so it follows screen changes.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        click(player.findViewById(id));
        // Pumps so the click's queued work runs before the caller checks state.
        host.pump(100);
    }

    private void awaitTrack(String track) {
        await(track, () -> track.equals(host.music.getSongTitle()) && host.music.isPlaying());
    }

    @Test
    public void thePlayerPlaysTheListWithItsControls() throws Exception {
        play("b.mp3", "a.mp3", "b.mp3", "c.mp3");
        // The title is shown without its extension.
        assertEquals("b", text(R.id.textView4));
        assertEquals("3:00", text(R.id.textView3));

        tap(R.id.imageView);
        assertFalse(host.music.isPlaying());
        tap(R.id.imageView);
        assertTrue(host.music.isPlaying());

        tap(R.id.imageViewnx);
        awaitTrack("c.mp3");
        tap(R.id.imageViewpr);
        awaitTrack("b.mp3");

        tap(R.id.imageViewrp);
        assertTrue(host.music.isRepeat);
        // Completing the track with repeat on starts the same track again.
        shadowOf(host.music.player).invokeCompletionListener();
        awaitTrack("b.mp3");

        tap(R.id.imageViewsh);
        assertTrue(host.music.isShuffle);
        // Turning shuffle on keeps the current track.
        assertEquals("b.mp3", host.music.getSongTitle());

        SeekBar seek = player.findViewById(R.id.seekBar);
        // Drives the seek listener directly with start, a user move to 60000 ms and stop; the
        // service should then be at least one minute in, and the elapsed text starts with 1:0.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        listener.onProgressChanged(seek, 60000, true);
        listener.onStopTrackingTouch(seek);
        host.pump(300);
        assertTrue(host.music.getCurrentPosition() >= 60000);
        assertTrue(text(R.id.textView2).startsWith("1:0"));

        PlayList.test.clear();
        host.back();
        HubActivity hub = (HubActivity) host.top();
        // Back from the player leaves the hub showing the played folder's name in upper case.
        await("the hub shows the track's folder", () -> ((TextView) hub.findViewById(R.id.textView4)).getText().toString()
                .equals(folder.toUpperCase()));
    }

    @Test
    public void aVideoTurnsAndItsControlsFade() throws Exception {
        play("v.mp4", "v.mp4");
        assertEquals(View.VISIBLE, player.findViewById(R.id.surfView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.setLandscape).getVisibility());

        // In landscape the task bar hides, the portrait button shows, and the controls fade on
        // their own after a while.
        tap(R.id.setLandscape);
        await("landscape", () -> player.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, player.findViewById(R.id.taskbar1).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.setPortrait).getVisibility());
        await("the controls fade", () -> player.findViewById(R.id.linearLayout17).getVisibility() == View.GONE);

        tap(R.id.setPortrait);
        await("portrait", () -> player.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, player.findViewById(R.id.taskbar1).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.linearLayout17).getVisibility());
    }

    @Test
    public void theTaskBarUnderThePlayerOpensTheHubsTabs() throws Exception {
        play("a.mp3", "a.mp3");
        click(player.findViewById(R.id.LikesTaskBar));
        await("the hub's likes", () -> host.top() instanceof HubActivity
                && ((HubActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Likes") != null);
        // Opening the hub's tab from the player finishes the player while playback continues in
        // the service.
        assertTrue(player.isDestroyed());
        assertTrue("the music goes on", host.music.isPlaying());
    }

    @Test
    public void controlsOutsideThePlayer() throws Exception {
        play("a.mp3", "a.mp3", "b.mp3");
        host.back();
        HubActivity hub = (HubActivity) host.top();
        await("the mini-player", () -> hub.findViewById(R.id.linearLayout3).getVisibility() == View.VISIBLE);
        assertEquals("a", ((TextView) hub.findViewById(R.id.TitlePlayer)).getText().toString());
        click(hub.findViewById(R.id.PlayIconPlayer));
        assertFalse(host.music.isPlaying());
        click(hub.findViewById(R.id.PlayIconPlayer));
        assertTrue(host.music.isPlaying());

        // The headphones-unplugged broadcast pauses playback, and ACTION_PLAY resumes it.
        host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.pump(100);
        assertFalse("unplugged headphones pause", host.music.isPlaying());
        host.app().sendBroadcast(new Intent(MusicService.ACTION_PLAY));
        host.pump(100);
        assertTrue(host.music.isPlaying());

        AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
        // The focus listener the service registered with AudioManager; calling it directly stands
        // for another app taking or returning focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1, a gain restores 1, and a full loss pauses.
        assertEquals(0.1f, shadowOf(host.music.player).getLeftVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(host.music.player).getLeftVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(host.music.isPlaying());

        // Finishing the last screen stops the service; onDestroy is then called by hand, since the
        // shadow only records the stop, and a later focus change must not throw.
        hub.finish();
        host.pump(100);
        Intent stopped = shadowOf(host.app()).getNextStoppedService();
        assertNotNull("the last screen closes the service", stopped);
        assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
        host.music.onDestroy();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    }

    @Test
    public void theNotificationButtonsActThroughTheService() throws Exception {
        play("a.mp3", "a.mp3", "b.mp3", "c.mp3");
        // Playback puts the service in the foreground with a notification.
        assertNotNull(shadowOf(host.music).getLastForegroundNotification());
        host.app().sendBroadcast(new Intent(MusicService.ACTION_PAUSE));
        host.pump(100);
        assertFalse(host.music.isPlaying());
        host.app().sendBroadcast(new Intent(MusicService.ACTION_PLAY));
        host.pump(100);
        assertTrue(host.music.isPlaying());
        host.app().sendBroadcast(new Intent(MusicService.ACTION_NEXT));
        awaitTrack("b.mp3");
        host.app().sendBroadcast(new Intent(MusicService.ACTION_PREVIOUS));
        awaitTrack("a.mp3");
        // Previous on the first track stays on it.
        host.app().sendBroadcast(new Intent(MusicService.ACTION_PREVIOUS));
        awaitTrack("a.mp3");
        host.app().sendBroadcast(new Intent(MusicService.ACTION_STOP));
        host.pump(100);
        assertFalse(host.music.isPlaying());
        // Stop also takes the service out of the foreground.
        assertTrue(shadowOf(host.music).isForegroundStopped());
    }

    @Test
    public void nextWrapsPreviousStopsAtTheFirstAndShuffleKeepsTheTrack() throws Exception {
        play("c.mp3", "a.mp3", "b.mp3", "c.mp3");
        // From the last track next wraps to the first, and previous on the first stays there.
        tap(R.id.imageViewnx);
        awaitTrack("a.mp3");
        tap(R.id.imageViewpr);
        awaitTrack("a.mp3");

        tap(R.id.imageViewnx);
        awaitTrack("b.mp3");
        tap(R.id.imageViewsh);
        assertEquals("b.mp3", host.music.getSongTitle());
        tap(R.id.imageViewpr);
        awaitTrack("b.mp3");
        tap(R.id.imageViewsh);
        assertFalse(host.music.isShuffle);
        tap(R.id.imageViewnx);
        awaitTrack("c.mp3");

        // Completion of the last track without repeat wraps to the first.
        shadowOf(host.music.player).invokeCompletionListener();
        awaitTrack("a.mp3");

        // With shuffle on, the test backs out twice, taps the new one-track folder by name and
        // then its track, which must play from that shorter list.
        tap(R.id.imageViewsh);
        tap(R.id.imageViewnx);
        String smaller = unique("Play ");
        mediaFile(smaller + "/d.mp3", new byte[]{1, 2, 3});
        host.back();
        host.back();
        click((ListView) host.top().findViewById(R.id.ListView1), smaller);
        click((ListView) host.top().findViewById(R.id.ListView1), "d");
        await("the smaller folder's track plays", () -> host.top() instanceof MediaPlayerActivity
                && "d.mp3".equals(host.music.getSongTitle()) && host.music.isPlaying());
    }
}
