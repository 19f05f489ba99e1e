/*
 * Exercises the Likes tab, the item menu, playlists, the add-to-playlist dialog and the start-up
 * like sync against the Parse server. Local state is seeded by pinning objects straight into the
 * local datastore, and server state by REST posts. Each test then opens a screen with host.start
 * and waits until the datastore, the server rows or the screen reach the expected state. All rows
 * use the instance's own unique path, so the tests do not see each other's data.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.welvetra.shiamedia.Activity.ConnectActivity;
import com.welvetra.shiamedia.Activity.Dialogs.AddToPlayListActivity;
import com.welvetra.shiamedia.Activity.Dialogs.CreatePlayListActivity;
import com.welvetra.shiamedia.Activity.Dialogs.EditItemPlaylistActivity;
import com.welvetra.shiamedia.Activity.Dialogs.EditPlaylistActivity;
import com.welvetra.shiamedia.Activity.Dialogs.RenamePlaylistActivity;
import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends AppCase {

    /**
     * JUnit makes a new instance for each test, so every test gets its own folder path.
     */
    private final String path = unique("Library ") + "/";

    /**
     * Pins a MineLikes row, the local copy of a like. ThisUser marks whether the current user
     * likes it, and LikesNumber holds the count.
     */
    private ParseObject mineLike(String name, boolean mine, int count) throws ParseException {
        ParseObject like = new ParseObject("MineLikes");
        like.put("LikePath", path);
        like.put("LikeName", name);
        like.put("LikesNumber", count);
        like.put("ThisUser", mine);
        // Pinning stores the row only in the local datastore; nothing is sent to the server here.
        like.pin();
        return like;
    }

    private ParseObject mineLike(String name) throws ParseException {
        return ParseQuery.getQuery("MineLikes").fromLocalDatastore().whereEqualTo("LikePath", path)
                .whereEqualTo("LikeName", name).getFirst();
    }

    private void serverLike(String name, int count, String... users) throws Exception {
        JSONArray likeUsers = new JSONArray().put("");
        for (String user : users) {
            likeUsers.put(user);
        }
        rest("POST", "classes/Likes", new JSONObject().put("LikePath", path).put("LikeName", name).put("Artist", "x")
                .put("Year", "").put("LikesNumber", count).put("LikeUsers", likeUsers));
    }

    private JSONObject serverLike(String name) throws Exception {
        return find("Likes", new JSONObject().put("LikePath", path).put("LikeName", name)).getJSONObject(0);
    }

    private ParseObject playlist(String name, String addedBy, String... tracks) throws ParseException {
        ParseObject playlist = new ParseObject("PlayList");
        // The playlist exists only in the local datastore, with a unique id set here rather than
        // by the server. Its List holds one [path, file name] pair per track.
        playlist.setObjectId(unique("ID"));
        playlist.put("PlayListName", name);
        playlist.put("AddedBy", addedBy);
        for (String track : tracks) {
            playlist.add("List", new ArrayList<>(Arrays.asList(path, track)));
        }
        playlist.pin();
        return playlist;
    }

    private ListView list(int id) {
        return host.top().findViewById(id);
    }

    private File stored(String name) {
        // The place where a downloaded track is expected: the shiafiles folder, under "SM1"
        // followed by the hash code of the track's folder path and name joined together.
        return new File(host.app().getDir("shiafiles", 0), "SM1" + (path + name).hashCode());
    }

    private String me() {
        // The signed-in user's objectId, which must show up in a server like's LikeUsers once that
        // user likes the track.
        return ParseUser.getCurrentUser().getObjectId();
    }

    @Test
    public void theLikesTabListsTheChosenKindAndPlaysIt() throws Exception {
        mediaFile(path + "x.mp3", new byte[]{1});
        mineLike("x.mp3", true, 1);
        mineLike("y.mp4", true, 1);
        mineLike("z.mp3", false, 3);
        host.start(new Intent(host.app(), HubActivity.class).putExtra("Likes", true), HubActivity.class);
        // The Likes extra opens the hub on its Likes tab, which first offers a chooser with Audio
        // and Video rows.
        await("the chooser", () -> row(list(R.id.ListViewLikes), "Video") != null);

        click(list(R.id.ListViewLikes), "Audio");
        await("the liked audio", () -> row(list(R.id.ListViewLikes), "x") != null);
        // z.mp3 is pinned with ThisUser false, so it stays out of the user's liked audio.
        assertNull(row(list(R.id.ListViewLikes), "z"));
        click(list(R.id.ListViewLikes), "x");
        await("x plays", () -> host.top() instanceof MediaPlayerActivity && "x.mp3".equals(host.music.getSongTitle()));
        // Playing from the Likes tab sets the mode to LIKES.
        assertEquals(PlayList.AppMode.LIKES, PlayList.getMode());

        host.back();
        await("back on the liked audio", () -> row(list(R.id.ListViewLikes), "x") != null);
        // Both the dots button and a long press open the item menu with the file name in
        // LikesItem. The long press on the video also passes the folder in LikesPath.
        click(row(list(R.id.ListViewLikes), "x").findViewById(R.id.dots));
        await("the item menu", () -> host.top() instanceof EditItemPlaylistActivity);
        assertEquals("x.mp3", host.top().getIntent().getStringExtra("LikesItem"));
        host.top().finish();
        host.pump(100);
        host.back();
        await("the chooser", () -> row(list(R.id.ListViewLikes), "Video") != null);
        click(list(R.id.ListViewLikes), "Video");
        await("the liked video", () -> row(list(R.id.ListViewLikes), "y") != null);
        longClick(list(R.id.ListViewLikes), "y");
        await("the video's item menu", () -> host.top() instanceof EditItemPlaylistActivity);
        assertEquals("y.mp4", host.top().getIntent().getStringExtra("LikesItem"));
        assertEquals(path, host.top().getIntent().getStringExtra("LikesPath"));
    }

    @Test
    public void theItemMenuLikesUnlikesAddsAndDeletes() throws Exception {
        serverLike("t.mp3", 2);
        mineLike("t.mp3", false, 2);
        Intent menu = new Intent(host.app(), EditItemPlaylistActivity.class).putExtra("LikesItem", "t.mp3").putExtra("LikesPath", path);
        EditItemPlaylistActivity dialog = host.start(menu, EditItemPlaylistActivity.class);
        EditItemPlaylistActivity liking = dialog;
        // The server count starts at 2 and the local copy is not the user's, so only Like is
        // offered.
        await("like is offered", () -> liking.findViewById(R.id.btlike).getVisibility() == View.VISIBLE
                && liking.findViewById(R.id.btunlike).getVisibility() == View.GONE);
        click(dialog.findViewById(R.id.btlike));
        // A like raises the server count from 2 to 3, adds the user to LikeUsers, marks the local
        // copy as the user's and closes the dialog.
        await("the like is saved", () -> {
            try {
                return serverLike("t.mp3").getInt("LikesNumber") == 3 && mineLike("t.mp3").getBoolean("ThisUser");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(serverLike("t.mp3").getJSONArray("LikeUsers").toString().contains(me()));
        assertTrue(dialog.isFinishing());

        dialog = host.start(menu, EditItemPlaylistActivity.class);
        EditItemPlaylistActivity unliking = dialog;
        // Reopened with the same intent, the dialog sees the local copy as liked and offers
        // Unlike.
        await("unlike is offered", () -> unliking.findViewById(R.id.btunlike).getVisibility() == View.VISIBLE);
        click(dialog.findViewById(R.id.btunlike));
        // Unliking brings the count back to 2, removes the user from LikeUsers and then returns to
        // the hub on its Likes tab.
        await("the unlike is saved", () -> {
            try {
                return serverLike("t.mp3").getInt("LikesNumber") == 2 && !mineLike("t.mp3").getBoolean("ThisUser");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(serverLike("t.mp3").getJSONArray("LikeUsers").toString().contains(me()));
        await("the hub's likes", () -> host.top() instanceof HubActivity && host.top().getIntent().hasExtra("Likes"));

        serverLike("w.mp3", 4);
        // w.mp3 has a server row but no pinned copy. Like and unlike still move its count from 4
        // to 5 and back to 4.
        Intent notPinned = new Intent(host.app(), EditItemPlaylistActivity.class).putExtra("LikesItem", "w.mp3").putExtra("LikesPath", path);
        click(host.start(notPinned, EditItemPlaylistActivity.class).findViewById(R.id.btlike));
        await("a track with no local copy is liked", () -> {
            try {
                return serverLike("w.mp3").getInt("LikesNumber") == 5;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(host.start(notPinned, EditItemPlaylistActivity.class).findViewById(R.id.btunlike));
        await("and unliked", () -> {
            try {
                return serverLike("w.mp3").getInt("LikesNumber") == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        dialog = host.start(menu, EditItemPlaylistActivity.class);
        // Add passes the file name and its folder to AddToPlayListActivity as SongName and
        // SongUrl.
        click(dialog.findViewById(R.id.btadd));
        await("add to playlist", () -> host.top() instanceof AddToPlayListActivity);
        assertEquals("t.mp3", host.top().getIntent().getStringExtra("SongName"));
        assertEquals(path, host.top().getIntent().getStringExtra("SongUrl"));

        ParseObject playlist = playlist("Mix", ParseUser.getCurrentUser().getUsername(), "t.mp3", "u.mp3");
        // Opened for a playlist entry, the menu's delete removes only the t.mp3 pair and leaves
        // [[path, u.mp3]].
        dialog = host.start(new Intent(host.app(), EditItemPlaylistActivity.class).putExtra("PlaylistName", "t")
                .putExtra("PlaylistItem", "t.mp3").putExtra("PlaylistPath", path)
                .putExtra("PlaylistID", playlist.getObjectId()), EditItemPlaylistActivity.class);
        click(dialog.findViewById(R.id.btdelete));
        await("the entry is deleted", () -> {
            try {
                return ParseQuery.getQuery("PlayList").fromLocalDatastore().get(playlist.getObjectId()).getList("List")
                        .equals(Arrays.asList(Arrays.asList(path, "u.mp3")));
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void playlistsListPlayRenameAndDelete() throws Exception {
        mediaFile(path + "p.mp3", new byte[]{1});
        // Only playlists whose AddedBy equals the current user's name are listed, so Theirs stays
        // hidden.
        ParseObject mine = playlist("Road", ParseUser.getCurrentUser().getUsername(), "p.mp3");
        playlist("Theirs", "someone else", "p.mp3");
        HubActivity hub = host.start(new Intent(host.app(), HubActivity.class).putExtra("Playlist", true), HubActivity.class);
        await("my playlists", () -> row(list(R.id.ListViewPlaylist), "Road") != null);
        assertNull(row(list(R.id.ListViewPlaylist), "Theirs"));

        click(list(R.id.ListViewPlaylist), "Road");
        await("its entries", () -> row(list(R.id.ListViewPlaylist), "p") != null);
        click(list(R.id.ListViewPlaylist), "p");
        await("p plays", () -> host.top() instanceof MediaPlayerActivity && "p.mp3".equals(host.music.getSongTitle()));
        assertEquals(PlayList.AppMode.PLAYLIST, PlayList.getMode());
        host.back();
        // Back from the player returns to the same hub, which still shows the playlist's entries.
        await("back on the playlist", () -> host.top() == hub && row(list(R.id.ListViewPlaylist), "p") != null);

        host.back();
        await("the playlists", () -> row(list(R.id.ListViewPlaylist), "Road") != null);
        click(row(list(R.id.ListViewPlaylist), "Road").findViewById(R.id.dots));
        await("the playlist menu", () -> host.top() instanceof EditPlaylistActivity);
        click(host.top().findViewById(R.id.renamePL));
        await("the rename dialog", () -> host.top() instanceof RenamePlaylistActivity);
        RenamePlaylistActivity rename = (RenamePlaylistActivity) host.top();
        ((EditText) rename.findViewById(R.id.EditTextPlayListNamebt)).setText("R");
        click(rename.findViewById(R.id.RenamePlayListbt));
        // A one-character name is refused with a toast and the dialog stays open. The name Trip is
        // then accepted and shows on the pinned object itself.
        await("a one-character name is refused", () -> "Playlist name too short".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rename.isFinishing());
        ((EditText) rename.findViewById(R.id.EditTextPlayListNamebt)).setText("Trip");
        click(rename.findViewById(R.id.RenamePlayListbt));
        await("renamed", () -> "Trip".equals(mine.getString("PlayListName")) && rename.isDestroyed());

        EditPlaylistActivity edit = host.start(new Intent(host.app(), EditPlaylistActivity.class)
                .putExtra("PlaylistID", mine.getObjectId()).putExtra("PlaylistName", "Trip"), EditPlaylistActivity.class);
        // Delete removes the playlist from the local datastore, which is checked by counting rows
        // with its objectId.
        click(edit.findViewById(R.id.deletePL));
        await("deleted", () -> {
            try {
                return ParseQuery.getQuery("PlayList").fromLocalDatastore().whereEqualTo("objectId", mine.getObjectId()).count() == 0;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void addToAPlaylistOnceOrToANewOne() throws Exception {
        mediaFile(path + "s.mp3", new byte[]{1, 2});
        ParseObject road = playlist("Road", ParseUser.getCurrentUser().getUsername());
        Intent add = new Intent(host.app(), AddToPlayListActivity.class).putExtra("SongName", "s.mp3").putExtra("SongUrl", path);
        // The same track is added to Road twice, yet only one entry results. Adding also downloads
        // the file to the place stored expects.
        for (int i = 0; i < 2; i++) {
            AddToPlayListActivity dialog = host.start(add, AddToPlayListActivity.class);
            await("the playlists", () -> row(list(R.id.PlayListView), "Road") != null);
            click(list(R.id.PlayListView), "Road");
            await("added", () -> dialog.isDestroyed());
        }
        assertEquals(Arrays.asList(Arrays.asList(path, "s.mp3")), road.getList("List"));
        await("the track is downloaded", () -> stored("s.mp3").exists());

        AddToPlayListActivity dialog = host.start(add, AddToPlayListActivity.class);
        click(dialog.findViewById(R.id.NewPlaylist));
        await("the new playlist dialog", () -> host.top() instanceof CreatePlayListActivity);
        CreatePlayListActivity create = (CreatePlayListActivity) host.top();
        // The new-playlist dialog suggests the track's name without its extension, s. Creating it
        // makes one playlist named s that holds the track and is added by the current user.
        assertEquals("s", ((EditText) create.findViewById(R.id.EditTextPlayListName)).getText().toString());
        click(create.findViewById(R.id.CreatePlayList));
        await("the new playlist", () -> {
            try {
                List<ParseObject> made = ParseQuery.getQuery("PlayList").fromLocalDatastore().whereEqualTo("PlayListName", "s").find();
                return made.size() == 1 && made.get(0).getList("List").equals(Arrays.asList(Arrays.asList(path, "s.mp3")))
                        && ParseUser.getCurrentUser().getUsername().equals(made.get(0).getString("AddedBy"));
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void startUpSyncsTheUsersLikes() throws Exception {
        mediaFile(path + "new.mp3", new byte[]{1});
        // The server has new.mp3 and known.mp3 liked by the user and other.mp3 liked by nobody.
        // Locally only known.mp3 is pinned, with a stale count of 2 and not marked as the user's.
        serverLike("new.mp3", 4, me());
        serverLike("known.mp3", 9, me());
        serverLike("other.mp3", 1);
        mineLike("known.mp3", false, 2);
        // With newuser false, starting ConnectActivity runs the sync that is checked below.
        Address.newuser = false;

        host.launch(ConnectActivity.class);
        // After the sync, known.mp3 carries the server's count of 9 and is the user's, and new.mp3
        // is pinned as the user's with 4. other.mp3 is never pinned, and the newly liked file is
        // downloaded.
        await("the likes are synced", () -> {
            try {
                return mineLike("known.mp3").getInt("LikesNumber") == 9 && mineLike("new.mp3").getBoolean("ThisUser")
                        && mineLike("new.mp3").getInt("LikesNumber") == 4;
            } catch (ParseException e) {
                return false;
            }
        });
        assertTrue(mineLike("known.mp3").getBoolean("ThisUser"));
        assertEquals(0, ParseQuery.getQuery("MineLikes").fromLocalDatastore().whereEqualTo("LikeName", "other.mp3").count());
        await("the liked file is downloaded", () -> stored("new.mp3").exists());
    }
}
