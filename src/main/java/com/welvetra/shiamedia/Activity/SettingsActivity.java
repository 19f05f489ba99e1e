/*
 * Fills two labels from format strings: the current Parse user's name and the directory address
 * that Address holds.
 */
package com.welvetra.shiamedia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.R;

/**
 * Shows the user's name and the media server address in use.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both labels are set once here, so a later change to Address or to the user shows only
        // when the screen is made again.
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.settings_user)).setText(getString(R.string.user_name, ParseUser.getCurrentUser().getUsername()));
        ((TextView) findViewById(R.id.settings_server)).setText(getString(R.string.server_address, Address.getPATH()));
    }
}
