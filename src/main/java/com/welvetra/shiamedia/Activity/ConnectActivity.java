/*
 * A launch screen that tints its progress spinner and then, when the device is online, starts a
 * background sync with the Parse server before moving on. The sync first reads every "Links" row
 * into the static setters on Address, keyed by linkName. It then fetches the current user's
 * "Likes" rows and mirrors each one into a "MineLikes" entry in the local datastore, either
 * updating an existing entry or pinning a new one. The activity does not wait for these callbacks:
 * it opens the hub (and, for a new user, two more screens) and finishes straight away. Offline, it
 * goes directly to the hub.
 */
package com.welvetra.shiamedia.Activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.Models.MediaModel;
import com.welvetra.shiamedia.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class ConnectActivity extends Activity{

    /**
     * Assigned from the system DOWNLOAD_SERVICE inside the like-sync callback, but only when a
     * like has no local entry yet.
     */
    private DownloadManager downloadmanager;
    private long mdown;
    private boolean havelike = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);




        ProgressBar pb = (ProgressBar) findViewById(R.id.pbConnect);
        Drawable drawable = pb.getIndeterminateDrawable();
        // MULTIPLY blends the pitch_orange colour into the spinner's indeterminate drawable,
        // tinting it without replacing the drawable.
        drawable.setColorFilter(getResources().getColor(R.color.pitch_orange), PorterDuff.Mode.MULTIPLY);

        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("MineLikes");
        query1.fromLocalDatastore();
        query1.whereEqualTo("ThisLikes", true);

        // Every server query sits behind this check, so an offline launch skips the sync entirely
        // and leaves Address unchanged.
        if (Func.isOnline())
        {
            // run() only queues findInBackground, which is itself asynchronous, so onCreate
            // carries on at once and the callbacks may finish after finish() has run.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Links");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                for (ParseObject objs : objects) {
                                    // Each row is compared case-insensitively against five fixed
                                    // names, and rows with any other name are ignored. If two rows
                                    // share a name, the later one in the list overwrites the
                                    // earlier value.
                                    if (objs.getString("linkName").equalsIgnoreCase("Directory")) {
                                        Address.setPATH(objs.getString("address"));
                                    }
                                    if (objs.getString("linkName").equalsIgnoreCase("FBLink")) {
                                        Address.setFBLINK(objs.getString("address"));
                                    }
                                    if (objs.getString("linkName").equalsIgnoreCase("MENULink")) {
                                        Address.setMENULINK(objs.getString("address"));
                                    }
                                    if (objs.getString("linkName").equalsIgnoreCase("BannerLink")) {
                                        Address.setBANNERLINK(objs.getString("address"));
                                    }
                                    if (objs.getString("linkName").equalsIgnoreCase("Banner"))
                                    {
                                        Address.setBANNER(objs.getString("address"));
                                    }
                                }




                                // This query is nested in the Links callback, so Address.getPATH()
                                // below already holds the server's "Directory" address whenever
                                // such a row was returned.
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("Likes");

                                // Matches likes by the logged-in user's objectId, so a current
                                // user has to exist when this runs.
                                query.whereEqualTo("LikeUsers", ParseUser.getCurrentUser().getObjectId());
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(final List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            for (ParseObject ob : objects) {
                                                if (ob != null) {
                                                    ParseQuery<ParseObject> q = new ParseQuery<ParseObject>("MineLikes");
                                                    q.fromLocalDatastore();
                                                    // The pair of LikePath and LikeName acts as the key
                                                    // that links a server like to its local MineLikes
                                                    // entry.
                                                    q.whereEqualTo("LikePath", ob.getString("LikePath"));
                                                    q.whereEqualTo("LikeName", ob.getString("LikeName"));


                                                    try {
                                                        // getFirst throws ParseException when nothing
                                                        // matches, and that exception is how a missing local
                                                        // entry sends control into the catch branch below.
                                                        ParseObject obje = q.getFirst();
                                                        obje.put("ThisUser", true);
                                                        // Refreshes the like count and artist from the
                                                        // server copy, and pin() then saves the updated
                                                        // entry to the local datastore.
                                                        obje.put("LikesNumber", ob.getNumber("LikesNumber"));
                                                        obje.put("Artist", ob.getString("Artist"));
                                                        obje.pin();

                                                    } catch (ParseException e1) {
                                                        e1.printStackTrace();
                                                        // Not in the local datastore yet: mark the file as liked and pin a new entry
                                                        try {
                                                            downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                                            String path = Address.getPATH() + ob.getString("LikePath") + ob.getString("LikeName");
                                                            Log.d("DownMen", "Down " + path);

                                                            // Records the file as liked through MediaModel
                                                            // before its local entry is created.
                                                            MediaModel.likedFile(ob.getString("LikePath"), ob.getString("LikeName"), true, ConnectActivity.this);

                                                            // The new entry copies the same fields as the update
                                                            // branch and sets the same path/name key, so the
                                                            // next sync finds it and takes the update path
                                                            // instead of landing here again.
                                                            final ParseObject po = new ParseObject("MineLikes");
                                                            po.put("LikePath", ob.getString("LikePath"));
                                                            po.put("LikeName", ob.getString("LikeName"));
                                                            po.put("LikesNumber", ob.getNumber("LikesNumber"));
                                                            po.put("Artist", ob.getString("Artist"));
                                                            po.put("ThisUser", true);
                                                            po.pin();
                                                        } catch (ParseException e2) {
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });

            th.start();

            // The static flag is cleared before any screen is started, so a later pass through
            // this screen in the same process opens only the hub.
            if (Address.newuser)
            {
                Address.newuser =false;
                // These are started in order, so TutorialActivity ends up on top, with
                // LikeUsFBActivity under it and HubActivity beneath both; backing out walks that
                // order.
                startActivity(new Intent(getApplicationContext(), HubActivity.class));
                startActivity(new Intent(getApplicationContext(), LikeUsFBActivity.class));
                startActivity(new Intent(getApplicationContext(), TutorialActivity.class));
            }
            else
            {
                startActivity(new Intent(getApplicationContext(), HubActivity.class));
            }

            // finish() drops this screen from the back stack, so pressing back from the hub does
            // not return here.
            finish();
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), HubActivity.class));
            finish();
        }


    }
}
