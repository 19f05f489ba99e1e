package com.welvetra.shiamedia;

import android.content.Context;

import com.parse.ParseObject;

import java.util.List;

/**
 * The playlists' rows as the add-to-playlist dialog names them.
 */
public class PlayListAdapter extends PlayListShowAdapter {

    public PlayListAdapter(Context context, List<ParseObject> playlists) {
        super(context, playlists);
    }
}
