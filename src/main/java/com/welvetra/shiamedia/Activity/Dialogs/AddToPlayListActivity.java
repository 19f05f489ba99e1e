/*
 * Lets the user put one track, passed in as the "SongName" and "SongUrl" extras, into a playlist
 * kept in the Parse local datastore. onCreate loads every locally pinned PlayList object into the
 * list view. Tapping a row fetches that playlist again by object id, appends the track, marks it
 * liked and pins the result. The "new playlist" row hands the same extras to
 * CreatePlayListActivity instead.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.Models.MediaModel;
import com.welvetra.shiamedia.MyLifecycleHandler;
import com.welvetra.shiamedia.PlayListAdapter;
import com.welvetra.shiamedia.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class AddToPlayListActivity extends Activity {

    private ListView pListView;
    private LinearLayout newPlaylist;

    /**
     * Created only after the local query succeeds, so it stays null when that query fails or
     * returns null.
     */
    private PlayListAdapter PlAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_play_list);

        // Either extra may be null. Both are only passed on or stored, never checked here.
        final String songname = getIntent().getStringExtra("SongName");
        final String songurl = getIntent().getStringExtra("SongUrl");

        newPlaylist = (LinearLayout) findViewById(R.id.NewPlaylist);
        pListView = (ListView) findViewById(R.id.PlayListView);

        // Forwards the track to the create dialog and closes this one, so backing out of the
        // create screen does not return here.
        newPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(), CreatePlayListActivity.class);
                i.putExtra("SongName",songname);
                i.putExtra("SongUrl",songurl);
                startActivity(i);
                finish();
            }
        });



        // Reads only from the local datastore, so only playlists pinned on this device are listed.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {
                // On failure the error is only logged and the list stays without an adapter or
                // click handler.
                if (e == null) {
                    if(objects!=null){
                        PlAdapter= new PlayListAdapter(getApplicationContext(), objects);
                        pListView.setAdapter(PlAdapter);

                        // position indexes the objects list directly, so the adapter must list the
                        // objects in the same order it received them.
                        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
                                query.fromLocalDatastore();
                                // Re-fetches the tapped playlist by its object id from the local
                                // datastore, so the object that gets changed is the pinned copy.
                                query.getInBackground(objects.get(position).getObjectId(), new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        if (e == null) {
                                            // Each playlist entry is stored as [url, name]
                                            List ls = new ArrayList();
                                            ls.add(songurl);
                                            ls.add(songname);

                                            // The track is marked liked through
                                            // MediaModel.likedFile before it is added to the
                                            // playlist.
                                            MediaModel.likedFile(songurl,songname,true,AddToPlayListActivity.this);
                                            // addUnique leaves List unchanged when an equal [url,
                                            // name] entry is already present, so adding the same
                                            // track twice keeps one copy.
                                            object.addUnique("List", ls);
                                            object.pinInBackground();
                                            Toast.makeText(AddToPlayListActivity.this, "Track added to playlist", Toast.LENGTH_SHORT).show();
                                        }
                                        // The dialog closes after every lookup, whether it
                                        // succeeded or failed. On failure no toast is shown.
                                        finish();
                                    }
                                });

                            }
                        });

                    }

                } else {
                    // Something went wrong.
                    Log.d("PB","error "+ e.getMessage() + " " );
                }
            }
        });


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Func.closeService runs only when MyLifecycleHandler.isLast() returns true as this
        // activity is destroyed.
        if(MyLifecycleHandler.isLast()){
            Func.closeService(getApplicationContext());
        }
    }
}
