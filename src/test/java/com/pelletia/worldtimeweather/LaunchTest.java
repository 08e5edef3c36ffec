package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The order matters: assertArrayEquals compares it with the request as made, and the same
     * array is handed back to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Saved when the instance is built, because languageChangeExitsOnReturn changes the JVM-wide
     * default.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() {
        // Static state survives between cases; clearing it lets the first case prove the launch
        // sets it.
        FirstSplashLayout.isDateIdentified = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * Reads the counter with a plain GET and parses the first whitespace-separated token. A body
     * that is not a number throws NumberFormatException, and an unreachable server throws from
     * getInputStream; either way the case fails.
     */
    private static int visits() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/app_visit_count.php?id=14").openConnection();
        try (Scanner in = new Scanner(c.getInputStream())) {
            return Integer.parseInt(in.next());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button on the latest alert dialog and idles so the handler's work has run. It
     * returns the dialog that is latest afterwards, which may be a new one.
     */
    private static AlertDialog click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchPublishesShortcutsReportsVisitAndOpensMainScreen() throws Exception {
        AppHost.prepareDevice(true);
        // Read before launch. The launch adds at least one visit on top of the test's own reading,
        // and >= tolerates any other requests hitting the same counter.
        int before = visits();
        Activity splash = AppHost.launch();
        // The splash must hand over to CustomSpinner within the run given to AppHost.run, and must
        // finish itself as it does.
        assertTrue(AppHost.run(splash, 3000) instanceof CustomSpinner);
        assertTrue(splash.isFinishing());
        assertTrue(FirstSplashLayout.isDateIdentified);
        // The test's own second GET counts one more.
        assertTrue(visits() >= before + 2);
        // Collected by id because getDynamicShortcuts gives no order to rely on.
        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo s : AppHost.app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(s.getId(), s);
        }
        // Exactly three, so an extra shortcut fails the case as well as a missing one.
        assertEquals(3, shortcuts.size());
        assertEquals("About this App", shortcuts.get("about_this_app").getShortLabel());
        assertEquals(AboutUs.class.getName(), shortcuts.get("about_this_app").getIntent().getComponent().getClassName());
        assertEquals("Appmaker in App Store", shortcuts.get("yosidroid_app_store").getShortLabel());
        assertEquals(YosidroidAppList.class.getName(), shortcuts.get("yosidroid_app_store").getIntent().getComponent().getClassName());
        // Unlike the other two, the policy shortcut is a VIEW intent on a web page rather than an
        // explicit component.
        Intent policy = shortcuts.get("second_shortcut").getIntent();
        assertEquals("App Policy", shortcuts.get("second_shortcut").getShortLabel());
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.apps.example/policy.php", policy.getDataString());
    }

    @Test
    public void keyComesOverTlsAndSplashSaysWhenNoKeyComes() throws Exception {
        AppHost.prepareDevice(true);
        // Binding port 0 yields a free port, which is closed again at once, so connections routed
        // to it are refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Plain HTTP reaches nothing, as on a device that refuses cleartext traffic.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            // With only plain HTTP routed to the dead port, the launch still reaches
            // CustomSpinner, so nothing the splash waits for depends on cleartext traffic.
            assertTrue(AppHost.run(AppHost.launch(), 3000) instanceof CustomSpinner);
            // Routing HTTPS to the dead port as well makes the key fetch fail. The splash then
            // stays in front, is not finishing, and shows the failure toast.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed));
            Activity splash = AppHost.launch();
            assertTrue(AppHost.run(splash, 2000) instanceof FirstSplashLayout);
            assertFalse(splash.isFinishing());
            assertEquals("Unable to reach the server. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(p);
            }
        }
    }

    @Test
    public void splashWithoutPlayServicesShowsErrorAndStays() throws Exception {
        // False makes Play services unavailable, so the splash stops at the error dialog instead
        // of moving on.
        AppHost.prepareDevice(false);
        Activity splash = AppHost.launch();
        assertTrue(AppHost.run(splash, 2000) instanceof FirstSplashLayout);
        assertFalse(splash.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Google Play services is missing on this device.", message());
    }

    @Test
    public void mainScreenShowsLoadedBanner() throws Exception {
        AppHost.prepareDevice(true);
        Activity front = AppHost.run(AppHost.launch(), 3000);
        // The AdView is the container's first child. A positive width and height show it was laid
        // out, not merely added.
        View ad = ((ViewGroup) front.findViewById(R.id.ad_view_container)).getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertEquals("Ad", ad.getContentDescription());
        assertTrue(ad.getWidth() > 0 && ad.getHeight() > 0);
    }

    @Test
    public void permissionsAskedAtStartAndRefusalShowsRationaleWhoseCancelCloses() throws Exception {
        AppHost.prepareDevice(true);
        // Built directly without the splash, so the request checked here comes from
        // CustomSpinner's own start.
        CustomSpinner activity = Robolectric.buildActivity(CustomSpinner.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The same request code is passed back in the simulated result below.
        assertEquals(101, request.requestCode);
        // Rationale flags are set to true so the denial takes the path that explains the
        // permissions instead of failing silently.
        for (String p : PERMISSIONS) {
            shadowOf(AppHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(101, PERMISSIONS, denied);
        idle();
        assertEquals("These permissions are necessary for the application to work properly. Please allow access.", message());
        // The rationale's negative button closes the activity rather than asking again.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Once every permission is held, a fresh activity makes no request at all.
        shadowOf(AppHost.app()).grantPermissions(PERMISSIONS);
        CustomSpinner granted = Robolectric.buildActivity(CustomSpinner.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void alarmButtonNeedsOverlayPermissionRecheckedOnReturn() throws Exception {
        AppHost.prepareDevice(true);
        // Overlay permission is refused, so the alarm button must ask for it before opening its
        // panel.
        ShadowSettings.setCanDrawOverlays(false);
        CustomSpinner activity = Robolectric.buildActivity(CustomSpinner.class).setup().get();
        activity.findViewById(R.id.Button_alarm).performClick();
        idle();
        assertEquals("To use this feature requires over lay permission", message());
        // The positive button starts the overlay settings screen for this package for a result, so
        // the activity learns when the user returns.
        AlertDialog first = click(AlertDialog.BUTTON_POSITIVE);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.pelletia.worldtimeweather", asked.getDataString());
        // Returning with RESULT_CANCELED while still lacking the permission makes the activity
        // check again and show a new dialog, not the first one, hence assertNotSame.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle();
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("To use this feature requires over lay permission", message());

        // With the permission held, the same button opens the alarm panel directly with no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.Button_alarm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmSettingsLayoutView).getVisibility());
    }

    @Test
    public void languageChangeExitsOnReturn() throws Exception {
        AppHost.prepareDevice(true);
        ActivityController<CustomSpinner> controller = Robolectric.buildActivity(CustomSpinner.class).setup();
        // Picks a language different from the device's so that the configuration change is a real
        // change.
        Locale other = deviceLocale.getLanguage().equals("fr") ? Locale.GERMAN : Locale.FRENCH;
        Locale.setDefault(other);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.setLocale(other);
        // The change is delivered directly. Then pause and resume simulate coming back to the
        // screen, which is when the exit is started.
        controller.get().onConfigurationChanged(config);
        controller.pause().resume();
        Intent exit = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, exit.getFlags() & task);
        // ExitActivity finishes as soon as it is started, and the clear-task flag removes the old
        // task.
        assertTrue(AppHost.start(exit).isFinishing());
    }
}
