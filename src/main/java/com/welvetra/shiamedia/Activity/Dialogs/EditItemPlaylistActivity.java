/*
 * Acts on one track from one of three screens, a playlist, the likes list, or a track opened
 * directly. The intent extra that is present selects the mode, and the mode sets where the track
 * URL and name come from. In playlist mode the track can be deleted from the locally pinned
 * playlist. In every mode the user can pass the track to AddToPlayListActivity, and like or unlike
 * it on the server's Likes rows. The local MineLikes copy is kept in step with those server
 * changes. When the dialog closes after an unlike, it reopens HubActivity on a section chosen from
 * the mode.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditItemPlaylistActivity extends Activity {

  /**
   * ItemUrl and SongName are shared by every click handler and form the [url, name] key matched in
   * the playlist, Likes and MineLikes data.
   */
  private String ItemId, PLName, ItemUrl, SongName, SongID;

  /**
   * Set once in onCreate and read only after an unlike, to pick which HubActivity section to
   * reopen.
   */
  private ScreenMode screen;

  public enum ScreenMode {
    BLANK, LIKES, PLAYLIST
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_item_playlist);

    TextView songname=(TextView)findViewById(R.id.mSongname);
    Button btlike=(Button)findViewById(R.id.btlike);
    Button btunlike=(Button)findViewById(R.id.btunlike);
    Button btadd=(Button)findViewById(R.id.btadd);
    Button btdelete=(Button)findViewById(R.id.btdelete);

    // The extras are tested in order PlaylistName, Blank, LikesItem, and the first one present
    // decides the mode.
    if(getIntent().hasExtra("PlaylistName")){

      screen= ScreenMode.PLAYLIST;
      PLName= getIntent().getStringExtra("PlaylistName");
      ItemUrl= getIntent().getStringExtra("PlaylistPath");
      SongName= getIntent().getStringExtra("PlaylistItem");
      // Despite its name, SongID holds the playlist's object id. The delete handler uses it to
      // fetch the PlayList object.
      SongID=getIntent().getStringExtra("PlaylistID");

      songname.setText(SongName);
      btdelete.setVisibility(View.VISIBLE);

      Log.d("Editt","Nazwa Pl: "+PLName+" ,id: "+ItemId+" ,Songname: "+SongName);

      btdelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
          query.fromLocalDatastore();
          query.getInBackground(SongID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
              if(e==null){

                List<ArrayList<String>> list= object.getList("List");

                // Removes every entry whose URL and name both equal the track, ignoring case. Each
                // removal shows its own toast.
                for(int y=0;y<list.size();y++) {

                  ArrayList<String> item=list.get(y);
                  if(item.get(0).equalsIgnoreCase(ItemUrl) && item.get(1).equalsIgnoreCase(SongName)){
                      // Decrementing y keeps the index on the element that slid into the removed
                      // slot. For example, with three entries and a match at index 1, y drops to
                      // 0, the loop moves it back to 1, and the former entry 2 is checked next.
                      list.remove(y--);
                    Toast.makeText(EditItemPlaylistActivity.this, "Track deleted from playlist", Toast.LENGTH_SHORT).show();
                  }

                }
                // The filtered list is stored back into List and re-pinned, so the change persists
                // only in the local datastore.
                object.put("List",list);
                object.pinInBackground();
              }
                // Returns to HubActivity with Playlist=false whether or not the lookup succeeded.
                Intent i=new Intent(getApplicationContext(),HubActivity.class);
                i.putExtra("Playlist",false);
                startActivity(i);
                finish();

            }
          });
        }
      });
    }else if(getIntent().hasExtra("Blank")){
      screen= ScreenMode.BLANK;
      songname.setText(getIntent().getStringExtra("Blank"));

      // In this mode the URL comes from PlayList.getPath(), not from an extra.
      ItemUrl=PlayList.getPath();
      SongName= getIntent().getStringExtra("Blank");

      btdelete.setVisibility(View.GONE);

    }else if(getIntent().hasExtra("LikesItem")){
      screen= ScreenMode.LIKES;
      ItemUrl= getIntent().getStringExtra("LikesPath");
      SongName= getIntent().getStringExtra("LikesItem");

      songname.setText(SongName);
      btdelete.setVisibility(View.GONE);

    }

    // Available in every mode. It passes the current name and URL on and closes this dialog.
    btadd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i=new Intent(getApplicationContext(),AddToPlayListActivity.class);
        i.putExtra("SongName",SongName);
        i.putExtra("SongUrl",ItemUrl);
        startActivity(i);
        finish();
      }
    });

    if(Func.isOnline()){

    }
    // Shows "unlike" if the current user already liked this track, otherwise "like"
    ParseQuery query0 = ParseQuery
            .getQuery("Likes");
    // For the array field LikeUsers, whereEqualTo matches rows whose array contains the current
    // user's object id. The row is found only if this user has liked the track.
    query0.whereEqualTo("LikePath", ItemUrl);
    query0.whereEqualTo("LikeName", SongName);
    query0.whereEqualTo("LikeUsers", ParseUser
            .getCurrentUser().getObjectId());
    // This lookup runs in the background and only when online. Until it answers, and when
    // offline, both buttons keep their layout visibility. Any ParseException, including no
    // matching row, shows "like".
    if(Func.isOnline()) {
      query0.getFirstInBackground(new GetCallback<ParseObject>() {
        @Override
        public void done(ParseObject object, ParseException e) {
          if (e == null) {
            btunlike.setVisibility(View.VISIBLE);
            btlike.setVisibility(View.GONE);
          } else {
            e.printStackTrace();
            btlike.setVisibility(View.VISIBLE);
            btunlike.setVisibility(View.GONE);
          }
        }
      });
    }

        // Queries the server, not the local datastore, for the Likes row with this path and name.
        // Any failure, including no such row, is reported as a network problem.
        btlike.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ParseQuery<ParseObject> query6 = ParseQuery.getQuery("Likes");
            query6.whereEqualTo("LikePath", ItemUrl);
            query6.whereEqualTo("LikeName", SongName);
            query6.getFirstInBackground(new GetCallback<ParseObject>() {
              @Override
              public void done(final ParseObject object1, ParseException e) {
                if (e == null) {

                    // Looks up the local MineLikes copy by the path and name stored on the server
                    // row, and updates its count and ThisUser flag to match.
                    ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                    query5_local.fromLocalDatastore();
                    query5_local.whereEqualTo("LikePath", object1.getString("LikePath"));
                    query5_local.whereEqualTo("LikeName", object1.getString("LikeName"));
                    query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                      @Override
                      public void done(ParseObject object, ParseException e) {
                        // With no local copy there is nothing to update here.
                        if (e != null) return;
                        object.increment("LikesNumber");
                        object.put("ThisUser",true);
                        object.pinInBackground();
                      }
                    });

                  // addUnique keeps the user's id in LikeUsers at most once. LikesNumber is
                  // incremented by one and the row is saved to the server.
                  object1.addUnique("LikeUsers", ParseUser.getCurrentUser().getObjectId());
                  object1.increment("LikesNumber");
                  object1.saveInBackground();
                  Toast.makeText(EditItemPlaylistActivity.this, "Track has been liked", Toast.LENGTH_SHORT).show();

                } else {
                  Toast.makeText(getApplicationContext(), "You need to be connected to the network", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after every outcome. Unlike the unlike path, it does not
                // reopen HubActivity.
                finish();
              }
            });

          }
        });

        // Mirrors the like handler. It decrements both the server and the local counts and clears
        // ThisUser.
        btunlike.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ParseQuery<ParseObject> query4 = ParseQuery.getQuery("Likes");
            query4.whereEqualTo("LikePath", ItemUrl);
            query4.whereEqualTo("LikeName", SongName);
            query4.getFirstInBackground(new GetCallback<ParseObject>() {
              @Override
              public void done(final ParseObject object1, ParseException e) {
                if (e == null) {

                  ParseQuery<ParseObject> query5_local = ParseQuery.getQuery("MineLikes");
                  query5_local.fromLocalDatastore();
                  query5_local.whereEqualTo("LikePath", object1.getString("LikePath"));
                  query5_local.whereEqualTo("LikeName", object1.getString("LikeName"));
                  query5_local.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object_local, ParseException e) {
                      // With no local copy there is nothing to update here.
                      if (e != null) return;
                      object_local.increment("LikesNumber", -1);
                      object_local.put("ThisUser",false);
                      object_local.pinInBackground();
                    }
                  });

                  // removeAll deletes every occurrence of the user's id from LikeUsers.
                  object1.removeAll("LikeUsers", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));
                  object1.increment("LikesNumber", -1);
                  object1.saveInBackground();
                  Toast.makeText(EditItemPlaylistActivity.this, "Track has been unliked", Toast.LENGTH_SHORT).show();

                } else {
                  Toast.makeText(getApplicationContext(), "You need to be connected to the network", Toast.LENGTH_SHORT).show();
                }
                // Reopens HubActivity on the section this dialog came from. Playlist mode sets
                // Playlist=true, likes mode sets Likes=true, and blank mode adds no extra.
                switch (screen){
                  case PLAYLIST:
                    Intent i3=new Intent(getApplicationContext(), HubActivity.class);
                    i3.putExtra("Playlist",true);
                    startActivity(i3);
                    break;
                  case BLANK:
                    Intent i=new Intent(getApplicationContext(), HubActivity.class);
                    startActivity(i);
                    break;
                  case LIKES:
                    Intent i2=new Intent(getApplicationContext(), HubActivity.class);
                    i2.putExtra("Likes",true);
                    startActivity(i2);
                    break;
                }
                finish();

              }
            });
          }
        });

  }
}
