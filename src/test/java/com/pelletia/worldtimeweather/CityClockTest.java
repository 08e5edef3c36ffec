package com.pelletia.worldtimeweather;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CityClockTest {
    private static final int ANDORRA = 4, ADDIS = 63, TOKYO = 96;
    private static final String NO_CITY = "Please, first select any city from the spinner menu above";
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private CustomSpinner a;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        FirstSplashLayout.isDateIdentified = false;
    }

    private void open(boolean inParis) {
        if (inParis) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            locate(48.8566, 2.3522);
        }
        a = Robolectric.buildActivity(CustomSpinner.class).setup().get();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void locate(double lat, double lng) {
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(locations()).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(GPS_PROVIDER, fix);
    }

    private void pick(int position, long wait) throws Exception {
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.run(a, wait);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean distanceHidden() {
        return !shown(R.id.distancedifference) && !shown(R.id.bnDetails);
    }

    private String noCityDialog() {
        a.findViewById(R.id.Button_map).performClick();
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private boolean clockShowsTimeSince(long start) {
        SimpleDateFormat f = new SimpleDateFormat("h:mm:ss a EEEE, MMMM d, yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String shown = text(R.id.time2) + ":" + text(R.id.time3) + ":" + text(R.id.time5) + " " + text(R.id.time4)
                + " " + text(R.id.time6).replaceFirst("(\\d)(st|nd|rd|th),", "$1,");
        for (long t = start; t < System.currentTimeMillis() + 1000; t += 1000) {
            if (f.format(new Date(t)).equals(shown)) {
                return true;
            }
        }
        return false;
    }

    private double angle(int hand) {
        Animation rotation = a.findViewById(hand).getAnimation();
        Transformation t = new Transformation();
        rotation.initialize(2, 2, 2, 2);
        rotation.setStartTime(0);
        rotation.getTransformation(0, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return (Math.toDegrees(Math.atan2(m[3], m[0])) + 360) % 360;
    }

    @Test
    public void pickingCityShowsItsClockAndPlaceholderResetsIt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        open(false);
        long start = System.currentTimeMillis();
        pick(TOKYO, 0);
        assertTrue(clockShowsTimeSince(start));
        assertEquals("\u2022 +9 hours difference (GMT+9:00)", text(R.id.timehourdifference));
        int h = Integer.parseInt(text(R.id.time2)), min = Integer.parseInt(text(R.id.time3));
        assertEquals(Integer.parseInt(text(R.id.time5)) * 6, angle(R.id.imgsecond), 0.01);
        assertEquals(min * 6, angle(R.id.imgminute), 0.01);
        assertEquals((h * 30 + min * 0.5) % 360, angle(R.id.imghour), 0.01);
        String second = text(R.id.time5);
        AppHost.run(a, 2200);
        assertNotEquals(second, text(R.id.time5));
        a.findViewById(R.id.btnRecent).performClick();
        assertTrue(AppHost.texts(a.findViewById(R.id.recentList)).contains("Japan - Tokyo"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        assertEquals(R.drawable.world_time_clock_foreground_24,
                shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        // Robolectric's ActivityManager does not list started services: the test declares it running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        pick(0, 0);
        assertEquals("\n Please select any city\n", text(R.id.time1));
        assertEquals("", text(R.id.time2) + text(R.id.time3) + text(R.id.time4) + text(R.id.time5) + text(R.id.time6));
        assertFalse(shown(R.id.LinearLayout2) || shown(R.id.cv));
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void citiesShowTheirOwnZoneOffset() throws Exception {
        open(false);
        String[][] cities = {{"64", "(GMT+12:00)"}, {"139", "(GMT+1:00)"}, {"28", "(GMT+8:00)"}};
        for (String[] city : cities) {
            pick(Integer.parseInt(city[0]), 0);
            assertTrue(text(R.id.timehourdifference), text(R.id.timehourdifference).endsWith(city[1]));
        }
    }

    @Test
    public void cityShowsDistanceFromDeviceOrAsksToTurnOnLocation() throws Exception {
        open(true);
        pick(TOKYO, 2500);
        String distance = text(R.id.distancedifference);
        assertTrue(distance, distance.matches("\u2022 \\d+ KM away"));
        int km = Integer.parseInt(distance.replaceAll("\\D", ""));
        assertTrue(distance, km > 9600 && km < 9800);
        assertTrue(shown(R.id.distancedifference) && shown(R.id.bnDetails));

        shadowOf(locations()).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(NETWORK_PROVIDER, false);
        pick(ADDIS, 2500);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not Enabled!", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(a, 100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.outside.get(AppHost.outside.size() - 1).getAction());
    }

    @Test
    public void distanceHidesForUnfoundCityZeroFixAndSamePoint() throws Exception {
        open(true);
        pick(TOKYO, 2500);
        assertFalse(distanceHidden());
        pick(ANDORRA, 2500);
        assertTrue(distanceHidden());
        assertEquals(NO_CITY, noCityDialog());
        locate(0.0, 0.0);
        pick(TOKYO, 2500);
        assertTrue(distanceHidden());
        // The stand-in geocoder's coordinates of Addis Ababa.
        locate(9.033310363, 38.70000443);
        pick(ADDIS, 2500);
        assertTrue(text(R.id.distancedifference), distanceHidden());
        // Two picks in a row: Tokyo's lookup, overtaken by Andorra's, is dropped.
        Spinner spinner = a.findViewById(R.id.spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, TOKYO, TOKYO);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, ANDORRA, ANDORRA);
        AppHost.run(a, 2500);
        assertTrue(text(R.id.distancedifference), distanceHidden());
    }

    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    private static List<Address> paris(String country) {
        Address paris = new Address(Locale.US);
        paris.setLocality("Paris");
        paris.setAdminArea("Ile-de-France");
        paris.setCountryName(country);
        return Collections.singletonList(paris);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void detailsShowsDifferenceDistanceRouteAndBanner() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DeviceGeocoder.addresses = paris("France");
        open(true);
        pick(TOKYO, 2500);
        // The banner in Details loads only once the splash has set the date flag.
        FirstSplashLayout.isDateIdentified = true;
        a.findViewById(R.id.bnDetails).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomDialogDetails);
        assertEquals("\u2022 There is 9 hours time difference between your location and the city of Tokyo\n\n"
                + "\u2022 Tokyo's time relative to GMT or UTC time is (GMT+9:00)", text(d.getWindow().getDecorView(), R.id.tx_hourdifference));
        assertEquals("\u2022 You are about " + text(R.id.distancedifference).replaceAll("\\D", "")
                + " kilometers away from the city of Tokyo", text(d.getWindow().getDecorView(), R.id.tx_distancedifference));
        AppHost.run(a, 2000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_map_route).getVisibility());
        assertEquals("Ad", ((ViewGroup) d.findViewById(R.id.ad_view_container)).getChildAt(0).getContentDescription());
        d.findViewById(R.id.okBtn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void detailsWithoutDeviceAddressOrCountryDoesNotCrash() throws Exception {
        open(true);
        pick(TOKYO, 2500);
        DeviceGeocoder.addresses = Collections.emptyList();
        a.findViewById(R.id.bnDetails).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogDetails);
        DeviceGeocoder.addresses = paris(null);
        a.findViewById(R.id.bnDetails).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogDetails);
    }

    @Test
    public void mapButtonShowsCityOnMapOrAsksForCity() throws Exception {
        open(false);
        assertEquals(NO_CITY, noCityDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        pick(TOKYO, 2500);
        a.findViewById(R.id.Button_map).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(35.685, map.getDoubleExtra("EXTRA_LATITUDE", 0), 0.01);
        assertEquals(139.751, map.getDoubleExtra("EXTRA_LONGITUDE", 0), 0.01);
        assertEquals("Japan - Tokyo", map.getStringExtra("EXTRA_CITY_NAME"));
        MapSelectedCity shown = (MapSelectedCity) AppHost.start(map);
        View placeholder = shown.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(((TextView) placeholder).getText().toString().contains("Map: Japan - Tokyo"));
    }

    @Test
    public void adapterRowsShowPromptCityNamesAndFlags() throws Exception {
        open(false);
        Spinner spinner = a.findViewById(R.id.spinner);
        SpinnerAdapter adapter = spinner.getAdapter();
        assertEquals("Please select city", text(adapter.getView(0, null, spinner), R.id.citytop));
        assertEquals("Please Select City", text(adapter.getDropDownView(0, null, spinner), R.id.city));
        View row = adapter.getView(TOKYO, null, spinner);
        assertEquals("Japan - Tokyo", text(row, R.id.citytop));
        AppHost.run(a, 1500);
        ImageView flag = row.findViewById(R.id.imagetop);
        assertEquals(130, ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth());
    }
}
