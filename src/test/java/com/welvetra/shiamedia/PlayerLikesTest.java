/*
 * Tests the like control on the media player: a tap changes the shown count and heart at once and
 * pins a local MineLikes row, and the server Likes row and a stored copy of the track follow only
 * after a delay; a second tap within that delay cancels it. play serves tracks under a unique
 * path, opens one from the hub and waits until player.canchangelike is set. The helpers read the
 * displayed count, the heart drawable, the server row for a track and its stored copy, so each
 * test can compare screen, local store, server and files.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class PlayerLikesTest extends AppCase {

    /**
     * Folder path ending in a slash; server rows and the stored file name use it joined directly
     * with the track name.
     */
    private String path;
    private MediaPlayerActivity player;

    private void play(String track, String... names) throws Exception {
        for (String name : names) {
            mediaFile(path + name, new byte[]{1, 2, 3});
        }
        // PlayList.test takes the folder without its trailing slash.
        PlayList.test.add(path.substring(0, path.length() - 1));
        HubActivity hub = host.launch(HubActivity.class);
        ListView list = hub.findViewById(R.id.ListView1);
        await("the listing", () -> row(list, PlayList.getOnlyTitle(track)) != null);
        click(list, PlayList.getOnlyTitle(track));
        await("the track plays", () -> host.top() instanceof MediaPlayerActivity && track.equals(host.music.getSongTitle()));
        player = (MediaPlayerActivity) host.top();
        // Every test waits for this flag before it taps the like control.
        await("the likes are in", () -> player.canchangelike);
    }

    private String count() {
        return ((TextView) player.findViewById(R.id.LikesNumber)).getText().toString();
    }

    private boolean heart() {
        // The liked state is read from which drawable resource the heart image was created from.
        return shadowOf(((ImageView) player.findViewById(R.id.serce)).getDrawable()).getCreatedFromResId() == R.drawable.serce;
    }

    private JSONObject serverRow(String name) throws Exception {
        // First server Likes row for this path and name; getJSONObject(0) throws when the query
        // returns none.
        return find("Likes", new JSONObject().put("LikePath", path).put("LikeName", name)).getJSONObject(0);
    }

    private boolean likedOnServer(String name) throws Exception {
        // The id is matched inside quotes in the array's JSON text, so a longer id containing it
        // does not match.
        return serverRow(name).getJSONArray("LikeUsers").toString().contains("\"" + ParseUser.getCurrentUser().getObjectId() + "\"");
    }

    private File stored(String name) {
        // Stored copy in the app's private shiafiles directory, named SM1 plus the hash code of
        // path and name joined; a negative hash gives a name such as SM1-123.
        return new File(host.app().getDir("shiafiles", 0), "SM1" + (path + name).hashCode());
    }

    private void tapLike() {
        click(player.findViewById(R.id.LikeIt));
    }

    @Test
    public void aLikeIsSentAfterTwoSecondsAndItsFileIsKept() throws Exception {
        path = unique("Likes ") + "/";
        play("a.mp3", "a.mp3");
        assertEquals("0", count());
        assertEquals(0, serverRow("a.mp3").getInt("LikesNumber"));

        tapLike();
        await("the like shows", () -> "1".equals(count()) && heart());
        // The local row already marks this user's like before anything reaches the server.
        assertTrue(ParseQuery.getQuery("MineLikes").fromLocalDatastore().whereEqualTo("LikePath", path)
                .whereEqualTo("LikeName", "a.mp3").getFirst().getBoolean("ThisUser"));
        assertFalse("not sent yet", likedOnServer("a.mp3"));

        await("the like is sent", () -> {
            try {
                return likedOnServer("a.mp3") && serverRow("a.mp3").getInt("LikesNumber") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        await("the file is stored", () -> stored("a.mp3").exists());
        // Previous on a one-track list replays the same track, and it must now be read from the
        // stored copy.
        click(player.findViewById(R.id.imageViewpr));
        await("the stored copy plays", () -> DataSource.toDataSource(stored("a.mp3").getPath())
                .equals(shadowOf(host.music.player).getDataSource()));

        await("the likes are in", () -> player.canchangelike);
        tapLike();
        await("the unlike shows", () -> "0".equals(count()) && !heart());
        await("the unlike is sent and the file gone", () -> {
            try {
                return !likedOnServer("a.mp3") && serverRow("a.mp3").getInt("LikesNumber") == 0 && !stored("a.mp3").exists();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSecondTapWithinTwoSecondsCancels() throws Exception {
        path = unique("Cancel ") + "/";
        play("a.mp3", "a.mp3");
        tapLike();
        await("the like shows", () -> "1".equals(count()));
        tapLike();
        await("the like is taken back", () -> "0".equals(count()) && !heart());
        // Waiting past the delay shows the cancelled like was never sent and no copy was stored.
        host.pump(2500);
        assertFalse(likedOnServer("a.mp3"));
        assertEquals(0, serverRow("a.mp3").getInt("LikesNumber"));
        assertFalse(stored("a.mp3").exists());
    }

    @Test
    public void aLikeLeftOnAnotherTrackIsStillSentAndCleared() throws Exception {
        path = unique("Left ") + "/";
        // a is liked and the player moves to b, where two taps cancel each other; a's pending like
        // must still be sent and b's count stay zero.
        play("a.mp3", "a.mp3", "b.mp3");
        tapLike();
        click(player.findViewById(R.id.imageViewnx));
        await("b's likes are in", () -> "b.mp3".equals(host.music.getSongTitle()) && player.canchangelike);
        tapLike();
        tapLike();
        await("a's like is sent", () -> {
            try {
                return likedOnServer("a.mp3") && serverRow("a.mp3").getInt("LikesNumber") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, serverRow("b.mp3").getInt("LikesNumber"));

        click(player.findViewById(R.id.imageViewpr));
        await("a's likes are in", () -> "a.mp3".equals(host.music.getSongTitle()) && player.canchangelike && heart());
        tapLike();
        await("a's unlike is sent", () -> {
            try {
                return !likedOnServer("a.mp3") && serverRow("a.mp3").getInt("LikesNumber") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void likesWaitThroughBufferingForTheNewTracksData() throws Exception {
        path = unique("Buffer ") + "/";
        play("a.mp3", "a.mp3", "b.mp3");
        // Next, a buffering start and end, then an immediate tap: the tap comes before b's likes
        // are in, so it must land on neither track.
        assertTrue(player.findViewById(R.id.imageViewnx).performClick());
        shadowOf(host.music.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(host.music.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(player.findViewById(R.id.LikeIt).performClick());
        await("b's likes are in", () -> "b.mp3".equals(host.music.getSongTitle()) && player.canchangelike);
        host.pump(2500);
        assertFalse("the tap went to no track", likedOnServer("a.mp3") || likedOnServer("b.mp3"));
        assertEquals("0", count());
    }

    @Test
    public void theCountComesFromTheLocalRowElseTheServerRow() throws Exception {
        path = unique("Counts ") + "/";
        // A pinned local row for a and a server row for b show which source each count comes from:
        // 7 locally, 5 from the server.
        ParseObject local = new ParseObject("MineLikes");
        local.put("LikePath", path);
        local.put("LikeName", "a.mp3");
        local.put("LikesNumber", 7);
        local.put("ThisUser", true);
        local.pin();
        // LikeUsers holds the current user's id, so b also shows the heart.
        rest("POST", "classes/Likes", new JSONObject().put("LikePath", path).put("LikeName", "b.mp3").put("Artist", "x")
                .put("Year", "").put("LikesNumber", 5).put("LikeUsers", new JSONArray().put("").put(ParseUser.getCurrentUser().getObjectId())));

        play("a.mp3", "a.mp3", "b.mp3");
        assertEquals("7", count());
        assertTrue(heart());

        click(player.findViewById(R.id.imageViewnx));
        await("b's likes from the server", () -> "b.mp3".equals(host.music.getSongTitle()) && "5".equals(count()) && heart());
    }
}
