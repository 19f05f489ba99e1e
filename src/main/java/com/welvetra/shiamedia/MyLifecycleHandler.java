package com.welvetra.shiamedia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's live screens. InitializeParse registers it, so isLast() is true once every
 * screen has been destroyed (screens call it from onDestroy, after super.onDestroy()).
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int created;
    private static int destroyed;

    public static boolean isLast() {
        return created <= destroyed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyed++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
