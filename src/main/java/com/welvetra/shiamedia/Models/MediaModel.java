/*
 * Maps a song to a playable location and keeps liked songs as local copies in the app's private
 * "shiafiles" directory. Each song is keyed by "SM1" followed by the hashCode of its path plus
 * title. getCorrectPath and likedFile build that key the same way, so a file downloaded on like is
 * found on playback when path equals url and name equals title. Downloads go to DownloadService;
 * deletes run on a background thread.
 */
package com.welvetra.shiamedia.Models;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.InitializeParse;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.Service.DownloadService;

import java.io.File;

public class MediaModel {
    /**
     * Returns the local file path when the hashed file exists, otherwise Address.getPATH() + url +
     * title. It also records which case applied in PlayList, so callers must read that flag only
     * after this call.
     */
    public static String getCorrectPath(String url, String title,Context context) {

        String path = url + title;
        // Example: url "a/" and title "b.mp3" give "SM1" followed by the int hashCode of
        // "a/b.mp3", which may be negative and so add a minus sign.
        String hashedpath  ="SM1"+path.hashCode();
        String path2;
        if (fileExistance(hashedpath)) {
            PlayList.setislocalsong(true);
            File file = new File(InitializeParse.getAppContext().getDir("shiafiles", Context.MODE_PRIVATE) + "/" + hashedpath);
            path2 = file.getPath();
        }
        else {
            path2 = Address.getPATH() + path;
            PlayList.setislocalsong(false);
        }
        return path2;
    }
    /**
     * Only checks existence, so a partly written download still counts as present.
     */
    private static boolean fileExistance(String fileName){
        File file = new File(InitializeParse.getAppContext().getDir("shiafiles", Context.MODE_PRIVATE)+"/"+fileName);
        Log.d("PB","Checed parh is : "+file.getPath() + " and it exist: "+file.exists());
        return file.exists();
    }

    /**
     * With download true it starts a download only when no local copy exists; with false it
     * deletes an existing copy; repeated calls are therefore no-ops. Always returns true.
     */
    public static boolean likedFile(String path, String name,boolean download,Context ctx){
        String newpath = Address.getPATH() + path + name;
        String hashedpath  = "SM1"+(path+name).hashCode();
        if (download) {
            if (!fileExistance(hashedpath)) {
                downloadFile(newpath,hashedpath,ctx);
            }
        } else {
            if (fileExistance(hashedpath)) {
                deleteFile(hashedpath);
            }
        }
        return true;
    }

    /**
     * Deletion runs on a new thread, so the file may still exist right after this returns.
     */
    private static void deleteFile(final String name){
        Log.d("PB", name + " started delete");
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                File file = new File(InitializeParse.getAppContext().getDir("shiafiles", Context.MODE_PRIVATE)+"/"+name);
                if(file.exists()){
                    file.delete();
                }
            }
        };
        Thread thread = new Thread(delete);
        thread.start();
    }


    /**
     * Passes the remote path and the hashed local name as extras; the result is always true.
     */
    public static boolean downloadFile(String path, String name, Context ctx) {
        Intent in = new Intent(ctx, DownloadService.class);
        in.putExtra("path", path);
        in.putExtra("name", name);
        ctx.startService(in);
        return true;
    }
}
