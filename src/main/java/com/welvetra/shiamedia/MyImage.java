package com.welvetra.shiamedia;

/**
 * A picture of a folder, shown by ImagesPlayerActivity.
 */
public class MyImage extends Song {

    public MyImage(String name, String url, int id) {
        super(name, url, id);
    }
}
