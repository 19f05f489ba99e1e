/*
 * Handles each download intent on the IntentService worker, one at a time. It opens the URL,
 * copies the body into a ".part" file beside the target, and then renames that file onto the
 * target. Any IOException, including a non-200 status or a failed rename, deletes the partial file
 * and is only logged, so the sender never learns the outcome.
 */
package com.welvetra.shiamedia.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the "path" extra into the app's "shiafiles" folder under the "name"
 * extra, where MediaModel finds it. The file appears only once it is complete.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra("path");
        File target = new File(getDir("shiafiles", Context.MODE_PRIVATE), intent.getStringExtra("name"));
        File part = new File(target.getPath() + ".part");
        try {
            // Only spaces are percent-encoded, so "a b/c.mp3" becomes "a%20b/c.mp3".
            HttpURLConnection connection = (HttpURLConnection) new URL(path.replaceAll(" ", "%20")).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            // Renaming is the last step, so the target name never points at a half-written file.
            if (!part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            Log.d("PB", "Downloaded " + path);
        } catch (IOException e) {
            part.delete();
            Log.d("PB", "Download of " + path + " failed: " + e.getMessage());
        }
    }
}
