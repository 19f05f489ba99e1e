package com.welvetra.shiamedia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetra.shiamedia.Service.DownloadService;
import com.welvetra.shiamedia.Service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The Android host of the app's start command and tests, over Robolectric, which starts no
 * activity or service by itself. It does what Android would: each started activity is created on
 * top of the last (the hub, singleTask, is reused through onNewIntent), the one below pauses, and
 * stops unless the new one is a dialog; a finished one is destroyed and the one below comes back;
 * bindService gets the real MusicService's binder; a started DownloadService runs; and the main
 * looper's clock moves with real time while the app's network work completes. MediaPlayer is
 * Robolectric's, playing every source as a three-minute track.
 */
public class AndroidHost {

    public static final int TRACK_MS = 180000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    /**
     * Intents for other apps (the browser, the launcher), which the host does not run.
     */
    public final List<Intent> outside = new ArrayList<>();
    public final MusicService music;

    public AndroidHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        music = Robolectric.buildService(MusicService.class).create().get();
        ComponentName musicName = new ComponentName(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(musicName, music.onBind(new Intent(app, MusicService.class)));
    }

    public Application app() {
        return app;
    }

    public <T extends Activity> T launch(Class<T> activity) {
        return start(new Intent(app, activity), activity);
    }

    public <T extends Activity> T start(Intent intent, Class<T> activity) {
        start(intent);
        return activity.cast(top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The live screen of that class nearest the top, or null.
     */
    public <T extends Activity> T running(Class<T> activity) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (activity.isInstance(stack.get(i).get())) {
                return activity.cast(stack.get(i).get());
            }
        }
        return null;
    }

    /**
     * Presses Back on the screen on top, then lets the app answer.
     */
    public void back() {
        top().onBackPressed();
        pump(200);
    }

    /**
     * Runs the main looper for about ms, with the clock moving as it goes.
     */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until done holds; false when it still fails after timeoutMs.
     */
    public boolean pumpUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (Intent service : inOrder(() -> shadowOf(app).getNextStartedService())) {
            if (DownloadService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            }
        }
        for (Intent started : inOrder(() -> shadowOf(app).getNextStartedActivity())) {
            start(started);
        }
        turn();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!stopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
                if (wasTop && !stack.isEmpty()) {
                    reveal(stack.get(stack.size() - 1));
                }
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Robolectric hands back the intents the app started last first.
     */
    private static List<Intent> inOrder(Supplier<Intent> next) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = next.get()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) {
                    ActivityController<? extends Activity> running = stack.get(i);
                    if (running.get().getClass().getName().equals(component.getClassName())) {
                        while (stack.size() > i + 1) {
                            stack.get(stack.size() - 1).get().finish();
                            step();
                        }
                        running.newIntent(intent);
                        return;
                    }
                }
            }
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && !stopped.contains(below)) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            if (below != null && !stopped.contains(below) && !controller.get().getWindow().isFloating()) {
                below.stop();
                stopped.add(below);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("Not an activity of the app: " + component, e);
        }
    }

    /**
     * Turns the screen when the top activity asks for the other orientation. An activity that does
     * not handle the change itself is recreated, and the new one is shown.
     */
    private void turn() {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = top();
        int requested = top.getRequestedOrientation();
        int wanted = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (wanted != 0 && wanted != top.getResources().getConfiguration().orientation) {
            RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
            if (controller.configurationChange().get() != top) {
                controller.visible();
            }
        }
    }

    private void reveal(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller)) {
            controller.restart();
        }
        controller.resume();
    }

    /**
     * The text that the screen shows, one view a line, top to bottom.
     */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
