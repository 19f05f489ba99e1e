package com.welvetra.shiamedia;

import com.welvetra.shiamedia.Activity.ConnectActivity;
import com.welvetra.shiamedia.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (scripts/start.sh): launches ConnectActivity, the launcher, under the
 * Robolectric host as Android would, lets each screen it starts come up in turn and the network
 * answer, then prints the text of the screen the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AndroidHost host = new AndroidHost();
        host.launch(ConnectActivity.class);
        String shown = "";
        for (int quiet = 0; quiet < 10; quiet++) {
            host.pump(300);
            String now = host.top().getClass().getSimpleName() + "\n" + AndroidHost.screenText(host.top());
            if (!now.equals(shown)) {
                shown = now;
                quiet = 0;
            }
        }
        System.out.println("\n=== The screen: " + shown);
    }
}
