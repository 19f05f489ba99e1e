/*
 * Tests the picture viewer reached from the hub's folder listing: paging through a folder's
 * pictures, saving the shown picture into the public downloads directory, and recovering after a
 * failed save. open writes the picture files under a fresh folder, registers that folder through
 * PlayList.test, taps the chosen entry and keeps the viewer for the test. downloadShown is the
 * idle state of the save control, so each save check waits for it and a test moves on only once
 * the save finished or failed.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.ImagesPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

public class PicturesTest extends AppCase {

    /**
     * Fixed bytes written as the content of every picture file served to the viewer.
     */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");

    private ImagesPlayerActivity viewer;

    /**
     * picture is the entry to tap, and names are all files in the folder, which the viewer then
     * pages through.
     */
    private void open(String picture, String... names) throws Exception {
        String folder = unique("Photo Album ");
        for (String name : names) {
            mediaFile(folder + "/" + name, PICTURE);
        }
        // The folder must be registered before the hub launches so that its listing contains it.
        PlayList.test.add(folder);
        HubActivity hub = host.launch(HubActivity.class);
        ListView list = hub.findViewById(R.id.ListView1);
        await("the listing", () -> row(list, PlayList.getOnlyTitle(picture)) != null);
        click(list, PlayList.getOnlyTitle(picture));
        await("the viewer", () -> host.top() instanceof ImagesPlayerActivity);
        viewer = (ImagesPlayerActivity) host.top();
    }

    /**
     * True when the save button is back and its progress bar is hidden.
     */
    private boolean downloadShown() {
        return viewer.findViewById(R.id.downloadImage2).getVisibility() == View.VISIBLE
                && viewer.findViewById(R.id.pbdownload).getVisibility() == View.GONE;
    }

    @Test
    public void theViewerPagesThroughTheFoldersPictures() throws Exception {
        open("p.png", "p.png", "q.png", "r.png");
        await("the tapped picture's title", () -> "p.png".equals(((TextView) viewer.findViewById(R.id.textView4)).getText().toString()));
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Index 2 is the third file, r.png, and the title text follows the page.
        pager.setCurrentItem(2);
        await("a page turned", () -> "r.png".equals(((TextView) viewer.findViewById(R.id.textView4)).getText().toString()));
        // Any child with a drawable counts, since the pager also keeps neighbouring pages as
        // children.
        await("the picture loads", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((NetworkImageView) pager.getChildAt(i)).getDrawable() != null) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theShownPictureIsSavedOnceInDownloads() throws Exception {
        // A unique name keeps a file saved by an earlier run from producing the already-exists
        // message on the first save.
        String name = unique("saved") + ".png";
        open(name, name);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

        click(viewer.findViewById(R.id.downloadImage));
        await("saved", () -> "Image has been saved".equals(ShadowToast.getTextOfLatestToast()) && downloadShown());
        assertTrue(saved.length() > 0);
        // The last broadcast must be the media-scan request for exactly the saved file.
        Intent scan = shadowOf(host.app()).getBroadcastIntents().get(shadowOf(host.app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        click(viewer.findViewById(R.id.downloadImage));
        await("a second save is refused", () -> ShadowToast.getTextOfLatestToast().startsWith("File already exists") && downloadShown());
    }

    @Test
    public void aFailedDownloadSaysSoAndTheButtonWorksAgain() throws Exception {
        open("p.png", "p.png");
        // Replacing the viewer's list with an entry that has no file behind it makes the next save
        // fail.
        ImagesPlayerActivity.setImagesList(new ArrayList<>(Arrays.asList(new MyImage("gone.png", "nowhere/", 0))));
        click(viewer.findViewById(R.id.downloadImage));
        await("the error", () -> ShadowToast.getTextOfLatestToast().startsWith("error") && downloadShown());
        // Counting toasts proves the second tap produced a fresh message, so the button was usable
        // again after the error.
        int toasts = ShadowToast.shownToastCount();
        click(viewer.findViewById(R.id.downloadImage));
        await("the button works again", () -> ShadowToast.shownToastCount() == toasts + 1 && downloadShown());
    }
}
