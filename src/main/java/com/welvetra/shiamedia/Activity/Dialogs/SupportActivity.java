package com.welvetra.shiamedia.Activity.Dialogs;

import com.welvetra.shiamedia.Activity.LikeUsFBActivity;
import com.welvetra.shiamedia.Fragments.TutFragment;
import com.welvetra.shiamedia.R;

/**
 * A dialog that sends the user to the Facebook page for support.
 */
public class SupportActivity extends LikeUsFBActivity {

    @Override
    protected TutFragment page() {
        TutFragment page = new TutFragment();
        page.setText(getString(R.string.support_text));
        page.setButton(true);
        return page;
    }
}
