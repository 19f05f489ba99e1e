/*
 * Lists one server directory by showing its cached listing from the Parse local datastore and
 * refreshing that cache through a Volley GET to the server's index.php?dir= endpoint. onCreateView
 * builds the views and calls newQuery. On a cache miss newQuery hands off to fetchListing, which
 * stores the listing and calls newQuery again; on a hit it renders and then queues refreshListing,
 * which only rewrites the cache for the next visit. Entries are split into audio, video, pictures
 * and folders, and tapping a folder rebuilds this fragment by detaching and reattaching it. The
 * view fields and canRefresh are shared between view setup and these async callbacks.
 */
package com.welvetra.shiamedia.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welvetra.shiamedia.Activity.Dialogs.EditItemPlaylistActivity;
import com.welvetra.shiamedia.Activity.ImagesPlayerActivity;
import com.welvetra.shiamedia.Activity.MediaPlayerActivity;
import com.welvetra.shiamedia.Activity.SearchActivity;
import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.MyAdapter;
import com.welvetra.shiamedia.MyDir;
import com.welvetra.shiamedia.MyImage;
import com.welvetra.shiamedia.MyMedia;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Song;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds are looked up by the tag "Blank" and recreate only the view, so this instance and its
 * field values carry over from one folder to the next.
 */
public class BlankFragment extends Fragment {

    /**
     * Created anew in each onCreateView before newQuery runs; fetchListing and refreshListing add
     * their requests to it, so newQuery must not be called before it is set.
     */
    public RequestQueue queue;
    private StringRequest stringRequest;
    private StringRequest stringRequestnoUpdate;
    private ArrayList<Song> songList;
    private ImageView refresh;
    /**
     * Set true only when a request fails, when fetchListing gets a body that is not JSON, or when
     * a cached listing is empty. Nothing resets it, so once set the refresh button stays live for
     * this fragment instance, across rebuilds too.
     */
    private boolean canRefresh = false;
    public BlankFragment(){

    }
    private ListView listView;
    private String localpath;
    private TextView back;
    private LinearLayout noResult;
    private ProgressBar pleaseWait;

