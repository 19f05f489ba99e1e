package com.welvetra.shiamedia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's live screens. InitializeParse registers it, so isLast() is true once every
 * screen has been destroyed (screens call it from onDestroy, after super.onDestroy()).
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static MyLifecycleHandler registered;
    private int live;

    public MyLifecycleHandler() {
        registered = this;
    }

    public static boolean isLast() {
        return registered == null || registered.live <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        live++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        live--;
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
