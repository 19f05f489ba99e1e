/*
 * Exercises the search screen against records posted to the backend: each test seeds Likes rows
 * carrying a fresh token, opens SearchActivity with that token as the "search" extra, and then
 * waits for the result list to settle. The tests also check that the spinner filters narrow the
 * rows and that tapping a folder opens the hub with its path segments. Tapping a track starts the
 * player in search mode, and a query with no match shows the no-result panel.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.Activity.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class SearchTest extends AppCase {

    private SearchActivity search;

    private ListView list() {
        return search.findViewById(R.id.ListViewSearch);
    }

    /**
     * Posts one Likes record with a blank year, zero likes and a single empty user entry.
     */
    private void like(String name, String path, String artist) throws Exception {
        rest("POST", "classes/Likes", new JSONObject().put("LikeName", name).put("LikePath", path)
                .put("Artist", artist).put("Year", "").put("LikesNumber", 0).put("LikeUsers", new JSONArray().put("")));
    }

    @Test
    public void searchMatchesNamesAndArtistsAndFilters() throws Exception {
        String token = unique("Q");
        String folder = token + "Singer/2015/";
        // The name is lowercased while the query keeps its case, so this hit checks
        // case-insensitive name matching; the other two records match only through their artist.
        like(token.toLowerCase() + " song.mp3", "Other/", "Other");
        like("clip.mp4", folder, token + "Singer");
        like("sheet.pdf", folder, token + "Singer");

        search = host.start(new Intent(host.app(), SearchActivity.class).putExtra("search", token), SearchActivity.class);
        // List rows show names without the extension, so "clip.mp4" appears as "clip".
        await("the hits", () -> row(list(), token.toLowerCase() + " song") != null && row(list(), "clip") != null
                && row(list(), "sheet") != null);

        Spinner filter = search.findViewById(R.id.search_spinner);
        filter.setSelection(1);
        await("audio only", () -> list().getAdapter().getCount() == 1 && row(list(), token.toLowerCase() + " song") != null);
        filter.setSelection(2);
        await("video only", () -> list().getAdapter().getCount() == 1 && row(list(), "clip") != null);
        filter.setSelection(3);
        // Besides "sheet", the list holds one folder row per distinct path, named by its last
        // segment: "Other/" gives "Other", and token + "Singer/2015/" gives "2015".
        await("the rest, folders too", () -> list().getAdapter().getCount() == 3 && row(list(), "2015") != null
                && row(list(), "Other") != null && row(list(), "sheet") != null);

        click(list(), "2015");
        await("the hub", () -> host.top() instanceof HubActivity);
        // Opening the "2015" folder hands the hub its path as segments, here [token + "Singer",
        // "2015"].
        assertEquals(Arrays.asList(token + "Singer", "2015"), PlayList.test);
    }

    @Test
    public void aTrackPlaysInSearchModeAndNoHitShowsNoResult() throws Exception {
        String token = unique("T");
        like(token + ".mp3", "Some/", "Some");
        search = host.start(new Intent(host.app(), SearchActivity.class).putExtra("search", token), SearchActivity.class);
        await("the hit", () -> row(list(), token) != null);
        click(list(), token);
        // The player's title keeps the full file name, extension included.
        await("the player", () -> host.top() instanceof MediaPlayerActivity && (token + ".mp3").equals(host.music.getSongTitle()));
        assertEquals(PlayList.AppMode.SEARCH, PlayList.getMode());
        host.back();
        // Going back from the player leaves the search screen running.
        assertNotNull(host.running(SearchActivity.class));

        search = host.start(new Intent(host.app(), SearchActivity.class).putExtra("search", unique("none")), SearchActivity.class);
        await("the no-result panel", () -> search.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
    }
}
