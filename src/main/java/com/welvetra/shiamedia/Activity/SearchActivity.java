/*
 * Searches the Parse "Likes" class for entries whose LikeName or Artist matches the search term,
 * lists the hits, and lets a spinner filter them by kind. onCreate reads the "search" extra, wires
 * the search box and spinner, then calls runQuery. Its background callback builds one folder entry
 * per distinct LikePath, stores folders and hits in results, fills the list from the hits and
 * installs the row click handler. Picking a spinner filter later rebuilds songList, videoList and
 * dirList from results. A row opens the media player for audio or video, the image viewer for
 * pictures, or the hub for anything else. A new search starts another instance of this activity.
 */
package com.welvetra.shiamedia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvetra.shiamedia.MyAdapter;
import com.welvetra.shiamedia.MyDir;
import com.welvetra.shiamedia.MyMedia;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Song;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchActivity extends Activity {

    /**
     * Search term from the "search" extra. It is used both as the pattern for the query and as the
     * initial text of the search box.
     */
    private String lookingFor;
    private ListView listView;
    private TextView back;
    /**
     * Distinct LikePath values of the hits. Because it is a HashSet, folder entries come out in no
     * fixed order, and a path shared by several hits yields one folder.
     */
    private Set<String> foldery;
    /**
     * songList and videoList are the playlists handed to the player. dirList holds every row
     * shown, in list order, and the click handler looks rows up in it by position.
     */
    private ArrayList<Song> songList = new ArrayList<>();
    private ArrayList<Song> videoList = new ArrayList<>();
    private ArrayList<MyDir> dirList = new ArrayList<>();
    /**
     * Filled once by the query callback and never cleared, so every spinner filter works on that
     * first answer.
     */
    private List<ParseObject> results = new ArrayList<>();
    private MyAdapter myAdapter;
    private ProgressBar pleaseWaitSearch ;
    private LinearLayout noResult;
    private boolean oneTime=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        lookingFor=getIntent().getStringExtra("search");
        listView =(ListView)findViewById(R.id.ListViewSearch);
        back =(TextView)findViewById(R.id.goback123);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Spinner sp = (Spinner)findViewById(R.id.search_spinner);
        pleaseWaitSearch = (ProgressBar)findViewById(R.id.pleaseWaitSearch);
        noResult=(LinearLayout)findViewById(R.id.no_result);
        // The no-result panel stays hidden until a search ends with no rows, and the progress
        // spinner shows while the query runs.
        noResult.setVisibility(View.GONE);
        pleaseWaitSearch.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.pitch_orange), PorterDuff.Mode.MULTIPLY);
        pleaseWaitSearch.setVisibility(View.VISIBLE);

        // The order of R.array.search_array must match the switch in onItemSelected: position 0 is
        // all, 1 is audio, 2 is video and 3 is everything else.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.search_array, android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(R.layout.spinner_item);

        ImageButton searchBt = (ImageButton)findViewById(R.id.searchbt);
        final EditText searchEt = (EditText)findViewById(R.id.searchet);
        searchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searching = searchEt.getText().toString();
                // The button starts a new search on top of this one, so Back returns to these
                // results. The keyboard action below finishes this one instead.
                if(!searching.isEmpty())
                {
                    Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                    i.putExtra("search",searching);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Searched value can not be empty",Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action is handled here. Other actions return false so the default
                // keyboard behaviour still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String searching = searchEt.getText().toString();
                    if(!searching.isEmpty())
                    {
                        Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                        i.putExtra("search",searching);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Searched value can not be empty",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Shows the current term so the user can edit it for the next search.
        searchEt.setText(lookingFor);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports position 0 as soon as its adapter is set, before the query
                // answers. results is empty then, so nothing is rebuilt and runQuery's callback
                // fills the list. Each hit adds at least one folder entry to results, so its size
                // is either 0 or at least 2.
                if(results.size()>1) {

                    pleaseWaitSearch.setVisibility(View.VISIBLE);
                    Log.d("PBBBB", "sommmme");
                    noResult.setVisibility(View.GONE);
                    // New lists on each selection, so song and video indices restart at 0 and
                    // match positions in the lists later handed to the player.
                    songList = new ArrayList<>();
                    videoList = new ArrayList<>();
                    dirList = new ArrayList<>();
                    switch (position) {
                        case 0:
                            // Unlike the first listing built in runQuery, this loop goes over
                            // results, so the synthetic folder entries appear here as well.
                            for (ParseObject obj : results) {
                                String name = obj.getString("LikeName");
                                String path = obj.getString("LikePath");
                                if (MyMedia.isAudio(name))
                                {
                                    songList.add(new Song(name,path,songList.size()));
                                    dirList.add(new MyDir(name,path,songList.size()-1));

                                }
                                else if (MyMedia.isVideo(name))
                                {
                                    videoList.add(new Song(name,path,videoList.size()));

                                    dirList.add(new MyDir(name,path,videoList.size()-1));
                                }
                                else
                                {
                                    // Non-media entries, including folder entries, carry their own
                                    // position in dirList.
                                    dirList.add(new MyDir(name,path,dirList.size()));

                                }



                            }
                            myAdapter = new MyAdapter(getApplicationContext(), dirList);
                            listView.setAdapter(myAdapter);


                            break;
                        case 1:
                            // Only audio rows are kept, so each row's index equals its position in
                            // both songList and dirList.
                            for (ParseObject obj : results) {
                                String name = obj.getString("LikeName");
                                String path = obj.getString("LikePath");
                                if (MyMedia.isAudio(name))
                                {
                                    songList.add(new Song(name,path,songList.size()));
                                    dirList.add(new MyDir(name,path,songList.size()-1));
                                }




                            }
                            myAdapter = new MyAdapter(getApplicationContext(), dirList);
                            listView.setAdapter(myAdapter);
                            break;
                        case 2:
                            // Same as the audio case, but for video rows indexed into videoList.
                            for (ParseObject obj : results) {
                                String name = obj.getString("LikeName");
                                String path = obj.getString("LikePath");

                                if (MyMedia.isVideo(name))
                                {
                                    videoList.add(new Song(name,path,videoList.size()));

                                    dirList.add(new MyDir(name,path,videoList.size()-1));
                                }


                            }
                            myAdapter = new MyAdapter(getApplicationContext(), dirList);
                            listView.setAdapter(myAdapter);
                            break;
                        case 3:
                            for (ParseObject obj : results) {
                                String name = obj.getString("LikeName");
                                String path = obj.getString("LikePath");
                                // Keeps everything that is neither audio nor video, which includes
                                // every folder entry built in runQuery.
                                if(!MyMedia.isAudio(name) && !MyMedia.isVideo(name))
                                {

                                    dirList.add(new MyDir(name,path,dirList.size()));

                                }

                            }
                            myAdapter = new MyAdapter(getApplicationContext(), dirList);
                            listView.setAdapter(myAdapter);
                            break;

                        default:

                    }
                    Log.d("PBGONE", "isgone1");
                    pleaseWaitSearch.setVisibility(View.GONE);
                    // Both checks come down to dirList, and the second one decides: the no-result
                    // panel shows only when the chosen filter left no rows.
                    if (myAdapter.getCount() == 0) {
                        noResult.setVisibility(View.VISIBLE);
                    }
                    if (dirList.size() == 0) {
                        noResult.setVisibility(View.VISIBLE);
                    }else
                    {
                        noResult.setVisibility(View.GONE);
                    }



                }
                else {
                    Log.d("PBGONE","isgone2");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        runQuery();



    }


    /**
     * Resets the three lists and asks Parse in the background for Likes matching the term on
     * either field. All list building happens in the callback, so nothing is listed before the
     * answer arrives.
     */
    public  void runQuery(){
        songList = new ArrayList<>();
        videoList = new ArrayList<>();
        dirList = new ArrayList<>();
        ParseQuery byArtist = ParseQuery.getQuery("Likes");
        ParseQuery byName = ParseQuery.getQuery("Likes");
        // whereMatches treats the term as a regular expression, and "i" makes it case-insensitive.
        // The term "song" matches "Song" and "mysongs" alike, and regex characters in the term
        // change what matches.
        byName.whereMatches("LikeName",lookingFor,"i");
        byArtist.whereMatches("Artist",lookingFor,"i");

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        foldery = new HashSet<>();
        queries.add(byArtist);
        queries.add(byName);

        // The combined query returns objects that satisfy either the artist query or the name
        // query.
        ParseQuery q = ParseQuery.or(queries);

        q.findInBackground(new FindCallback<ParseObject>() {


            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Any Parse error goes to the else branch, which shows the no-result panel.
                if(e==null)
                {
                    for (ParseObject object:
                            objects) {
                        String path = object.getString("LikePath");

                        foldery.add(path);

                       }
                    for(String folderPath:foldery)
                    {

                        // An in-memory ParseObject of class "test", not saved here. It only
                        // carries a folder name and path, so the spinner loops can treat it like a
                        // hit.
                        ParseObject folder= new ParseObject("test");
                        folder.put("LikeName", PlayList.getDirName(folderPath));
                        folder.put("LikePath",folderPath);
                        results.add(folder);
                    }

                    // results holds the folder entries first, then the hits in the order the query
                    // returned them.
                    results.addAll(objects);



                    // The first listing uses only the real hits. Folder entries from results
                    // appear only once the spinner rebuilds the list.
                    for (ParseObject obj : objects) {
                        String name = obj.getString("LikeName");
                       String path = obj.getString("LikePath");
                        if (MyMedia.isAudio(name))
                        {
                            songList.add(new Song(name,path,songList.size()));
                            dirList.add(new MyDir(name,path,songList.size()-1));
                        }
                        else if (MyMedia.isVideo(name))
                        {
                            videoList.add(new Song(name,path,videoList.size()));

                            dirList.add(new MyDir(name,path,videoList.size()-1));
                        }
                        else
                        {
                            dirList.add(new MyDir(name,path,dirList.size()));

                        }


                    }


                     // The no-result panel is only shown here, never hidden, since it started
                     // hidden in onCreate.
                     myAdapter = new MyAdapter(getApplicationContext(), dirList);
                    Log.d("PBGONE","isgone3");
                    pleaseWaitSearch.setVisibility(View.GONE);
                    if(myAdapter.getCount()==0)
                    {
                    noResult.setVisibility(View.VISIBLE);
                }
                    listView.setAdapter(myAdapter);

                    // The listener is set once and reads the fields at click time, so after a
                    // spinner rebuild it uses the new dirList, songList and videoList.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Branches are tried in the order audio, video, picture. A row
                            // matching none, such as a folder entry, opens the hub.
                            if(dirList.get(position).isAudio()){
                                // The player gets the whole audio list, with Mid, parsed from the
                                // row's idSong text, as the start index. parseInt throws if that
                                // text is not a number.
                                PlayList.setSongList(songList);
                                String title = ((TextView)view.findViewById(R.id.name)).getText().toString();
                                String url = ((TextView)view.findViewById(R.id.UrlToSong)).getText().toString();
                                int mid = Integer.parseInt((((TextView)view.findViewById(R.id.idSong)).getText().toString()));
                                Intent intent = new Intent (getApplicationContext(),MediaPlayerActivity.class);
                                intent.putExtra("SongName",title);
                                intent.putExtra("Url",url);
                                intent.putExtra("Mid",mid);

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlayList.setMode(PlayList.AppMode.SEARCH);
                                startActivity(intent);
                            }else if(dirList.get(position).isVideo())
                            {
                                // Same as the audio branch, but with the video list and the Video
                                // flag set.
                                PlayList.setSongList(videoList);
                                String title = ((TextView)view.findViewById(R.id.name)).getText().toString();
                                String url = ((TextView)view.findViewById(R.id.UrlToSong)).getText().toString();
                                int mid = Integer.parseInt((((TextView)view.findViewById(R.id.idSong)).getText().toString()));
                                Intent intent = new Intent (getApplicationContext(),MediaPlayerActivity.class);
                                intent.putExtra("SongName",title);
                                intent.putExtra("Url",url);
                                intent.putExtra("Mid",mid);
                                intent.putExtra("Video",true);

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlayList.setMode(PlayList.AppMode.SEARCH);
                                startActivity(intent);
                            }else if(dirList.get(position).isPicture())
                            {
                                String title = ((TextView)view.findViewById(R.id.name)).getText().toString();
                                String url = ((TextView)view.findViewById(R.id.UrlToSong)).getText().toString();
                                int mid = Integer.parseInt((((TextView)view.findViewById(R.id.idSong)).getText().toString()));
                                Intent intent = new Intent (getApplicationContext(),ImagesPlayerActivity.class);
                                intent.putExtra("SongName",title);
                                intent.putExtra("Url",url);

                                PlayList.setMode(PlayList.AppMode.SEARCH);
                                startActivity(intent);
                            }
                            else
                            {
                                // Loads the folder's contents into PlayList.test for HubActivity,
                                // then closes the search so Back does not return here.
                                PlayList.test = PlayList.getListFromPath(dirList.get(position).getUrl());
                                Intent i = new Intent(getApplicationContext(), HubActivity.class);
                                startActivity(i);
                                finish();
                            }




                        }
                    });

                }
                else
                {
                    // After a failed query results stays empty, so later spinner picks change
                    // nothing.
                    pleaseWaitSearch.setVisibility(View.GONE);
                    noResult.setVisibility(View.VISIBLE);
                }
            }

        });



    }







}
