package com.welvetra.shiamedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of folders and files. A row shows the title in name and holds the whole name (name2),
 * the folder path (UrlToSong) and the list index (idSong), which the callers read back. Its menu
 * view is a child of the row.
 */
public class MyAdapter extends BaseAdapter {

    private final List<? extends Song> items;
    private final LayoutInflater inflater;
    private boolean dotsGone;
    private View.OnClickListener menuListener;

    public MyAdapter(Context context, List<? extends Song> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDotsGone(boolean dotsGone) {
        this.dotsGone = dotsGone;
    }

    public void setOnMenuClickListener(View.OnClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Song getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item, parent, false);
        Song item = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(PlayList.getOnlyTitle(item.getTitle()));
        ((TextView) row.findViewById(R.id.name2)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.UrlToSong)).setText(item.getUrl());
        ((TextView) row.findViewById(R.id.idSong)).setText(String.valueOf(item.getId()));
        View dots = row.findViewById(R.id.dots);
        dots.setVisibility(dotsGone ? View.GONE : View.VISIBLE);
        dots.setOnClickListener(menuListener);
        return row;
    }
}
