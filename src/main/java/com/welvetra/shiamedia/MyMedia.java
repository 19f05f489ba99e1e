/*
 * Classifies a file name as audio, video or picture by the text after its last dot, lowercased
 * with the root locale, checked against three fixed lists.
 */
package com.welvetra.shiamedia;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The kind of a file by its extension, in any case.
 */
public class MyMedia {

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "amr");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "webm", "flv", "mov", "wmv");
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static boolean isAudio(String name) {
        return AUDIO.contains(extension(name));
    }

    public static boolean isVideo(String name) {
        return VIDEO.contains(extension(name));
    }

    public static boolean isPictur(String name) {
        return PICTURE.contains(extension(name));
    }

    /**
     * Only the last dot counts: "clip.mp4.jpg" is a picture and "a.MP3" is audio. A name with no
     * dot, or ending in one, gives "", which no list holds.
     */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
