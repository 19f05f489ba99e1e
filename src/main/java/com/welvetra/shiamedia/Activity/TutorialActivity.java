/*
 * Shows the tutorial as swipeable pages: the pager's adapter builds each TutFragment on demand
 * from the picture and the text at the same position.
 */
package com.welvetra.shiamedia.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.welvetra.shiamedia.Fragments.TutFragment;
import com.welvetra.shiamedia.R;

/**
 * Shown once to a new user: pages that each show a picture and a text.
 */
public class TutorialActivity extends FragmentActivity {

    /**
     * The page count comes from this array, so tutorial_texts needs at least as many entries;
     * position 2, for instance, reads IMAGES[2] and texts[2].
     */
    private static final int[] IMAGES = {R.drawable.tut_1, R.drawable.tut_2, R.drawable.tut_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Read once, before the adapter exists, and final so the anonymous adapter can capture it
        // for every page it builds.
        final String[] texts = getResources().getStringArray(R.array.tutorial_texts);
        ViewPager pager = (ViewPager) findViewById(R.id.tut_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TutFragment page = new TutFragment();
                page.setImage(IMAGES[position]);
                page.setText(texts[position]);
                return page;
            }

            @Override
            public int getCount() {
                return IMAGES.length;
            }
        });
    }
}
