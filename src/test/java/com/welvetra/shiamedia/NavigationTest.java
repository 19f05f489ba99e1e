/*
 * Robolectric tests of the app's screen flow: the start screen that reads link settings and routes
 * to the tutorial, like-us page or hub, the hub's tab bar and drawer, and the drawer's dialogs
 * that open outside URIs. Each test seeds server rows through the inherited rest and deleteAll
 * helpers, launches activities through host, then pumps or awaits the looper. It then checks the
 * top activity, the visible fragment or the last intent recorded in host.outside. Links rows are
 * cleared after each test, and Address holds the link values as static state read by the screens
 * and by these assertions.
 */
package com.welvetra.shiamedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.parse.ParseUser;
import com.welvetra.shiamedia.Activity.ConnectActivity;
import com.welvetra.shiamedia.Activity.Dialogs.DonateActivity;
import com.welvetra.shiamedia.Activity.Dialogs.SupportActivity;
import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.Activity.LikeUsFBActivity;
import com.welvetra.shiamedia.Activity.SettingsActivity;
import com.welvetra.shiamedia.Activity.TutorialActivity;
import com.welvetra.shiamedia.Fragments.LikesFragment;
import com.welvetra.shiamedia.host.AndroidHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class NavigationTest extends AppCase {

    /**
     * Page name unique to this test, so values checked after the fetch can only have come from
     * rows this test wrote.
     */
    private final String fb = unique("page");

    /**
     * Replaces the Links table with five name/address pairs, and the first test checks each
     * Address getter against its matching address.
     */
    private void links(String directory) throws Exception {
        // Clearing first keeps rows left by another test from being read instead of these.
        deleteAll("Links", new JSONObject());
        String[][] rows = {{"Directory", directory}, {"FBLink", fb}, {"MENULink", "https://example.org/" + fb},
                {"BannerLink", "https://example.org/banner"}, {"Banner", "Banner " + fb}};
        for (String[] row : rows) {
            // One POST per pair, with the pair's first element as linkName and the second as
            // address.
            rest("POST", "classes/Links", new JSONObject().put("linkName", row[0]).put("address", row[1]));
        }
    }

    /**
     * Runs after every test, pass or fail, so rows written here do not reach later tests.
     */
    @After
    public void dropLinks() throws Exception {
        deleteAll("Links", new JSONObject());
    }

    /**
     * URI of the most recent intent host captured as leaving the app; it throws when none was
     * captured, so callers must trigger an outside launch first.
     */
    private Uri lastOutside() {
        return host.outside.get(host.outside.size() - 1).getData();
    }

    @Test
    public void aNewUserOnlineGetsTheLinksThenTutorialLikeUsAndTheHub() throws Exception {
        // The banner text is unique to this test, so once Address returns it the other four links
        // are checked directly without further waiting.
        links("http://LOCALHOST:8765/");
        assertTrue(Address.newuser);
        host.launch(ConnectActivity.class);
        await("the links", () -> ("Banner " + fb).equals(Address.getBANNER()));
        assertEquals("http://LOCALHOST:8765/", Address.getPATH());
        assertEquals(fb, Address.getFBLINK());
        assertEquals("https://example.org/" + fb, Address.getMENULINK());
        assertEquals("https://example.org/banner", Address.getBANNERLINK());

        // The new-user route leaves the tutorial on top of the like-us page on top of the hub, so
        // each back reveals the next one down.
        assertTrue(host.top() instanceof TutorialActivity);
        host.back();
        assertTrue(host.top() instanceof LikeUsFBActivity);
        host.back();
        assertTrue(host.top() instanceof HubActivity);
    }

    @Test
    public void aKnownUserOrAnOfflineOneGoesStraightToTheHub() throws Exception {
        // With newuser false there is no tutorial, and a fixed pump is enough because no server
        // result is awaited.
        Address.newuser = false;
        host.launch(ConnectActivity.class);
        host.pump(300);
        assertTrue(host.top() instanceof HubActivity);
        assertNull(host.running(TutorialActivity.class));
    }

    @Test
    public void offlineTheHubOpensWithoutTheLinks() throws Exception {
        links("http://LOCALHOST:8765/");
        ConnectivityManager network = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, so the hub must open with
        // the defaults from string resources.
        shadowOf(network).setActiveNetworkInfo(null);
        host.launch(ConnectActivity.class);
        host.pump(1000);
        HubActivity hub = (HubActivity) host.top();
        assertNull(host.running(TutorialActivity.class));

        NavigationView nav = hub.findViewById(R.id.navigation);
        assertEquals("Donate", nav.getMenu().findItem(R.id.link_donate).getTitle().toString());
        // performIdentifierAction fires the drawer item as a tap would, and the outgoing intent is
        // recorded in host.outside.
        nav.getMenu().performIdentifierAction(R.id.link_abbas, 0);
        host.pump(100);
        assertEquals(Uri.parse(hub.getString(R.string.menu_link)), lastOutside());
        nav.getMenu().performIdentifierAction(R.id.link_donate, 0);
        host.pump(100);
        // The donate dialog's button opens the banner link, which here is the resource default
        // because nothing was fetched.
        click(host.running(DonateActivity.class).findViewById(R.id.banner_button));
        assertEquals(Uri.parse(hub.getString(R.string.banner_link)), lastOutside());
    }

    @Test
    public void theTutorialPagesAndTheLikeButton() throws Exception {
        TutorialActivity tutorial = host.launch(TutorialActivity.class);
        host.pump(200);
        assertTrue(AndroidHost.screenText(tutorial).contains("Browse the folders"));
        ((ViewPager) tutorial.findViewById(R.id.tut_pager)).setCurrentItem(2, false);
        host.pump(200);
        assertTrue(AndroidHost.screenText(tutorial).contains("Make playlists"));

        Address.setFBLINK(fb);
        LikeUsFBActivity likeUs = host.launch(LikeUsFBActivity.class);
        // Turning to landscape recreates the activity, so the reference is taken again from
        // host.top before checking the page still shows its text.
        likeUs.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.pump(200);
        likeUs = (LikeUsFBActivity) host.top();
        assertTrue("the turned page", AndroidHost.screenText(likeUs).contains(likeUs.getString(R.string.like_us)));
        assertEquals(View.VISIBLE, likeUs.findViewById(R.id.like_button).getVisibility());
        click(likeUs.findViewById(R.id.like_button));
        // With no matching app package installed, the like button opens the web page built from
        // the page name.
        assertEquals(Uri.parse("https://www.facebook.com/" + fb), lastOutside());
        // Installing a package with this name makes the same button switch to the app's own URI
        // scheme for the page.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(host.app().getPackageManager()).installPackage(facebook);
        click(likeUs.findViewById(R.id.like_button));
        assertEquals(Uri.parse("fb://page/" + fb), lastOutside());
    }

    /**
     * Colour of a tab's underline view; the cast fails when the background is not a plain colour
     * drawable.
     */
    private int mark(HubActivity hub, int id) {
        return ((ColorDrawable) hub.findViewById(id).getBackground()).getColor();
    }

    /**
     * Pumps so the fragment transaction commits, then checks the tagged fragment is visible and
     * that, of the three underlines, only the marked one is orange.
     */
    private void assertTab(HubActivity hub, String tag, int marked) {
        host.pump(100);
        assertTrue(tag, hub.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        int orange = hub.getResources().getColor(R.color.pitch_orange);
        for (int under : new int[]{R.id.HomeTaskBarView, R.id.LikesTaskBarView, R.id.PlaylistTaskBarView}) {
            assertEquals(under == marked, mark(hub, under) == orange);
        }
    }

    @Test
    public void theTaskBarTheDrawerAndTheExtrasSwitchTabs() throws Exception {
        // Tabs are switched three ways in turn: the task bar, the drawer items and launch extras.
        HubActivity hub = host.launch(HubActivity.class);
        assertTab(hub, "Blank", R.id.HomeTaskBarView);
        click(hub.findViewById(R.id.LikesTaskBar));
        assertTab(hub, "Likes", R.id.LikesTaskBarView);
        click(hub.findViewById(R.id.PlaylistTaskBar));
        assertTab(hub, "PlayList", R.id.PlaylistTaskBarView);
        click(hub.findViewById(R.id.HomeTaskBar));
        assertTab(hub, "Blank", R.id.HomeTaskBarView);

        NavigationView nav = hub.findViewById(R.id.navigation);
        assertEquals(ParseUser.getCurrentUser().getUsername(), nav.getMenu().findItem(R.id.nav_username).getTitle().toString());
        nav.getMenu().performIdentifierAction(R.id.nav_Likes, 0);
        assertTab(hub, "Likes", R.id.LikesTaskBarView);
        nav.getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        assertTab(hub, "PlayList", R.id.PlaylistTaskBarView);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTab(hub, "Blank", R.id.HomeTaskBarView);

        // The extras reach the running hub rather than a new one, which is why assertTab keeps
        // using hub and the top is still hub afterwards; Likes2 passes its int on as the
        // fragment's Type argument.
        host.start(new Intent(host.app(), HubActivity.class).putExtra("Likes2", 1), HubActivity.class);
        assertTab(hub, "Likes2", R.id.LikesTaskBarView);
        assertEquals(1, hub.getSupportFragmentManager().findFragmentByTag("Likes2").getArguments().getInt("Type"));
        host.start(new Intent(host.app(), HubActivity.class).putExtra("Playlist", true), HubActivity.class);
        assertTab(hub, "PlayList", R.id.PlaylistTaskBarView);
        // Playlist2 carries a string and opens a PlayList2 tab under the playlist underline.
        host.start(new Intent(host.app(), HubActivity.class).putExtra("Playlist2", "ID1"), HubActivity.class);
        assertTab(hub, "PlayList2", R.id.PlaylistTaskBarView);
        host.start(new Intent(host.app(), HubActivity.class).putExtra("Likes", true), HubActivity.class);
        assertTab(hub, "Likes", R.id.LikesTaskBarView);
        assertTrue(hub.getSupportFragmentManager().findFragmentByTag("Likes") instanceof LikesFragment);
        assertEquals(hub, host.top());

        // Rotation recreates the hub, so later clicks go to the new instance from host.top.
        hub.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.pump(200);
        HubActivity turned = (HubActivity) host.top();
        click(turned.findViewById(R.id.PlaylistTaskBar));
        assertTab(turned, "PlayList", R.id.PlaylistTaskBarView);

        PlayList.test.add("a folder");
        host.back();
        // Backing out of the hub is expected to start the home screen, recorded as the first
        // outside intent.
        assertEquals(Intent.CATEGORY_HOME, host.outside.get(0).getCategories().iterator().next());
    }

    @Test
    public void theDrawersScreens() throws Exception {
        // Address values set before launch are what the drawer and its dialogs show, so each
        // outside URI below must match one set here.
        Address.setFBLINK(fb);
        Address.setMENULINK("https://example.org/menu");
        Address.setBANNER("Give");
        Address.setBANNERLINK("https://example.org/give");
        HubActivity hub = host.launch(HubActivity.class);
        NavigationView nav = hub.findViewById(R.id.navigation);
        assertEquals("Give", nav.getMenu().findItem(R.id.link_donate).getTitle().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_sets, 0);
        host.pump(100);
        String settings = AndroidHost.screenText(host.running(SettingsActivity.class));
        assertTrue(settings.contains(ParseUser.getCurrentUser().getUsername()));
        // Settings shows the current user's name and the server path held in Address.
        assertTrue(settings.contains(Address.getPATH()));
        host.back();
        assertEquals(hub, host.top());

        nav.getMenu().performIdentifierAction(R.id.link_donate, 0);
        host.pump(100);
        DonateActivity donate = host.running(DonateActivity.class);
        assertTrue(AndroidHost.screenText(donate).contains("Give"));
        click(donate.findViewById(R.id.banner_button));
        assertEquals(Uri.parse("https://example.org/give"), lastOutside());
        host.back();

        nav.getMenu().performIdentifierAction(R.id.nav_support, 0);
        host.pump(200);
        SupportActivity support = host.running(SupportActivity.class);
        // The support dialog has the same like button as the like-us page, opening the web page
        // because no app package is installed in this test.
        assertEquals(View.VISIBLE, support.findViewById(R.id.like_button).getVisibility());
        click(support.findViewById(R.id.like_button));
        assertEquals(Uri.parse("https://www.facebook.com/" + fb), lastOutside());
        host.back();

        nav.getMenu().performIdentifierAction(R.id.link_abbas, 0);
        host.pump(100);
        assertEquals(Uri.parse("https://example.org/menu"), lastOutside());
    }
}
