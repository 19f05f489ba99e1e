/*
 * Lists the current user's playlists from the local Parse datastore, then the items of one
 * playlist. Without arguments the fragment queries every "PlayList" record added by the current
 * user and shows them. Tapping one pushes a new instance whose argument is that record's object
 * id. That instance fetches the record, turns its "List" field into Song entries and shows them;
 * tapping an item stores the list, the playlist id and PLAYLIST mode in PlayList and opens
 * MediaPlayerActivity. Row menus open EditPlaylistActivity for a playlist and, through startMenu,
 * EditItemPlaylistActivity for an item.
 */
package com.welvetra.shiamedia.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetra.shiamedia.Activity.Dialogs.EditItemPlaylistActivity;
import com.welvetra.shiamedia.Activity.Dialogs.EditPlaylistActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.MyAdapter;
import com.welvetra.shiamedia.MyMedia;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.PlayListShowAdapter;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Song;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends Fragment {
    private ListView pListView;
    /**
     * Filled only in the single-playlist mode; each Song's index is the list's size before adding,
     * so entry n holds n.
     */
    private ArrayList<Song> songList = new ArrayList<>();

    public PlayListFragment() {
    }

    /**
     * Despite the key name, the caller in this file passes the playlist's object id, which the
     * second mode uses as the datastore key.
     */
    public static PlayListFragment newInstance(String param1) {
        PlayListFragment fragment = new PlayListFragment();
        Bundle args = new Bundle();
        args.putString("NamePlayList", param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(R.layout.fragment_play_list, container, false);

        final TextView back = (TextView) inflate.findViewById(R.id.backkk3);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });

        final LinearLayout noresult = (LinearLayout) inflate.findViewById(R.id.noresult);

        // With no arguments, all playlists of the current user are shown.
        if (getArguments() == null) {
            back.setText("Exit");
            pListView = (ListView) inflate.findViewById(R.id.ListViewPlaylist);

            ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
            query.fromLocalDatastore();
            // A current user must exist, since its username is read here without a check.
            query.whereEqualTo("AddedBy", ParseUser.getCurrentUser().getUsername());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> objects, ParseException e) {

                    if (e == null) {
                        // An empty result shows the empty-state panel but still builds the
                        // adapter, so the list is set with no rows.
                        if (objects != null) {
                            if (objects.size() == 0) noresult.setVisibility(View.VISIBLE);
                            PlayListShowAdapter PlAdapter = new PlayListShowAdapter(getContext(), objects);
                            PlAdapter.setOnMenuClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The menu view sits inside a row; its parent holds the
                                    // idPlaylist and name text views whose text becomes the
                                    // extras.
                                    View view = (View) v.getParent();
                                    TextView id = (TextView) view.findViewById(R.id.idPlaylist);
                                    TextView name = (TextView) view.findViewById(R.id.name);

                                    Intent i = new Intent(getContext(), EditPlaylistActivity.class);

                                    // getText() returns a CharSequence, so these extras are stored
                                    // as CharSequence values, not String.
                                    i.putExtra("PlaylistID", id.getText());
                                    i.putExtra("PlaylistName", name.getText());
                                    startActivity(i);
                                }
                            });

                            pListView.setAdapter(PlAdapter);

                            pListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Returning false leaves the long press unconsumed.
                                    return false;
                                }
                            });

                            pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // objects is the callback's final list, so position indexes
                                    // the same list the adapter was built from; that record's
                                    // object id becomes the new fragment's argument.
                                    PlayListFragment pl = PlayListFragment.newInstance(objects.get(position).getObjectId());
                                    FragmentTransaction transaction2 = getActivity().getSupportFragmentManager()
                                            .beginTransaction();
                                    // Adding to the back stack lets Back return to the list of
                                    // playlists.
                                    transaction2.replace(R.id.fragment_container, pl, "PlayList2");
                                    transaction2.addToBackStack(null);
                                    transaction2.commit();

                                }
                            });
                        }
                    } else {
                        noresult.setVisibility(View.VISIBLE);
                        Log.d("PB", "error " + e.getMessage() + " ");
                    }
                }
            });

        } else {

            // An argument is present, so one playlist's items are shown.
            back.setText("Back");
            final String songId = getArguments().getString("NamePlayList");
            pListView = (ListView) inflate.findViewById(R.id.ListViewPlaylist);
            final TextView textView4 = (TextView) inflate.findViewById(R.id.textView4);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
            query.fromLocalDatastore();
            // Fetches a single record by object id from the local datastore; a failed lookup
            // arrives as a non-null e and shows the empty-state panel.
            query.getInBackground(songId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject objs, ParseException e) {

                    if (e == null) {
                        String pname = objs.getString("PlayListName");
                        textView4.setText(pname);
                        // Each entry of "List" is itself a list with the path at index 0 and the
                        // name at index 1; e.g. [p, n] at position i becomes Song(n, p, i).
                        List<List> lista = objs.getList("List");

                        // Only an empty outer list shows the empty panel; null entries are skipped
                        // below and do not affect it.
                        if (lista.size() == 0) noresult.setVisibility(View.VISIBLE);

                        for (List ob : lista) {
                            if (ob != null) {
                                songList.add(new Song((String) ob.get(1), (String) ob.get(0), songList.size()));
                            }
                        }
                        // Audio and video entries share this one list, unlike the likes screen.
                        MyAdapter PlAdapter = new MyAdapter(getContext(), songList);
                        PlAdapter.setOnMenuClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                View view = (View) v.getParent();
                                TextView idS = (TextView) view.findViewById(R.id.idSong);
                                // The row's idSong text is parsed as an index into songList.
                                int id = Integer.parseInt(idS.getText().toString());
                                String title = ((TextView) view.findViewById(R.id.name)).getText().toString();

                                // Passes the row's name text, then the song's title and URL, and
                                // the playlist id to startMenu.
                                startMenu(title, songList.get(id).getTitle(), songList.get(id).getUrl(), songId);
                            }
                        });

                        pListView.setAdapter(PlAdapter);

                        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // The full playlist goes to PlayList, and the playlist id is
                                // saved, before the player starts.
                                PlayList.setSongList(songList);
                                String title = ((TextView) view.findViewById(R.id.name)).getText().toString();
                                String url = ((TextView) view.findViewById(R.id.UrlToSong)).getText().toString();
                                int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());
                                Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                                intent.putExtra("SongName", title);
                                intent.putExtra("Url", url);
                                intent.putExtra("Mid", mid);
                                PlayList.savedNamePlaylist = songId;
                                // Video is detected per item from its title, so one playlist can
                                // start either audio or video.
                                if (MyMedia.isVideo(songList.get(position).getTitle())) {
                                    intent.putExtra("Video", true);
                                }
                                PlayList.setMode(PlayList.AppMode.PLAYLIST);
                                startActivity(intent);
                            }
                        });
                        pListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                String name2 = ((TextView) view.findViewById(R.id.name)).getText().toString();
                                // Uses the adapter position as the index, whereas the menu handler
                                // uses the idSong text.
                                startMenu(name2, songList.get(position).getTitle(), songList.get(position).getUrl(), songId);

                                return true;
                            }
                        });
                    } else {
                        noresult.setVisibility(View.VISIBLE);
                        Log.d("PB", "error " + e.getMessage() + " ");
                    }
                }
            });
        }
        return inflate;
    }

    /**
     * Opens the item dialog for one playlist entry with the four values as the extras
     * PlaylistName, PlaylistItem, PlaylistPath and PlaylistID.
     */
    public void startMenu(String title, String item, String url, String id) {
        Intent i = new Intent(getContext(), EditItemPlaylistActivity.class);
        i.putExtra("PlaylistName", title);
        i.putExtra("PlaylistItem", item);
        i.putExtra("PlaylistPath", url);
        i.putExtra("PlaylistID", id);
        startActivity(i);

    }

}
