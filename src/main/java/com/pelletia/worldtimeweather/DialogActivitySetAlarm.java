/*
 * Shows a full-screen dialog over a CustomSpinner where the user picks a weekday and time for one
 * city, then lists the saved alarms as cards. onCreate reads the city handed over in
 * "SELECTED_CITY_ALARM", splits its name, and calls addListenerOnButton, which binds the views,
 * builds a card for each record in "CITY_IN_ALARM" and wires the buttons. Save runs showTime,
 * which builds the colon-joined alarm record; Set Alarm only reads that record, so Save must come
 * first. ForegroundAlarmService is started or stopped by the switch, by saving an alarm, and by
 * removing the last card. The "PLAY_SOUND" and "ALARM_RUNNING" preference flags are written here
 * and read by other code.
 */
package com.pelletia.worldtimeweather;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Keeps the owning CustomSpinner for context, preferences and its citySpinner, along with the
 * parsed city fields and the last alarm record built by showTime.
 */
public class DialogActivitySetAlarm extends Dialog {

    public CustomSpinner activity;
    /**
     * timeZone, cityCountryName and countryCode are filled only from the "selected_city"
     * preference; they stay null when that key is absent.
     */
    public String timeZone;
    public String cityCountryName;
    public String cityName;
    /**
     * When true, onCreate replaces the time picker with the status panel that holds the Stop and
     * Close buttons.
     */
    private boolean isShowAlarmSetting;
    public String countryCode;
    public String countryName;
    private TextView time;
    private TimePicker timePicker1;
    private int hour;
    private int min;
    private Calendar calendar;
    private Button btnSave, btnCancel, btnChange, btnSetAlarm, btnStop, btnAddCity,btnClose;

    /**
     * "AM" or "PM", as chosen by the most recent showTime call.
     */
    private String format = "";
    private String digitalTimeString = "";
    private RadioGroup radiobuttonGroupForDays;
    private RadioButton radioSelectedButton;
    private RadioButton sun, mon, tue, wed, thu, fri, sat;
    /**
     * Set by the Save handler before it calls showTime, which reads it into the displayed text and
     * the record.
     */
    private String strDayName = "";
    private TextView pickTimeTitleView;

    /**
     * Eight colon-separated fields: country, code, city, time zone, day, hour, minute, AM/PM;
     * createView and the Set Alarm handler split it and read indices 0 to 7.
     */
    private String dataCityNameDayNameHourMinuteAmPm;
    LinearLayout pickTimeLayout;
    LinearLayout layoutSetAlarmAndButtons;
    LinearLayout setAlarmLayout;
    LinearLayout stopCancelButtonLayout;
    LinearLayout layoutForCitiesInAlarmList;
    ProgressBar progressBarHorizontal;

    /**
     * Holds the records loaded from "CITY_IN_ALARM" plus those added while the dialog is open;
     * setAlarmForCity caps its size at seven.
     */
    private List<String> citiesInList = new ArrayList<>();
    TextView countryCityNameTitleView1;
    TextView countryCityNameTitleView2;
    TextView countryCityNameTitleView3;
    TextView alarmListViewTitle;
    private SwitchMaterial switchMaterial;

    Typeface font, font2;

