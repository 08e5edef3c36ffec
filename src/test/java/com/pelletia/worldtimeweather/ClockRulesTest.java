/*
 * Checks how CustomSpinner.getLocalTime fills the clock's text views for a city zone against a
 * device zone. It covers the hour, minute, second and AM/PM digits, the weekday date line, and the
 * signed hour difference with its GMT offset label. Each case sets the JVM default zone to stand
 * for the device, calls getLocalTime on the one activity built in setUp, and reads back one view's
 * text. The expected values rest on the fixed JVM clock described on the class, so the minute
 * checks allow only a few minutes of drift.
 */
package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The clock's rules, as the ticker runs them through CustomSpinner.getLocalTime. This class runs
 * in a JVM whose clock starts on Monday 2026-12-14 10:05 UTC (build/fixed-clock/bin/java), when the
 * zones' local dates run from Sunday the 13th (Etc/GMT+12) to Tuesday the 15th (Kiritimati).
 */
@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {
    /**
     * Captured when the instance is built, before any case changes the default.
     * TimeZone.setDefault is JVM-wide, so tearDown must put this zone back or later test classes
     * would run in whatever zone the last case chose.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private CustomSpinner activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
        activity = Robolectric.buildActivity(CustomSpinner.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * The device zone is set before the call because the difference text changes with it, as the
     * cross-midnight cases show. The view is read only after getLocalTime returns, so each call
     * reports freshly written text.
     */
    private String show(String device, String city, int viewId) {
        TimeZone.setDefault(TimeZone.getTimeZone(device));
        activity.getLocalTime(city);
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private String difference(String device, String city) {
        return show(device, city, R.id.timehourdifference);
    }

    @Test
    public void digitsAreTwelveHourWithPaddedMinuteAndSecondAndAmPm() {
        // At 10:05 UTC, Kolkata (UTC+5:30) reads 15:35, shown as hour 3, minute 35 and PM. The
        // minute regex accepts 35 to 39 so a slow run still passes.
        assertEquals("3", show("UTC", "Asia/Kolkata", R.id.time2));
        assertTrue(show("UTC", "Asia/Kolkata", R.id.time3).matches("3[5-9]"));
        assertEquals("PM", show("UTC", "Asia/Kolkata", R.id.time4));
        // Kiritimati is UTC+14, so it reads 00:05 on the next day: a twelve-hour clock shows the
        // zero hour as 12 with AM, and the minute keeps its leading zero.
        assertEquals("12", show("UTC", "Pacific/Kiritimati", R.id.time2));
        assertTrue(show("UTC", "Pacific/Kiritimati", R.id.time3).matches("0[5-9]"));
        assertEquals("AM", show("UTC", "Pacific/Kiritimati", R.id.time4));
        // Seconds depend on when the run lands, so only the two-digit padding is checked.
        assertTrue(show("UTC", "Pacific/Kiritimati", R.id.time5).matches("\\d\\d"));
    }

    @Test
    public void dateHasWeekdayMonthAndSuffix() {
        // Etc/GMT+12 is UTC-12, because the Etc names reverse the sign, so it reads 22:05 on the
        // previous day. Kiritimati is a day ahead, which gives three different weekdays and
        // ordinal suffixes from one instant.
        assertEquals("Sunday, December 13th, 2026", show("UTC", "Etc/GMT+12", R.id.time6));
        assertEquals("Monday, December 14th, 2026", show("UTC", "UTC", R.id.time6));
        assertEquals("Tuesday, December 15th, 2026", show("UTC", "Pacific/Kiritimati", R.id.time6));
    }

    @Test
    public void gmtLabelShowsSignHoursAndMinutes() {
        // The label keeps the minutes of half-hour zones. London in December is at offset zero,
        // shown as GMT0:00 with no sign.
        assertTrue(difference("UTC", "Asia/Kolkata").endsWith("(GMT+5:30)"));
        assertTrue(difference("UTC", "America/St_Johns").endsWith("(GMT-3:30)"));
        assertTrue(difference("UTC", "Europe/London").endsWith("(GMT0:00)"));
    }

    @Test
    public void sameDayDifferenceIsSigned() {
        // The hours figure drops the half hour: Kolkata's +5:30 gives +5, while the label still
        // shows 5:30.
        assertEquals("\u2022 +5 hours difference (GMT+5:30)", difference("UTC", "Asia/Kolkata"));
        assertEquals("\u2022 -5 hours difference (GMT-5:00)", difference("UTC", "America/New_York"));
    }

    @Test
    public void laterAndEarlierWeekdayCrossMidnight() {
        // Monday 10:05 against Tuesday 00:05, and back.
        assertEquals("\u2022 +14 hours difference (GMT+14:00)", difference("UTC", "Pacific/Kiritimati"));
        // Here and in the next case the device is already on Tuesday, so the city hour is compared
        // with 24 plus the device hour. London: 10 - 24 = -14. Kolkata: 15 - 24 = -9, with the
        // half hour dropped again.
        assertEquals("\u2022 -14 hours difference (GMT0:00)", difference("Pacific/Kiritimati", "Europe/London"));
        // Tuesday 00:05 against Monday 15:35: the halves differ.
        assertEquals("\u2022 -9 hours difference (GMT+5:30)", difference("Pacific/Kiritimati", "Asia/Kolkata"));
    }

    /**
     * Sunday sits on the other side of the week from Monday, so the day comparison must wrap.
     * Device 22:05 Sunday against city 10:05 Monday gives 10 + 24 - 22 = +12; reversed, 22 - 24 -
     * 10 = -12.
     */
    @Test
    public void sundayWrapsBothWays() {
        // Sunday 22:05 against Monday 10:05: the city is on the later day.
        assertEquals("\u2022 +12 hours difference (GMT0:00)", difference("Etc/GMT+12", "Europe/London"));
        // Monday 10:05 against Sunday 22:05: the city is on the earlier day.
        assertEquals("\u2022 -12 hours difference (GMT-12:00)", difference("UTC", "Etc/GMT+12"));
    }
}
