/*
 * Fetches a picture over HTTP into memory and decodes it, or compresses a bitmap into a file, each
 * on a new thread per call. Results go back through a Handler on the main looper, so every
 * listener call runs on the main thread. A download reports either onComplete or onError, with
 * optional progress before it. A save reports either onBitmapSaved or onBitmapSaveError.
 */
package com.welvetra.shiamedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture, and writes one to a file, off the main thread; the listeners hear the
 * outcome on the main thread.
 */
public class BasicImageDownloader {

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    public interface OnBitmapSaveListener {
        void onBitmapSaved();

        void onBitmapSaveError(ImageError error);
    }

    public static class ImageError extends Throwable {
        public ImageError(String message) {
            super(message);
        }
    }

    private final OnImageLoaderListener listener;

    public BasicImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the picture at url; with displayProgress, reports the share read as it goes.
     */
    public void download(final String url, final boolean displayProgress) {
        // Bound to the main looper rather than the caller's, so the callbacks land on the main
        // thread even when download is called from elsewhere.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only spaces are escaped; other characters in url are passed to URL as they
                    // are.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
                    // A status other than 200 becomes an IOException, so it reaches the listener
                    // through the same onError path as a network failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // This is -1 when the server sends no length; the check below then skips
                    // progress, and the download itself still runs.
                    int length = connection.getContentLength();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, read);
                            if (displayProgress && length > 0) {
                                // The long keeps 100 times the byte count from overflowing an int
                                // on large files; 4096 bytes read of 16384 gives 25. One progress
                                // post is made per buffer read.
                                final int percent = (int) (100L * bytes.size() / length);
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressChange(percent);
                                    }
                                });
                            }
                        }
                    }
                    // The whole body is kept in memory before decoding; bytes that are not a
                    // picture decode to null and are reported as an error.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                    if (bitmap == null) {
                        throw new IOException("not a picture");
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(bitmap);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ImageError("Image download failed: " + e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes the bitmap to file in the given format; an existing file is replaced only with
     * shouldOverwrite.
     */
    public static void writeToDisk(final File file, final Bitmap bitmap, final OnBitmapSaveListener listener,
                                   final Bitmap.CompressFormat format, final boolean shouldOverwrite) {
        // Like download, the outcome is posted to the main thread after the file work ends on its
        // own thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageError error = null;
                // An existing file with shouldOverwrite false is left as it is and reported as an
                // error, without touching the bitmap.
                if (file.exists() && !shouldOverwrite) {
                    error = new ImageError("File already exists: " + file.getName());
                } else {
                    // The result of mkdirs is not checked; if the folder is still missing, opening
                    // the stream fails with an IOException, caught below.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Quality 100 asks lossy formats for their best quality; compress
                        // returning false is reported separately from an I/O failure.
                        if (!bitmap.compress(format, 100, out)) {
                            error = new ImageError("Image could not be written");
                        }
                    } catch (IOException e) {
                        error = new ImageError("Image could not be saved: " + e.getMessage());
                    }
                }
                // A final copy so the posted Runnable can capture the outcome; null here means the
                // write succeeded.
                final ImageError result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onBitmapSaved();
                        } else {
                            listener.onBitmapSaveError(result);
                        }
                    }
                });
            }
        }).start();
    }
}