    private TextView SignOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_blank, container, false);

        listView = (ListView) inflate.findViewById(R.id.ListView1);
        pleaseWait = (ProgressBar) inflate.findViewById(R.id.pleaseWait1);
        pleaseWait.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.pitch_orange), android.graphics.PorterDuff.Mode.MULTIPLY);
        // Captured once per view creation. Each request carries it as its cache key, and a response
        // renders only while PlayList.getPath() still equals the path it was asked for.
        localpath = PlayList.getPath();


        back = (TextView) inflate.findViewById(R.id.goback);



            refresh = (ImageView) inflate.findViewById(R.id.refresh_page);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and reattaching the fragment tagged "Blank" destroys and recreates
                    // its view, so onCreateView runs again with a fresh path, queue and listing;
                    // the fragment must have been added under that tag.
                    if(canRefresh) {
                        Fragment currentFragment = getFragmentManager().findFragmentByTag("Blank");
                        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                        fragTransaction.detach(currentFragment);
                        fragTransaction.attach(currentFragment);
                        fragTransaction.commit();
                    }
                }
            });


        noResult = (LinearLayout) inflate.findViewById(R.id.noresult);
        final ImageButton searchBt = (ImageButton) inflate.findViewById(R.id.searchbt);
        final EditText searchEt = (EditText) inflate.findViewById(R.id.searchet);

        searchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searching = searchEt.getText().toString();

                // Only a non-empty query is passed on under the "search" extra; a lone space still
                // counts as non-empty and is sent.
                if(!searching.isEmpty()) {
                    Intent i = new Intent(getContext(), SearchActivity.class);
                    i.putExtra("search", searching);
                    startActivity(i);
                }else{
                    Toast.makeText(getContext(), "Searched value can not be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;


                // Only the send action is consumed and runs the same check as the button; any
                // other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    String searching = searchEt.getText().toString();
                    if(!searching.isEmpty()) {
                        Intent i = new Intent(getContext(), SearchActivity.class);
                        i.putExtra("search", searching);
                        startActivity(i);
                    }else{
                        Toast.makeText(getContext(), "Searched value can not be empty", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is left to the activity, which decides whether this closes the app or
                // leaves the folder.
                getActivity().onBackPressed();
            }
        });

        final TextView title = (TextView) inflate.findViewById(R.id.textView4);
        pleaseWait.setVisibility(View.VISIBLE);

        final LinearLayout search = (LinearLayout) inflate.findViewById(R.id.search_bar1);
        // An empty or single-space last-added name marks the top level: the search bar shows, the
        // title reads HOME and back reads Exit. Otherwise that name, upper-cased, becomes the
        // title and the search bar is hidden.
        if((PlayList.getLastAdded().equalsIgnoreCase("")) ||(PlayList.getLastAdded().equalsIgnoreCase(" ")) ){
            search.setVisibility(View.VISIBLE);
            title.setText("HOME");
            back.setText("Exit");
        }else {
            search.setVisibility(View.GONE);

            title.setText(PlayList.getLastAdded().toUpperCase());
            back.setText("Back");
        }


        Log.d("PB", "newdir: " + PlayList.getPath());

        String path = Address.getPATH();

        String ext = "index.php?dir=";
        // The server base from Address.getPATH() is followed by index.php?dir= and the encoded
        // path, so a path Music/ asks for base + "index.php?dir=Music/".
        String request = path + ext;


        // The path is encoded as a query value, keeping its slashes, so "a b&c/" is sent as
        // "a%20b%26c/".
        final String url = request + Uri.encode(PlayList.getPath(), "/");
        // One queue per view creation, built on the application context rather than the activity.
        queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        queue.start();

        // Runs on the main thread with a blocking datastore read, so a cached listing is on screen
        // before onCreateView returns; a miss leaves the progress bar showing until fetchListing
        // answers.
        newQuery(localpath,url);


         stringRequest = new StringRequest(Request.Method.GET, url.replaceAll(" ", "%20"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject responseJson = new JSONObject(response);
                            int count = responseJson.length();
                            List<String> list = new ArrayList<String>();

                            for (int i1=0; i1<count; i1++) {
                                String nameOfDir = responseJson.names().get(i1).toString();
                                String directory = responseJson.get(nameOfDir).toString();
                                Log.d("PBbb", directory);
                                list.add(directory);
                                Log.d("PBs", directory);

                            }

                            ParseObject mDirs;

                            try{

                                ParseQuery<ParseObject> q = ParseQuery.getQuery("MyDirs");
                                q.fromLocalDatastore();
                                q.whereEqualTo("PathToDir", localpath);
                                mDirs= q.getFirst();

                            }catch (ParseException e){
                                e.printStackTrace();
                                mDirs = new ParseObject("MyDirs");
                            }

                            mDirs.put("PathToDir", localpath);
                            Log.d("PBs", "Putted path "+localpath);
                            mDirs.remove("Dirs");
                            mDirs.addAllUnique("Dirs", list);

                            mDirs.pinInBackground();
                            Log.d("PBs", "Done");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newQuery(localpath, url);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pleaseWait.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                canRefresh = true;

            }

        });




         stringRequestnoUpdate  = new StringRequest(Request.Method.GET, url.replaceAll(" ", "%20"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject responseJson = new JSONObject(response);
                            int count = responseJson.length();
                            List<String> list = new ArrayList<String>();

                            for (int i1=0; i1<count; i1++) {
                                String nameOfDir = responseJson.names().get(i1).toString();
                                String directory = responseJson.get(nameOfDir).toString();
                                Log.d("PBbb", directory);
                                list.add(directory);
                                Log.d("PBs", directory);

                            }

                            ParseObject mDirs;

                            try{

                                ParseQuery<ParseObject> q = ParseQuery.getQuery("MyDirs");
                                q.fromLocalDatastore();
                                q.whereEqualTo("PathToDir", localpath);
                                mDirs= q.getFirst();

                            }catch (ParseException e){
                                e.printStackTrace();
                                mDirs = new ParseObject("MyDirs");
                            }

                            mDirs.put("PathToDir", localpath);
                            Log.d("PBs", "Putted path "+localpath);
                            mDirs.remove("Dirs");
                            mDirs.addAllUnique("Dirs", list);

                            mDirs.pinInBackground();
                            Log.d("PBs", "Done");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });



        return inflate;

    }

    /**
     * Renders the cached listing for newpath, then queues refreshListing so the cache is updated
     * for the next visit. If the local datastore has no record, getFirst throws ParseException and
     * fetchListing loads it from the server instead, returning without a refresh. Rendering is
     * skipped when PlayList.getPath() no longer equals newpath, compared ignoring case, which
     * drops results that arrive after the user has moved on; refreshListing still runs for that
     * path.
     */
    public  void newQuery(String newpath, final String url) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("MyDirs");
        query.fromLocalDatastore();
        Log.d("PBs", "Looki' path: "+newpath);
        query.whereEqualTo("PathToDir", newpath);

        try{
            // Fresh lists on each call; the click handlers capture them, so each adapter plays
            // from its own folder's lists.
            final ArrayList<Song> songList = new ArrayList<Song>();
            final ArrayList<Song> videoList = new ArrayList<Song>();
            final ArrayList<MyDir> dirList = new ArrayList<>();
            final ArrayList<MyImage> imagesList = new ArrayList<MyImage>();

            ParseObject object = query.getFirst();
            if(PlayList.getPath().equalsIgnoreCase(newpath)) {
                if(object != null) {
                    // Names come back in the order fetchListing or refreshListing stored them,
                    // which is sorted.
                    List<String> lista = (List<String>) object.get("Dirs");
                    Log.d("PBs", object.get("PathToDir") + " -");

                    // Each media entry gets its index within its own kind's list, and any other
                    // entry its position in the whole listing. For an audio file, a folder and
                    // another audio file, the MyDir indices are 0, 1 and 1, the second audio file
                    // being songList[1].
                    for (int i = 0; i < lista.size(); i++) {
                        String name = lista.get(i);
                        if (MyMedia.isAudio(name)) {

                            // The Song index is songList.size() taken before the add, so it equals
                            // the size()-1 that the matching MyDir gets after it.
                            songList.add(new Song(name, newpath, songList.size()));
                            dirList.add(new MyDir(name,newpath,songList.size()-1));
                        } else if (MyMedia.isVideo(name)) {

                            videoList.add(new Song(name, newpath, videoList.size()));
                            dirList.add(new MyDir(name,newpath,videoList.size()-1));

                        }else if(MyMedia.isPictur(name)){
                            imagesList.add(new MyImage(name,newpath,imagesList.size()));
                            dirList.add(new MyDir(name,newpath,imagesList.size()-1));
                        }

                        else {

                            dirList.add(new MyDir(name,newpath,i));



                        }

                    }
                    final MyAdapter myAdapter = new MyAdapter(getContext(),dirList);
                    pleaseWait.setVisibility(View.GONE);

                    // An empty listing shows the no-result panel and enables the refresh button.
                    if (dirList.size()>0){
                        noResult.setVisibility(View.GONE);
                    }else{
                        noResult.setVisibility(View.VISIBLE);
                        canRefresh =true;
                    }
                    myAdapter.setDotsGone(true);
                    myAdapter.setOnMenuClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    listView.setAdapter(myAdapter);

                    // Only audio and video names, read back from the row's name2 view, open the
                    // edit menu. The press is always consumed, so a long press never also fires a
                    // click.
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
                                                       long id) {
                            String name = ((TextView) arg1.findViewById(R.id.name2)).getText().toString();

                            if(MyMedia.isAudio(name)){
                                startMenu(name);
                            }else if(MyMedia.isVideo(name)) {
                                startMenu(name);
                            }

                            return true;
                        }
                    });

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // The kind comes from dirList at the tapped position, but name, link
                            // and id are read from the row's own views; idSong must hold an
                            // integer, or parseInt throws NumberFormatException.
                            if (dirList.get(i).isAudio()) {

                                // PlayList's shared list becomes this folder's audio files before
                                // the player starts, and the player receives the row's name, link
                                // and id.
                                PlayList.setSongList(songList);

                                String songName = ((TextView) view.findViewById(R.id.name2)).getText().toString();
                                String songLink = ((TextView) view.findViewById(R.id.UrlToSong)).getText().toString();

                                int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());


                                Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                                intent.putExtra("SongName", songName);
                                intent.putExtra("Url", songLink);
                                intent.putExtra("Mid", mid);

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlayList.setMode(PlayList.AppMode.BLANK);

                                startActivity(intent);
                            }else if(dirList.get(i).isVideo()) {
                                // Videos go through the same shared list and the same player, set
                                // apart only by the Video extra.
                                PlayList.setSongList(videoList);

                                String name= ((TextView) view.findViewById(R.id.name2)).getText().toString();
                                String link = ((TextView) view.findViewById(R.id.UrlToSong)).getText().toString();
                                int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());

                                Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                                intent.putExtra("SongName", name);
                                intent.putExtra("Url", link);
                                intent.putExtra("Mid", mid);
                                intent.putExtra("Video", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlayList.setMode(PlayList.AppMode.BLANK);

                                startActivity(intent);
                            }else if(dirList.get(i).isPicture()) {

                                int mid = Integer.parseInt(((TextView) view.findViewById(R.id.idSong)).getText().toString());

                                Intent intent = new Intent(getContext(), ImagesPlayerActivity.class);
                                intent.putExtra("id",mid);

                                // The image list is passed through a static setter on
                                // ImagesPlayerActivity rather than the intent; only the starting
                                // id travels as an extra.
                                ImagesPlayerActivity.setImagesList(imagesList);




                                PlayList.setMode(PlayList.AppMode.BLANK);
                                startActivity(intent);
                            }

                            else{
                                // Any other entry counts as a folder: its name is appended to
                                // PlayList.test and the fragment is rebuilt, so the next
                                // onCreateView reads PlayList.getPath() and getLastAdded() again.
                                PlayList.test.add(((TextView) view.findViewById(R.id.name2)).getText().toString());
                                Fragment currentFragment = getFragmentManager().findFragmentByTag("Blank");
                                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                fragTransaction.detach(currentFragment);
                                fragTransaction.attach(currentFragment);
                                fragTransaction.commit();


                            }
                        }
                    });
                }
            }




            // Reached on each cache hit, whether or not the listing was drawn, so a cached path is
            // always re-fetched in the background.
            refreshListing(url,newpath);

        } catch (ParseException e) {
            e.printStackTrace();
           // On a cache miss the listing comes from the server, and nothing is drawn until its
           // response arrives.
           fetchListing(url,newpath);

            return;
        }


    }


    /**
     * Loads a listing that has no cached record. The JSON object's values, not its keys, are the
     * entry names; they are sorted, stored under the path and then shown through newQuery. The
     * parameter localpath shadows the field, so the record is keyed by the path this request was
     * made for.
     */
    private void fetchListing(final String url, final String localpath) {
        StringRequest   listingRequest =  new StringRequest(Request.Method.GET, url.replaceAll(" ", "%20"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("RES1", "fetchListing");

                        try {

                            JSONObject responseJson = new JSONObject(response);
                            int count = responseJson.length();
                            List<String> list = new ArrayList<String>();

                            // Key order from names() is not fixed, which is why the list is sorted
                            // before it is stored.
                            for (int i1=0; i1<count; i1++) {
                                String nameOfDir = responseJson.names().get(i1).toString();
                                String directory = responseJson.get(nameOfDir).toString();
                                Log.d("PBbb", directory);
                                list.add(directory);
                                Log.d("PBs", directory);

                            }

                            // Natural String order is case-sensitive, with capitals first:
                            // {"0":"b.mp3","1":"Zed","2":"a"} is stored as Zed, a, b.mp3.
                            Collections.sort(list);

                            ParseObject mDirs;

                            try{

                                ParseQuery<ParseObject> q = ParseQuery.getQuery("MyDirs");
                                q.fromLocalDatastore();
                                q.whereEqualTo("PathToDir", localpath);
                                // Reuses the record already stored for this path and falls back to
                                // a new one, so repeat loads update one record instead of adding
                                // another.
                                mDirs= q.getFirst();

                            }catch (ParseException e){
                                e.printStackTrace();
                                mDirs = new ParseObject("MyDirs");
                            }

                            mDirs.put("PathToDir", localpath);
                            Log.d("PBs", "Putted path "+localpath);
                            // Dirs is cleared first, so addAllUnique leaves just the new list with
                            // repeats dropped: a, a, b is stored as a, b.
                            mDirs.remove("Dirs");
                            mDirs.addAllUnique("Dirs", list);

                            // The pin writes the record to the local datastore in the background;
                            // newQuery and later visits read it from there.
                            mDirs.pinInBackground();
                            Log.d("PBs", "Done");



                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON fails like an error response.
                            pleaseWait.setVisibility(View.GONE);
                            noResult.setVisibility(View.VISIBLE);
                            canRefresh = true;
                            return;
                        }
                        // Renders now that the cache holds this path. That call also queues a
                        // background refresh through refreshListing.
                        newQuery(localpath, url);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the spinner gives way to the no-result panel and the
                // refresh button is enabled.
                pleaseWait.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                canRefresh = true;

            }

        });
        queue.add(listingRequest);


    }

    /**
     * Fetches and stores a listing the same way as fetchListing, but only rewrites the cached
     * record for the next visit. The list on screen is not redrawn, and a body that is not JSON is
     * ignored.
     */
    private void refreshListing(final String url, final String localpath) {
        StringRequest   listingRequest =  new StringRequest(Request.Method.GET, url.replaceAll(" ", "%20"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("RES1", "refreshListing");

                        try {

                            JSONObject responseJson = new JSONObject(response);
                            int count = responseJson.length();
                            List<String> list = new ArrayList<String>();

                            for (int i1=0; i1<count; i1++) {
                                String nameOfDir = responseJson.names().get(i1).toString();
                                String directory = responseJson.get(nameOfDir).toString();
                                Log.d("PBbb", directory);
                                list.add(directory);
                                Log.d("PBs", directory);

                            }

                            Collections.sort(list);

                            ParseObject mDirs;

                            try{

                                ParseQuery<ParseObject> q = ParseQuery.getQuery("MyDirs");
                                q.fromLocalDatastore();
                                q.whereEqualTo("PathToDir", localpath);
                                mDirs= q.getFirst();

                            }catch (ParseException e){
                                e.printStackTrace();
                                mDirs = new ParseObject("MyDirs");
                            }

                            mDirs.put("PathToDir", localpath);
                            Log.d("PBs", "Putted path "+localpath);
                            mDirs.remove("Dirs");
                            mDirs.addAllUnique("Dirs", list);

                            mDirs.pinInBackground();
                            Log.d("PBs", "Done");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is hidden and refresh enabled; the no-result panel stays as
                // newQuery left it, since a cached listing may already be on screen.
                pleaseWait.setVisibility(View.GONE);
                canRefresh = true;

            }

        });
        queue.add(listingRequest);


    }



    /**
     * Opens EditItemPlaylistActivity with the entry name under the "Blank" extra; the long-press
     * handler calls it for audio and video entries only.
     */
    public void startMenu(String name){

        Intent i = new Intent(getContext(), EditItemPlaylistActivity.class);
        i.putExtra("Blank",name);
        startActivity(i);

    }



}
