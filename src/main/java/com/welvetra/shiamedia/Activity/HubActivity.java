/*
 * Hosts the app's main screen, which shows one content fragment at a time in a single container: a
 * home fragment tagged "Blank", a likes or playlist fragment, or a "Likes2"/"PlayList2" variant
 * built from an intent argument. The drawer menu, the three taskbar labels and their underline
 * views are kept in step with that fragment; after each switch one underline is orange and the
 * other two are black. Intent extras pick the first fragment in onCreate and the replacement in
 * onNewIntent. onStart binds to and starts MusicService, and the connection registers this
 * activity as the service's callback client, so the mini player bar at the bottom follows the
 * service's playback state. The fragment tags written here are the ones onBackPressed and refresh
 * look up, so they must stay the same everywhere.
 */
package com.welvetra.shiamedia.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetra.shiamedia.Activity.Dialogs.DonateActivity;
import com.welvetra.shiamedia.Activity.Dialogs.SupportActivity;
import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.Fragments.BlankFragment;
import com.welvetra.shiamedia.Fragments.LikesFragment;
import com.welvetra.shiamedia.Fragments.PlayListFragment;
import com.welvetra.shiamedia.Functions.Func;
import com.welvetra.shiamedia.MyLifecycleHandler;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.Service.MusicService;
import com.parse.ParseUser;

import java.util.ArrayList;

public class HubActivity extends FragmentActivity implements MusicService.Callbacks {
    /**
     * Support FragmentManager stored in onCreate; onNewIntent relies on it, which holds because
     * onCreate always runs before an intent can be redelivered.
     */
    private FragmentManager sfm;
    private NavigationView nav;
    /**
     * Taskbar labels; tapping one replaces the container's fragment and adds a back-stack entry.
     */
    private TextView Likes, Playlist, Home;
    /**
     * Underline views under the taskbar labels; orange marks the active section and black the
     * other two.
     */
    private View LikesUnder, PlaylistUnder, HomeUnder;
    /**
     * Mini player bar; onBinded hides it when the service reports no song name.
     */
    private RelativeLayout playerbottom;
    private ImageView playericon;
    private TextView playertitle;

