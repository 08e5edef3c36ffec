/*
 * Exercises CustomSpinner's main screen: the recent-cities panel filled by spinner picks and kept
 * across restarts, the search suggestions, and the navigation drawer and toolbar items. It also
 * covers the rate dialog, which depends on the installer package, and the order in which back
 * closes panels. Each case starts from a freshly set-up activity, and tearDown takes it through
 * pause, stop and destroy. The helpers idle the main looper after each action so posted work
 * settles before assertions. Started activities come off the application shadow's queue one at a
 * time through next, so a case must read intents in the order they were started.
 */
package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so tearDown and the restart case can drive the lifecycle of the current activity.
     */
    private ActivityController<CustomSpinner> controller;
    private CustomSpinner activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
        open();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Reassigns both fields; recentHistoryIsKeptAcrossRestarts calls it again after destroying the
     * first activity.
     */
    private void open() {
        controller = Robolectric.buildActivity(CustomSpinner.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each selection is followed by an idle, so each pick is recorded before the next one.
     */
    private void pick(int... positions) {
        for (int p : positions) {
            ((Spinner) activity.findViewById(R.id.spinner)).setSelection(p);
            idle();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ViewGroup recent() {
        return activity.findViewById(R.id.recentList);
    }

    /**
     * Each entry of the recent list wraps a row group. Judging by the cases, the row's child 1 is
     * the city text and child 2 is the remove control.
     */
    private ViewGroup row(int i) {
        return (ViewGroup) ((ViewGroup) recent().getChildAt(i)).getChildAt(0);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recent().getChildCount(); i++) {
            out.add(((TextView) row(i).getChildAt(1)).getText().toString());
        }
        return out;
    }

    /**
     * Maps spinner positions to names in activity.city, so the expected rows stay correct whatever
     * the list holds.
     */
    private List<String> cities(int... positions) {
        List<String> out = new ArrayList<>();
        for (int p : positions) {
            out.add(activity.city[p]);
        }
        return out;
    }

    private Intent next() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /**
     * Calls onKeyDown directly; the result tells whether the activity consumed the key.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void nav(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    private Menu menu() {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void option(int id) {
        activity.onOptionsItemSelected(menu().findItem(id));
        idle();
    }

    private void frames() {
        // LEGACY graphics draws no frames: draw the window so that the drawer's slide settles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty steps of 25 ms give one simulated second of main-looper time, with a draw after
        // each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private int spinnerPosition() {
        return ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition();
    }

    @Test
    public void recentPanelListsPicksSortedReselectsAndRemoves() {
        // With no picks yet, the button shows a toast instead of the panel.
        click(R.id.btnRecent);
        assertEquals("Your recent history is empty", ShadowToast.getTextOfLatestToast());
        // The picks come in the order 95, 10, 66, but the rows read 10, 66, 95: the panel sorts by
        // spinner position, not by how recently a city was picked.
        pick(95, 10, 66);
        click(R.id.btnRecent);
        assertEquals(View.VISIBLE, recent().getVisibility());
        assertEquals(cities(10, 66, 95), rows());
        // Tapping a row's text selects that city in the spinner and hides the panel.
        row(1).getChildAt(1).performClick();
        idle();
        assertEquals(66, spinnerPosition());
        assertEquals(View.GONE, recent().getVisibility());
        click(R.id.btnRecent);
        // Removing the first row, position 10, leaves the other two in the same order.
        row(0).getChildAt(2).performClick();
        assertEquals(cities(66, 95), rows());
    }

    @Test
    public void recentHistoryIsKeptAcrossRestarts() {
        pick(95, 10, 66);
        // A full teardown and rebuild, so the history has to be stored outside the activity
        // instance.
        controller.pause().stop().destroy();
        open();
        click(R.id.btnRecent);
        assertEquals(cities(10, 66, 95), rows());
    }

    @Test
    public void recentHistoryKeepsTenDistinctAndEmptyingResetsSpinner() {
        // Twelve picks with position 5 repeated make eleven distinct cities, 1 to 11. At most ten
        // are kept, and position 1, the oldest, is dropped; the repeat does not make a second row.
        pick(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 5, 11);
        click(R.id.btnRecent);
        assertEquals(cities(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), rows());
        // Removing every row resets the spinner to position 0 and hides the now empty panel.
        while (recent().getChildCount() > 0) {
            row(0).getChildAt(2).performClick();
            idle();
        }
        assertEquals(0, spinnerPosition());
        assertEquals(View.GONE, recent().getVisibility());
    }

    @Test
    public void searchSuggestionSelectsCity() {
        SearchView search = (SearchView) menu().findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // The suggestion adapter holds every city, one entry for each name in the array.
        assertEquals(activity.city.length, text.getAdapter().getCount());
        menu().findItem(R.id.search).expandActionView();
        idle();
        // The partial text is chosen so that Tokyo is the first suggestion, which the click below
        // picks.
        text.setText("Japan - To");
        idle();
        // The test window has no focus, so the filter does not open the drop-down by itself.
        text.showDropDown();
        idle();
        // The drop-down is the latest popup window, and its content is the suggestion list.
        ListView list = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(Arrays.asList(activity.city).indexOf("Japan - Tokyo"), spinnerPosition());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once; closing it is animated, hence frames
        // below.
        drawer.openDrawer(GravityCompat.START, false);
        nav(R.id.about_this_app);
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Activity about = AppHost.start(next());
        assertTrue(about instanceof AboutUs);
        assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains("World Time Clock\nVersion 1.0.76-R"));
        nav(R.id.share_this_app);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelletia.worldtimeweather", share.getStringExtra(Intent.EXTRA_TEXT));
        nav(R.id.app_policy);
        assertEquals("http://www.developer.example/apps/policy.php", next().getDataString());
        nav(R.id.alarm_settings);
        // Alarm settings opens a dialog on top of this activity rather than starting a new one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogActivitySetAlarm);
        nav(R.id.contact);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Contact wraps a SENDTO mail intent inside a chooser, so the inner intent is read from
        // the chooser's extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@developer.example", mail.getData().getSchemeSpecificPart());
        nav(R.id.yosidroid_in_play);
        assertEquals(YosidroidAppList.class.getName(), next().getComponent().getClassName());
        // Exit finishes the main activity itself.
        nav(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets the installer recorded for the app's package, then opens the rate dialog from the
     * drawer. The dialog's text and buttons depend on that installer.
     */
    private AlertDialog rate(String installer) {
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), installer);
        nav(R.id.rate_this_app);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_review_message)).getText().toString();
    }

    @Test
    public void rateDialogFollowsTheInstaller() {
        // For the Play Store installer, the positive button opens the store's details page through
        // a market link.
        AlertDialog google = rate("com.android.vending");
        assertTrue(message(google).contains("Google Play Store"));
        google.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.pelletia.worldtimeweather", next().getDataString());
        assertTrue(message(rate("com.sec.android.app.samsungapps")).contains("Galaxy App Store"));
        // With no installer recorded, the dialog says the store is unknown, hides the positive
        // button and relabels the negative one Close.
        AlertDialog unknown = rate(null);
        assertTrue(message(unknown).startsWith("App store identification unknown"));
        assertEquals(View.GONE, unknown.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals("Close", unknown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void toolbarItemsOpenTheirScreens() throws Exception {
        option(R.id.about);
        assertTrue(AppHost.start(next()) instanceof AboutUs);
        option(R.id.share);
        // The toolbar share text is a different link from the drawer's.
        assertEquals("https://galaxy.store/clocktime", next().getStringExtra(Intent.EXTRA_TEXT));
        option(R.id.settings);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogActivitySetAlarm);
        option(R.id.myweb);
        Intent web = next();
        // myweb goes through a custom action, and starting it resolves to YosidroidAppList.
        assertEquals("com.pelletia.worldtimeweather.WEBVIEWFORAPPS", web.getAction());
        Activity page = AppHost.start(web);
        assertTrue(page instanceof YosidroidAppList);
        assertEquals("http://developer.example/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The app list item loads the same page as myweb.
        option(R.id.applist);
        page = AppHost.start(next());
        assertEquals("http://developer.example/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        option(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenRecentThenAlarmPanelThenExits() {
        // Overlay permission is granted so the alarm button opens its panel without the permission
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        // One pick gives the recent panel something to show, since an empty history shows only a
        // toast.
        pick(95);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Back consumes the key while the drawer is open and only closes it.
        assertTrue(back());
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        click(R.id.btnRecent);
        assertEquals(View.VISIBLE, recent().getVisibility());
        back();
        assertEquals(View.GONE, recent().getVisibility());
        click(R.id.Button_alarm);
        View alarm = activity.findViewById(R.id.alarmSettingsLayoutView);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        // The alarm panel closes without the activity finishing; only a back with nothing left
        // open exits.
        back();
        assertEquals(View.GONE, alarm.getVisibility());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
