/*
 * Drives HubActivity against files written into the media server's folder. It checks that folders
 * are listed, entered and left with back, and that listings are cached in the local datastore and
 * refreshed. It checks that a failed, empty or non-JSON answer shows the no-result panel, and that
 * a tap or long press on a file opens the player, the picture viewer or the item menu according to
 * the file's kind. The last tests call PlayList and MyMedia helpers directly.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welvetra.shiamedia.Activity.Dialogs.EditItemPlaylistActivity;
import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.ImagesPlayerActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.Activity.SearchActivity;
import com.welvetra.shiamedia.host.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class BrowseTest extends AppCase {

    private HubActivity hub;

    private ListView list() {
        return hub.findViewById(R.id.ListView1);
    }

    private String title() {
        return ((TextView) hub.findViewById(R.id.textView4)).getText().toString();
    }

    private void openHub(String... folders) {
        // Folders pushed onto PlayList.test before the launch make the hub open inside that path.
        // With none, it opens at home.
        PlayList.test.addAll(Arrays.asList(folders));
        hub = host.launch(HubActivity.class);
    }

    private void awaitRow(String title) {
        await("a row " + title, () -> row(list(), title) != null);
    }

    @Test
    public void homeListsFoldersGoesInAndBackOut() throws Exception {
        // The name holds an ampersand, a plus and spaces, which must survive the trip to the
        // server and back.
        String folder = unique("Browse & + ");
        mediaFile(folder + "/Album/song.mp3", new byte[]{1});

        openHub();
        awaitRow(folder);
        assertEquals("HOME", title());
        assertEquals("Exit", ((TextView) hub.findViewById(R.id.goback)).getText().toString());

        click(list(), folder);
        awaitRow("Album");
        assertEquals(folder.toUpperCase(), title());
        assertEquals("Back", ((TextView) hub.findViewById(R.id.goback)).getText().toString());
        // A folder's listing is cached under its path with a trailing slash. Its Dirs hold only
        // subfolders, so the entry is Album and not the song inside Album.
        ParseObject cached = ParseQuery.getQuery("MyDirs").fromLocalDatastore().whereEqualTo("PathToDir", folder + "/").getFirst();
        assertEquals(Arrays.asList("Album"), cached.getList("Dirs"));

        click(list(), "Album");
        awaitRow("song");

        host.back();
        awaitRow("Album");
        host.back();
        awaitRow(folder);
        // A back press at home leaves the app, which shows up as a home-category intent handed
        // outside.
        host.back();
        assertEquals(Intent.CATEGORY_HOME, host.outside.get(0).getCategories().iterator().next());
    }

    @Test
    public void aVisitShowsTheCachedListingWhileItIsRefreshed() throws Exception {
        String folder = unique("Cache ");
        mediaFile(folder + "/old.mp3", new byte[]{1});
        openHub(folder);
        awaitRow("old");

        mediaFile(folder + "/new.mp3", new byte[]{1});
        // new.mp3 is written after the first listing was cached. The second visit must still show
        // only old.mp3 while its refresh runs, and the third visit shows the refreshed listing.
        host.back();
        awaitRow(folder);
        click(list(), folder);
        awaitRow("old");
        host.pump(500);
        assertNull("the cached listing is shown", row(list(), "new"));

        host.back();
        awaitRow(folder);
        click(list(), folder);
        awaitRow("new");
    }

    @Test
    public void aFailedRequestShowsNoResultAndRefreshReloads() throws Exception {
        String folder = unique("Fail ");
        mediaFile(folder + "/song.mp3", new byte[]{1});
        String server = Address.getPATH();
        // Points the app at an address where the request fails, then puts the real address back
        // before Refresh is pressed.
        Address.setPATH("http://localhost:9/");
        openHub(folder);
        await("the no-result panel", () -> hub.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);

        Address.setPATH(server);
        click(hub.findViewById(R.id.refresh_page));
        awaitRow("song");
        assertEquals(View.GONE, hub.findViewById(R.id.noresult).getVisibility());
    }

    @Test
    public void anEmptyOrUnreadableListingShowsNoResult() throws Exception {
        String empty = unique("Empty ");
        new File(System.getProperty("media.dir"), empty).mkdirs();
        String emptied = unique("Emptied ");
        File song = mediaFile(emptied + "/song.mp3", new byte[]{1});
        String unread = unique("Unread ");
        mediaFile(unread + "/song.mp3", new byte[]{1});
        openHub(empty);
        await("the no-result panel", () -> hub.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);

        host.back();
        click(list(), emptied);
        awaitRow("song");
        // The file is deleted after the first visit. The second visit still shows the cached song
        // while it refreshes the cache, so only the third visit finds the folder empty.
        song.delete();
        host.back();
        click(list(), emptied);
        awaitRow("song");
        host.pump(500);
        host.back();
        click(list(), emptied);
        await("the emptied folder's panel", () -> hub.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);

        String page = unique("Page");
        mediaFile(page + "/index.php", "<html>Error</html>".getBytes());
        // Requests now go to a folder whose only file is an index.php holding HTML, so the answer
        // is not JSON. The panel must show, and the pleaseWait1 view must be gone.
        Address.setPATH(Address.getPATH() + page + "/");
        host.back();
        click(list(), unread);
        await("an answer that is not JSON shows the panel", () -> hub.findViewById(R.id.noresult).getVisibility() == View.VISIBLE
                && hub.findViewById(R.id.pleaseWait1).getVisibility() == View.GONE);
    }

    @Test
    public void aLateListingStaysInItsOwnFolder() throws Exception {
        String folder = unique("Late ");
        mediaFile(folder + "/inner.mp3", new byte[]{1});
        openHub();
        awaitRow(folder);
        View row = row(list(), folder);
        // Clicks the folder and presses back within 500 ms, without pumping, so the folder's
        // listing can arrive after home is shown again.
        list().performItemClick(row, list().getPositionForView(row), 0);
        hub.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(500);
        hub.onBackPressed();
        hub.getSupportFragmentManager().executePendingTransactions();
        host.pump(1000);
        await("home still lists the folder", () -> row(list(), folder) != null);
        // The late listing of the inner folder must not end up stored as home's cached listing.
        assertFalse(ParseQuery.getQuery("MyDirs").fromLocalDatastore().whereEqualTo("PathToDir", "").getFirst()
                .getList("Dirs").contains("inner.mp3"));
    }

    @Test
    public void tracksOpenThePlayerAndPicturesTheViewer() throws Exception {
        String folder = unique("Kinds ");
        for (String name : new String[]{"a.mp3", "b.mp4", "c.MP3", "d.jpg", "e.jpg"}) {
            mediaFile(folder + "/" + name, new byte[]{1});
        }
        openHub(folder);
        awaitRow("e");

        click(list(), "c");
        await("the player plays c", () -> host.top() instanceof MediaPlayerActivity && "c.MP3".equals(host.music.getSongTitle()));
        assertEquals(2, PlayList.songList.size());
        // Playing from a folder fills songList with two entries and leaves the mode BLANK, whereas
        // playing from the Likes or playlist tabs sets LIKES or PLAYLIST.
        assertEquals(PlayList.AppMode.BLANK, PlayList.getMode());

        host.back();
        awaitRow("e");
        click(list(), "e");
        await("the viewer", () -> host.top() instanceof ImagesPlayerActivity);
        // The id is e.jpg's index among the folder's pictures: d.jpg is 0, so e.jpg is 1.
        assertEquals(1, host.top().getIntent().getIntExtra("id", -1));
        await("its title", () -> AndroidHost.screenText(host.top()).contains("e.jpg"));
    }

    @Test
    public void aLongPressOnATrackOpensTheItemMenu() throws Exception {
        String folder = unique("Menu ");
        for (String name : new String[]{"a.mp3", "b.mp4", "d.jpg"}) {
            mediaFile(folder + "/" + name, new byte[]{1});
        }
        openHub(folder);
        awaitRow("d");

        longClick(list(), "d");
        // A picture gets no item menu, while the video and the audio track each get one. The
        // video's file name arrives in the Blank extra.
        assertFalse(host.top() instanceof EditItemPlaylistActivity);
        longClick(list(), "b");
        await("the item menu", () -> host.top() instanceof EditItemPlaylistActivity);
        assertEquals("b.mp4", host.top().getIntent().getStringExtra("Blank"));
        host.top().finish();
        host.pump(100);
        longClick(list(), "a");
        await("the item menu", () -> host.top() instanceof EditItemPlaylistActivity);
        assertEquals("a.mp3", ((TextView) host.top().findViewById(R.id.mSongname)).getText().toString());
    }

    @Test
    public void theSearchBarAsksForText() {
        openHub();
        await("the search bar", () -> hub.findViewById(R.id.search_bar1).getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.searchbt));
        // An empty search only shows a toast and starts no SearchActivity. The typed text is
        // passed on in the search extra.
        assertEquals("Searched value can not be empty", ShadowToast.getTextOfLatestToast());
        assertNull(host.running(SearchActivity.class));

        ((EditText) hub.findViewById(R.id.searchet)).setText("abc");
        click(hub.findViewById(R.id.searchbt));
        assertNotNull(host.running(SearchActivity.class));
        assertEquals("abc", host.top().getIntent().getStringExtra("search"));
    }

    @Test
    public void thePathAndItsInverses() {
        assertEquals("", PlayList.getPath());
        assertEquals("", PlayList.getLastAdded());
        // Worked example: Artist, 2015 and Album join to "Artist/2015/Album/", and getListFromPath
        // splits that path back. A path with only two parts has no year.
        PlayList.test.addAll(Arrays.asList("Artist", "2015", "Album"));
        assertEquals("Artist/2015/Album/", PlayList.getPath());
        assertEquals("Album", PlayList.getLastAdded());
        assertEquals(PlayList.test, PlayList.getListFromPath(PlayList.getPath()));
        assertEquals("Album", PlayList.getDirName(PlayList.getPath()));
        assertEquals("Artist", PlayList.getArtist(PlayList.getPath()));
        assertEquals("2015", PlayList.getYear(PlayList.getPath()));
        assertEquals("", PlayList.getYear("Artist/Album/"));
        // getOnlyTitle strips only the last extension and leaves a name without one unchanged.
        assertEquals("my.song", PlayList.getOnlyTitle("my.song.mp3"));
        assertEquals("Folder", PlayList.getOnlyTitle("Folder"));
    }

    @Test
    public void theKindsOfFile() {
        assertTrue(MyMedia.isAudio("a.MP3"));
        assertTrue(MyMedia.isVideo("a.Mp4"));
        assertTrue(MyMedia.isPictur("a.JPG"));
        // A file's kind comes from its extension, whatever its case. A bare "mp4" has no
        // extension, and "a.jpg.txt" ends in txt.
        assertFalse(MyMedia.isAudio("a.mp4"));
        assertFalse(MyMedia.isVideo("mp4"));
        assertFalse(MyMedia.isPictur("a.jpg.txt"));
    }
}
