/*
 * Shows a dialog that creates a new local playlist holding one track, taken from the "SongName"
 * and "SongUrl" extras. The name field is prefilled from PlayList.getOnlyTitle(songName).
 * Confirming builds a PlayList ParseObject with the name, the current user's username and a single
 * [url, name] entry. It gives the object a locally made id and pins it. Cancel just closes.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.Models.MediaModel;
import com.welvetra.shiamedia.MyLifecycleHandler;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class CreatePlayListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_play_list);

        final String songName=getIntent().getStringExtra("SongName");
        final String songUrl=getIntent().getStringExtra("SongUrl");
        LinearLayout CreatePlaylist = (LinearLayout) findViewById(R.id.CreatePlayList);
        LinearLayout CancelPlayList = (LinearLayout) findViewById(R.id.CancelPlayList);
        final EditText EditTextPlayListName = (EditText) findViewById(R.id.EditTextPlayListName);

        // Prefills the name field with the text PlayList.getOnlyTitle derives from the song name.
        // The user can edit it before confirming.
        EditTextPlayListName.setText(PlayList.getOnlyTitle(songName));


        CreatePlaylist.setOnClickListener(new View.OnClickListener() {
            public String name;
            @Override
            public void onClick(View v) {
                // EditText.getText() normally returns non-null, so the typed text is used even
                // when it is empty. The song-name fallback applies only to a null result.
                if(EditTextPlayListName.getText()!=null){
                    name=EditTextPlayListName.getText().toString();
                }else{
                    name=songName;
                }

                ParseObject playList = new ParseObject("PlayList");
                playList.put("PlayListName", name);
                // Requires a logged-in ParseUser, because getCurrentUser() is dereferenced
                // directly.
                playList.put("AddedBy", ParseUser.getCurrentUser().getUsername());


                Log.e("PB", songUrl);

                // Each playlist entry is stored as [url, name]
                List ls = new ArrayList();
                ls.add(songUrl);
                ls.add(songName);

                // The track is marked liked at creation, as when it is added to an existing
                // playlist.
                MediaModel.likedFile(songUrl,songName,true,CreatePlayListActivity.this);
                playList.addUnique("List", ls);

                // Local-only object id derived from the creation time
                String oid=""+System.currentTimeMillis();
                // The id is "ID" followed by the hashCode of the decimal millisecond string, which
                // may be negative. Two playlists created in the same millisecond get the same id.
                playList.setObjectId("ID"+oid.hashCode());

                // Stored only in the local datastore, so AddToPlayListActivity and the edit
                // dialogs can look it up with fromLocalDatastore.
                playList.pinInBackground();

                Toast.makeText(CreatePlayListActivity.this, "Playlist created", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        CancelPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Func.closeService runs only when MyLifecycleHandler.isLast() returns true.
        if(MyLifecycleHandler.isLast()){
            Func.closeService(getApplicationContext());
        }
    }
}