    /**
     * The flag is only stored here; it takes effect in onCreate after the views are bound.
     */
    public DialogActivitySetAlarm(CustomSpinner activity, boolean isShowAlarmSetting) {
        super(activity);
        this.activity = activity;
        this.isShowAlarmSetting = isShowAlarmSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AssetManager assetManager = activity.getAssets();
        // font2 is applied to the message text of showDialogForAlarm's alert.
        font = Typeface.createFromAsset(assetManager, "PTN57F.ttf");
        font2 = Typeface.createFromAsset(assetManager, "PTN57F.ttf");

        // A window feature has to be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity_set_alarm);
        // Runs after setContentView so the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // One-shot hand-off in the form "name:zone:code"; for example, "France -
        // Paris:Europe/Paris:fr" gives cityCountryName "France - Paris", timeZone "Europe/Paris"
        // and countryCode "fr".
        SharedPreferences sharedPref = activity.getSharedPreferences("SELECTED_CITY_ALARM", Context.MODE_PRIVATE);
        Map<String, ?> prefsMap = sharedPref.getAll();
        if (prefsMap.containsKey("selected_city")) {
            String result = sharedPref.getString("selected_city", "");
            String[] dataValueArray = result.split(":");
            cityCountryName = dataValueArray[0];
            timeZone = dataValueArray[1];
            countryCode = dataValueArray[2];
            // The key is removed at once, so reopening the dialog without a fresh hand-off leaves
            // the city fields null.
            sharedPref.edit().remove("selected_city").commit();
        }

        // The name must contain " - " with the country on the left. For example, "France - Paris"
        // gives countryName "France" and cityName "Paris", and "Haiti - Port-au-Prince" keeps
        // its hyphenated city. Without the separator, index 1 throws.
        if (cityCountryName != null && !cityCountryName.isEmpty()) {
            String[] nameValueArray = cityCountryName.split(" - ");
            countryName = nameValueArray[0].trim();
            cityName = nameValueArray[1].trim();

        }

        // Must come after the name parsing above, because the titles and the Set Alarm label read
        // cityName.
        addListenerOnButton();

        // Both branches show the status panel and hide the picker; they differ only in the
        // progress bar and the switch state.
        if (isShowAlarmSetting) {
            boolean isRunning = isMyServiceRunning(ForegroundAlarmService.class);
            if (isRunning) {
                pickTimeLayout.setVisibility(View.GONE);
                layoutSetAlarmAndButtons.setVisibility(View.VISIBLE);
                setAlarmLayout.setVisibility(View.GONE);
                stopCancelButtonLayout.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                progressBarHorizontal.setVisibility(View.VISIBLE);
                // addListenerOnButton already set the switch from the same check, so this fires
                // its listener only if the service state changed between the two checks.
                switchMaterial.setChecked(true);
            } else {
                pickTimeLayout.setVisibility(View.GONE);
                layoutSetAlarmAndButtons.setVisibility(View.VISIBLE);
                setAlarmLayout.setVisibility(View.GONE);
                stopCancelButtonLayout.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                progressBarHorizontal.setVisibility(View.GONE);
                switchMaterial.setChecked(false);
            }
        }
    }

