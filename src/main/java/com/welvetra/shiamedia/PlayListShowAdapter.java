/*
 * Backs a list of "PlayList" Parse objects with rows inflated from list_playlist_show, reading
 * each row's name and id straight from the object at its position. The menu listener given to
 * setOnMenuClickListener is read each time a row is bound, and it decides whether that row's dots
 * view shows.
 */
package com.welvetra.shiamedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

/**
 * Rows of "PlayList" objects: the name in name and the object id in idPlaylist. The menu view, a
 * child of the row, shows once a menu listener is set.
 */
public class PlayListShowAdapter extends BaseAdapter {

    private final List<ParseObject> playlists;
    private final LayoutInflater inflater;
    private View.OnClickListener menuListener;

    public PlayListShowAdapter(Context context, List<ParseObject> playlists) {
        this.playlists = playlists;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnMenuClickListener(View.OnClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so a list of three playlists has the ids 0, 1 and 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_playlist_show, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(getItem(position).getString("PlayListName"));
        ((TextView) row.findViewById(R.id.idPlaylist)).setText(getItem(position).getObjectId());
        View dots = row.findViewById(R.id.dots);
        // A row bound before a listener is set keeps its dots hidden until it is bound again. The
        // listener receives the dots view, not the position.
        dots.setVisibility(menuListener == null ? View.GONE : View.VISIBLE);
        dots.setOnClickListener(menuListener);
        return row;
    }
}
