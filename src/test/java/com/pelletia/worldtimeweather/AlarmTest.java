package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private static final String TOKYO = "Japan:jp:Tokyo:Asia/Tokyo:Monday:7:05:PM";
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final Application app = AppHost.app();
    private ServiceController<ForegroundAlarmService> service;
    private CustomSpinner a;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
        ShadowSettings.setCanDrawOverlays(true);
        // The device's local hour is 3 (or 4 past a boundary), so no picked time below equals it.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int off = (27 - utc.get(Calendar.HOUR_OF_DAY)) % 24;
        TimeZone.setDefault(new SimpleTimeZone((off > 12 ? off - 24 : off) * 3600000, "Device"));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        TimeZone.setDefault(deviceZone);
    }

    private SharedPreferences p(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void spinner() {
        a = Robolectric.buildActivity(CustomSpinner.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog open(String city) {
        if (a == null) {
            spinner();
        }
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(Arrays.asList(a.city).indexOf(city));
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.Button_alarm).performClick();
        a.findViewById(R.id.btnCitySetAlarm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String save(Dialog d, int hour, int minute, boolean monday) {
        TimePicker picker = d.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        if (monday) {
            ((RadioButton) d.findViewById(R.id.monday)).setChecked(true);
        }
        d.findViewById(R.id.btnSave).performClick();
        return text(d, R.id.selectdTimeView);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String alert() {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.join("|", AppHost.texts(d.getWindow().getDecorView()));
    }

    private static String card(Dialog d) {
        return AppHost.texts(d.findViewById(R.id.layoutForCitiesInAlarmList)).get(0);
    }

    private boolean started() {
        boolean found = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            found |= i.getComponent().getClassName().equals(ForegroundAlarmService.class.getName());
        }
        return found;
    }

    private boolean stopped() {
        boolean found = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= i.getComponent().getClassName().equals(ForegroundAlarmService.class.getName());
        }
        return found;
    }

    // Robolectric's getRunningServices lists only what setServices declares, not started services.
    private void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ForegroundAlarmService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    private static void awayFromMinuteEnd() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 52) {
            Thread.sleep(200);
        }
    }

    private static String tokyo(String city, long at) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEEE:h:mm:a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return "Japan:jp:" + city + ":Asia/Tokyo:" + f.format(new Date(at));
    }

    private void ring() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.alarm_tone_one), new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(ForegroundAlarmService.class).create().startCommand(0, 1);
    }

    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void setAlarmStoresListsAndStartsService() {
        Dialog d = open("Japan - Tokyo");
        assertEquals("Monday 7:05 PM", save(d, 19, 5, true));
        assertEquals("Set Alarm Clock for Tokyo", text(d, R.id.btnSetAlarm));
        d.findViewById(R.id.btnSetAlarm).performClick();
        assertEquals(TOKYO, p("CITY_IN_ALARM").getString("Tokyo", null));
        assertTrue(card(d).startsWith("Alarm set for Monday at 7:05 PM"));
        assertTrue(started());
    }

    @Test
    public void saveRefusesUnchangedTimeAndMissingWeekday() throws Exception {
        Dialog d = open("Japan - Tokyo");
        awayFromMinuteEnd();
        Calendar now = Calendar.getInstance();
        save(d, 12, now.get(Calendar.MINUTE), false);
        assertTrue(alert().contains("Sorry! Please select day of the week."));
        save(d, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        assertTrue(alert().contains("Sorry, You need to pick hour and time."));
    }

    @Test
    public void setAlarmRefusesNoCityDuplicateAndEighthCity() {
        spinner();
        a.findViewById(R.id.Button_alarm).performClick();
        a.findViewById(R.id.btnCitySetAlarm).performClick();
        assertTrue(alert().contains(a.getString(R.string.message)));
        SharedPreferences.Editor stored = p("CITY_IN_ALARM").edit().putString("Tokyo", TOKYO);
        for (String c : new String[] {"A", "B", "C", "D", "E", "F"}) {
            stored.putString(c, TOKYO.replace(":Tokyo:", ":" + c + ":"));
        }
        stored.commit();
        Dialog d = open("Japan - Tokyo");
        save(d, 19, 5, true);
        d.findViewById(R.id.btnSetAlarm).performClick();
        assertTrue(alert().startsWith("World Time Clock|Tokyo has already an alarm clock set in the list."));
        d = open("France - Paris");
        save(d, 19, 5, true);
        d.findViewById(R.id.btnSetAlarm).performClick();
        assertTrue(alert().contains("Maximum number of cities should be seven. If you want to add Paris"));
        assertFalse(p("CITY_IN_ALARM").contains("Paris"));
    }

    @Test
    public void hyphenatedCountryAndCityNamesSplitOnSpacedDash() {
        Dialog d = open("Haiti - Port-au-Prince");
        assertEquals("Pick Alarm time for Port-au-Prince", text(d, R.id.countryCityNameTitleView1));
        save(d, 19, 5, true);
        d.findViewById(R.id.btnSetAlarm).performClick();
        assertEquals("Haiti:ht:Port-au-Prince:America/Port-au-Prince:Monday:7:05:PM",
                p("CITY_IN_ALARM").getString("Port-au-Prince", null));
        d = open("Guinea-Bissau - Bissau");
        save(d, 19, 5, true);
        d.findViewById(R.id.btnSetAlarm).performClick();
        assertEquals("Guinea-Bissau:gw:Bissau:Africa/Bissau:Monday:7:05:PM", p("CITY_IN_ALARM").getString("Bissau", null));
    }

    @Test
    public void pickedTimeShowsTwelveHourFormWithPaddedMinute() {
        Dialog d = open("Japan - Tokyo");
        assertEquals("Monday 12:05 AM", save(d, 0, 5, true));
        assertEquals("Monday 12:30 PM", save(d, 12, 30, true));
        assertEquals("Monday 9:07 AM", save(d, 9, 7, true));
        assertEquals("Monday 7:07 PM", save(d, 19, 7, true));
    }

    @Test
    public void alarmSettingsListSwitchStopAddCityAndClose() {
        p("CITY_IN_ALARM").edit().putString("Tokyo", TOKYO).commit();
        p("PLAY_SOUND").edit().putBoolean("is_sound_play", true).commit();
        running(true);
        spinner();
        a.findViewById(R.id.Button_alarm).performClick();
        a.findViewById(R.id.btnSettings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(card(d).startsWith("Alarm set for Monday at 7:05 PM"));
        assertTrue(((Checkable) d.findViewById(R.id.switchMaterial)).isChecked());
        d.findViewById(R.id.btnStop).performClick();
        assertFalse(p("PLAY_SOUND").getBoolean("is_sound_play", true));
        assertEquals(View.GONE, d.findViewById(R.id.btnStop).getVisibility());
        ViewGroup list = d.findViewById(R.id.layoutForCitiesInAlarmList);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(p("CITY_IN_ALARM").getAll().isEmpty());
        assertTrue(stopped());
        assertEquals("Alarm Clock List is Empty", text(d, R.id.alarmListViewTitle));
        running(false);
        d.findViewById(R.id.switchMaterial).performClick();
        assertTrue(started());
        assertTrue(p("ALARM_RUNNING").getBoolean("is_alarm_running", false));
        d.findViewById(R.id.switchMaterial).performClick();
        assertTrue(stopped());
        assertFalse(p("ALARM_RUNNING").getBoolean("is_alarm_running", true));
        d.findViewById(R.id.btnClose).performClick();
        assertFalse(d.isShowing());

        NavigationView nav = a.findViewById(R.id.nav_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.alarm_settings));
        Dialog fromDrawer = ShadowDialog.getLatestDialog();
        assertTrue(fromDrawer instanceof DialogActivitySetAlarm && fromDrawer.isShowing());
        fromDrawer.findViewById(R.id.btnAddCity).performClick();
        assertFalse(fromDrawer.isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.settings));
        Dialog fromToolbar = ShadowDialog.getLatestDialog();
        assertNotSame(fromDrawer, fromToolbar);
        assertTrue(fromToolbar instanceof DialogActivitySetAlarm && fromToolbar.isShowing());
    }

    @Test
    public void alarmRingsRelaunchesMainScreenAndPhoneCallSilencesIt() throws Exception {
        awayFromMinuteEnd();
        String record = tokyo("Tokyo", System.currentTimeMillis());
        p("CITY_IN_ALARM").edit().putString("Tokyo", record).commit();
        ring();
        run(1500);
        assertEquals(record, p("CITY_ALARM_RESULT").getString("alarm_result", null));
        assertTrue(p("PLAY_SOUND").getBoolean("is_sound_play", false));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomSpinner.class.getName(), relaunch.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, relaunch.getFlags() & flags);

        AppHost.start(relaunch);
        assertTrue(card(ShadowDialog.getLatestDialog()).startsWith("Alarm Notification:"));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p("PLAY_SOUND").getBoolean("is_sound_play", true));
    }

    @Test
    public void serviceStartedTwiceStopsAllItsChecksWhenDestroyed() throws Exception {
        awayFromMinuteEnd();
        ring();
        service.startCommand(0, 2).destroy();
        service = null;
        p("CITY_IN_ALARM").edit().putString("Tokyo", tokyo("Tokyo", System.currentTimeMillis())).commit();
        run(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyExactDayTimeAndHalfFireAndOnlyOncePerMinute() throws Exception {
        awayFromMinuteEnd();
        long now = System.currentTimeMillis();
        String otherHalf = tokyo("C", now);
        otherHalf = otherHalf.endsWith("AM") ? otherHalf.replace(":AM", ":PM") : otherHalf.replace(":PM", ":AM");
        p("CITY_IN_ALARM").edit().putString("A", tokyo("A", now + 60000))
                .putString("B", tokyo("B", now + 86400000)).putString("C", otherHalf).commit();
        ring();
        run(1200);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(p("CITY_ALARM_RESULT").contains("alarm_result"));
        p("CITY_IN_ALARM").edit().putString("Tokyo", tokyo("Tokyo", now)).putString("Osaka", tokyo("Osaka", now)).commit();
        run(1200);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
