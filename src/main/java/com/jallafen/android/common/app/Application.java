package com.jallafen.android.common.app;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.activeandroid.app.AAApplication;
import com.activeandroid.manager.SingleDBManager;
import com.activeandroid.util.AALog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jallafen.android.common.database.ExerciseManager;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Offline;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.facebook.FacebookSdk;
import com.fuzz.android.common.GlobalContext;
import com.fuzz.android.dialogs.AlertThemeOptions;
import com.fuzz.android.dialogs.DialogModule;
import com.fuzz.android.powercookiemonster.FuzzyConfig;
import com.fuzz.android.powerinflater.bundle.Bundler;
import com.fuzz.android.util.FZConfig;

import io.fabric.sdk.android.Fabric;

/**
 * Main entry point for the application. Sets up the application data store (using
 * ActiveAndroid), initializes common library components, and starts up the
 * caching and data services used by the app.
 */
public class Application extends AAApplication {

	private static Context mContext;
	public static boolean sendData = true;
    public static boolean useModifiedSince = true;
    /**
     * Created when the field is initialised during application construction, which runs on the
     * main thread, so posts through getHandler run on the main thread.
     */
    private Handler mainThreadHandler = new Handler();

    public static Handler getHandler() {
        // The cast succeeds only after onCreate has set mContext, and until then this throws.
        return ((Application) getInstance()).mainThreadHandler;
    }

    @Override
	public void onCreate() {
		super.onCreate();
        // Set first so the static helpers such as getResourceString work for everything that
        // follows in onCreate.
        mContext = this;

        // Initialize crashlytics service
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build();
        Fabric.with(this, crashlyticsKit);

        // Set the global theme options for alert dialogs
        AlertThemeOptions options = new AlertThemeOptions();
        DialogModule.setGlobalThemeOptions(options);

        // Use a custom joda-time DateTimeZone provider
        System.setProperty("org.joda.time.DateTimeZone.Provider", "com.jallafen.android.common.utils.FastDateTimeZoneProvider");

        // Enable cookies
        CookieSyncManager manager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        manager.sync();

        // Set up the cookie store
        FuzzyCookieMonster.initialize(this);
        FuzzyCookieMonster.setDomain("");

        // Set up various module configs
        FuzzyConfig.DEBUG_ON = false;
        FZConfig.setDebugMode(false);
        Bundler.setsUseConstraints(true);
		AALog.setEnabled(false);

        // Set up global app context for use with utility libraries
        GlobalContext.initialize(this);

        // Set up the app database
        SingleDBManager.getSharedInstance();
        ExerciseManager.getSharedInstance();

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(this);

        // Create or retrieve singleton instances for various components
        Cache.getInstance(this);
        Debug.getInstance();
        Api.getInstance();
        Resource.getInstance();
        Alarm.getInstance(this);
        Offline.getInstance();

        // Registers with the process lifecycle, so the listener sees the whole app moving between
        // foreground and background, not a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
	}

	public static Context getInstance() {
		return mContext;
	}
	public static float getDimension(int id) {
		return mContext.getResources().getDimension(id);
	}
	public static int getColorForResource(int id) {
		return mContext.getResources().getColor(id);
	}
	/**
	 * Returns an empty string instead of throwing, including for an unknown id or a call made
	 * before onCreate.
	 */
	public static String getResourceString(int id) {

		String str = "";
		try {
			str = mContext.getString(id);
		} 
		catch (Throwable t) {
		}
		
		return str;
	}

    public Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are loadable by the time
        // onCreate uses them.
        MultiDex.install(this);
    }

    /**
     * Refreshes the current user when the app comes into the foreground.
     */
    public class AppLifecycleListener implements LifecycleObserver {

        /**
         * ON_START fires each time the first activity of the app becomes visible.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {

            // trigger user refresh when app comes to the foreground
            User.refreshCurrent();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {

            // nothing to do here for now
        }
    }
}
