/*
 * Initialises the Facebook SDK and registers the application as an observer of the process-wide
 * lifecycle, so the annotated methods run as the app as a whole is created, started, paused,
 * resumed, stopped and destroyed. Creation builds Setting and a tagged billing client, and start
 * posts a welcome notification until a stored flag is set.
 */
package com.veldaro.pastelapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.Setting;
import com.veldaro.services.ObservingService;

public class PastelKeyboardApplication extends Application implements LifecycleObserver
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onAppCreated()
    {
        // The Setting constructor runs only while Setting.appConfig is null.
        if (Setting.appConfig == null)
        {
            new Setting(this);
        }
        // The tag "billingClientApp" must match the one passed to destroy in onAppDestroy.
        BillingManager.getInstance().createBillingClient(this, "billingClientApp");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("Application", "App in background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("Application", "App in foreground");
        SharedPreferences prefPath = AppPreferences.defaultPreferences(this);
        // An absent key reads as false, so the welcome notification is posted on every foreground
        // until the flag is stored as true.
        boolean isFirst = prefPath.getBoolean("KeyStatusOpenStoreFirstTime", false);
        if(!isFirst) {
            ObservingService.defaultService().postNotification("observing_show_welcome", null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onAppPause()
    {
        Log.d("Application", "App in pause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppResume()
    {
        Log.d("Application", "App in resume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onAppDestroy()
    {
        Log.d("Application", "App is Destroy");
        // Uses the same tag given to createBillingClient in onAppCreated.
        BillingManager.getInstance().destroy("billingClientApp");
    }
}
