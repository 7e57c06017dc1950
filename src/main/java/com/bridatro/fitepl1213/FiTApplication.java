/*
 * Sets up the app process: third-party SDKs, a lifecycle listener, a list that keeps registered
 * singletons alive, the shared application context and the data cache, and then starts the first
 * data load. onCreate runs these steps in a fixed order. ApplicationContext is initialized before
 * DataStore is first used, and the cache is cleared on every process start before loading begins.
 * The nested callbacks lock activities to portrait and initialize MoPub when an activity starts
 * while no other activity is started.
 */
package com.bridatro.fitepl1213;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import io.branch.referral.Branch;

import java.util.ArrayList;

public class FiTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.getAutoInstance(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        registerActivityLifecycleCallbacks(new FiTLifecycleCallbacks());

        // The list is created before any singleton can be added through registerSingleton, and 20
        // is only its initial capacity.
        singletones = new ArrayList<Object>(20);

        SingletonHolder sh = new SingletonHolder(this);
        FiTState state = FiTState.getInstance();
        ApplicationContext.getInstance().init(getApplicationContext());

        // Cached JSON therefore lasts only for one process lifetime.
        DataStore.getInstance().clearCaches();

        LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes from secondary dex files can
        // load on older Android versions.
        MultiDex.install(this);
    }

    public void registerSingleton(Object singleton) {
        singletones.add(singleton);
    }

    private ArrayList<Object> singletones;

    private static final class FiTLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Counts activities started minus activities stopped; zero means none is started.
         */
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

            // Runs only when an activity starts from a count of zero. For example, a second
            // activity that starts while the first is still started sees a count of 1 and skips
            // this.
            if (numStarted == 0 && !MoPub.isSdkInitialized()) {
                // Initialize the SDK
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                        .withLogLevel(MoPubLog.LogLevel.DEBUG)
                        .withLegitimateInterestAllowed(false)
                        .build();
                MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {

                    @Override
                    public void onInitializationFinished() {
                        Log.v("MoPub", "Initialised");
                    }
                });
            }

            numStarted++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            numStarted--;
        }
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
