package com.jallafen.android.common.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jallafen.android.common.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

import standin.StandInApi;

/**
 * Robolectric runs this ("Test" + the manifest's application class) in place of Application. It
 * does the host's part of a process start: fresh static state, the manifest's content providers
 * (which create ProcessLifecycleOwner) before onCreate; then the real onCreate runs.
 */
public class TestApplication extends Application {
    private static final String[] SINGLETONS = {"services.Debug", "services.Offline", "services.Api", "services.Cache",
            "services.Settings", "receivers.NetworkReceiver", "models.User", "calendar.CalendarCache"};

    @Override
    public void onCreate() {
        resetStatics();
        try {
            Object owner = ProcessLifecycleOwner.get();
            set(owner, owner.getClass().getDeclaredField("mStartedCounter"), 0);
            set(owner, owner.getClass().getDeclaredField("mResumedCounter"), 0);
            set(owner, owner.getClass().getDeclaredField("mPauseSent"), true);
            set(owner, owner.getClass().getDeclaredField("mStopSent"), true);
            set(owner, owner.getClass().getDeclaredField("mRegistry"), new LifecycleRegistry((LifecycleOwner) owner));
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /** Forgets what the app's singletons hold in memory, as a new process would. */
    public static void resetStatics() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName("com.jallafen.android.common." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        set(null, field, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Object target, Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Starts the stand-in API on the port of R.string.api_base_url. */
    public static StandInApi startStandIn() throws Exception {
        return StandInApi.start(URI.create(getInstance().getString(R.string.api_base_url)).getPort());
    }

    /** Runs the main looper, its clock moving 100 ms a step, until done (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
