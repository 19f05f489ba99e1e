/*
 * Shows the user's liked media from the local Parse datastore in two steps. Created without
 * arguments, the fragment lists the choices "Audio" and "Video". Tapping one pushes a second
 * instance onto the back stack, built by newInstance with type 0 or 1. That instance loads every
 * "MineLikes" record flagged for this user, sorts the records by name into an audio list and a
 * video list, and shows the list matching its type. Tapping a row hands the list to PlayList and
 * opens MediaPlayerActivity; a long press or the row's menu opens EditItemPlaylistActivity through
 * startMenu.
 */
package com.welvetra.shiamedia.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetra.shiamedia.Activity.Dialogs.EditItemPlaylistActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.MyAdapter;
import com.welvetra.shiamedia.MyMedia;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Song;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class LikesFragment extends Fragment {

    /**
     * Filled in the query callback. Each Song gets the list's size before adding as its index, so
     * entry n holds n; the handlers below read a row's idSong text as an index into this list.
     */
    private ArrayList<Song> songList = new ArrayList<>();
    /**
     * Filled like songList, but with names MyMedia classes as video; a name that is neither audio
     * nor video goes into no list.
     */
    private ArrayList<Song> videoList = new ArrayList<>();
    private ListView listView;
    private MyAdapter myAdapter;

    public LikesFragment() {
    }

    /**
     * The type is 0 for audio and 1 for video; having any arguments at all switches onCreateView
     * from the Audio/Video chooser to the list of likes.
     */
    public static LikesFragment newInstance(int Type) {
        Bundle args = new Bundle();
        LikesFragment fragment = new LikesFragment();
        args.putInt("Type", Type);
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_likes, container, false);
        listView = (ListView) inflate.findViewById(R.id.ListViewLikes);
        final TextView back = (TextView) inflate.findViewById(R.id.gobackL);
        final LinearLayout noresult = (LinearLayout) inflate.findViewById(R.id.noresult);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Arguments are present, so this is the second step, showing the likes of one type.
        if (getArguments() != null) {

            back.setText("Back");
            // Any type other than 0 shows the video list.
            final int type = getArguments().getInt("Type");
            ParseQuery<ParseObject> query = ParseQuery.getQuery("MineLikes");
            query.fromLocalDatastore();
            query.whereEqualTo("ThisUser", true);
            // The query runs in the background; the callback fills the lists and wires the list
            // view once results arrive, so the list stays empty until then.
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {

                    if (e == null) {
                        Log.d("PB", "error is null" + objects.toString());

                        // This check catches the case of no likes at all; the check after
                        // setAdapter also catches likes that exist but are all of the other kind,
                        // e.g. three video likes while type is 0.
                        if (objects.size() == 0) noresult.setVisibility(View.VISIBLE);
                        for (ParseObject ob : objects) {
                            String name = ob.getString("LikeName");
                            String path = ob.getString("LikePath");
                            // The name decides the list, and audio is tested first, so a name that
                            // both tests accept goes to the audio list.
                            if (MyMedia.isAudio(name)) {
                                songList.add(new Song(name, path, songList.size()));
                            } else if (MyMedia.isVideo(name)) {
                                videoList.add(new Song(name, path, videoList.size()));
                            }
                        }

                        // Only the chosen list is shown, but both are filled, because the item
                        // click handler picks its list by the title's media kind.
                        if (type == 0) myAdapter = new MyAdapter(getContext(), songList);
                        else myAdapter = new MyAdapter(getContext(), videoList);


                        myAdapter.setOnMenuClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The clicked view sits inside a row, so its parent is searched
                                // for idSong; that text is parsed as an int and used as an index
                                // into the shown list, and non-numeric text would throw
                                // NumberFormatException.
                                int index = Integer.parseInt(((TextView)
                                        ((View) v.getParent()).findViewById(R.id.idSong)).getText().toString());
                                if (type == 0)
                                    startMenu(songList.get(index).getTitle(), songList.get(index).getUrl());
                                else
                                    startMenu(videoList.get(index).getTitle(), videoList.get(index).getUrl());

                            }
                        });

                        listView.setAdapter(myAdapter);

                        if (myAdapter.getCount() == 0) noresult.setVisibility(View.VISIBLE);


                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {

                                // Unlike the menu handler, this uses the adapter position directly
                                // as the list index.
                                if (type == 0)
                                    startMenu(songList.get(position).getTitle(), songList.get(position).getUrl());
                                else
                                    startMenu(videoList.get(position).getTitle(), videoList.get(position).getUrl());

                                // Returning true consumes the long press, so it is not also
                                // handled as a plain click.
                                return true;
                            }
                        });


                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // Title and URL come from the row's own text views rather than the
                                // list, and the title's media kind, not the fragment's type, picks
                                // the branch.
                                String title = ((TextView) view.findViewById(R.id.name2)).getText().toString();
                                String url = ((TextView) view.findViewById(R.id.UrlToSong)).getText().toString();
                                // The mode is set before either branch, so PlayList is in LIKES
                                // mode even when the title is neither audio nor video and nothing
                                // starts.
                                PlayList.setMode(PlayList.AppMode.LIKES);

                                if (MyMedia.isAudio(title)) {

                                    // The player gets the whole audio list plus the row's idSong
                                    // number as Mid; Path is read from songList by adapter
                                    // position.
                                    PlayList.setSongList(songList);

                                    int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());
                                    Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                                    intent.putExtra("SongName", title);
                                    intent.putExtra("Url", url);
                                    intent.putExtra("Mid", mid);
                                    intent.putExtra("Path", songList.get(position).getUrl());
                                    Log.d("PB", position + " issss");
                                    startActivity(intent);
                                } else if (MyMedia.isVideo(title)) {

                                    // A video starts with the extra Video set to true and
                                    // FLAG_ACTIVITY_NEW_TASK, and carries no Path extra.
                                    PlayList.setSongList(videoList);
                                    int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());
                                    Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                                    intent.putExtra("SongName", title);
                                    intent.putExtra("Url", url);
                                    intent.putExtra("Mid", mid);
                                    intent.putExtra("Video", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                            }
                        });

                    } else {
                        // A failed query shows the same empty-state panel as having no likes.
                        noresult.setVisibility(View.VISIBLE);
                        Log.d("PB", "error is " + e.getMessage());
                    }
                }
            });
        }

        else {

            // With no arguments the fixed two-entry chooser is shown, labelled Exit because this
            // is the first step.
            back.setText("Exit");

            List<String> objects = new ArrayList<>();
            objects.add("Audio");
            objects.add("Video");

            ShowAdapter PlAdapter = new ShowAdapter(getContext(), objects);

            listView.setAdapter(PlAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    // The tapped row's text, not its position, decides the type; a label other
                    // than Audio or Video falls back to 0.
                    String title = ((TextView) view.findViewById(R.id.name)).getText().toString();
                    int type = 0;
                    if (title.equalsIgnoreCase("Audio")) type = 0;
                    else if (title.equalsIgnoreCase("Video")) type = 1;

                    LikesFragment pl = LikesFragment.newInstance(type);
                    FragmentTransaction transaction2 = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    // The new instance replaces the chooser in fragment_container and is added to
                    // the back stack, so Back, or the Back label, which calls onBackPressed,
                    // returns to the chooser.
                    transaction2.replace(R.id.fragment_container, pl, "Likes2");
                    transaction2.addToBackStack(null);
                    transaction2.commit();
                }
            });

        }


        return inflate;
    }

    /**
     * Opens the item dialog activity for one like, passing its name and path as LikesItem and
     * LikesPath.
     */
    public void startMenu(String item, String url) {

        Intent i = new Intent(getContext(), EditItemPlaylistActivity.class);
        i.putExtra("LikesItem", item);
        i.putExtra("LikesPath", url);
        startActivity(i);

    }

    /**
     * A minimal adapter for the chooser, showing one text row per string in the list_playlist_show
     * row layout.
     */
    class ShowAdapter extends BaseAdapter {

        List<String> myList = new ArrayList<>();

        LayoutInflater inflater;
        Context context;


        /**
         * The raw List parameter is stored as is without a check, so callers must pass strings;
         * getItem's String result fails with ClassCastException on any other element.
         */
        public ShowAdapter(Context context, List myList) {
            this.myList = myList;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public String getItem(int position) {
            return myList.get(position);
        }

        /**
         * Every row reports id 0; the click handler in onCreateView reads the row's text instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder mViewHolder;
            // Rows are recycled: a new view is inflated only when none is offered, and its holder
            // is kept in the view's tag so that reuse skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_playlist_show, parent, false);
                mViewHolder = new MyViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }
            mViewHolder.title.setText(getItem(position));

            return convertView;
        }

        private class MyViewHolder {
            TextView title;

            public MyViewHolder(View item) {
                title = (TextView) item.findViewById(R.id.name);

            }
        }


    }
}
