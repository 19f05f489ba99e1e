/*
 * Offers delete and rename for one locally pinned playlist, identified by the "PlaylistID" extra
 * and titled with "PlaylistName". Delete looks the playlist up in the local datastore, unpins it
 * and returns to HubActivity. Rename hands the id to RenamePlaylistActivity and closes. Both
 * handlers are attached only when a PlaylistID extra is present.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class EditPlaylistActivity extends Activity {

      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_edit_playlist);

          Button bt_rename=(Button) findViewById(R.id.renamePL);
          Button bt_delete=(Button) findViewById(R.id.deletePL);
          TextView title=(TextView) findViewById(R.id.mSongname);
          // Without a PlaylistID extra the title stays as laid out and neither button gets a click
          // listener.
          if(getIntent().hasExtra("PlaylistID")){

              final String name=getIntent().getStringExtra("PlaylistName");
              final String id=getIntent().getStringExtra("PlaylistID");

              title.setText(name);
              bt_delete.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
                      query.fromLocalDatastore();
                      // Looks up the playlist by id in the local datastore only.
                      query.getInBackground(id, new GetCallback<ParseObject>() {
                          @Override
                          public void done(ParseObject object, ParseException e) {
                              // If the lookup fails, nothing visible happens and the dialog stays
                              // open.
                              if(e==null){
                                  // Unpinning removes the playlist from the local datastore. No
                                  // server delete is made.
                                  object.unpinInBackground();
                                  Toast.makeText(EditPlaylistActivity.this, "Playlist deleted", Toast.LENGTH_SHORT).show();

                                  Intent i=new Intent(getApplicationContext(),HubActivity.class);
                                  // Returns to HubActivity with Playlist=false after the unpin has
                                  // been started.
                                  i.putExtra("Playlist",false);
                                  startActivity(i);
                                  finish();
                              }
                          }
                      });
                  }
              });
              bt_rename.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent i=new Intent(getApplicationContext(), RenamePlaylistActivity.class);
                      // The key is spelled "Playlistid", which is the key RenamePlaylistActivity
                      // reads.
                      i.putExtra("Playlistid",id);
                      startActivity(i);
                      finish();
                  }
              });
          }
      }
}
