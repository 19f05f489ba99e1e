package com.welvetra.shiamedia;

/**
 * A row of a listing: a folder or a file, told apart by the name's extension.
 */
public class MyDir extends Song {

    public MyDir(String name, String url, int id) {
        super(name, url, id);
    }

    public boolean isAudio() {
        return MyMedia.isAudio(getTitle());
    }

    public boolean isVideo() {
        return MyMedia.isVideo(getTitle());
    }

    public boolean isPicture() {
        return MyMedia.isPictur(getTitle());
    }
}
