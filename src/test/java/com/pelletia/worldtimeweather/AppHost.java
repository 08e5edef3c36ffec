package com.pelletia.worldtimeweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a device, for the start and the tests: the manifest's content providers, the
 * Play services package, the launcher activity, each activity the app starts, and the main looper
 * run in real time.
 */
public final class AppHost {
    /** Intents the app started that no activity of the app handles (settings, browser, chooser). */
    public static final List<Intent> outside = new ArrayList<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    public static void prepareDevice(boolean withPlayServices) throws Exception {
        PackageManager pm = app().getPackageManager();
        PackageInfo info = pm.getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
        if (withPlayServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(pm).installPackage(gms);
        }
        outside.clear();
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the app's activity that handles the intent, or returns null for one outside the app. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
        ActivityInfo target = resolved == null ? null : resolved.activityInfo;
        if (target == null || !target.packageName.equals(app().getPackageName())) {
            outside.add(intent);
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper in real time for the given milliseconds, starting each activity the
     * app asks for as a device would. Returns the activity in front at the end.
     */
    public static Activity run(Activity front, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                Activity started = start(next);
                if (started != null) {
                    front = started;
                }
            }
        } while (System.currentTimeMillis() < end);
        return front;
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
