/*
 * Renames a locally pinned playlist whose id arrives in the "Playlistid" extra. On confirm it
 * fetches the PlayList object from the local datastore and checks the typed name. If the name is
 * long enough, it stores it in PlayListName, re-pins the object and closes. A name that is too
 * short leaves the dialog open with a toast. Cancel closes without changes.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvetra.shiamedia.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class RenamePlaylistActivity extends Activity {

      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_rename_playlist);

          LinearLayout cancel=(LinearLayout) findViewById(R.id.CancelPlayListbt);
          LinearLayout rename=(LinearLayout) findViewById(R.id.RenamePlayListbt);
          final EditText et=(EditText) findViewById(R.id.EditTextPlayListNamebt);

          // May be null when the extra is missing. It is used only as the lookup key in the rename
          // handler.
          final String id= getIntent().getStringExtra("Playlistid");

          cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  finish();
              }
          });

          rename.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayList");
                  query.fromLocalDatastore();
                  // The lookup runs before the name is checked, so a too-short name is reported
                  // only when the playlist exists.
                  query.getInBackground(id, new GetCallback<ParseObject>() {
                      @Override
                      public void done(ParseObject object, ParseException e) {
                          // When the playlist cannot be found, no toast is shown and the dialog
                          // stays open.
                          if(e==null){

                              // The name needs at least two characters, spaces included. For
                              // example, "A" is rejected and "AB" is accepted.
                              if(et.getText().length()>1){

                                  object.put("PlayListName",et.getText().toString());
                                  // The new name is kept only in the local datastore through the
                                  // re-pin.
                                  object.pinInBackground();
                                  Toast.makeText(RenamePlaylistActivity.this, "Playlist renamed to: "+et.getText().toString(), Toast.LENGTH_SHORT).show();
                                  finish();
                              }else{
                                      Toast.makeText(RenamePlaylistActivity.this,"Playlist name too short",Toast.LENGTH_SHORT).show();
                              }
                          }
                      }
                  });

              }
          });

      }
}
