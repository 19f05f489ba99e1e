package com.welvetra.shiamedia;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * The Application: takes the addresses from settings until the Links rows replace them, starts
 * Parse with its local datastore against the server named in settings, and makes the current user
 * on the first run (an anonymous user, saved on the server).
 */
public class InitializeParse extends Application {

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        Address.setPATH(getString(R.string.directory_address));
        Address.setFBLINK(getString(R.string.fb_link));
        Address.setMENULINK(getString(R.string.menu_link));
        Address.setBANNERLINK(getString(R.string.banner_link));
        Address.setBANNER(getString(R.string.banner));

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // A user saved on an earlier run comes back from disk. Otherwise an anonymous user is made;
        // saving it signs it up, which gives it an object id and a user name.
        ParseUser.enableAutomaticUser();
        ParseUser user = ParseUser.getCurrentUser();
        if (user.getObjectId() == null) {
            Address.newuser = true;
            try {
                user.save();
            } catch (ParseException e) {
                Log.d("PB", "User not saved: " + e.getMessage());
            }
        }
    }
}