    /**
     * Android calls this when an intent is delivered to the instance that is already running.
     * getIntent() keeps returning the launch intent, because setIntent is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The extras are checked only for presence, in the order onCreate uses. The fragment
        // replaces the container's current content, with no back-stack entry.
        if (intent.hasExtra("Likes")) {
            LikesFragment firstFragment = new LikesFragment();
            sfm.beginTransaction().replace(R.id.fragment_container, firstFragment, "Likes").commit();
            nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
            HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));

        } else if (intent.hasExtra("Likes2")) {
            // For an intent carrying "Likes2" = 5, this builds LikesFragment.newInstance(5) tagged
            // "Likes2". The default 0 is used only when the key is present but holds no int value.
            sfm.beginTransaction().replace(R.id.fragment_container, LikesFragment.newInstance(intent.getIntExtra("Likes2", 0)), "Likes2").commit();
            nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
            HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
        } else if (intent.hasExtra("Playlist")) {
            PlayListFragment firstFragment = new PlayListFragment();
            sfm.beginTransaction().replace(R.id.fragment_container, firstFragment, "PlayList").commit();
            nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
            HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
            LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
        } else if (intent.hasExtra("Playlist2")) {
            // getStringExtra returns null if "Playlist2" holds a value that is not a String, and
            // that null is passed straight into newInstance.
            sfm.beginTransaction().replace(R.id.fragment_container, PlayListFragment.newInstance(intent.getStringExtra("Playlist2")), "PlayList2").commit();
            nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
            HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
            LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
        } else {
            BlankFragment firstFragment = new BlankFragment();
            sfm.beginTransaction().replace(R.id.fragment_container, firstFragment, "Blank").commit();
            nav.getMenu().findItem(R.id.nav_home).setCheckable(true).setChecked(true);
            HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
            PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lookup below must run before a listener or a service callback touches these
        // fields.
        setContentView(R.layout.activity_hub);
        nav = (NavigationView) findViewById(R.id.navigation);
        Likes = (TextView) findViewById(R.id.LikesTaskBar);
        Playlist = (TextView) findViewById(R.id.PlaylistTaskBar);
        Home = (TextView) findViewById(R.id.HomeTaskBar);
        LikesUnder = findViewById(R.id.LikesTaskBarView);
        PlaylistUnder = findViewById(R.id.PlaylistTaskBarView);
        HomeUnder = findViewById(R.id.HomeTaskBarView);
        playerbottom = (RelativeLayout) findViewById(R.id.linearLayout3);
        playericon = (ImageView) findViewById(R.id.PlayIconPlayer);
        playertitle = (TextView) findViewById(R.id.TitlePlayer);
        sfm = getSupportFragmentManager();
        // Does nothing until the service connection has set mBound. For video it opens
        // MediaPlayerActivity with "andPlay" set; for audio it passes the tap to the service's
        // click() and leaves this screen as it is.
        playericon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    if (musicSrv.isVideo) {
                        Intent intentApp = new Intent(getApplicationContext(), MediaPlayerActivity.class);
                        intentApp.putExtra("Stops", true);
                        intentApp.putExtra("Video", musicSrv.isVideo);
                        intentApp.putExtra("andPlay", true);
                        startActivity(intentApp);

                    } else {
                        musicSrv.click();
                    }
                }
            }
        });
        // Opens the full player, passing the service's current isVideo flag. Unlike the icon, it
        // sends no "andPlay" extra.
        playerbottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentApp = new Intent(getApplicationContext(), MediaPlayerActivity.class);
                intentApp.putExtra("Stops", true);
                intentApp.putExtra("Video", musicSrv.isVideo);
                startActivity(intentApp);

            }
        });


        // Declared final so the anonymous menu-button and drawer listeners below can capture it.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The donate item's title comes from Address.getBANNER(), not from the menu resource.
        nav.getMenu().findItem(R.id.link_donate).setTitle(Address.getBANNER());
        // On recreation the FragmentManager restores the earlier fragments itself. Adding one
        // here would put a second copy in the container, so only the first creation adds one.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            // The plain "Likes" and "Playlist" cases add to the empty container with no back-stack
            // entry. The "Likes2" and "Playlist2" cases use replace together with
            // addToBackStack(null).
            if (getIntent().hasExtra("Likes")) {
                LikesFragment firstFragment = new LikesFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment, "Likes").commit();
                nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
            } else if (getIntent().hasExtra("Likes2")) {
                // The int argument defaults to 0, as in onNewIntent.
                LikesFragment pl = LikesFragment.newInstance(getIntent().getIntExtra("Likes2", 0));
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, pl, "Likes2");
                transaction2.addToBackStack(null);
                transaction2.commit();
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
            } else if (getIntent().hasExtra("Playlist")) {
                PlayListFragment firstFragment = new PlayListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment, "PlayList").commit();
                nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
            } else if (getIntent().hasExtra("Playlist2")) {
                PlayListFragment pl = PlayListFragment.newInstance(getIntent().getStringExtra("Playlist2"));
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, pl, "PlayList2");
                transaction2.addToBackStack(null);
                transaction2.commit();
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
            } else {
                BlankFragment firstFragment = new BlankFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment, "Blank").commit();
                nav.getMenu().findItem(R.id.nav_home).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            }
        }
        // Opens the drawer from the left edge.
        ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        // Returning true lets NavigationView show the tapped item as selected. nav_username
        // returns false, so tapping the user's name changes nothing.
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // close drawer when item is tapped
                drawer.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        // Going home starts PlayList.test as a new empty list. onBackPressed reads
                        // that list's size to decide between stepping back one level and leaving
                        // the app.
                        PlayList.test = new ArrayList<>();
                        BlankFragment newFragment1 = new BlankFragment();
                        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                        // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction1.replace(R.id.fragment_container, newFragment1, "Blank");
                        transaction1.addToBackStack(null);
                        // Commit the transaction
                        transaction1.commit();
                        HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                        PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        break;
                    case R.id.nav_Likes:
                        LikesFragment newFragment = new LikesFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction.replace(R.id.fragment_container, newFragment, "Likes");
                        transaction.addToBackStack(null);
                        // Commit the transaction
                        transaction.commit();
                        HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                        break;
                    case R.id.nav_playlist:
                        PlayListFragment newFragment2 = new PlayListFragment();
                        FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                        // Tagged "PlayList", the same tag onBackPressed looks up.
                        transaction2.replace(R.id.fragment_container, newFragment2, "PlayList");
                        transaction2.addToBackStack(null);
                        transaction2.commit();
                        HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                        LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                        break;
                    case R.id.nav_username:
                        return false;
                    case R.id.nav_sets:
                        // Settings, donate and support open separate activities and leave the
                        // container untouched.
                        Intent i3 = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(i3);
                        break;

                    case R.id.link_donate:
                        Intent intent3 = new Intent(HubActivity.this, DonateActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.nav_support:
                        Intent intent4 = new Intent(HubActivity.this, SupportActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.link_abbas:
                        // ACTION_VIEW hands the link from Address.getMENULINK() to whatever app on
                        // the device handles that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Address.getMENULINK()));
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });
        // The drawer's username item shows the name of the currently logged-in Parse user.
        nav.getMenu().findItem(R.id.nav_username).setTitle(ParseUser.getCurrentUser().getUsername());
        // The taskbar listeners repeat the matching drawer cases and also check the drawer item
        // themselves, because the drawer does not do that for taps outside it.
        Likes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LikesFragment newFragment2 = new LikesFragment();
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, newFragment2, "Likes");
                transaction2.addToBackStack(null);
                transaction2.commit();
                nav.getMenu().findItem(R.id.nav_Likes).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
            }
        });
        Playlist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayListFragment newFragment2 = new PlayListFragment();
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, newFragment2, "PlayList");
                transaction2.addToBackStack(null);
                transaction2.commit();
                nav.getMenu().findItem(R.id.nav_playlist).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));

            }
        });
        Home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets PlayList.test the same way the drawer's home item does.
                PlayList.test = new ArrayList<>();
                BlankFragment newFragment3 = new BlankFragment();
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, newFragment3, "Blank");
                transaction2.addToBackStack(null);
                transaction2.commit();
                nav.getMenu().findItem(R.id.nav_home).setCheckable(true).setChecked(true);
                HomeUnder.setBackgroundColor(getResources().getColor(R.color.pitch_orange));
                PlaylistUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
                LikesUnder.setBackgroundColor(getResources().getColor(R.color.pitch_black));
            }
        });
    }


    /**
     * super is never called, so back never pops the entries that addToBackStack created. Instead
     * the outcome depends on which tagged fragment is visible, and if none is, back does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.d("PB", "Size is :" + PlayList.test.size());
        // findFragmentByTag can also return fragments held only by the back stack, which is why
        // each branch also checks isVisible().
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("Blank");
        Fragment playList2Fragment = getSupportFragmentManager().findFragmentByTag("PlayList2");
        Fragment likes2Fragment = getSupportFragmentManager().findFragmentByTag("Likes2");
        Fragment playListFragment = getSupportFragmentManager().findFragmentByTag("PlayList");
        Fragment likesFragment = getSupportFragmentManager().findFragmentByTag("Likes");
        // Home case: the fragment's queue is stopped first. With PlayList.test at size 3, the
        // entry at index 2 is removed, size becomes 2, and refresh rebuilds the home view. At size
        // 0 the user is sent to the launcher instead.
        if ((homeFragment != null) && (homeFragment.isVisible())) {
            ((BlankFragment) homeFragment).queue.stop();
            if (PlayList.test.size() > 0) {
                PlayList.test.remove(PlayList.test.size() - 1);
                refresh();
            } else {
                exitdialog();
            }
        } else if ((playList2Fragment != null) && (playList2Fragment.isVisible())) {
            // From "PlayList2", back goes to a new plain playlist fragment rather than the earlier
            // screen, and adds another back-stack entry.
            PlayListFragment newFragment2 = new PlayListFragment();
            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.replace(R.id.fragment_container, newFragment2, "PlayList");
            transaction2.addToBackStack(null);
            transaction2.commit();
        } else if ((likes2Fragment != null) && (likes2Fragment.isVisible())) {
            LikesFragment newFragment2 = new LikesFragment();
            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.replace(R.id.fragment_container, newFragment2, "Likes");
            transaction2.addToBackStack(null);
            transaction2.commit();
        } else if (((playListFragment != null) && (playListFragment.isVisible())) || ((likesFragment != null) && (likesFragment.isVisible()))) {
            exitdialog();
        }
    }

    /**
     * Shows no dialog. It sends ACTION_MAIN with CATEGORY_HOME so the launcher comes to the front,
     * and it does not finish this activity.
     */
    private void exitdialog() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Detaching and attaching the "Blank" fragment in one transaction tears down its view and
     * builds it again while keeping the same instance, so the view is redrawn after PlayList.test
     * has shrunk.
     */
    private void refresh() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("Blank");
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();

    }

    /**
     * Func.closeService runs only when MyLifecycleHandler.isLast() returns true; otherwise the
     * service keeps running after this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyLifecycleHandler.isLast()) {
            Func.closeService(getApplicationContext());
        }
    }

    /**
     * Holds the service instance from onServiceConnected; the icon listener uses it only while
     * mBound is true.
     */
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean mBound;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. startService keeps it alive after
     * onStop unbinds. Binding is asynchronous, so mBound stays false until onServiceConnected
     * runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playIntent = new Intent(this, MusicService.class);
        bindService(playIntent, mConnection, Context.BIND_AUTO_CREATE);
        startService(playIntent);
    }

    /**
     * Unbinds only when a connection was made, and clears mBound so the icon listener stops
     * calling into the service.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * path is not used; the title comes from PlayList.getOnlyTitle(name). The bar is marked
     * selected, the same as in onResume.
     */
    @Override
    public void onNewSongStart(String name, String path) {
        playertitle.setText(PlayList.getOnlyTitle(name));
        playerbottom.setSelected(true);
    }

    /**
     * The pause icon is shown while the service is playing, and the play icon when it stops.
     */
    @Override
    public void onStartPlay() {
        playericon.setImageResource(R.drawable.pause_player_icon);
    }

    @Override
    public void onStopPlay() {
        playericon.setImageResource(R.drawable.play_player_icon);
    }

    /**
     * These callbacks are empty; they exist only because MusicService.Callbacks requires them.
     */
    @Override
    public void onEndSong() {
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    /**
     * When the service has no song name, the bar is hidden. Otherwise the bar is shown, the icon
     * matches isPlaying, and the title is set.
     */
    @Override
    public void onBinded(String name, String artist, boolean isPlaying) {
        if (name != null) {
            playerbottom.setVisibility(View.VISIBLE);
            if (isPlaying) {
                playericon.setImageResource(R.drawable.pause_player_icon);
            } else {
                playericon.setImageResource(R.drawable.play_player_icon);
            }
            playertitle.setText(PlayList.getOnlyTitle(name));
        } else {
            playerbottom.setVisibility(View.GONE);
        }
    }

    /**
     * Always answers false to the service.
     */
    @Override
    public boolean nowSong() {
        return false;
    }

    /**
     * The connection is a field so onStart and onStop pass the same object to bindService and
     * unbindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to MusicService, cast the IBinder and get the
            // MusicService instance
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();
            // Registered before binded() so that whatever binded() reports through the callbacks
            // reaches this activity.
            musicSrv.registerClient(HubActivity.this);
            musicSrv.binded();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost unexpectedly. musicSrv keeps its
            // old reference, but the false flag stops the icon listener from using it.
            mBound = false;
        }
    };

    /**
     * The bar is marked selected on every resume, matching what onNewSongStart does.
     */
    @Override
    protected void onResume() {
        playerbottom.setSelected(true);
        super.onResume();
    }
}