    // Set all the views
    public void addListenerOnButton() {
        // mediumFont is used for the titles and the switch, regularFont for every button.
        Typeface mediumFont = Typeface.create("sans-serif-medium", Typeface.BOLD);
        Typeface regularFont = Typeface.create("sans-serif", Typeface.NORMAL);

        progressBarHorizontal = findViewById(R.id.progressBarHorizontal);

        pickTimeLayout = findViewById(R.id.pickTimeLayout);
        layoutSetAlarmAndButtons = findViewById(R.id.layoutSetAlarmAndButtons);
        setAlarmLayout = findViewById(R.id.setAlarmLayout);
        stopCancelButtonLayout = findViewById(R.id.stopCancelButtonLayout);
        layoutForCitiesInAlarmList = findViewById(R.id.layoutForCitiesInAlarmList);

        time = findViewById(R.id.selectdTimeView);

        countryCityNameTitleView1 = findViewById(R.id.countryCityNameTitleView1);
        countryCityNameTitleView1.setTypeface(mediumFont);
        countryCityNameTitleView2 = findViewById(R.id.countryCityNameTitleView2);
        countryCityNameTitleView2.setTypeface(mediumFont);
        countryCityNameTitleView3 = findViewById(R.id.countryCityNameTitleView3);
        countryCityNameTitleView3.setTypeface(mediumFont);
        alarmListViewTitle = findViewById(R.id.alarmListViewTitle);
        alarmListViewTitle.setTypeface(mediumFont);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setTypeface(regularFont);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTypeface(regularFont);
        btnChange = findViewById(R.id.btnChange);
        btnChange.setTypeface(regularFont);
        btnSetAlarm = findViewById(R.id.btnSetAlarm);
        btnSetAlarm.setTypeface(regularFont);
        btnStop = findViewById(R.id.btnStop);
        btnStop.setTypeface(regularFont);
        btnAddCity = findViewById(R.id.btnAddCity);
        btnAddCity.setTypeface(regularFont);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setTypeface(regularFont);

        radiobuttonGroupForDays = findViewById(R.id.radiobuttonGroupForDays);
        sun = findViewById(R.id.sunday);
        mon = findViewById(R.id.monday);
        tue = findViewById(R.id.tuesday);
        wed = findViewById(R.id.wednesday);
        thu = findViewById(R.id.thursday);
        fri = findViewById(R.id.friday);
        sat = findViewById(R.id.saturday);

        switchMaterial = findViewById(R.id.switchMaterial);
        switchMaterial.setTypeface(mediumFont);

        timePicker1 = findViewById(R.id.timePicker1);

        // These setChecked calls come before the listener is attached below, so they only sync the
        // switch and never start or stop the service.
        boolean isRunning = isMyServiceRunning(ForegroundAlarmService.class);
        if (isRunning) {
            countryCityNameTitleView3.setText("Alarm Clock is running...");
            switchMaterial.setChecked(true);
        } else {
            countryCityNameTitleView3.setText("Alarm Clock is not running yet.");
            switchMaterial.setChecked(false);
        }

        // Stop is visible only while the "is_sound_play" flag is true.
        SharedPreferences sharedPrefSound = activity.getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
        boolean playSound = sharedPrefSound.getBoolean("is_sound_play", false);
        if (!playSound) {
            btnStop.setVisibility(View.GONE);
        } else {
            btnStop.setVisibility(View.VISIBLE);
        }

        // If cities are in the alarm list preference
        SharedPreferences sharedPrefCities = activity.getSharedPreferences("CITY_IN_ALARM", Context.MODE_PRIVATE);
        // Each stored value is a full alarm record keyed by city name; cards follow whatever order
        // the map iterates.
        for (Map.Entry<String, ?> entry : sharedPrefCities.getAll().entrySet()) {
            String data = entry.getValue().toString();
            citiesInList.add(data);
            createView(data);
        }

        // If nothing in the list preference
        if (citiesInList == null || citiesInList.isEmpty()) {
            alarmListViewTitle.setText("No City in the Alarm Clock List");
        }

        countryCityNameTitleView1.setText("Pick Alarm time for " + cityName);

        // If the alarm sound is playing
        if (sharedPrefSound.getBoolean("is_sound_play", false)) {
            // While sound is playing, the status panel replaces the picker whatever
            // isShowAlarmSetting says.
            layoutSetAlarmAndButtons.setVisibility(View.VISIBLE);
            setAlarmLayout.setVisibility(View.GONE);
            pickTimeLayout.setVisibility(View.GONE);
            stopCancelButtonLayout.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            progressBarHorizontal.setVisibility(View.VISIBLE);
        } else {
            pickTimeLayout.setVisibility(View.VISIBLE);
            layoutSetAlarmAndButtons.setVisibility(View.GONE);
            progressBarHorizontal.setVisibility(View.GONE);
        }

        // Select time and day to set to alarm clock
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local Calendar hides the unused field of the same name.
                Calendar calendar = Calendar.getInstance();

                // Calendar.HOUR is the 12-hour field (0-11), while the picker returns 0-23, so
                // the picked hour is compared in its 0-11 form.
                int cHour = calendar.get(Calendar.HOUR);
                int cMinute = calendar.get(Calendar.MINUTE);

                int pickedHour = 0;
                hour = timePicker1.getCurrentHour();
                min = timePicker1.getCurrentMinute();
                // For example, picking 14:30 at 2:30 PM gives pickedHour 2 and cHour 2, so it
                // counts as unpicked; picking 2:30 AM at that moment matches too, because AM/PM is
                // dropped.
                pickedHour = hour % 12;

                Log.d("time", "Now hour " + cHour + " Now minute " + cMinute + " *** picked hour " + pickedHour + " picked minute " + min);

                // The picker opens at the current time, so an unchanged picker is rejected, but
                // only to the exact minute.
                if (cHour == pickedHour && cMinute == min) {
                    showDialogForAlarm("Sorry, You need to pick hour and time.");
                } else if (radiobuttonGroupForDays.getCheckedRadioButtonId() == View.NO_ID) {
                    showDialogForAlarm("Sorry! Please select day of the week.");
                } else {
                    // The radio group allows only one checked day, so the first true test in week
                    // order is the only one.
                    strDayName = sun.isChecked() ? "Sunday" : mon.isChecked() ? "Monday" : tue.isChecked() ? "Tuesday"
                            : wed.isChecked() ? "Wednesday" : thu.isChecked() ? "Thursday" : fri.isChecked() ? "Friday" :
                            sat.isChecked() ? "Saturday" : "";

                    Log.d("day", strDayName);

                    // Builds dataCityNameDayNameHourMinuteAmPm, which the Set Alarm handler splits
                    // next.
                    showTime(hour, min);

                    // Swaps the picker for the confirm panel, where Set Alarm saves the record and
                    // Close dismisses.
                    pickTimeLayout.setVisibility(View.GONE);
                    layoutSetAlarmAndButtons.setVisibility(View.VISIBLE);
                    setAlarmLayout.setVisibility(View.VISIBLE);
                    btnSetAlarm.setText("Set Alarm Clock for " + cityName);
                    stopCancelButtonLayout.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                }

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Of the eight split fields, only the city name is used, as the preference key for
                // the duplicate check.
                String[] recentDataValueArray = dataCityNameDayNameHourMinuteAmPm.split(":");
                String countryValue = recentDataValueArray[0];
                String countryCodeValue = recentDataValueArray[1];
                String cityNameValue = recentDataValueArray[2];
                String timeZoneValue = recentDataValueArray[3];
                String dayName = recentDataValueArray[4];
                String hour = recentDataValueArray[5];
                String minute = recentDataValueArray[6];
                String amPm = recentDataValueArray[7];


                SharedPreferences sharedPrefCities = activity.getSharedPreferences("CITY_IN_ALARM", Context.MODE_PRIVATE);

                // If one city selected by user is already in the preferences, do not save, if user wants to change, delete the city and save a day name and time
                if (!sharedPrefCities.contains(cityNameValue)) {
                    setAlarmForCity();
                } else {
                    showDialogForAlarm(cityNameValue +
                            " has already an alarm clock set in the list." +
                            "If you want to set a new alarm clock for this city, first remove it from the list.");
                }

            }
        });

        // Change only closes the dialog; the picked time is not kept.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Stop
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop clears the sound flag but leaves the service running; the pulse in
                // createView cancels itself on its next frame once it sees the flag false.
                if (isMyServiceRunning(ForegroundAlarmService.class)) {
                    SharedPreferences sharedPref = activity.getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
                    sharedPref.edit().putBoolean("is_sound_play", false).commit();
                    btnStop.setVisibility(View.GONE);
                    countryCityNameTitleView3.setText("Alarm Clock is running...");
                }
            }
        });

        btnAddCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the host's city picker before closing this dialog.
                activity.citySpinner.performClick();
                dismiss();
            }
        });

        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on starts the service only if it is not already running;
                // turning it off always calls stopMyService.
                if (isChecked) {
                    if (!isMyServiceRunning(ForegroundAlarmService.class)) {
                        startMyService();
                    } else {
                        setViewVisibilityRunningService();
                    }
                } else {
                    stopMyService();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    // Show set time and build the alarm data string
    public void showTime(int hour, int min) {
        // Maps the picker's 0-23 hour to 12-hour form: 0 gives 12 AM, 12 gives 12 PM, 15 gives 3
        // PM and 9 gives 9 AM.
        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }

        String paddingMinute = "";
        // Pads the minute to two digits, so 5 becomes "05"; the hour is not padded.
        if (min < 10) {
            paddingMinute = "0" + min;
        } else {
            paddingMinute = Integer.toString(min);
        }

        countryCityNameTitleView2.setText("Your alarm's pick time for " + cityName);
        digitalTimeString = Integer.toString(hour) + ":" + paddingMinute + " " + format;
        time.setText(strDayName + " " + digitalTimeString);

        // For example, Paris on Monday at 15:05 gives
        // "France:fr:Paris:Europe/Paris:Monday:3:05:PM".
        dataCityNameDayNameHourMinuteAmPm = countryName + ":" + countryCode + ":" + cityName + ":" + timeZone + ":" + strDayName + ":" + Integer.toString(hour) + ":" + paddingMinute + ":" + format;
        Log.d("cityData", dataCityNameDayNameHourMinuteAmPm);
    }

    // alert dialog
    private void showDialogForAlarm(String msg) {
        // A custom title view lets the title be centered and colored with the app's colors.
        TextView title = new TextView(activity);
        title.setText("World Time Clock");
        title.setGravity(Gravity.CENTER);
        title.setPadding(20, 20, 20, 20);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        title.setTextColor(ContextCompat.getColor(activity,R.color.white));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.world_time_icon)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Left empty; the positive button dismisses the alert by itself.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        final AlertDialog alert = builder.create();
        // show() has to come first, because getButton and findViewById return views only once the
        // alert is built and showing.
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.side_nav_bar);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.white));
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTypeface(font2);
        messageText.setTextSize(21);
        messageText.setTextColor(Color.WHITE);

    }

    // Create views for listing cities in the list
    private void createView(String data) {

        // Expects the eight-field record that showTime builds; fewer fields throw on indexing.
        String[] recentDataValueArray = data.split(":");
        String countryValue = recentDataValueArray[0];
        String countryCodeValue = recentDataValueArray[1];
        String cityNameValue = recentDataValueArray[2];
        String timeZoneValue = recentDataValueArray[3];
        String dayName = recentDataValueArray[4];
        String hour = recentDataValueArray[5];
        String minute = recentDataValueArray[6];
        String amPm = recentDataValueArray[7];

        // Card holding one city of the alarm list
        CardView cardView = new CardView(activity);
        LinearLayout.LayoutParams paramsForcardView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(paramsForcardView);

        // The params set just above are LinearLayout.LayoutParams, which extend
        // MarginLayoutParams, so the cast holds; requestLayout applies the new margins.
        ViewGroup.MarginLayoutParams cardViewMarginParams = (ViewGroup.MarginLayoutParams) cardView
                .getLayoutParams();
        cardViewMarginParams.setMargins(10, 0, 10, 20);
        cardView.requestLayout();

        cardView.setRadius(8);
        cardView.setMaxCardElevation(8);
        cardView.setBackgroundResource(R.drawable.search_background);
        // Each card gets a generated id so that cards created in one session never share an id.
        cardView.setId(View.generateViewId());

        LinearLayout layoutForTableRowSide = new LinearLayout(activity);
        LinearLayout.LayoutParams paramsFortableRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsFortableRow.setMargins(15, 0, 0, 5);
        paramsFortableRow.weight = 14;
        layoutForTableRowSide.setLayoutParams(paramsFortableRow);
        layoutForTableRowSide.setOrientation(LinearLayout.HORIZONTAL);
        layoutForTableRowSide.setGravity(Gravity.CENTER);

        ImageView flagImageView = new ImageView(activity);
        flagImageView.setPadding(10, 10, 5, 10);

        // The flag image address is built by appending the record's country code and ".png".
        String urlFlagImg = "https://raw.githubusercontent.com/example-user/country-flags/master/png250px/" + countryCodeValue + ".png";

        // Picasso loads the flag in the background and shows the app icon until it arrives;
        // onlyScaleDown keeps small images from being enlarged to 130x91, and NO_CACHE skips the
        // memory cache.
        Picasso.get()
                .load(urlFlagImg)
                .placeholder(R.drawable.world_time_icon)
                .resize(130, 91)
                .onlyScaleDown()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(flagImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        TextView alarmText = new TextView(activity);
        LinearLayout.LayoutParams paramsForText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsForText.weight = 8;
        alarmText.setLayoutParams(paramsForText);
        alarmText.setPadding(5, 10, 10, 10);
        alarmText.setTextSize(14);
        alarmText.setGravity(Gravity.CENTER);
        alarmText.setTextColor(activity.getColor(R.color.colorPrimaryDark));

        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alarmText.setText(Html.fromHtml("Alarm set for " + dayName + " at <b>" + hour + ":" + minute + " " + amPm + "</b><br><b>" + cityNameValue + "</b>  local time",
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            alarmText.setText(Html.fromHtml("Alarm set for " + dayName + " at <b>" + hour + ":" + minute + " " + amPm + "</b><br><b>" + cityNameValue + "</b>  local time"));
        }

        alarmText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        alarmText.setClickable(true);
        alarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Tapping this removes the card, the in-memory record and the stored preference for the
        // city.
        ImageView removeBtn = new ImageView(activity);
        removeBtn.setPadding(10, 10, 10, 10);
        removeBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_remove_recent, activity.getApplicationContext().getTheme()));
        LinearLayout.LayoutParams paramsForRemoveBtn = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsForRemoveBtn.weight = (float) .2;
        removeBtn.setLayoutParams(paramsForRemoveBtn);
        removeBtn.setClickable(true);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up at click time because removing earlier cards shifts the
                // positions of later ones.
                ViewGroup parentView = (ViewGroup) cardView.getParent();
                int index = parentView.indexOfChild(cardView);

                // remove(Object) drops the first equal record string; the preference is removed by
                // city name.
                citiesInList.remove(data);
                SharedPreferences sharedPrefCities = activity.getSharedPreferences("CITY_IN_ALARM", Context.MODE_PRIVATE);
                sharedPrefCities.edit().remove(cityNameValue).commit();

                // If there is only one city in the list and user delete that,
                // do not queue to sound. Stop running the service.
                layoutForCitiesInAlarmList.removeViewAt(index);
                // Both the in-memory list and the stored map must be empty before the service is
                // stopped.
                if (citiesInList.isEmpty() && sharedPrefCities.getAll().isEmpty()) {
                    if (isMyServiceRunning(ForegroundAlarmService.class)) {
                        stopMyService();
                    }
                    alarmListViewTitle.setText("Alarm Clock List is Empty");
                }
            }
        });

        layoutForTableRowSide.addView(flagImageView);
        layoutForTableRowSide.addView(alarmText);
        layoutForTableRowSide.addView(removeBtn);
        cardView.addView(layoutForTableRowSide);
        layoutForCitiesInAlarmList.addView(cardView);

        // Runs for every card, so after loading any records the title no longer shows the empty
        // message.
        alarmListViewTitle.setText("Cities in Alarm Clock List");

        // When "alarm_result" equals this card's record, the card is shown as the alarm that went
        // off: taller text (400 px high) with a pulse.
        SharedPreferences sharedPrefCityResult = activity.getSharedPreferences("CITY_ALARM_RESULT", Context.MODE_PRIVATE);
        Map<String, ?> prefsResult = sharedPrefCityResult.getAll();
        if (prefsResult.containsKey("alarm_result")) {
            String result = sharedPrefCityResult.getString("alarm_result", "");
            if (result.equals(data)) {

                LinearLayout.LayoutParams paramsForAlarmText = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 400);
                paramsForAlarmText.weight = 8;

                String alarmNotification = "Alarm Notification:" +
                        "<br><b>" + cityNameValue + "</b><br>It's " + dayName + " <br><font color='black'><b>" + hour + ":" + minute + " " + amPm + "</b></font> local time<br>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    alarmText.setText(Html.fromHtml(alarmNotification, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    alarmText.setText(Html.fromHtml(alarmNotification));
                }

                alarmText.setLayoutParams(paramsForAlarmText);
                alarmText.setTextSize(16);
                alarmText.setGravity(Gravity.CENTER);
                // Scales the text from 1.0 to 1.5 over one second and back, repeating without end;
                // each frame rereads "is_sound_play" and cancels once it is false, so Stop or
                // stopMyService ends the pulse.
                ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 1.5f);
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        alarmText.setScaleX((Float) animation.getAnimatedValue());
                        alarmText.setScaleY((Float) animation.getAnimatedValue());

                        SharedPreferences sharedPrefInnerStopBtn = activity.getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
                        boolean s = sharedPrefInnerStopBtn.getBoolean("is_sound_play", false);
                        if (!s) {
                            animation.cancel();
                        }
                    }
                });
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.start();
            }
        }
    }

    /**
     * Compares each running service's class name with the requested class; stops at the first
     * match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    /**
     * startForegroundService needs API 26; the "ALARM_RUNNING" flag is set to true after the views
     * are updated.
     */
    private void startMyService() {
        Intent serviceIntent = new Intent(activity, ForegroundAlarmService.class);
        activity.startForegroundService(serviceIntent);
        setViewVisibilityRunningService();
        SharedPreferences sharedPrefService = activity.getSharedPreferences("ALARM_RUNNING", Context.MODE_PRIVATE);
        sharedPrefService.edit().putBoolean("is_alarm_running", true).commit();
    }

    private void stopMyService() {
        Intent serviceIntent = new Intent(activity, ForegroundAlarmService.class);
        activity.stopService(serviceIntent);
        // Clearing the sound flag here also stops any card pulse and hides the playing state the
        // next time the dialog opens.
        SharedPreferences sharedPrefInnerStopBtn = activity.getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
        sharedPrefInnerStopBtn.edit().putBoolean("is_sound_play", false).commit();
        setViewVisibilityNotRunningService();
        SharedPreferences sharedPrefService = activity.getSharedPreferences("ALARM_RUNNING", Context.MODE_PRIVATE);
        sharedPrefService.edit().putBoolean("is_alarm_running", false).commit();
    }

    private void setViewVisibilityRunningService() {
        countryCityNameTitleView3.setText("Alarm Clock is running...");
        setAlarmLayout.setVisibility(View.GONE);
        stopCancelButtonLayout.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        progressBarHorizontal.setVisibility(View.VISIBLE);
        // setChecked fires the switch listener only when the state changes, so calling this while
        // the switch is off runs that listener again.
        switchMaterial.setChecked(true);
    }

    private void setViewVisibilityNotRunningService() {
        countryCityNameTitleView3.setText("Alarm Clock is not running");
        setAlarmLayout.setVisibility(View.GONE);
        stopCancelButtonLayout.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        progressBarHorizontal.setVisibility(View.GONE);
        // Called while the switch is on, as after removing the last card, this flips it off and
        // the listener calls stopMyService a second time, which repeats the same stop and writes.
        switchMaterial.setChecked(false);
    }

    private void setAlarmForCity() {
        // With seven records already listed, an eighth alarm is refused and the message asks the
        // user to remove one first.
        if (citiesInList.size() < 7) {
            citiesInList.add(dataCityNameDayNameHourMinuteAmPm);
            SharedPreferences sharedPrefCities = activity.getSharedPreferences("CITY_IN_ALARM", Context.MODE_PRIVATE);
            // Keyed by cityName, which matches the contains check in the Set Alarm handler that
            // blocks a second alarm for the same city.
            sharedPrefCities.edit().putString(cityName, dataCityNameDayNameHourMinuteAmPm).commit();

            // Adds the new card right away, so the list updates without reopening the dialog.
            createView(dataCityNameDayNameHourMinuteAmPm);

            boolean isServiceRunning = isMyServiceRunning(ForegroundAlarmService.class);

            // Saving the first alarm starts the service; otherwise only the status views are
            // refreshed.
            if (!isServiceRunning) {
                startMyService();
            } else {
                setViewVisibilityRunningService();
            }
        } else {
            showDialogForAlarm("Maximum number of cities should be seven." +
                    " If you want to add " + cityName + " into the alarm clock list, " +
                    "first remove one city from the list.");
        }
    }
}
