/*
 * Seeds one media file inside a uniquely named folder, launches from ConnectActivity, and waits
 * until the hub's main list shows that folder.
 */
package com.welvetra.shiamedia;

import com.welvetra.shiamedia.Activity.ConnectActivity;
import com.welvetra.shiamedia.Activity.HubActivity;

import org.junit.Test;

public class StartupTest extends AppCase {

    @Test
    public void theAppStartsOnTheHomeListing() throws Exception {
        String folder = unique("Start ");
        mediaFile(folder + "/track.mp3", new byte[]{1});

        host.launch(ConnectActivity.class);

        await("the hub lists the folder", () -> host.running(HubActivity.class) != null
                && row(host.running(HubActivity.class).findViewById(R.id.ListView1), folder) != null);
    }
}
