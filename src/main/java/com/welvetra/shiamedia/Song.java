package com.welvetra.shiamedia;

/**
 * An entry of a folder: its file name (title), the folder path it is in (url) and its index in
 * the list it belongs to.
 */
public class Song {

    private String title;
    private String url;
    private int id;

    public Song(String title, String url, int id) {
        this.title = title;
        this.url = url;
        this.id = id;
    }

    public Song(Song song) {
        this(song.title, song.url, song.id);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    /**
     * The same file: the same name in the same folder.
     */
    public boolean sameas(Song song) {
        return title.equals(song.title) && url.equals(song.url);
    }
}
