/*
 * Shows the banner text held in Address and, on a tap of the button, asks the system to view the
 * banner link; both values come from Address, so they may be the settings defaults or the ones
 * replaced from the Links rows.
 */
package com.welvetra.shiamedia.Activity.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.R;

/**
 * The drawer's banner item: the banner text and a button that opens the banner's link.
 */
public class DonateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        ((TextView) findViewById(R.id.banner_text)).setText(Address.getBANNER());
        findViewById(R.id.banner_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at tap time, not at creation, so a value put in Address after
                // this screen opened is the one used.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Address.getBANNERLINK())));
            }
        });
    }
}
