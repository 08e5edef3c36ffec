/*
 * Runs a world clock screen: a city chosen from the spinner, the search box or the recent list has
 * its time drawn as rotated analog hands and digital text, refreshed each second by a background
 * thread posting to a main-thread Handler. Each choice also starts a RetrieveFeedTask geocoding
 * lookup whose coordinates feed geoCodeFinder, which measures the distance from the device and
 * unlocks the details dialog. The arrays city, continentCity and countryCode are read by spinner
 * position, and recentList keeps such positions between runs through RECENT_COUNTRIES. The
 * FOREGROUND_WORLD_CLOCK flags coordinate starting and stopping a foreground service around
 * selections.
 */
package com.pelletia.worldtimeweather;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as both the main screen and the drawer's item listener; most state lives in fields declared
 * further down, and the three city tables must stay index-aligned for every lookup below.
 */
public class CustomSpinner extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String LOG_TAG = "SimpleAdSample";

    /**
     * Set true only when the back key finishes the activity; ticker runnables and onResume test
     * it, so no further clock rendering happens once that exit has begun.
     */
    boolean disContinueThread;
    private InterstitialAd mInterstitialAd;
    boolean interstitialAdLoaded;

    /**
     * The result is ignored; shareApp uses this launcher to start the plain-text send intent.
     */
    ActivityResultLauncher<Intent> startActivityIntent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
        }

    });

    /**
     * Receives the return from the overlay-permission settings screen opened by
     * checkFloatingPermission.
     */
    ActivityResultLauncher<Intent> startActivityFloatingPermission = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Any result other than RESULT_OK falls through to a direct canDrawOverlays check; if
            // the permission is still missing, the explanation dialog reappears and its OK button
            // relaunches this same screen, so the cycle ends only on a grant or on Cancel.
            if (result.getResultCode() == Activity.RESULT_OK) {
                return;
            } else {
                if (!Settings.canDrawOverlays(CustomSpinner.this)) {
                    showMessageForFloatingPermission("To use this feature requires over lay permission");
                }
            }
        }
    });

    public static Document dom;

    Random randomGenerator;
    int randomInt;

    Location location;

    final int RQS_GooglePlayServices = 1001;

    public Runnable r;
    Timer timer;

    public Thread thread;

    /**
     * Set to this in onCreate; used as the Context for dialogs, toasts, animations and the custom
     * title views.
     */
    public Context context;
    /**
     * Static, so it survives recreation of the activity within the same process: the search hint
     * toast on spinner touch appears only until the first touch-up sets it true.
     */
    public static boolean isSpinnerOpen;

    InputStream inputStream = null;
    Reader in = null;
    BufferedReader bufferedreader = null;
    StringBuilder stringBuilder = null;
    /**
     * Filled by getLocalTime with the raw UTC offset label, such as "(GMT+5:30)", and appended to
     * the hour-difference line.
     */
    String gmt = "";
    /**
     * URL fragment built in onItemSelected with "%20" after every word of the city name, the last
     * word included.
     */
    String appendedCity = "";
    String appendedCountry;

    /**
     * Recycled and cleared on each new selection, on back-key exit, on menu exit and in onDestroy;
     * canvas is detached from its bitmap first in each case.
     */
    Bitmap icon = null;
    Canvas canvas = null;
    Bitmap yahooLogoURL = null;

    /**
     * True while the rate dialog is up; the drawer's state callback then keeps the banner hidden
     * even with the drawer closed.
     */
    private boolean isDialogOpen;

    /**
     * Read only in onCreateOptionsMenu: true shows the search action, false hides it.
     */
    boolean flipPage = true;
    boolean closeMainActivity = false;
    /**
     * Static; rewritten with the device language in onCreate and on every handled configuration
     * change, then compared with sDefSystemLanguage in onResume, which exits the app when the two
     * differ.
     */
    public static String changedLanguage;

    /**
     * One SpinnerModel per city entry, placeholder included, so adapter positions equal table
     * indices; setListData must fill it before the adapter is built.
     */
    public ArrayList<SpinnerModel> CustomListViewValuesArr = new ArrayList<SpinnerModel>();
    TextView output = null;
    CustomAdapter adapter;
    /**
     * Self-reference set in onCreate and handed to CustomAdapter and to each RetrieveFeedTask.
     */
    CustomSpinner activity = null;

    Spinner citySpinner;

    /**
     * True only between selecting a real city and returning to position 0; the map button requires
     * it along with the coordinates.
     */
    boolean isCitySelected = false;

    /**
     * Digital readout container, shown while a city is selected and hidden for the placeholder.
     */
    RelativeLayout digitalLayout;

    /**
     * Parallel table with continentCity and countryCode. The same index names one city in all
     * three, and index 0 is the "nothing selected" placeholder. Spinner positions, recent-history
     * entries and the static index all use these indices directly. Every entry after index 0 must
     * contain " - ", because callers split on it and read part [1] as the city name. Inserting or
     * reordering entries changes the meaning of positions already saved in RECENT_COUNTRIES.
     */
    String[] city = {"Please Select City", "Afghanistan - Kabul", "Albania - Tirana", "Algeria - Algiers", "Andorra - Andorra la Vella", "Angola - Luanda", "Antigua - Saint Johns", "Argentina - Buenos Aires", "Armenia - Yerevan", "Australia - Canberra", "Australia - Sydney", "Austria - Vienna",
            "Azerbaijan - Baku", "Bahamas - Nassau", "Bahrain - Manama", "Bangladesh - Dhaka", "Barbados - Bridgetown", "Belarus - Minsk", "Belgium - Brussels", "Belize - Belmopan", "Benin - Porto-Novo", "Bhutan - Thimphu", "Bolivia - Sucre", "Bosnia - Sarajevo", "Botswana - Gaborone", "Brazil - Brasilia", "Brazil - Rio de Janeiro", "Brazil - Sao Paulo", "Brunei - Bandar Seri Begawan", "Bulgaria - Sofia", "Burkina Faso - Ouagadougou",
            "Burundi - Bujumbura", "Cambodia - Phnom Penh", "Cameroon - Yaounde", "Canada - Ottawa", "Canada - Toronto", "Canada - Montreal", "Canada - Vancouver", "Cape Verde - Praia Cape Verde", "Central African Rep. - Bangui", "Chad - NDjamena", "Chile - Santiago", "Colombia - Bogota", "Comoros - Moroni", "Costa Rica - San Jose", "Cote d'Ivoire - Yamoussoukro", "Croatia - Zagreb", "Cuba - Havana", "Cyprus - Nicosia",
            "Czech Republic - Prague", "D.R.Congo - Kinshasa", "Denmark - Copenhagen", "Djibouti - Djibouti", "Dominica - Roseau", "Dominican Republic - Santo Domingo", "East Timor - Dili", "Ecuador - Quito", "Egypt - Cairo", "Egypt - Alexandria", "El Salvador - San Salvador", "Equatorial Guinea - Malabo", "Eritrea - Asmara", "Estonia - Tallinn", "Ethiopia - Addis Ababa", "Fiji - Suva", "Finland - Helsinki", "France - Paris",
            "Gabon - Libreville", "Gambia - Banjul", "Georgia - Tbilisi", "Germany - Berlin", "Germany - Frankfurt", "Germany - Munich", "Ghana - Accra", "Greece - Athens", "Grenada - St. Georges Grenada", "Guatemala - Guatemala City", "Guinea - Conakry", "Guinea-Bissau - Bissau", "Guyana - Georgetown", "Haiti - Port-au-Prince", "Honduras - Tegucigalpa", "Hungary - Budapest", "Iceland - Reykjavik", "India - Kolkata", "India - New Delhi",
            "India - Mumbai", "Indonesia - Jakarta", "Indonesia - Jayapura", "Iran - Tehran", "Iraq - Baghdad", "Ireland - Dublin", "Israel - Jerusalem", "Israel - Tel Aviv", "Italy - Rome", "Jamaica - Kingston", "Japan - Tokyo", "Jordan - Amman", "Kazakhstan - Astana", "Kenya - Nairobi", "Kiribati - South Tarawa", "Kosovo - Pristina", "Kuwait - Kuwait City", "Kyrgyzstan - Bishkek",
            "Laos - Vientiane", "Latvia - Riga", "Lebanon - Beirut", "Lesotho - Maseru", "Liberia - Monrovia", "Libya - Tripoli", "Liechtenstein - Vaduz", "Lithuania - Vilnius", "Luxembourg - Luxembourg City", "Macedonia - Skopje", "Madagascar - Antananarivo", "Malawi - Lilongwe", "Malaysia - Kuala Lumpur", "Maldives - Male", "Mali - Bamako", "Malta - Valletta", "Marshall Islands - Majuro", "Mauritania - Nouakchott",
            "Mauritius - Port Louis", "Mexico - Mexico City", "Micronesia - Palikir", "Moldova - Chisinau", "Monaco - Monaco", "Mongolia - Ulaanbaatar", "Montenegro - Podgorica", "Morocco - Rabat", "Mozambique - Maputo", "Myanmar - Naypyidaw", "Namibia - Windhoek", "Nauru - Yaren", "Nepal - Kathmandu", "Netherlands - Amsterdam", "New Zealand - Wellington", "Nicaragua - Managua", "Niger - Niamey",
            "Nigeria - Abuja", "North Korea - Pyongyang", "Norway - Oslo", "Oman - Muscat", "Pakistan - Islamabad", "Pakistan - Karachi", "Palau - Melekeok", "Panama - Panama City", "Papua New Guinea - Port Moresby", "Paraguay - Asuncion", "P.R of China - Beijing", "P.R of China - Shanghai", "P.R of China - Hong Kong", "P.R of China - Shenzhen", "P.R of China - Guangzhou", "Peru - Lima", "Philippines - Manila", "Poland - Warsaw",
            "Portugal - Lisbon", "Qatar - Doha", "Rep. of China -  Taipei", "Rep. of Congo - Brazzaville", "Romania  - Bucharest", "Russia - Kamchatka", "Russia - Moscow", "Russia - St. Petersburg", "Russia - Vladivostok", "Rwanda - Kigali", "St. Kitts & Nevis - Basseterre", "Saint Lucia - Castries", "St Vincent&the Grenadines - Kingstown", "Samoa - Apia", "San Marino - San Marino", "Sao Tome and Principe - Sao Tome",
            "Saudi Arabia - Riyadh", "Saudi Arabia - Jeddah", "Senegal - Dakar", "Serbia - Belgrade", "Seychelles - Victoria", "Sierra Leone - Freetown", "Singapore - Singapore", "Slovakia - Bratislava", "Slovenia - Ljubljana", "Solomon Islands - Honiara", "Somalia - Mogadishu", "South Africa - Pretoria", "South Africa - Johannesburg", "South Korea - Seoul", "South Sudan - Juba", "Spain - Madrid", "Sri Lanka - Colombo",
            "Sudan - Khartoum", "Suriname - Paramaribo", "Swaziland - Mbabane", "Sweden - Stockholm", "Switzerland - Bern", "Syria - Damascus", "Tajikistan - Dushanbe", "Tanzania - Dodoma", "Thailand - Bangkok", "Togo - Lome", "Tonga - Nukualofa", "Trinidad & Tobago - Port of Spain", "Tunisia - Tunis", "Turkiye - Ankara", "Turkey - Istanbul", "Turkmenistan - Ashgabat", "Tuvalu  - Funafuti", "Uganda - Kampala",
            "Ukraine - Kiev", "UAE - Abu Dhabi", "UAE - Dubai", "United Kingdom - London", "USA - Washington DC", "USA - New York", "USA - Chicago", "USA - Houston", "USA - Miami", "USA - Los Angeles", "USA - Seattle", "Uruguay - Montevideo", "Uzbekistan - Tashkent", "Vanuatu - Port Vila", "Vatican City - Vatican City", "Venezuela - Caracas", "Vietnam - Hanoi", "Western Sahara - Laayoune", "Yemen - Sanaa", "Zambia - Lusaka",
            "Zimbabwe - Harare"};


    /**
     * Time zone IDs in the same order as city. Index 0 holds the "City/Names" sentinel that
     * onItemSelected and the ticker compare against. Each ID must be one java.util.TimeZone knows,
     * since an unknown one resolves to GMT with no error raised.
     */
    String[] continentCity = {"City/Names", "Asia/Kabul", "Europe/Tirane", "Africa/Algiers", "Europe/Andorra", "Africa/Luanda", "America/Antigua", "America/Buenos_Aires", "Asia/Yerevan", "Australia/Canberra", "Australia/Sydney", "Europe/Vienna", "Asia/Baku",
            "America/Nassau", "Asia/Bahrain", "Asia/Dhaka", "America/Barbados", "Europe/Minsk", "Europe/Brussels", "America/Belize", "Africa/Porto-Novo", "Asia/Thimphu", "America/La_Paz", "Europe/Sarajevo", "Africa/Gaborone", "America/Sao_Paulo", "America/Sao_Paulo", "America/Sao_Paulo", "Asia/Brunei",
            "Europe/Sofia", "Africa/Ouagadougou", "Africa/Bujumbura", "Asia/Phnom_Penh", "Africa/Douala", "Canada/Eastern", "America/Toronto", "America/Montreal", "America/Vancouver", "Atlantic/Cape_Verde", "Africa/Bangui", "Africa/Ndjamena", "America/Santiago", "America/Bogota", "Indian/Comoro", "America/Costa_Rica",
            "Africa/Abidjan", "Europe/Zagreb", "America/Havana", "Asia/Nicosia", "Europe/Prague", "Africa/Kinshasa", "Europe/Copenhagen", "Africa/Djibouti", "America/Dominica", "America/Santo_Domingo", "Asia/Dili", "America/Guayaquil",
            "Africa/Cairo", "Africa/Cairo", "America/El_Salvador", "Africa/Malabo", "Africa/Asmara", "Europe/Tallinn", "Africa/Addis_Ababa", "Pacific/Fiji", "Europe/Helsinki", "Europe/Paris", "Africa/Libreville",
            "Africa/Banjul", "Asia/Tbilisi", "Europe/Berlin", "Europe/Berlin", "Europe/Berlin", "Africa/Accra", "Europe/Athens", "America/Grenada", "America/Guatemala", "Africa/Conakry", "Africa/Bissau", "America/Guyana", "America/Port-au-Prince", "America/Tegucigalpa", "Europe/Budapest", "Atlantic/Reykjavik",
            "Asia/Kolkata", "Asia/Kolkata", "Asia/Kolkata", "Asia/Jakarta", "Asia/Jayapura", "Asia/Tehran", "Asia/Baghdad", "Europe/Dublin", "Asia/Jerusalem", "Asia/Jerusalem", "Europe/Rome", "America/Jamaica", "Asia/Tokyo", "Asia/Amman", "Asia/Almaty", "Africa/Nairobi", "Pacific/Tarawa", "Europe/Belgrade",
            "Asia/Kuwait", "Asia/Bishkek", "Asia/Vientiane", "Europe/Riga", "Asia/Beirut", "Africa/Maseru", "Africa/Monrovia", "Africa/Tripoli", "Europe/Vaduz", "Europe/Vilnius", "Europe/Luxembourg", "Europe/Skopje", "Indian/Antananarivo", "Africa/Blantyre", "Asia/Kuala_Lumpur", "Indian/Maldives", "Africa/Bamako",
            "Europe/Malta", "Pacific/Majuro", "Africa/Nouakchott", "Indian/Mauritius", "America/Mexico_City", "Pacific/Pohnpei", "Europe/Chisinau", "Europe/Monaco", "Asia/Ulaanbaatar", "Europe/Podgorica", "Africa/Casablanca", "Africa/Maputo",
            "Asia/Rangoon", "Africa/Windhoek", "Pacific/Nauru", "Asia/Kathmandu", "Europe/Amsterdam", "Pacific/Auckland", "America/Managua", "Africa/Niamey", "Africa/Lagos", "Asia/Pyongyang", "Europe/Oslo", "Asia/Muscat", "Asia/Karachi", "Asia/Karachi", "Pacific/Palau", "America/Panama", "Pacific/Port_Moresby", "America/Asuncion", "Asia/Shanghai", "Asia/Shanghai", "Asia/Hong_Kong", "Asia/Shanghai", "Asia/Shanghai", "America/Lima", "Asia/Manila", "Europe/Warsaw", "Europe/Lisbon", "Asia/Qatar", "Asia/Taipei", "Africa/Brazzaville",
            "Europe/Bucharest", "Asia/Kamchatka", "Europe/Moscow", "Europe/Moscow", "Asia/Vladivostok", "Africa/Kigali", "America/St_Kitts", "America/St_Lucia", "America/St_Vincent", "Pacific/Apia", "Europe/San_Marino", "Africa/Sao_Tome", "Asia/Riyadh", "Asia/Riyadh", "Africa/Dakar", "Europe/Belgrade", "Indian/Mahe", "Africa/Freetown", "Asia/Singapore", "Europe/Bratislava", "Europe/Ljubljana", "Pacific/Guadalcanal", "Africa/Mogadishu", "Africa/Johannesburg", "Africa/Johannesburg", "Asia/Seoul", "Africa/Juba", "Europe/Madrid", "Asia/Colombo",
            "Africa/Khartoum", "America/Paramaribo", "Africa/Mbabane", "Europe/Stockholm", "Europe/Zurich", "Asia/Damascus", "Asia/Dushanbe", "Africa/Dar_es_Salaam", "Asia/Bangkok", "Africa/Lome", "Pacific/Tongatapu", "America/Port_of_Spain", "Africa/Tunis", "Europe/Istanbul", "Europe/Istanbul", "Asia/Ashgabat", "Pacific/Funafuti", "Africa/Kampala", "Europe/Kiev", "Asia/Dubai", "Asia/Dubai", "Europe/London", "US/Eastern", "America/New_York", "America/Chicago", "America/Chicago", "America/New_York", "America/Los_Angeles", "America/Los_Angeles", "America/Montevideo", "Asia/Tashkent",
            "Pacific/Efate", "Europe/Vatican", "America/Caracas", "Asia/Ho_Chi_Minh", "Africa/El_Aaiun", "Asia/Aden", "Africa/Lusaka", "Africa/Harare"};

    /**
     * Two-letter codes index-aligned with city, with a single space at index 0; each is appended
     * to the flag image URL for the spinner rows, the flag view and the recent rows, and it forms
     * the last part of the alarm key.
     */
    String[] countryCode = {" ", "af", "al", "dz", "ad", "ao", "ag", "ar", "am", "au", "au", "at", "az", "bs", "bh", "bd", "bb", "by", "be", "bz", "bj", "bt", "bo", "ba", "bw", "br", "br", "br", "bn", "bg", "bf",
            "bi", "kh", "cm", "ca", "ca", "ca", "ca", "cv", "cf", "td", "cl", "co", "km", "cr", "ci", "hr", "cu", "cy", "cz", "cd", "dk", "dj", "dm", "do", "tl", "ec", "eg", "eg", "sv", "gq", "er", "ee", "et", "fj",
            "fi", "fr", "ga", "gm", "ge", "de", "de", "de", "gh", "gr", "gd", "gt", "gn", "gw", "gy", "ht", "hn", "hu", "is", "in", "in", "in", "id", "id", "ir", "iq", "ie", "il", "il", "it", "jm", "jp",
            "jo", "kz", "ke", "ki", "ks", "kw", "kg", "la", "lv", "lb", "ls", "lr", "ly", "li", "lt", "lu", "mk", "mg", "mw", "my", "mv", "ml", "mt", "mh", "mr", "mu", "mx", "fm", "md", "mc", "mn",
            "me", "ma", "mz", "mm", "na", "nr", "np", "nl", "nz", "ni", "ne", "ng", "kp", "no", "om", "pk", "pk", "pw", "pa", "pg", "py", "cn", "cn", "cn", "cn", "cn", "pe", "ph", "pl", "pt", "qa", "tw",
            "cg", "ro", "ru", "ru", "ru", "ru", "rw", "kn", "lc", "vc", "ws", "sm", "st", "sa", "sa", "sn", "rs", "sc", "sl", "sg", "sk", "si", "sb", "so", "za", "za", "kr", "ss", "es", "lk", "sd", "sr", "sz",
            "se", "ch", "sy", "tj", "tz", "th", "tg", "to", "tt", "tn", "tr", "tr", "tm", "tv", "ug", "ua", "ae", "ae", "gb", "us", "us", "us", "us", "us", "us", "us", "uy", "uz", "vu", "va", "ve", "vn", "eh", "ye", "zm", "zw"};


    /**
     * The framework instantiates activities through a public no-argument constructor; all real
     * setup happens in onCreate.
     */
    public CustomSpinner() {

    }

    private static final String TAG = "PermissionGranted";

    /**
     * Request code that onRequestPermissionsResult matches, used both for the first request and
     * for the re-request from the rationale dialog.
     */
    final private static int ALL_PERMISSIONS_RESULT = 101;
    /**
     * Banner holder; hidden whenever the drawer is open or moving or the rate dialog is shown.
     */
    private LinearLayout layoutForBanner;


    /**
     * Builds the screen in a fixed order: language baseline and fonts, content view, optional ads,
     * toolbar and drawer, permission request, restored recent history, button listeners, spinner
     * adapter and finally the spinner listeners. Listeners refer to fields assigned further down,
     * which works because no click can be delivered before onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        context = this;
        // Static baseline of the device language taken at creation; onResume compares
        // changedLanguage against it.
        sDefSystemLanguage = Locale.getDefault().getLanguage();
        System.out.println(sDefSystemLanguage);
        // Starting both static fields equal means onResume exits only after a later language
        // change.
        changedLanguage = sDefSystemLanguage;

        // Asset fonts loaded once: font for the title, font2 for the date, difference and distance
        // lines and for dialog messages.
        font = Typeface.createFromAsset(getAssets(), "Lobster_1.3.otf");
        font2 = Typeface.createFromAsset(getAssets(), "PTN57F.ttf");
        font3 = Typeface.createFromAsset(getAssets(), "Condensed-Italic.ttf");

        typefaceMedium = Typeface.create("sans-serif-medium", Typeface.BOLD);
        typefaceRegular = Typeface.create("sans-serif", Typeface.NORMAL);

        // Called before setContentView so the setting applies to the views inflated from the
        // layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_main);
        // Created here but registered in onResume and unregistered in onPause, so each
        // registration has a matching release.
        connectionReceiver = new ConnectionReceiver();

        // Ads are set up only when FirstSplashLayout.isDateIdentified is true; otherwise adView
        // stays null, which onResume, onPause and onDestroy all check before use.
        if (FirstSplashLayout.isDateIdentified) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);

            // Posting defers loadBanner until the container has been laid out, so getAdSize can
            // read a real width; a width still at zero falls back to the screen width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });

        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar was just called with the layout's toolbar.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);


        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated title view replaces the default title, which
        // setDisplayShowTitleEnabled(false) hides.
        View v = inflator.inflate(R.layout.titleview, null);
        TextView myTitle = v.findViewById(R.id.title);
        myTitle.setText(getTitle());
        myTitle.setTextSize(19f);
        myTitle.setTypeface(font);
        myTitle.setTextColor(Color.WHITE);
        actionBar.setCustomView(v);

        layoutForBanner = findViewById(R.id.layoutForAdBanner);
        drawer = findViewById(R.id.drawer_layout);

        // Toggle subclass that ties banner visibility to drawer motion: hidden while sliding or
        // open, shown again once closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Triggered once the drawer closes
                super.onDrawerClosed(drawerView);
                layoutForBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Triggered once the drawer opens
                super.onDrawerOpened(drawerView);

                layoutForBanner.setVisibility(View.GONE);
                // Opening the drawer also folds away the recent list and the alarm panel,
                // returning the alarm button to its expand arrow so its icon matches the panel.
                collapseRecentView();
                if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                    alarmSettingsLayoutView.setVisibility(View.GONE);
                    imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                    buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                }

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any code you want to run while the drawer is animating
                super.onDrawerSlide(drawerView, slideOffset);
                layoutForBanner.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any code you want to run on state change
                super.onDrawerStateChanged(newState);
                // Three-way decision on each state change: an open drawer or an open rate dialog
                // keeps the banner hidden, otherwise it reappears.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    layoutForBanner.setVisibility(View.GONE);
                } else if (isDialogOpen == true) {
                    layoutForBanner.setVisibility(View.GONE);
                } else {
                    layoutForBanner.setVisibility(View.VISIBLE);
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the current drawer state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView navTitle = headerView.findViewById(R.id.nav_header_title);
        navTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        navTitle.setTextSize(22f);
        navTitle.setTextColor(Color.WHITE);

        ImageView imageView = headerView.findViewById(R.id.drawerImageViewTop);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.world_time_icon);
        // Scaled to 100 by 100 pixels without filtering, whatever the source size.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        imageView.setImageBitmap(bitmapResized);

        activity = this;

        // Four permissions are wanted; findUnAskedPermissions keeps only those not yet granted.
        permissions.add(ACCESS_FINE_LOCATION);
        permissions.add(ACCESS_COARSE_LOCATION);
        permissions.add(READ_PHONE_STATE);
        permissions.add(POST_NOTIFICATIONS);
        // permissionsToRequest is kept for onRequestPermissionsResult, which re-checks exactly
        // these.
        permissionsToRequest = findUnAskedPermissions(permissions);

        // On API 22 and lower hasPermission reports every permission as granted, so the list is
        // empty and this API 23 call is never reached there.
        if (permissionsToRequest.size() > 0)
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    ALL_PERMISSIONS_RESULT);

        // Restores positions saved by onStop. Keys are ignored and map order is arbitrary, so
        // recentHistoryListener sorts before drawing.
        SharedPreferences sharedPrefRecent = getSharedPreferences("RECENT_COUNTRIES", Context.MODE_PRIVATE);
        if (!sharedPrefRecent.getAll().isEmpty()) {
            Map<String, ?> allEntries = sharedPrefRecent.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // onStop writes these with putInt, so toString and parseInt round-trip; a
                // non-numeric value would throw NumberFormatException here.
                int value = Integer.parseInt(entry.getValue().toString());
                recentList.add(value);
            }
        }
        layoutRecent = findViewById(R.id.recentList);
        btnRecent = findViewById(R.id.btnRecent);
        btnRecent.setTypeface(typefaceRegular);
        Drawable imgSet = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
        btnRecent.setCompoundDrawablesWithIntrinsicBounds(null, null, imgSet, null);

        // Closing the alarm panel first keeps at most one of the two fold-out panels open.
        btnRecent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alarmSettingsLayoutView.setVisibility(View.GONE);
                imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                recentHistoryListener();
            }
        });

        buttonAlarm = findViewById(R.id.Button_alarm);
        buttonAlarm.setTypeface(typefaceRegular);
        imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
        buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);

        // Overlay permission is a precondition for the alarm panel; without it only the
        // explanation dialog appears.
        buttonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked on every tap, so a permission revoked in system settings is noticed at
                // once.
                if (!Settings.canDrawOverlays(CustomSpinner.this)) {
                    showMessageForFloatingPermission("To use this feature requires over lay permission");
                } else {


                    // Closing the recent list before opening the alarm panel keeps the two panels
                    // exclusive; a second tap folds the panel and restores the expand arrow.
                    if (isLayoutRecentOpen) {
                        collapseRecentView();
                    }

                    if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                        alarmSettingsLayoutView.setVisibility(View.GONE);
                        imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                        buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);

                    } else {

                        alarmSettingsLayoutView.setVisibility(View.VISIBLE);
                        imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_collapse);
                        buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                    }
                }
            }
        });


        // Assigned after the listeners above that use it; they only run after onCreate returns, by
        // which time the field is set.
        alarmSettingsLayoutView = findViewById(R.id.alarmSettingsLayoutView);

        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setTypeface(typefaceRegular);
        btnCitySetAlarm = findViewById(R.id.btnCitySetAlarm);
        btnCitySetAlarm.setTypeface(typefaceRegular);

        // Opens the alarm dialog with true, the same form the drawer, the options menu and the
        // PLAY_SOUND path use, then folds the panel.
        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogActivitySetAlarm cdd = new DialogActivitySetAlarm(CustomSpinner.this, true);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.show();
                alarmSettingsLayoutView.setVisibility(View.GONE);
                imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
            }
        });

        // Per-city alarm: needs a real city selected; with the placeholder the HTML message from
        // resources is shown instead.
        btnCitySetAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = citySpinner.getSelectedItemPosition();
                // Position 0 is the placeholder, so only positive positions name a city.
                if (position > 0) {
                    // The key is city, zone and code joined by ":", so position 1 gives
                    // "Afghanistan - Kabul:Asia/Kabul:af"; no table entry contains ":", so
                    // splitting the key yields exactly three parts.
                    String key = city[position] + ":" + continentCity[position] + ":" + countryCode[position];
                    Log.d("select", key);
                    SharedPreferences sh = CustomSpinner.this.getSharedPreferences("SELECTED_CITY_ALARM", MODE_PRIVATE);
                    SharedPreferences.Editor myEdit = sh.edit();
                    myEdit.putString("selected_city", key);
                    // commit() writes synchronously, so the key is stored before the dialog is
                    // created.
                    myEdit.commit();
                    DialogActivitySetAlarm cdd = new DialogActivitySetAlarm(CustomSpinner.this, false);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                } else {
                    // The message dialog's OK button opens the spinner dropdown so the user can
                    // pick a city.
                    String message = getResources().getString(R.string.message);
                    showDialogForAlarmClock(message);
                }

                alarmSettingsLayoutView.setVisibility(View.GONE);
                imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
            }
        });


        buttonMap = findViewById(R.id.Button_map);
        buttonMap.setTypeface(typefaceRegular);

        // Folds both panels, then opens MapSelectedCity only when the geocoded coordinates exist
        // and a city is selected.
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLayoutRecentOpen) {
                    collapseRecentView();
                }
                alarmSettingsLayoutView.setVisibility(View.GONE);
                imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);

                // Coordinates are null while a lookup is in flight or after one failed, so a tap
                // then gets the select-a-city dialog instead of the map.
                if (latDouble != null && lonDouble != null && isCitySelected == true) {
                    Intent myIntent = new Intent(CustomSpinner.this, MapSelectedCity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("EXTRA_LATITUDE", latDouble);
                    bundle.putDouble("EXTRA_LONGITUDE", lonDouble);
                    // The full "Country - City" label is passed, not just the city name.
                    bundle.putString("EXTRA_CITY_NAME", City);
                    myIntent.putExtras(bundle);
                    CustomSpinner.this.startActivity(myIntent);
                    CustomSpinner.this.overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);
                } else {
                    //Setting message manually and performing action on button click

                    TextView tv = new TextView(context);
                    tv.setText("World Time Clock");
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(20, 20, 20, 20);
                    tv.setTextSize(20);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setBackgroundColor(ContextCompat.getColor(CustomSpinner.this.context, R.color.colorPrimary));
                    tv.setTextColor(ContextCompat.getColor(CustomSpinner.this.context, R.color.white));

                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomSpinner.this);
                    // Not cancelable: the only way out is OK, which opens the spinner dropdown.
                    builder.setCustomTitle(tv)
                            .setMessage("Please, first select any city from the spinner menu above")
                            .setIcon(R.drawable.world_time_icon)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    citySpinner.performClick();
                                }
                            });
                    //Creating dialog box
                    AlertDialog alert = builder.create();
                    alert.show();
                    alert.getWindow().setBackgroundDrawableResource(R.drawable.side_nav_bar);

                    Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextSize(22f);
                    btnPositive.setTextColor(getColor(R.color.white));

                    // The message view is looked up after show(), once the dialog's content has
                    // been installed.
                    TextView mes = alert.findViewById(android.R.id.message);
                    mes.setTypeface(font2);
                    mes.setTextSize(21f);
                    mes.setTextColor(Color.WHITE);
                }
            }

        });

        citySpinner = findViewById(R.id.spinner);
        flagImageView = findViewById(R.id.flagClock);
        time1 = findViewById(R.id.time1);
        time2 = findViewById(R.id.time2);
        time3 = findViewById(R.id.time3);
        time4 = findViewById(R.id.time4);
        time5 = findViewById(R.id.time5);
        time6 = findViewById(R.id.time6);
        hourDifference = findViewById(R.id.timehourdifference);
        distanceDifference = findViewById(R.id.distancedifference);
        digitalLayout = findViewById(R.id.LinearLayout2);
        cardviewHourDistance = findViewById(R.id.cv);
        // The hour and distance card stays hidden until a city is selected.
        cardviewHourDistance.setVisibility(View.GONE);

        time1.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        time2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        time3.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        time4.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        time5.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        time6.setTypeface(font2);
        hourDifference.setTypeface(font2);
        distanceDifference.setTypeface(font2);

        Typeface digitalClock = Typeface.createFromAsset(getAssets(), "PTN57F.ttf");
        Typeface digitalDate = Typeface.createFromAsset(getAssets(), "Condensed-Italic.ttf");

        // getBitmap renders the drawable into a bitmap; tiled as a shader it fills the glyphs of
        // time2 to time5 with that pattern, while time1 keeps a solid colour.
        Bitmap bmp = getBitmap(R.drawable.text_background_color);
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        time1.setTextColor(Color.rgb(0, 77, 77));
        // time3, time4 and time5 get the same shader and the same cyan glow.
        time2.getPaint().setShader(shader);
        time2.setShadowLayer(2, 0, 0, Color.CYAN);
        time3.getPaint().setShader(shader);
        time3.setShadowLayer(2, 0, 0, Color.CYAN);

        time4.getPaint().setShader(shader);
        time4.setShadowLayer(2, 0, 0, Color.CYAN);
        time5.getPaint().setShader(shader);
        time5.setShadowLayer(2, 0, 0, Color.CYAN);
        time6.setTextColor(Color.WHITE);
        hourDifference.setTextColor(Color.WHITE);
        distanceDifference.setTextColor(Color.WHITE);

        buttonDetails = findViewById(R.id.bnDetails);

        // The details button is visible only after geoCodeFinder found a distance above 0 km.
        buttonDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                collapseRecentView();
                if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                    alarmSettingsLayoutView.setVisibility(View.GONE);
                    imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                    buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                }
                // Reads timeDifference as left by the latest getLocalTime tick.
                hrDifference = String.valueOf(timeDifference);
                // All three strings must be non-empty and all four coordinates non-zero;
                // disDifference is empty whenever no distance is shown.
                if (!hrDifference.equals("") && hrDifference != null && !disDifference.equals("") && disDifference != null && !generatedCity2.equals("") && generatedCity2 != null && deviceLatitude.doubleValue() != 0.0 && deviceLongitude.doubleValue() != 0.0 && latDouble.doubleValue() != 0.0 && lonDouble.doubleValue() != 0.0) {

                    try {
                        // The reverse lookup of the device position runs on the click's thread and
                        // asks for one address; a null or empty result ends the click with nothing
                        // shown.
                        Geocoder geocoder = new Geocoder(CustomSpinner.this, Locale.getDefault());
                        List<Address> addressList = geocoder.getFromLocation(
                                deviceLatitude, deviceLongitude, 1);
                        if (addressList == null || addressList.isEmpty()) {
                            return;
                        }

                        String cityNameOrigin = addressList.get(0).getLocality();
                        String adminAreaOrigin = addressList.get(0).getAdminArea();
                        String countryNameOrigin = addressList.get(0).getCountryName();

                        // For a United States address the state (admin area) goes where other
                        // countries pass the country name.
                        if ("United States".equals(countryNameOrigin)) {

                            CustomDialogDetails cdd = new CustomDialogDetails(CustomSpinner.this, hrDifference, gmtResult, disDifference, generatedCity2, adminAreaOrigin, cityNameOrigin, countryNameDestination, cityNameDestination);
                            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            cdd.show();
                        } else {
                            CustomDialogDetails cdd = new CustomDialogDetails(CustomSpinner.this, hrDifference, gmtResult, disDifference, generatedCity2, countryNameOrigin, cityNameOrigin, countryNameDestination, cityNameDestination);
                            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            cdd.show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /******** Take some data in Array, Create New SpinnerModel object and add it to ArrayList **********/
        setListData();
        /* Create Custom Adapter */
        Resources res = getResources();
        // Adapter over the model list, with res passed through for the row layout.
        adapter = new CustomAdapter(activity, R.layout.top_spinner_row, CustomListViewValuesArr, res);


        // The adapter is stored in s, and the one s returns is what the spinner receives.
        s = new SpinnerModel();

        s.setAdapter(adapter);

        adapter = s.getAdapter();

        /*********** Set Spinner Adapter to spinner ********/
        citySpinner.setAdapter(adapter);


        // Central selection handler; the spinner's own initial selection of position 0 also
        // arrives here and runs the reset branch.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Distance and details are hidden on every selection; only geoCodeFinder shows
                // them again, after the new lookup.
                distanceDifference.setVisibility(View.GONE);
                buttonDetails.setVisibility(View.GONE);

                // Interrupting wakes the sleeping ticker with InterruptedException, whose handler
                // re-sets the flag and ends its loop, so the old city stops updating.
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }

                ContinentWithCity = continentCity[position];

                // Both tests agree for the table, since only index 0 holds the sentinel.
                if (!ContinentWithCity.equals("City/Names") && position > 0) {
                    // Splitting on " - " keeps any extra spaces: "Rep. of China -  Taipei" gives "
                    // Taipei", and the button then reads "Set Alarm for  Taipei".
                    String[] splitName = city[position].split(" - ");
                    String selectedCountry = splitName[0];
                    String cityName = splitName[1];
                    btnCitySetAlarm.setText("Set Alarm for " + cityName);

                    // Adds the position to the in-memory history; duplicates are skipped and the
                    // list holds at most 10.
                    addDataSharedPreference(position);

                    // Starts ForegroundService once per running period: the flag is set here and
                    // cleared in onStop, onDestroy and the placeholder branch, so the next
                    // selection after those starts it again.
                    SharedPreferences setPreferences = getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE);
                    boolean isForegroundRunning = setPreferences.getBoolean("is_foreground_running", false);
                    if (isForegroundRunning == false) {
                        startService();
                        SharedPreferences.Editor myEdit = CustomSpinner.this.getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE).edit();
                        myEdit.putBoolean("is_foreground_running", true);
                        myEdit.apply();
                    }

                    isCitySelected = true;
                    cardviewHourDistance.setVisibility(View.VISIBLE);
                    City = city[position];
                    weatherCity = city[position];

                    String[] element = weatherCity.split(" - ");
                    countryNameDestination = element[0];
                    cityNameDestination = element[1];

                    // Load Google API in / background Thread //
                    generatedCity = element[1];
                    // Worked example: "Buenos Aires" splits into two words and becomes
                    // "Buenos%20Aires%20"; the trailing %20 then sits before the encoded comma.
                    // Only spaces are replaced.
                    String[] arg = generatedCity.split(" ");
                    appendedCity = "";

                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < arg.length; i++) {
                        builder.append(arg[i] + "%20");
                    }
                    appendedCity = builder.toString();

                    generatedCountry = element[0];
                    String[] arg2 = generatedCountry.split(" ");
                    appendedCountry = "";

                    StringBuilder buildCountry = new StringBuilder();
                    for (int i = 0; i < arg2.length; i++) {
                        buildCountry.append(arg2[i] + "%20");
                    }
                    appendedCountry = buildCountry.toString();

                    // Geocoding runs off the UI thread. onPostExecute then fills
                    // latDouble/lonDouble and computes the distance. disDifference and the
                    // previous city's coordinates are cleared right after the request so no old
                    // distance shows while the lookup runs, nor after one that finds nothing;
                    // only the latest lookup's answer is taken.
                    geocodeTask = new RetrieveFeedTask(activity);
                    // The request address is the encoded city, an encoded comma and the encoded
                    // country, e.g. "Buenos%20Aires%20%2CArgentina%20".
                    geocodeTask.execute("https://maps.googleapis.com/maps/api/geocode/json?address=" + appendedCity + "%2C" + appendedCountry + "&sensor=false&key=YOUR_API_KEY");
                    latDouble = null;
                    lonDouble = null;
                    disDifference = "";
                    distanceDifference.setText("");

                    // Released on every new selection, so nothing from the previous selection is
                    // held.
                    if (canvas != null) {
                        canvas.setBitmap(null);
                        canvas = null;
                    }
                    if (icon != null) {
                        icon.recycle();
                        icon = null;
                    }

                    // generatedCity2 holds the bare city name and is one of the details-button
                    // requirements.
                    weatherCity2 = city[position];
                    String[] element2 = weatherCity2.split(" - ");
                    String cityNameDestination = element2[1];
                    generatedCity2 = "" + cityNameDestination;

                    // The flag is loaded by Picasso at 210 by 147, cropped to a circle, with
                    // clock_flag shown while loading and on error; NO_CACHE skips the memory cache
                    // for both reading and writing.
                    String url = "https://flags.example/country-flags/master/png250px/" + countryCode[position] + ".png";
                    Uri uri = Uri.parse(url);
                    Picasso.get().load(uri)
                            .resize(210, 147)
                            .placeholder(R.drawable.clock_flag)
                            .error(R.drawable.clock_flag)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .transform(new CropCircleTransformation())
                            .into(flagImageView);

                    try {
                        // One immediate render so the clock appears without waiting for the
                        // ticker's first second.
                        digitalLayout.setVisibility(View.VISIBLE);
                        getLocalTime(ContinentWithCity);

                        // Ticker: sleeps a second, then posts a render to mHandler, because views
                        // must be touched on the main thread; r keeps the last posted runnable for
                        // onPause to remove.
                        thread = new Thread(new Runnable() {
                            public void run() {
                                while (!Thread.currentThread().isInterrupted()) {
                                    try {
                                        Thread.sleep(1000);
                                        r = new Runnable() {
                                            public void run() {
                                                // ContinentWithCity is read when the runnable runs,
                                                // not when it is posted, so a queued render shows
                                                // whichever city is current at that moment.
                                                if (!ContinentWithCity.equals("City/Names") && disContinueThread != true) {
                                                    getLocalTime(ContinentWithCity);
                                                }

                                            }
                                        };
                                        mHandler.post(r);
                                    } catch (InterruptedException e) {
                                        // Restoring the interrupt flag is what makes the while
                                        // condition end the loop.
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        });

                        thread.start();
                    } catch (Exception e) {
                        time2.setText("");
                    }
                } else if (ContinentWithCity.equals("City/Names") && position == 0) {
                    btnCitySetAlarm.setText("Set Alarm");

                    // Placeholder chosen: the service is stopped only if it is running and not
                    // paused, and then both flags are cleared.
                    if (isMyServiceRunning(ForegroundService.class)) {
                        SharedPreferences setPreferences = getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE);
                        boolean isPaused = setPreferences.getBoolean("is_paused", false);
                        boolean isForegroundRunning = setPreferences.getBoolean("is_foreground_running", false);

                        if (isPaused == false) {
                            stopService();

                            SharedPreferences.Editor myEdit = CustomSpinner.this.getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE).edit();
                            myEdit.putBoolean("is_paused", false);
                            myEdit.putBoolean("is_foreground_running", false);
                            myEdit.apply();

                        }
                    }


                    // Resets every readout so nothing from the previous city remains on screen.
                    isCitySelected = false;
                    cardviewHourDistance.setVisibility(View.GONE);
                    City = "";
                    time1.setText("\n Please select any city\n");
                    flagImageView.setImageDrawable(null);
                    try {
                        imgsecond = findViewById(R.id.imgsecond);
                        // Fixed pose for the placeholder: the second hand rests at 0 degrees.
                        RotateAnimation anim = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(1000);
                        anim.setFillAfter(true);
                        imgsecond.startAnimation(anim);
                    } catch (Exception e) {
                    }

                    try {
                        imgminute = findViewById(R.id.imgminute);
                        // The minute hand at 60 degrees is the 10-minute mark (6 degrees per
                        // minute), and the hour hand below at 300 degrees is 10 o'clock (30
                        // degrees per hour), so the empty clock reads 10:10.
                        RotateAnimation anim = new RotateAnimation(60, 60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());

                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        imgminute.startAnimation(anim);
                    } catch (Exception e) {
                    }

                    try {
                        imghour = findViewById(R.id.imghour);
                        RotateAnimation anim = new RotateAnimation(300, 300, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        imghour.startAnimation(anim);
                    } catch (Exception e) {
                    }
                    time2.setText("");
                    time3.setText("");
                    time4.setText("");
                    time5.setText("");
                    time6.setText("");

                    hourDifference.setText("");
                    distanceDifference.setText("");
                    digitalLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        new OnOpenListener(citySpinner) {
            @Override
            public void onTouchDown() {
                if (isSpinnerOpen == false) {
                    // Shown only until the first touch-up sets isSpinnerOpen.
                    final Toast toast = Toast.makeText(getBaseContext(), "Note: You can also search any city by using search icon at the top of a screen", Toast.LENGTH_SHORT);
                    // onTick fires about five times across the 5 s window, re-showing the toast so
                    // the hint stays up longer than one short toast.
                    new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            toast.show();
                        }

                        public void onFinish() {
                        }
                    }.start();
                }
                collapseRecentView();
                if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                    alarmSettingsLayoutView.setVisibility(View.GONE);
                    imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                    buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                }
            }

            @Override
            public void onTouchUp() {
                // After this the hint never shows again in this process, since the field is
                // static.
                isSpinnerOpen = true;
            }
        };


    }

    /**
     * Renders one tick for the given zone ID; results go into fields and views only. Order
     * matters: the device's own hour, weekday and AM/PM come first, then the city's fields, then
     * the difference text, and the hand rotations last because they read the hour, minute and
     * second fields set here.
     */
    public void getLocalTime(String timeZoneId) {

        // copyhour will hold the city's 24-hour hour; the difference text is cleared before the
        // branches below rewrite it.
        copyhour = 0;
        hourDifference.setText("");

        // Device clock in the default zone: hour 0 to 23, weekday 1 (Sunday) to 7, and AM or PM.
        Calendar c = Calendar.getInstance();
        localTime = c.get(Calendar.HOUR_OF_DAY);
        localDay = c.get(Calendar.DAY_OF_WEEK);
        localampm = c.get(Calendar.AM_PM);

        if (localampm == Calendar.AM) {
            localDisplayampm = "AM";
        } else {
            localDisplayampm = "PM";
        }

        // getRawOffset excludes daylight saving. Asia/Kolkata gives 19800000 ms: 5 hours and |330
        // - 300| = 30 minutes, so "(GMT+5:30)". America/Caracas gives -4 and 0, printed
        // "(GMT-4:00)" by the else branch, whose %d carries the sign; a zero offset prints
        // "(GMT0:00)".
        long hours = TimeUnit.MILLISECONDS.toHours(TimeZone.getTimeZone(timeZoneId).getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(TimeZone.getTimeZone(timeZoneId).getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        gmt = "";
        gmtResult = "";

        if (hours > 0) {
            gmt = String.format("(GMT+%d:%02d)", hours, minutes);
            gmtResult = String.format("(GMT+%d:%02d)", hours, minutes);
        } else {
            gmt = String.format("(GMT%d:%02d)", hours, minutes);
            gmtResult = String.format("(GMT%d:%02d)", hours, minutes);
        }
        System.out.println("************************************");
        System.out.println("GMT " + gmtResult);
        System.out.println("************************************");

        // A calendar in the city's zone gives wall-clock fields that include daylight saving, so
        // in summer the hour shown can differ by one from the raw offset in the label.
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        Calendar calendar = new GregorianCalendar(tz);

        // Day and month names are fixed English strings, whatever the device language.
        day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            displayday = "Sunday";
        } else if (day == Calendar.MONDAY) {
            displayday = "Monday";
        } else if (day == Calendar.TUESDAY) {
            displayday = "Tuesday";
        } else if (day == Calendar.WEDNESDAY) {
            displayday = "Wednesday";
        } else if (day == Calendar.THURSDAY) {
            displayday = "Thursday";
        } else if (day == Calendar.FRIDAY) {
            displayday = "Friday";
        } else {
            displayday = "Saturday";
        }

        month = calendar.get(Calendar.MONTH);
        if (month == Calendar.JANUARY) {
            displaymonth = "January";
        } else if (month == Calendar.FEBRUARY) {
            displaymonth = "February";
        } else if (month == Calendar.MARCH) {
            displaymonth = "March";
        } else if (month == Calendar.APRIL) {
            displaymonth = "April";
        } else if (month == Calendar.MAY) {
            displaymonth = "May";
        } else if (month == Calendar.JUNE) {
            displaymonth = "June";
        } else if (month == Calendar.JULY) {
            displaymonth = "July";
        } else if (month == Calendar.AUGUST) {
            displaymonth = "August";
        } else if (month == Calendar.SEPTEMBER) {
            displaymonth = "September";
        } else if (month == Calendar.OCTOBER) {
            displaymonth = "October";
        } else if (month == Calendar.NOVEMBER) {
            displaymonth = "November";
        } else {
            displaymonth = "December";
        }

        // Ordinal suffix: 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd", and every other
        // date, 11 to 13 included, "th".
        date = calendar.get(Calendar.DATE);
        displaydate = Integer.toString(date);
        if (date == 1) {
            postfix = "st";
        } else if (date == 21) {
            postfix = "st";
        } else if (date == 31) {
            postfix = "st";
        } else if (date == 2) {
            postfix = "nd";
        } else if (date == 3) {
            postfix = "rd";
        } else if (date == 22) {
            postfix = "nd";
        } else if (date == 23) {
            postfix = "rd";
        } else {
            postfix = "th";
        }

        year = calendar.get(Calendar.YEAR);
        displayyear = Integer.toString(year);

        // Converts to 12-hour form while copyhour keeps the 24-hour value: 15 becomes 3, 0 becomes
        // 12, and 1 to 12 stay. hour itself is overwritten with the 12-hour value, which
        // doRotateHour uses.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 13) {
            copyhour = hour;
            // The starting difference is plain 24-hour subtraction, e.g. city 15 minus device 10
            // gives 5.
            timeDifference = copyhour - localTime;
            displayhour = Integer.toString(hour - 12);
            hour = hour - 12;
        } else if (hour >= 1) {
            copyhour = hour;
            timeDifference = copyhour - localTime;
            displayhour = Integer.toString(hour);
        } else {
            copyhour = hour;
            timeDifference = copyhour - localTime;
            displayhour = Integer.toString(12);
            hour = 12;
        }

        minute = calendar.get(Calendar.MINUTE);
        // Zero padding: minute 7 becomes "07".
        if (minute < 10) {
            displayminute = "0" + Integer.toString(minute);
        } else {
            displayminute = Integer.toString(minute);
        }

        second = calendar.get(Calendar.SECOND);
        if (second < 10) {
            displaysecond = "0" + Integer.toString(second);
        } else {
            displaysecond = Integer.toString(second);
        }

        ampm = calendar.get(Calendar.AM_PM);
        if (ampm == Calendar.AM) {
            displayampm = "AM";
        } else {
            displayampm = "PM";
        }

        // City holds the full "Country - City" label.
        time1.setText("" + City + " Current Time");
        time2.setText("" + displayhour);
        time3.setText("" + displayminute);
        time4.setText("" + displayampm);
        time5.setText("" + displaysecond);
        System.out.println("Current time is " + displayhour + ":" + displayminute + ":" + displaysecond + " " + displayampm);
        String dateTime = "" + displayday + ", " + displaymonth + " " + displaydate + postfix + ", " + displayyear;
        time6.setText(dateTime);
        // Same weekday on both clocks: the subtraction stands, with an explicit "+" when positive,
        // so device 10 and city 15 show "+5" while city 7 shows "-3".
        if (day == localDay) {
            if (timeDifference <= 0) {
                hourDifference.setText("\u2022 " + timeDifference + " hours difference " + gmt);
            } else {
                hourDifference.setText("\u2022 +" + timeDifference + " hours difference " + gmt);
            }
        } else if (day != Calendar.SUNDAY && localDay != Calendar.SUNDAY) {
            // Different weekday: the difference crosses midnight
            if (day > localDay) {
                // City a day ahead with different halves: device 20 (PM) and city 03 (AM) give 12
                // - (20 - 12) + 3 = 7, shown "+7"; both branches here equal 24 - localTime +
                // copyhour.
                if ((displayampm.equals("AM") && localDisplayampm.equals("PM")) || (displayampm.equals("PM") && localDisplayampm.equals("AM"))) {
                    calculatedhours = 12 - (localTime - 12);
                    timeDifference = calculatedhours + copyhour;
                    hourDifference.setText("\u2022 +" + timeDifference + " hours difference " + gmt);
                } else if ((displayampm.equals("AM") && localDisplayampm.equals("AM")) || (displayampm.equals("PM") && localDisplayampm.equals("PM"))) {
                    // Same halves reach the same value by another route: device 22 and city 13 the
                    // next day give 12 - 22 + 12 + 13 = 15, shown "+15".
                    calculatedhours = 12 - localTime + 12 + copyhour;
                    timeDifference = calculatedhours;
                    hourDifference.setText("\u2022 +" + timeDifference + " hours difference " + gmt);
                }
            } else if (day < localDay) {
                // The selected city is on an earlier weekday and the AM/PM halves differ. (24 -
                // copyhour) + localTime is printed after a "-". Local 02:00 and remote 21:00 on
                // the previous day give 3 + 2, shown as "-5". With equal halves the same
                // difference is copyhour - 24 - localTime, which carries its own minus sign.
                if ((displayampm.equals("PM") && localDisplayampm.equals("AM")) || (displayampm.equals("AM") && localDisplayampm.equals("PM"))) {
                    calculatedhours = 24 - copyhour;
                    timeDifference = calculatedhours + localTime;
                    hourDifference.setText("\u2022 -" + timeDifference + " hours difference " + gmt);
                } else if ((displayampm.equals("AM") && localDisplayampm.equals("AM")) || (displayampm.equals("PM") && localDisplayampm.equals("PM"))) {
                    calculatedhours = -12 + (copyhour - 12) - localTime;
                    timeDifference = calculatedhours;
                    hourDifference.setText("\u2022 " + timeDifference + " hours difference " + gmt);
                }
            }
        } else if (day == localDay % 7 + 1 && ((displayampm.equals("AM") && localDisplayampm.equals("PM")) || (displayampm.equals("PM") && localDisplayampm.equals("AM")))) {
            // Reached when the weekdays differ and one of them is Sunday. There the weekday order
            // wraps from 7 to 1 and cannot be compared with > or <: the city is on the later day
            // only when its weekday follows the device's (Saturday 7 to Sunday 1). The later-day
            // formulas come first, then the earlier-day ones.
            calculatedhours = 12 - (localTime - 12);
            // Example: device Saturday 23:00, city Sunday 03:00. localDay 7 gives 7 % 7 + 1 = 1,
            // matching Sunday, and the halves differ, so 12 - (23 - 12) + 3 = 4, shown "+4".
            timeDifference = calculatedhours + copyhour;
            hourDifference.setText("\u2022 +" + timeDifference + " hours difference " + gmt);
        } else if (day == localDay % 7 + 1 && ((displayampm.equals("AM") && localDisplayampm.equals("AM")) || (displayampm.equals("PM") && localDisplayampm.equals("PM")))) {
            // Device Saturday 23:00 and city Sunday 13:00, both PM, give 12 - 23 + 12 + 13 = 14,
            // shown "+14".
            calculatedhours = 12 - localTime + 12 + copyhour;
            timeDifference = calculatedhours;
            hourDifference.setText("\u2022 +" + timeDifference + " hours difference " + gmt);
        } else if ((displayampm.equals("PM") && localDisplayampm.equals("AM")) || (displayampm.equals("AM") && localDisplayampm.equals("PM"))) {
            // Earlier-day case across Sunday: device Sunday 01:00 and city Saturday 20:00 give day
            // 7, which is not 1 % 7 + 1 = 2, so this branch runs: 24 - 20 + 1 = 5, shown "-5".
            calculatedhours = 24 - copyhour;
            timeDifference = calculatedhours + localTime;
            hourDifference.setText("\u2022 -" + timeDifference + " hours difference " + gmt);
        } else if ((displayampm.equals("AM") && localDisplayampm.equals("AM")) || (displayampm.equals("PM") && localDisplayampm.equals("PM"))) {
            calculatedhours = -12 + (copyhour - 12) - localTime;
            timeDifference = calculatedhours;
            hourDifference.setText("\u2022 " + timeDifference + " hours difference " + gmt);
        }
        // Hands last, because they read the hour, minute and second just set.
        doRotateSecond();
        doRotateMinute();
        doRotateHour();
    }

    /**
     * Builds one model per table entry, placeholder included, so spinner positions stay equal to
     * table indices.
     */
    public void setListData() {

        for (int i = 0; i < city.length; i++) {

            final SpinnerModel sched = new SpinnerModel();

            /* Firstly take data in model object */
            sched.setCityName(city[i]);
            // Flag URL from the aligned country code; index 0 uses the single-space code.
            sched.setImage("https://flags.example/country-flags/master/png250px/" + countryCode[i] + ".png");

            /******** Take Model Object in ArrayList **********/
            CustomListViewValuesArr.add(sched);

        }

    }

    /**
     * Second hand at 6 degrees per second, animated one 6-degree step over 1000 ms and held there
     * by fillAfter. Called from the main thread, so runOnUiThread runs it at once; any exception,
     * such as a missing view, is swallowed.
     */
    public void doRotateSecond() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String message = hour + ":" + minute + ':' + second;
                    Log.v("log_tag", "Log is here Time is now" + message);
                    imgsecond = findViewById(R.id.imgsecond);
                    // Second 15 rotates from 90 to 96 degrees, one second's travel.
                    RotateAnimation anim = new RotateAnimation((second * 6), (second * 6) + 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(1000);
                    anim.setFillAfter(true);
                    imgsecond.startAnimation(anim);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Minute hand at 6 degrees per minute, animating 6 degrees over 60000 ms; the next tick
     * restarts it from minute * 6, so it advances only about 0.1 degree before each restart, and
     * minute 40 sits near 240 degrees.
     */
    public void doRotateMinute() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String message = hour + ":" + minute + ':' + second;
                    Log.v("log_tag", "Log is here Time is now" + message);
                    imgminute = findViewById(R.id.imgminute);
                    RotateAnimation anim = new RotateAnimation((minute * 6), (minute * 6) + 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(60000);
                    anim.setFillAfter(true);
                    imgminute.startAnimation(anim);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Hour hand at 30 degrees per 12-hour hour plus 0.5 per minute: 3:40 gives 90 + 20 = 110
     * degrees, and hour 12 gives 360, the same as 0.
     */
    public void doRotateHour() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String message = hour + ":" + minute + ':' + second;
                    Log.v("log_tag", "Log is here Time is now" + message);
                    imghour = findViewById(R.id.imghour);
                    // The 0.5-degree step equals one minute of hour-hand travel, spread over 60000
                    // ms.
                    RotateAnimation anim = new RotateAnimation((float) ((hour * 30) + (minute * 0.5)), (float) ((hour * 30) + (minute * 0.5) + 0.5), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(60000);
                    anim.setFillAfter(true);
                    imghour.startAnimation(anim);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The back key unwinds in layers, one per press: drawer, then recent list, then alarm panel,
     * and only then exit. Every back press is consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (isLayoutRecentOpen) {
                    collapseRecentView();
                } else {
                    if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                        alarmSettingsLayoutView.setVisibility(View.GONE);
                        imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                        buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                    } else {
                        // Exit path: stops further rendering and the ticker before finish(), and
                        // releases the canvas and icon.
                        disContinueThread = true;

                        if (thread != null) {
                            thread.interrupt();
                            thread = null;
                        }
                        if (canvas != null) {
                            canvas.setBitmap(null);
                            canvas = null;
                        }
                        if (icon != null) {
                            icon.recycle();
                            icon = null;
                        }
                        randomGenerator = new Random();
                        randomInt = randomGenerator.nextInt(100);
                        finish();
                    }
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-establishes what onPause tore down: distance, foreground service state, the ticker and
     * the connectivity receiver, then checks for a pending alarm sound.
     */
    @Override
    public void onResume() {
        super.onResume();
        // adView is null when ads were not set up in onCreate.
        if (adView != null) {
            adView.resume();
        }


        // With known coordinates the distance is recomputed, since the device may have moved while
        // paused.
        if (latDouble != null && lonDouble != null) {
            geoCodeFinder();
        } else {
            distanceDifference.setText("");
            disDifference = "";
            distanceDifference.setVisibility(View.GONE);
            buttonDetails.setVisibility(View.GONE);
        }

        SharedPreferences setPreferences = getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE);
        boolean isPaused = setPreferences.getBoolean("is_paused", false);
        boolean isForegroundRunning = setPreferences.getBoolean("is_foreground_running", false);


        // onStop clears is_foreground_running, so this branch is taken only after a pause that was
        // not followed by a stop; index is the position saved in onPause, and -1 or 0 skips it.
        if (isForegroundRunning) {
            if (index > 0) {
                startService();
                // When index equals the current selection the spinner does not fire onItemSelected
                // again, so the ticker started below is what resumes the clock.
                citySpinner.setSelection(index);
            }
        } else if (isForegroundRunning == false && isPaused == true) {
            citySpinner.setSelection(0);
        }


        // A language change since creation closes the app through ExitActivity.
        if (!sDefSystemLanguage.equals(changedLanguage)) {
            ExitActivity.exitApplication(context);
        }

        try {

            // Before any selection ContinentWithCity is "", which passes this test;
            // TimeZone.getTimeZone treats an unknown ID as GMT, so a GMT time is drawn until
            // onItemSelected for position 0 sets the sentinel and interrupts this ticker.
            if (!ContinentWithCity.equals("City/Names") && disContinueThread != true) {
                getLocalTime(ContinentWithCity);
                //Thread to exectute clocks.........................
                thread = new Thread(new Runnable() {
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(1000);
                                r = new Runnable() {
                                    public void run() {
                                        if (!ContinentWithCity.equals("City/Names") && disContinueThread != true) {
                                            getLocalTime(ContinentWithCity);
                                        }

                                    }
                                };
                                // Same posting scheme as the ticker in onItemSelected; onPause
                                // interrupts this thread and removes r.
                                mHandler.post(r);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                });
                thread.start();
            }

        } catch (Exception e) {
            time2.setText("");
        }


        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);


        // When the PLAY_SOUND flag is set, the alarm dialog is reopened and the screen is woken.
        SharedPreferences sharedPreferences = getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
        boolean isSoundPlayed = sharedPreferences.getBoolean("is_sound_play", false);

        if (isSoundPlayed == true) {
            DialogActivitySetAlarm cdd = new DialogActivitySetAlarm(CustomSpinner.this, true);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.show();

            // turn the screen on //
            wakeUpDevice();
        }
    }

    /**
     * Mirror of onResume: the receiver is unregistered, the position saved to the static index,
     * the ticker interrupted with its last runnable removed, and location updates and the ad
     * paused.
     */
    @Override
    public void onPause() {

        unregisterReceiver(connectionReceiver);
        // Saved for onResume to reselect while the foreground flag is still set.
        index = citySpinner.getSelectedItemPosition();

        if (thread != null) {
            thread.interrupt();
        }
        // Removes the last posted render from the handler's queue.
        mHandler.removeCallbacks(r);

        if (locationTrack != null) {
            locationTrack.stopListener();
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * Persists the recent history: the file is cleared, then each position is written under
     * "list-" plus counter. counter is never reset, so keys grow across stops (three items write
     * list-0 to list-2, the next stop list-3 to list-5); onCreate reads values only, so the names
     * carry no meaning.
     */
    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = getSharedPreferences("RECENT_COUNTRIES", MODE_PRIVATE).edit();
        // clear() first removes keys from earlier stops, so deleted history entries do not come
        // back.
        editor.clear();
        editor.commit();


        for (int i = 0; i < recentList.size(); i++) {
            SharedPreferences.Editor myEdit = CustomSpinner.this.getSharedPreferences("RECENT_COUNTRIES", Context.MODE_PRIVATE).edit();
            myEdit.putInt("list-" + counter, recentList.get(i));
            myEdit.commit();
            counter++;
        }


        // Both flags reset on stop, so the next selection after returning starts the service again
        // and onResume skips its restart branch.
        SharedPreferences.Editor myEdit = CustomSpinner.this.getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE).edit();
        myEdit.putBoolean("is_foreground_running", false);
        myEdit.putBoolean("is_paused", false);
        myEdit.apply();

        super.onStop();
    }

    /**
     * Final cleanup: resets the service flags, cancels any progress dialog, stops the ticker,
     * releases bitmaps, location updates and the ad, and drops the recent lists;
     * recentHistoryListener treats a null recentList as empty.
     */
    @Override
    public void onDestroy() {

        SharedPreferences.Editor myEdit = CustomSpinner.this.getSharedPreferences("FOREGROUND_WORLD_CLOCK", Context.MODE_PRIVATE).edit();
        myEdit.putBoolean("is_foreground_running", false);
        myEdit.putBoolean("is_paused", false);
        myEdit.apply();

        // A progress dialog still showing at destroy is cancelled first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }


        isAnyObjectNull(randomGenerator, CustomListViewValuesArr, dom);

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (canvas != null) {
            canvas.setBitmap(null);
            canvas = null;
        }
        if (icon != null) {
            icon.recycle();
            icon = null;
        }

        if (locationTrack != null) {
            locationTrack.stopListener();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (recentList != null) {
            recentList.clear();
            recentList = null;
        }

        if (recentListKey != null) {
            recentListKey.clear();
            recentListKey = null;
        }

        super.onDestroy();
    }

    /**
     * Acquiring a full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released at
     * once, and ON_AFTER_RELEASE lets the screen stay on a little after release instead of turning
     * off immediately.
     */
    private void wakeUpDevice() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int level = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;

        PowerManager.WakeLock wakeLock = pm.newWakeLock(level, "appname::WakeLock");
        wakeLock.acquire();
        wakeLock.release();
    }


    /**
     * Linear scan of running services comparing fully qualified class names; true on the first
     * match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE is passed so no count limit cuts the list short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * startForegroundService requires the started service to call startForeground soon after, or
     * the platform stops it with an error.
     */
    public void startService() {
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    /**
     * Stops ForegroundService by explicit intent; the call has no effect when it is not running.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        stopService(serviceIntent);

    }

    /**
     * localTime is the device hour (0 to 23) and copyhour the city's; timeDifference starts as
     * their difference and calculatedhours holds the cross-midnight variant.
     */
    int localTime, copyhour;
    int timeDifference, calculatedhours;

    /**
     * Full "Country - City" label of the current selection, "" for the placeholder.
     */
    String City = "";

    String weatherCity;
    /**
     * Zone ID of the current selection, read by every ticker render; starts as "" and becomes the
     * sentinel at position 0.
     */
    String ContinentWithCity = "";

    /**
     * After getLocalTime, hour is in 12-hour form (1 to 12) and ampm carries the half.
     */
    int hour, minute, second, ampm;
    TextView time1, time2, time3, time4, time5, time6;
    TextView hourDifference;
    /**
     * disDifference holds the rounded km as text, or "" when no distance is shown; gmtResult is
     * passed to the details dialog.
     */
    String generatedCountry, generatedCity, hrDifference = "", disDifference = "", gmtResult = "";
    Button buttonMap;
    Button buttonDetails;
    ImageView flagImageView;
    ImageView imgsecond, imgminute, imghour;
    /**
     * Created at field initialisation on the thread that builds the activity, the main thread, so
     * runnables posted to it run there.
     */
    Handler mHandler = new Handler();
    LocationTrack locationTrack;
    String myLatitude;
    String myLongitude;
    /**
     * Device position from LocationTrack, null until geoCodeFinder first reads it.
     */
    Double deviceLatitude;
    Double deviceLongitude;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();

    /**
     * Coordinates of the selected city: null while a lookup runs or after it failed, NaN for a
     * missing field.
     */
    Double latDouble;
    Double lonDouble;
    /**
     * The most recent lookup; onPostExecute compares itself with it to drop stale answers.
     */
    RetrieveFeedTask geocodeTask;

    String countryNameDestination;
    String cityNameDestination;
    String weatherCity2;
    /**
     * Last computed distance in km, unrounded.
     */
    double distance;
    TextView distanceDifference;
    int localDay, localampm, date, day, month, year;
    String generatedCity2;
    String displayhour, displayminute, displaysecond, displayampm, displaydate, displaymonth, displayyear, displayday, localDisplayampm;
    String postfix;

    Drawable imgButtonAlarm;

    /**
     * True while the recent list is expanded.
     */
    private Boolean isLayoutRecentOpen = false;
    private Button btnRecent;
    Button buttonAlarm;
    private Button btnSettings;
    private Button btnCitySetAlarm;

    Typeface font;
    Typeface font2;
    Typeface font3;
    Typeface typefaceMedium;
    Typeface typefaceRegular;
    private int counter = 0;
    /**
     * Static spinner position saved in onPause and set by search; -1 until then, and onResume acts
     * only on values above 0.
     */
    public static int index = -1;
    /**
     * Table positions of recent selections, at most 10 and without duplicates.
     */
    private List<Integer> recentList = new ArrayList
            <Integer>();
    private List<Integer> recentListKey = new ArrayList
            <Integer>();
    CardView cardviewHourDistance;

    int indexOfMyView;
    private LinearLayout layoutRecent;
    private LinearLayout alarmSettingsLayoutView;
    HashMap<Integer, Integer> mapRecent = new HashMap
            <Integer, Integer>();

    ViewFlipper vf;
    SpinnerModel s;

    private Menu mMenu;
    private DrawerLayout drawer;

    public static String sDefSystemLanguage;

    public boolean isAlarmRunning = false;
    ConnectionReceiver connectionReceiver;

    ProgressDialog mProgressDialog;

    private FrameLayout adContainerView;
    private AdView adView;


    public static void isAnyObjectNull(Object... objects) {
        for (Object obj : objects) {
        }
    }

    /**
     * Opens the URL on the calling thread, decodes the whole body as UTF-8 and parses it as one
     * JSON object; the stream is closed in finally, so a parse failure still releases it, while IO
     * and JSON errors propagate to the caller.
     */
    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();

        try {
            // The charset is named explicitly, so the device default does not affect decoding.
            BufferedReader rd = new BufferedReader
                    (new InputStreamReader(is, Charset.forName("UTF-8")));

            String jsonText = readAll(rd);
            JSONObject json = new JSONObject(jsonText);
            return json;
        } finally {
            is.close();
        }
    }

    /**
     * Geocoding task: doInBackground fetches and parses the JSON off the main thread, and
     * onPostExecute applies it on the main thread.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject json;
        /**
         * Weak reference used to check that the activity is still alive and not finishing before
         * views are updated.
         */
        private final WeakReference<CustomSpinner> mainActivityWeakRef;

        public RetrieveFeedTask(CustomSpinner activity) {
            mainActivityWeakRef = new WeakReference
                    <CustomSpinner>(activity);

        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Errors are printed and json stays null, which onPostExecute reports with a toast.
         */
        protected JSONObject doInBackground(String... urls) {
            try {
                json = readJsonFromUrl(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each selection creates a new task, so after a failed fetch this field is still null.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A lookup for a city that has since been replaced by another selection is dropped.
            if (this != geocodeTask) {
                return;
            }
            try {
                // A non-null response is read as results, then the first entry's geometry.location
                // for the coordinates.
                if (response != null) {
                    JSONArray jsonArray = response.getJSONArray("results");
                    // An empty "results" array makes getJSONObject(0) throw JSONException, which
                    // is caught below, and latDouble/lonDouble then stay null. optDouble
                    // returns NaN when a field is missing.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject geometryObject = jsonObject.getJSONObject("geometry");
                    JSONObject locationObject = geometryObject.getJSONObject("location");
                    //___________ Get lat & Lng and assign to different values ______________//
                    latDouble = locationObject.optDouble("lat");
                    lonDouble = locationObject.optDouble("lng");

                } else {
                    // A null response means the fetch or parse failed in doInBackground.
                    Toast toast = Toast.makeText(CustomSpinner.this, " Location not found for a selected city", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // View updates happen only while the activity is alive and not finishing.
            if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {

                if (latDouble != null && lonDouble != null) {
                    geoCodeFinder();
                } else {
                    distanceDifference.setText("");
                    disDifference = "";
                    distanceDifference.setVisibility(View.GONE);
                    buttonDetails.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the device position and, with both positions known and non-zero, shows the rounded
     * kilometre distance and the details button; zero coordinates count as unknown.
     */
    public void geoCodeFinder() {

        // A new tracker on every call; onPause and onDestroy stop the one held last.
        locationTrack = new LocationTrack(CustomSpinner.this);

        if (locationTrack.canGetLocation()) {
            deviceLongitude = locationTrack.getLongitude();
            deviceLatitude = locationTrack.getLatitude();

            // Both pairs must be non-null; otherwise the distance row and details button are
            // hidden.
            if (latDouble != null && lonDouble != null && deviceLatitude != null && deviceLongitude != null) {
                // Exactly 0.0 in any coordinate is taken as no fix and leaves the views as they
                // were.
                if (deviceLatitude.doubleValue() != 0.0 && deviceLongitude.doubleValue() != 0.0 && latDouble.doubleValue() != 0.0 && lonDouble.doubleValue() != 0.0) {

                    distance = distance(deviceLatitude, deviceLongitude, latDouble, lonDouble, 'K');
                    int distanceKm = (int) Math.round(distance);
                    // The rounded distance is tested, so the same point, whose cosine can round
                    // just below 1 and leave a few metres, is hidden too; a NaN distance rounds to
                    // 0 and lands in the else branch as well.
                    if (distanceKm > 0) {
                        disDifference = String.valueOf(distanceKm);
                        distanceDifference.setText("\u2022 " + distanceKm + " KM away");
                        distanceDifference.setVisibility(View.VISIBLE);
                        buttonDetails.setVisibility(View.VISIBLE);
                    } else {
                        distanceDifference.setVisibility(View.GONE);
                        buttonDetails.setVisibility(View.GONE);
                    }
                }
            } else {
                distanceDifference.setVisibility(View.GONE);
                buttonDetails.setVisibility(View.GONE);
            }
        } else {
            // Without a location source LocationTrack shows its settings alert, and the distance
            // row keeps its current state.
            locationTrack.showSettingsAlert();
        }
    }


    /**
     * Returns the wanted permissions not yet granted, in their original order; empty when all are
     * granted.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }


    /**
     * Runtime check only on API 23 and up; earlier levels grant at install time, so true.
     */
    private boolean hasPermission(String permission) {
        if (isMarshmallowOrLater()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }


    /**
     * Greater than LOLLIPOP_MR1 (22) means API 23 or later.
     */
    private boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    /**
     * Re-checks each requested permission through hasPermission instead of reading grantResults;
     * if the platform says a rationale should be shown for the first rejected one, a dialog offers
     * to request the rejected set again. With no rationale nothing is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case ALL_PERMISSIONS_RESULT:
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    // Only the first rejected permission decides whether the rationale dialog
                    // appears.
                    if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                        showMessageOKCancel("These permissions are necessary for the application to work properly. Please allow access.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]),
                                                ALL_PERMISSIONS_RESULT);
                                    }
                                });
                    }

                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(CustomSpinner.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel in the rationale dialog closes the activity.
                        finish();
                    }
                })
                .create()
                .show();
    }


    // Calculate the distance between given lat and lng //
    private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        // Spherical law of cosines on degrees; the central angle becomes statute miles, then is
        // converted by unit: 'K' kilometres, 'N' nautical miles, anything else left in miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For identical or near-identical points, rounding can push the cosine slightly above 1,
        // and acos then returns NaN, or just below 1 and leave a few metres. Callers test the
        // rounded km, which is 0 in all these cases, and hide the distance row.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 nautical miles per degree times 1.1515 gives statute miles: two
        // equator points 1 degree of longitude apart give 69.09 miles, and times 1.609344 that is
        // 111.19 km.
        dist = dist * 60 * 1.1515;
        // geoCodeFinder always passes 'K'.
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Returns the first child whose data is not blank, untrimmed, or "" when none; text, CDATA and
     * comment nodes all implement CharacterData, so a non-blank comment child also qualifies.
     */
    public static String getCharacterDataFromElement(Element e) {
        NodeList child = e.getChildNodes();

        for (int i = 0; i < child.getLength(); i++) {

            // The instanceof test skips element children.
            if (child.item(i) instanceof CharacterData) {
                CharacterData cd = (CharacterData) child.item(i);
                String strData = cd.getData();
                if (strData != null && strData.trim().length() > 0)
                    return cd.getData();
            }
        }
        return "";
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null &&
                connMgr.getActiveNetworkInfo().isConnected());
    }

    /**
     * Reads one char at a time until -1; the BufferedReader passed in keeps those reads cheap.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, and createBitmap then throws, so this needs a sized drawable.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Maps the store key to a rating link: "google" opens the market details page, "samsung" its
     * store page, "unknown" gives no link, and any other key blanks the message too. Either button
     * restores isDialogOpen and the banner.
     */
    public void showDialogForReview(Context context, String store, String message) {

        String url = "";
        if ("google".equals(store)) {
            url = "market://details?id=" + getPackageName();
        } else if ("samsung".equals(store)) {
            url = "https://apps.samsung.com/appquery/AppRating.as?appId=" + getPackageName();
        } else if ("unknown".equals(store)) {
            url = "";
        } else {
            url = "";
            // Any unrecognised store key also blanks the message, so the dialog shows no text.
            message = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View custom_dialog_review = factory.inflate(
                R.layout.custom_dialog_review, null);
        ((TextView) custom_dialog_review.findViewById(R.id.txt_review_message)).setText(message);
        // Copied to a final local so the listener can use it.
        final String finalUrl = url;
        builder.setView(custom_dialog_review).setPositiveButton("Rate It Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!finalUrl.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(finalUrl));
                    startActivity(intent);
                }
                dialogInterface.dismiss();
                isDialogOpen = false;
                layoutForBanner.setVisibility(View.VISIBLE);

            }
        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                isDialogOpen = false;
                layoutForBanner.setVisibility(View.VISIBLE);
            }
        });

        // Set before show, so a drawer state change during the dialog keeps the banner hidden.
        isDialogOpen = true;
        layoutForBanner.setVisibility(View.GONE);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons exist only after show(), so styling follows it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.alert_dialog_bg);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(20, 0, 20, 0);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(20, 0, 20, 0);
        alertDialog.setCanceledOnTouchOutside(false);
        // With no known store the rate button is hidden and Later becomes Close.
        if ("unknown".equals(store)) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("Close");
        }
    }

    /**
     * Creates a fresh AdView, replaces whatever the container held, sizes it to the container and
     * requests an ad; adView keeps it for pause, resume and destroy.
     */
    private void loadBanner() {

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner));

        // Clearing first keeps only one AdView in the container.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Adaptive banner width in dp: the container width in pixels, or the screen width before
     * layout, divided by density; 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Zero before the container is laid out, hence the fallback below.
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Toggles the recent list: when closed and non-empty it rebuilds one card per stored position
     * and slides the list in; when empty it shows a styled toast; when open it folds the list.
     */
    private void recentHistoryListener() {

        if (!isLayoutRecentOpen) {
            if (recentList != null && recentList.size() > 0) {
                Drawable collapse = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_collapse);
                btnRecent.setCompoundDrawablesWithIntrinsicBounds(null, null, collapse, null);
                // Old rows are removed so each opening rebuilds the list from recentList.
                if (hasChildren(layoutRecent)) {
                    layoutRecent.removeAllViews();
                }
                // Sorting is in place, so recentList is left in table order; once sorted,
                // addDataSharedPreference evicts the lowest position rather than the oldest when
                // full, e.g. [150, 3] becomes [3, 150] and 3 goes first.
                Collections.sort(recentList);
                for (int indx = 0; indx < recentList.size(); indx++) {
                    Log.d("map values", " index: " + String.valueOf(recentList.get(indx)));
                    createView(recentList.get(indx));
                }

                layoutRecent.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(CustomSpinner.this.context, R.anim.slide_top_to_bottom);
                layoutRecent.startAnimation(animation);
                isLayoutRecentOpen = true;

            } else {
                Toast toast = Toast.makeText(this.context, "Your recent history is empty", Toast.LENGTH_LONG);
                // Halves the default offsets while centring the toast.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                TextView tv = new TextView(this.context);
                tv.setBackgroundColor(Color.DKGRAY);
                tv.setTextColor(Color.WHITE);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recent_history, 0, 0, 0);
                tv.setTextSize(16);
                tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                tv.setPadding(10, 10, 10, 10);
                tv.setCompoundDrawablePadding(16);
                String message = "Your recent history is empty";
                tv.setText(message);
                toast.setView(tv);
                toast.show();
            }
        } else {
            collapseRecentView();
        }
    }

    /**
     * No-op when already closed; otherwise restores the expand arrow, plays the slide-up animation
     * and hides the list.
     */
    private void collapseRecentView() {
        if (isLayoutRecentOpen) {
            Drawable expand = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
            btnRecent.setCompoundDrawablesWithIntrinsicBounds(null, null, expand, null);

            Animation animation = AnimationUtils.loadAnimation(CustomSpinner.this.context, R.anim.slide_bottom_to_top);
            layoutRecent.startAnimation(animation);
            // Hidden right away; the animation plays on the view as it goes.
            layoutRecent.setVisibility(View.GONE);
            isLayoutRecentOpen = false;
        }
    }


    /**
     * Keeps at most 10 distinct positions, in memory only; onStop persists them. A new position on
     * a full list replaces the element at index 0, and a repeat changes nothing.
     */
    private void addDataSharedPreference(int position) {
        if (recentList.size() == 10) {
            if (!recentList.contains(position)) {
                recentList.remove(0);
                recentList.add(position);
            }
        } else {
            if (!recentList.contains(position)) {
                recentList.add(position);
            }
        }
    }

    /**
     * One history row: flag, label and remove icon in a card appended to layoutRecent. Tapping the
     * label selects that position in the spinner, which runs onItemSelected, and folds the list.
     */
    private void createView(final int myIndex) {

        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        card.setLayoutParams(cardParams);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        p.setMargins(10, 0, 10, 20);
        card.requestLayout();
        card.setRadius(8);
        card.setMaxCardElevation(8);
        card.setBackgroundResource(R.drawable.three_integrated_background_color1);
        card.setId(View.generateViewId());


        LinearLayout linearLayoutRow = new LinearLayout(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(15, 0, 0, 5);
        linearParams.weight = 14;
        linearLayoutRow.setLayoutParams(linearParams);
        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutRow.setGravity(Gravity.CENTER);

        ImageView imgView = new ImageView(this);
        imgView.setPadding(10, 10, 5, 10);

        // Flag at up to 130 by 91, only ever scaled down, with a placeholder while loading; the
        // callback does nothing on success or error.
        String url = "https://flags.example/country-flags/master/png250px/" + countryCode[myIndex] + ".png";
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.world_time_icon)
                .resize(130, 91)
                .onlyScaleDown()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(imgView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }

                });


        TextView textView = new TextView(this);
        textView.setText(city[myIndex]);
        LinearLayout.LayoutParams text1Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text1Param.weight = 8;
        textView.setLayoutParams(text1Param);
        textView.setPadding(5, 10, 10, 10);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textView.setClickable(true);

        // myIndex is the table position captured for this row.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                citySpinner.setSelection(myIndex);
                collapseRecentView();
            }
        });

        ImageView imgRemoveHistory = new ImageView(this);
        imgRemoveHistory.setPadding(10, 10, 10, 10);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_remove_recent, getApplicationContext().getTheme());
        imgRemoveHistory.setImageDrawable(drawable);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.weight = 0.2f;
        imgRemoveHistory.setLayoutParams(imgParams);
        imgRemoveHistory.setClickable(true);

        imgRemoveHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The card's index is looked up at click time, since earlier removals shift the
                // remaining children.
                ViewGroup layoutCard = (ViewGroup) card.getParent();
                indexOfMyView = layoutCard.indexOfChild(card);
                layoutRecent.removeViewAt(indexOfMyView);
                // Keeps recentList in step with the rows; removing the last entry resets the
                // spinner and folds the list.
                removeElement(recentList, myIndex);

            }
        });

        linearLayoutRow.addView(imgView);
        linearLayoutRow.addView(textView);
        linearLayoutRow.addView(imgRemoveHistory);

        card.addView(linearLayoutRow);
        layoutRecent.addView(card);


    }

    Boolean findKey(SharedPreferences sharedPreferences, int value) {

        Map<String, ?> allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

            if (value == (Integer.parseInt(entry.getValue().toString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the group has at least one child.
     */
    public static boolean hasChildren(ViewGroup group) {
        return group.getChildCount() > 0;
    }

    /**
     * Removes target by value: indexOf gives its slot and remove(int) drops it. target must be
     * present, since -1 would throw IndexOutOfBoundsException.
     */
    void removeElement
            (List<Integer> items, Integer target) {
        items.remove(items.indexOf(target));
        // An emptied history returns the spinner to the placeholder and folds the list.
        if (items.isEmpty()) {
            citySpinner.setSelection(0);
            collapseRecentView();
        }
    }


    /**
     * Not-cancelable message dialog with an HTML body and a custom title view.
     */
    private void showDialogForAlarmClock(String msg) {

        //Setting message manually and performing action on button click
        TextView tv = new TextView(context);
        tv.setText("World Time Clock");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(20, 20, 20, 20);
        tv.setTextSize(20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        tv.setTextColor(ContextCompat.getColor(this.context, R.color.white));


        TextView tvMessage = new TextView(context);
        // FROM_HTML_MODE_COMPACT needs API 24; older levels use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.setText(
                    Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvMessage.setText(Html.fromHtml(msg));
        }

        tvMessage.setPadding(10, 10, 10, 10);
        tvMessage.setTextSize(15);
        tvMessage.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        tvMessage.setTextColor(getColor(R.color.white));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK opens the spinner dropdown so the user can choose a city.
        builder.setCustomTitle(tv)
                .setView(tvMessage)
                .setIcon(R.drawable.world_time_icon)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        citySpinner.performClick();
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.side_nav_bar);

        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextSize(22f);
        btnPositive.setTextColor(getColor(R.color.white));
    }


    /**
     * Sends a plain-text share intent through the result launcher; its result is ignored.
     */
    public void shareApp(String msg) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareTitle = "Download the app from the link below";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);

        // No chooser is wrapped around the intent; the system resolves it directly.
        startActivityIntent.launch(sharingIntent); //share app
    }

    /**
     * Explains the overlay requirement; OK goes on to the settings screen, Cancel just closes.
     */
    private void showMessageForFloatingPermission(String message) {
        new AlertDialog.Builder(CustomSpinner.this)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick
                            (DialogInterface dialog, int which) {
                        checkFloatingPermission();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Launches the overlay settings page only when the permission is still missing.
     */
    public void checkFloatingPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // The package URI opens this app's entry instead of the general list.
            Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityFloatingPermission.launch(myIntent);
        }
    }

    @Override
    public void onPanelClosed(int featureId, @NonNull Menu menu) {
    }

    /**
     * Runs only for configuration changes the activity handles itself; otherwise the activity is
     * recreated and onCreate resets both language fields. The updated value is compared in
     * onResume.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Static, so onResume sees the new language.
        changedLanguage = Locale.getDefault().getLanguage();
        System.out.println(changedLanguage);

    }

    /**
     * Dispatches drawer items, then closes the drawer and reports the item handled for every item.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.about_this_app) {
            startActivity(new Intent(CustomSpinner.this, com.pelletia.worldtimeweather.AboutUs.class));
            overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);

        } else if (id == R.id.share_this_app) {
            String msg = "https://play.google.com/store/apps/details?id=" + "com.pelletia.worldtimeweather";
            shareApp(msg);

        } else if (id == R.id.app_policy) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/apps/policy.php"));
            startActivity(browserIntent);
            overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);

        } else if (id == R.id.rate_this_app) {
            PackageManager packageManager = context.getPackageManager();
            // The installer package picks the store link; a sideloaded install returns null, which
            // takes the unknown branch.
            String installerPackageName = packageManager.getInstallerPackageName("com.pelletia.worldtimeweather");

            if ("com.android.vending".equals(installerPackageName)) {
                showDialogForReview(CustomSpinner.this, "google", "Do you like this app?\n\nPlease take a moment to rate this app in Google Play Store.");
            } else if ("com.sec.android.app.samsungapps".equals(installerPackageName)) {
                showDialogForReview(CustomSpinner.this, "samsung", "Do you like this app?\n\nPlease take a moment to rate this app in Galaxy App Store.");
            } else {
                showDialogForReview(CustomSpinner.this, "unknown", "App store identification unknown.\nYou don't have any app that can open this link");
            }
        } else if (id == R.id.alarm_settings) {

            DialogActivitySetAlarm cdd = new DialogActivitySetAlarm(CustomSpinner.this, true);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.show();

        } else if (id == R.id.contact) {

            String to = "contact@developer.example";
            String subject = "Subject";
            String message = "Body";

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", to, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } else if (id == R.id.yosidroid_in_play) {
            startActivity(new Intent(CustomSpinner.this, com.pelletia.worldtimeweather.YosidroidAppList.class));
            overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);

        } else if (id == R.id.exit) {

            // Drawer exit releases the ticker, canvas and icon before finish().
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            if (canvas != null) {
                canvas.setBitmap(null);
                canvas = null;
            }
            if (icon != null) {
                icon.recycle();
                icon = null;

            }

            randomGenerator = new Random();
            randomInt = randomGenerator.nextInt(100);

            finish();
        }

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    //Search Techniques//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mMenu is kept so a search selection can collapse the search action.
        mMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.custom_spinner, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        // flipPage decides the search action's visibility.
        if (flipPage) {
            searchItem.setVisible(true);
        } else if (!flipPage) {
            searchItem.setVisible(false);
        }

        // Opening search folds both panels.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                collapseRecentView();
                if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
                    alarmSettingsLayoutView.setVisibility(View.GONE);
                    imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
                    buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
                }
            }
        });

        final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        // Suggestions are the full city labels; the adapter filters them as the user types.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, city);
        // Set the adapter
        searchAutoComplete.setAdapter(cityAdapter);

        if (searchAutoComplete != null) {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.search_background, null);
            searchAutoComplete.setDropDownBackgroundDrawable(d);
        }
        // Handles a suggestion tap: maps the label back to a table index, selects it, then
        // collapses the search.
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // AutoCompleteTextView: Locate the selected item
                String selectedPoi = (String) parent.getItemAtPosition(position);
                searchAutoComplete.setText(selectedPoi);

                // The clicked position is within the filtered list, not the table, so the label is
                // matched back to its table index; the first match wins.
                for (int i = 0; i < city.length; i++) {
                    if (city[i].equals(selectedPoi)) {
                        // here check the index to be searched so that we can select that particular item using Spinner
                        index = i;
                        // Also updates index for onResume. If the city is already selected no
                        // onItemSelected follows, so the addition below still records it;
                        // otherwise whichever adds first wins and the contains check skips the
                        // other.
                        citySpinner.setSelection(index);
                        // The placeholder is never added to the history.
                        if (index > 0) {
                            addDataSharedPreference(index);
                        }

                        break;
                    }
                }
                //  Clear the focus of search view after item selection
                searchAutoComplete.clearFocus();
                // This method is used to close the search view
                if (mMenu != null) mMenu.findItem(R.id.search).collapseActionView();
            }
        });
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Uses the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    /**
     * Any options menu opening folds the alarm panel.
     */
    @Override
    public boolean onMenuOpened(int featureId, @NonNull Menu menu) {

        if (alarmSettingsLayoutView.getVisibility() == View.VISIBLE) {
            alarmSettingsLayoutView.setVisibility(View.GONE);
            imgButtonAlarm = btnRecent.getContext().getResources().getDrawable(R.drawable.ic_recent_exapnd);
            buttonAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null, imgButtonAlarm, null);
        }
        return true;
    }


    /**
     * Overflow menu actions, parallel to the drawer items; the exit item performs the same release
     * as the drawer's exit.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.about) {
            startActivity(new Intent(CustomSpinner.this, com.pelletia.worldtimeweather.AboutUs.class));
        } else if (itemId == R.id.share) {
            String msg = "https://galaxy.store/clocktime";
            shareApp(msg);

        } else if (itemId == R.id.settings) {

            DialogActivitySetAlarm cdd = new DialogActivitySetAlarm(CustomSpinner.this, true);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.show();

        } else if (itemId == R.id.myweb) {
            Intent browserIntent = new Intent("com.pelletia.worldtimeweather.WEBVIEWFORAPPS");
            browserIntent.putExtra("name", "http://developer.example/");
            startActivity(browserIntent);
            overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);
        } else if (itemId == R.id.applist) {
            startActivity(new Intent(CustomSpinner.this, com.pelletia.worldtimeweather.YosidroidAppList.class));
            overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out);

        } else if (itemId == R.id.exit) {

            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            if (canvas != null) {
                canvas.setBitmap(null);
                canvas = null;
            }
            if (icon != null) {
                icon.recycle();
                icon = null;

            }
            randomGenerator = new Random();
            randomInt = randomGenerator.nextInt(100);
            finish();
        }
        return false;

    }

}
