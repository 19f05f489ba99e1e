/*
 * Puts one TutFragment into the like container; a subclass changes only the page by overriding
 * page(), and keeps the layout and the one-time add.
 */
package com.welvetra.shiamedia.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welvetra.shiamedia.Fragments.TutFragment;
import com.welvetra.shiamedia.R;

/**
 * Asks a new user to like the Facebook page: a TutFragment with its like button shown.
 */
public class LikeUsFBActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_us_fb);
        // After recreation the fragment manager brings back the page it already holds, so adding
        // only on a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.like_container, page()).commit();
        }
    }

    protected TutFragment page() {
        TutFragment page = new TutFragment();
        page.setImage(R.drawable.tut_like);
        page.setText(getString(R.string.like_us));
        page.setButton(true);
        return page;
    }
}
