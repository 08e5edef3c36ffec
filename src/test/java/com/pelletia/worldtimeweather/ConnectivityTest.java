/*
 * Drives ConnectionReceiver with broadcasts of the connectivity action while CustomSpinner is
 * running. Losing the network shows an alert whose positive button opens system settings. Getting
 * the network back relaunches CustomSpinner in a fresh task and shows a toast. The static flag
 * ConnectionReceiver.connectivityStatusChanged carries state from one broadcast to the next, so a
 * connect with no earlier disconnect starts nothing. The second case marks the app's process as
 * cached: a disconnect then shows no alert, but the later reconnect still relaunches.
 */
package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * The relaunch must carry both flags. assertRelaunched masks with this value, so any other
     * flags on the intent do not affect the check.
     */
    private static final int TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
        // Static, so it outlives each case. It is cleared so that a disconnect in an earlier case
        // cannot turn a plain connect into a relaunch.
        ConnectionReceiver.connectivityStatusChanged = false;
        // Granted before the activity is built so that its start does not go through the
        // permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(CustomSpinner.class).setup();
    }

    /**
     * Sets the shadow's active network, where null means disconnected, and sends the broadcast. It
     * then idles the main looper so the receiver's dialog, toast and start-activity work has run.
     * It returns the next started activity, or null when the broadcast started none.
     */
    private static Intent network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without this idle the posted work would not have run, and the started-activity queue and
        // the latest dialog would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private static void assertRelaunched(Intent started) {
        assertEquals(CustomSpinner.class.getName(), started.getComponent().getClassName());
        assertEquals(TASK, started.getFlags() & TASK);
        assertEquals("Network is connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectAlertsAndReconnectRelaunches() {
        // A disconnect starts no activity; its only visible effect is the alert.
        assertNull(network(false));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().contains("Network is disconnected"));
        // The looper is idled after the click so the settings intent is queued before it is read.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.SETTINGS", shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        assertRelaunched(network(true));
    }

    @Test
    public void relaunchOnlyAfterDisconnectAndSilentInBackground() {
        // The flag is clear here, so this connect must not relaunch anything.
        assertNull(network(true));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = AppHost.app().getPackageName();
        // A process list holding only this package at cached importance makes the app read as not
        // in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        assertNull(network(false));
        // In the background the disconnect is silent, yet the reconnect below still relaunches, so
        // the flag was set anyway.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertRelaunched(network(true));
    }
}
