package com.welvetra.shiamedia;

import java.util.ArrayList;

/**
 * What the app is showing and playing: the folder stack of the Home tab, the list handed to the
 * player and the mode it was started from.
 */
public class PlayList {

    public enum AppMode {
        BLANK, PLAYLIST, LIKES, SEARCH
    }

    /**
     * The folders opened on the Home tab, the root first; empty at the root.
     */
    public static ArrayList<String> test = new ArrayList<>();
    /**
     * The folder stack of the list last handed to the player, so Back from the player returns
     * to the folder of the playing track.
     */
    public static ArrayList<String> cursongtest = new ArrayList<>();
    public static ArrayList<Song> songList = new ArrayList<>();
    /**
     * The object id of the playlist being played.
     */
    public static String savedNamePlaylist;

    private static AppMode mode = AppMode.BLANK;
    private static boolean localsong;
    private static String currSong;

    public static void setMode(AppMode mode) {
        PlayList.mode = mode;
    }

    public static AppMode getMode() {
        return mode;
    }

    public static void setSongList(ArrayList<Song> songList) {
        PlayList.songList = songList;
        cursongtest = new ArrayList<>(test);
    }

    /**
     * The folder path of the stack: each folder followed by "/", so ["a", "b"] gives "a/b/" and
     * the root gives "".
     */
    public static String getPath() {
        StringBuilder path = new StringBuilder();
        for (String dir : test) {
            path.append(dir).append("/");
        }
        return path.toString();
    }

    /**
     * The folder opened last, "" at the root.
     */
    public static String getLastAdded() {
        return test.isEmpty() ? "" : test.get(test.size() - 1);
    }

    /**
     * The stack of a path made by getPath: "a/b/" gives ["a", "b"].
     */
    public static ArrayList<String> getListFromPath(String path) {
        ArrayList<String> list = new ArrayList<>();
        for (String dir : path.split("/")) {
            if (!dir.isEmpty()) {
                list.add(dir);
            }
        }
        return list;
    }

    /**
     * The last folder of a path made by getPath: "a/b/" gives "b".
     */
    public static String getDirName(String path) {
        ArrayList<String> dirs = getListFromPath(path);
        return dirs.isEmpty() ? "" : dirs.get(dirs.size() - 1);
    }

    /**
     * The file name less its extension: "track.mp3" gives "track".
     */
    public static String getOnlyTitle(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return name;
        }
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * The first folder of the path.
     */
    public static String getArtist(String path) {
        ArrayList<String> dirs = getListFromPath(path);
        return dirs.isEmpty() ? "" : dirs.get(0);
    }

    /**
     * The first folder of the path that is a number, else "".
     */
    public static String getYear(String path) {
        for (String dir : getListFromPath(path)) {
            if (dir.matches("\\d+")) {
                return dir;
            }
        }
        return "";
    }

    public static void setislocalsong(boolean localsong) {
        PlayList.localsong = localsong;
    }

    public static boolean isLocalsong() {
        return localsong;
    }

    public static void setCurrSong(String currSong) {
        PlayList.currSong = currSong;
    }
}
