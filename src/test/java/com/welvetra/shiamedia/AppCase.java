/*
 * Base for the Robolectric tests. Before each test it starts a fresh AndroidHost, and after each
 * test it puts back the statics the app keeps across screens. In between, the tests drive the UI
 * through row, click and longClick, which rely on await to wait until a row is laid out. They
 * reach the servers through mediaFile and the rest helpers.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.welvetra.shiamedia.Service.MusicService;
import com.welvetra.shiamedia.host.AndroidHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The tests' common ground: the Android host, the media server's folder, the Parse server's REST
 * API (with the master key, for the rows a test makes) and a clean slate for the app's statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    static final String PARSE = "http://localhost:1337/parse/";
    protected AndroidHost host;

    @Before
    public void startHost() {
        host = new AndroidHost();
    }

    @After
    public void resetStatics() throws Exception {
        // This runs after every test, even one that fails, so no test leaves Parse state, a
        // half-walked folder path or an app mode to the next.
        ParseReset.reset();
        PlayList.test = new ArrayList<>();
        PlayList.cursongtest = new ArrayList<>();
        PlayList.songList = new ArrayList<>();
        PlayList.setMode(PlayList.AppMode.BLANK);
        Address.newuser = false;
        Address.setFBLINK(null);
        Address.setMENULINK(null);
        Address.setBANNERLINK(null);
        Address.setBANNER(null);
        MusicService.isVideo = false;
        // The singleton sits in a private static. Clearing it by reflection makes the next
        // getInstance build its queue on the new test's application.
        Field volley = VolleySingleton.class.getDeclaredField("instance");
        volley.setAccessible(true);
        volley.set(null, null);
    }

    protected void await(String what, BooleanSupplier done) {
        // Lets the host run through pumpUntil with the limit 20000, and fails with the given
        // message if the condition has not held by then.
        assertTrue(what, host.pumpUntil(done, 20000));
    }

    /**
     * The laid-out row of the list whose name shows title, or null; a row of the list that is not
     * on the screen is scrolled to, so it shows after the next layout.
     */
    protected static View row(ListView list, String title) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row for every position just to read its name, because positions that
            // are off the screen have no child view.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (name.getText().toString().equals(title)) {
                // Child indexes count from the first visible position. With position 3 at the top,
                // position 5 is child 2.
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                if (shown == null || !((TextView) shown.findViewById(R.id.name)).getText().toString().equals(title)) {
                    // Scrolling returns null, so the caller's await tries again after the next
                    // layout has placed the row.
                    list.setSelection(i);
                    return null;
                }
                return shown;
            }
        }
        return null;
    }

    protected void click(ListView list, String title) {
        await("a row " + title, () -> row(list, title) != null);
        // The row is looked up again because await keeps no result.
        View row = row(list, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The short pump lets the work that the click posted run before the caller checks the
        // screen.
        host.pump(100);
    }

    protected void longClick(ListView list, String title) {
        await("a row " + title, () -> row(list, title) != null);
        View row = row(list, title);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        host.pump(100);
    }

    protected void click(View view) {
        assertTrue(view.performClick());
        host.pump(100);
    }

    /**
     * A name no earlier run has used, for folders and rows.
     */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Makes a file (and its folders) under the media server's folder.
     */
    protected static File mediaFile(String path, byte[] content) throws IOException {
        // The media server serves the folder named by the media.dir property, so the files written
        // here are what the app lists.
        File file = new File(System.getProperty("media.dir"), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    protected static JSONObject rest(String method, String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(PARSE + path).openConnection();
        connection.setRequestMethod(method);
        // The master key goes with every call, so reads and deletes are not limited by row
        // permissions.
        connection.setRequestProperty("X-Parse-Application-Id", "shiamedia");
        connection.setRequestProperty("X-Parse-Master-Key", "shiamedia-master");
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Parse puts error bodies on the error stream, so reading from it returns the error JSON
        // instead of throwing. A body that is not JSON becomes an IOException that carries its
        // text.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                return new JSONObject(answer);
            } catch (org.json.JSONException e) {
                throw new IOException(answer, e);
            }
        }
    }

    protected static JSONArray find(String className, JSONObject where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    protected static void deleteAll(String className, JSONObject where) throws Exception {
        JSONArray rows = find(className, where);
        // Each matching row gets its own DELETE request, addressed by its objectId.
        for (int i = 0; i < rows.length(); i++) {
            rest("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null);
        }
    }
}
