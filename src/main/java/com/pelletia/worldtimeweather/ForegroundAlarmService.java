/*
 * Keeps a foreground notification up and, once a second, reads every alarm saved in the
 * "CITY_IN_ALARM" preferences, works out the current day, hour, minute and AM/PM in that alarm's
 * time zone, and compares the two. On a match it saves the matching record under
 * "CITY_ALARM_RESULT", relaunches CustomSpinner, loops the alarm tone and sets myControllerInt to
 * 1 so later ticks cannot fire again. The match also starts a second timer, which after one minute
 * stops the tone and sets the flag back to 0. The "PLAY_SOUND" flag is shared with other code:
 * playAlarm sets it true, releaseMediaPlayer sets it false when it stops a playing tone, and each
 * tick stops the player while it reads false. A phone-state receiver stops the tone when a call
 * rings or is answered.
 */
package com.pelletia.worldtimeweather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

//SUMMARY:
//Runs as a foreground service with a status bar notification so the alarm check keeps running after the app is closed

public class ForegroundAlarmService extends Service {

    /**
     * timer drives the per-second alarm check; timer2 exists only between an alarm firing and its
     * one-minute re-arm.
     */
    private Timer timer , timer2;
    private TimerTask timerTask , timerTask2;
    public static final String CHANNEL_ID = "AlarmServiceChannel";

    String timezone = "";
    String displaysecond;
    String displayminute;
    String displayhour;
    String displayampm;
    String displaydate;
    String displayday;
    String displaymonth;
    String displayyear;
    String postfix;
    int ampm;
    int date;
    int hour;
    int second;
    int minute;
    int year,day,month;
    int index = 1;
    int timeDifference;
    /**
     * One flag for all cities: 0 lets an alarm fire, 1 blocks every city until timer2 resets it,
     * so a second city matching within that minute is skipped.
     */
    int myControllerInt = 0;
    int localDay;
    int localTime;
    int localampm;
    String localDisplayampm;

    int alarmCounter = 0;

    PendingIntent pendingIntent;

    MediaPlayer alarmSound = null;

    private boolean isActivityLaunchedForAlarm = false;

    String countryName ="";
    String countryCode = "";
    String cityName = "";
    String cityTimeZone = "";
    String cityDayName = "";
    String cityHour = "";
    String cityMinute = "";
    String cityAmPm = "";
    /**
     * Built by getLocalTime as day:hour:minute:AM/PM, e.g. "Tuesday:9:05:PM", with the hour
     * unpadded and the minute padded to two digits.
     */
    String cityDayHourMinuteAmPm = "";
    /**
     * Rebuilt from the stored record in the same shape; the match only succeeds if the saved hour
     * and minute use exactly that padding.
     */
    String alarmCityDayHourMinuteAmPm  = "";
    int calculatedhours;
    int copyhour;

    /**
     * Stops the tone when a call rings or is picked up; the idle state does nothing.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                // A missing EXTRA_STATE leaves state null, so this equals call throws and the
                // catch below absorbs it.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    releaseMediaPlayer();
                }

                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    releaseMediaPlayer();
                }

                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        //It registers the intent-filter for phone call
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service instance.
        registerReceiver(phoneStateReceiver, intentFilter); //Register the receiver
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        createNotificationChannel();

        //Open Notification View
        Intent notificationIntent = new Intent(this, CustomSpinner.class);

        // Tapping the notification opens CustomSpinner; FLAG_UPDATE_CURRENT updates an existing
        // matching PendingIntent instead of making a new one.
        pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //Building notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Setting Alarm Clock")
                .setContentText("Alarm clock set for a country")
                .setSmallIcon(R.drawable.ic_menu_alarm)
                .setContentIntent(pendingIntent)
                .build();

        // Puts the service in the foreground under notification id 2, which keeps the per-second
        // check alive after the app's screens are closed.
        startForeground(2, notification);

        startTimer();

        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, which restarts the timer through startTimer.
        return START_STICKY;
    } //END OF onStartCommand()

    @Override
    public void onDestroy() {
        //Unregister the phone state receiver
        unregisterReceiver(phoneStateReceiver);
        // Cancels both timers and releases the player so no task or sound outlives the service.
        stoptimertask();
        super.onDestroy();
    }
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored and none is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channel sound
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarm_foreground_sound);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // Create the notification channel
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Alarm Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            // Set sound for the notification
            serviceChannel.setSound(soundUri, audioAttributes);

            // Register the channel with the system
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
    //Timer 1---------------------------------------------------------------------------------------------------------------------
    public void startTimer() {
        // A second start (another alarm set, a sticky restart) replaces the running timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask(); //This is the method created.
        // First run is immediate, then every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000); //Runs every second
    }

    public void initializeTimerTask() {

        // The Handler binds to the thread calling this method; startTimer runs from onStartCommand
        // on the main thread, so every tick body runs there and the fields shared with timer2 are
        // touched from one thread only.
        final Handler handler = new Handler();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Preferences are re-read on every tick, so alarms added or removed
                        // elsewhere take effect within a second.
                        SharedPreferences sharedPreferences = getSharedPreferences("CITY_IN_ALARM", Context.MODE_PRIVATE);
                        if(sharedPreferences.getAll().isEmpty()==false) {
                            for (Map.Entry<String, ?> countrysetinalarm : sharedPreferences.getAll().entrySet()) {

                                //Retrieving details into a string
                                String cityInAlarmDetails = countrysetinalarm.getValue().toString();

                                //array for details
                                String[] details = cityInAlarmDetails.split(":");

                                //Seperating retrieved strings into arrays and assigning them
                                countryName = details[0];
                                // Each stored value must hold at least eight colon-separated parts
                                // in this order; fewer would throw an index error on the main
                                // thread.
                                countryCode = details[1];
                                cityName = details[2];
                                cityTimeZone = details[3];
                                cityDayName = details[4];
                                cityHour = details[5];
                                cityMinute = details[6];
                                cityAmPm = details[7];
                                alarmCityDayHourMinuteAmPm = cityDayName + ":" + cityHour + ":" + cityMinute + ":" + cityAmPm;
                                // Writes cityDayHourMinuteAmPm, which the comparison below reads.
                                getLocalTime(cityTimeZone); //cityDayHourMinuteAmPm gets updated

                                // LOGIC TO DECIDE IF WE PLAY THE ALARM SOUND OR NOT
                                SharedPreferences playSoundStatus = getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
                                Boolean isSoundPlaying = playSoundStatus.getBoolean("is_sound_play", false);
                                // While the flag is false, each tick also clears the saved
                                // "alarm_result", because releaseMediaPlayer removes it on every
                                // call.
                                if (!isSoundPlaying) {
                                    releaseMediaPlayer();
                                }

                                // Only day, hour, minute and AM/PM are compared, so a match lasts
                                // the whole minute, about 60 ticks; e.g. "Friday:7:30:AM" matches
                                // from 7:30:00 to 7:30:59 in the city's zone.
                                if (alarmCityDayHourMinuteAmPm.equals(cityDayHourMinuteAmPm)) {
                                    // Only the first matching tick fires; by the time timer2
                                    // resets the flag 60 s later the clock has moved to the next
                                    // minute, so the same alarm does not fire again.
                                    if (myControllerInt == 0) {

                                        // Save the result in SharedPreferences
                                        SharedPreferences alarmResult = getSharedPreferences("CITY_ALARM_RESULT", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = alarmResult.edit();
                                        editor.putString("alarm_result", cityInAlarmDetails);
                                        // commit finishes the write before the activity is
                                        // started, so CustomSpinner can read the matched record
                                        // when it opens.
                                        editor.commit();

                                        // Relaunch the main activity
                                        relaunchMainActivity();

                                        //Turn on Play Alarm Tone Producer-----------------------------------------------------------------------
                                        playAlarm();
                                        //Timer2------------------------------------------------------------------------------------------------
                                        startTimer2();
                                        // Set after startTimer2, which is reached only while the
                                        // flag is 0, so at most one timer2 is running at a time.
                                        myControllerInt = 1;

                                    }//END OF IF STATEMEMENT--------------------------------------------------------------------------------
                                }//END OF IF STATEMENT

                            }//END OF FOR LOOP
                    }
                    }//END OF RUN METHOD FOR TIMER TASK 1
                });
            }
        };
    }//END OF INITIALIZETIMERTASK()
    //----------------------------------------------------------------------------------------------------------------------------------

    //TERMINATE ALL BACKGROUND PROCESSES------------------------------------------------------------------------------------------------
    public void stoptimertask() {
        // Also clears the "PLAY_SOUND" flag and the saved result, through releaseMediaPlayer.
        releaseMediaPlayer();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    } //END OF STOPTIMERTASK()
    // TIMER 2------------------------------------------------------------------------------------------------------------------------
    public void startTimer2() {
        timer2 = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask2(); //This is the method created.
        // Although the period is 500 ms, the first run cancels timer2, so in effect the task runs
        // once, one minute after the alarm fired.
        timer2.schedule(timerTask2, 60000, 500); //Runs after one minute, then every half second
    }

    public void initializeTimerTask2() {

        final Handler handler = new Handler();

        timerTask2 = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-arms alarm checking and, through stoptimertask2, stops the tone, so
                        // an alarm rings for at most about a minute unless stopped earlier.
                        myControllerInt = 0;
                        stoptimertask2();
                    }
                });
            }
        };
    } //END OF INITIALIZETIMERTASK2() METHOD
    //STOP TIMER 2
    public void stoptimertask2() {
        // Stops and releases the tone before cancelling, so the sound ends even when timer2 is
        // already null.
        releaseMediaPlayer();
        //stop the timer, if it's not already null
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
            Log.d("timer","timer 2 stops and test counter is: " + myControllerInt);
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------
    public void getLocalTime(String timeZone) {

        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad stored zone compares
        // against GMT time.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar calendar = new GregorianCalendar(tz);

        //IF statement to convert the integer value of day in calendar to its respective string of day name
        day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            displayday = "Sunday";
        }
        else if (day == Calendar.MONDAY) {
            displayday = "Monday";
        }
        else if (day == Calendar.TUESDAY) {
            displayday = "Tuesday";
        }
        else if (day == Calendar.WEDNESDAY) {
            displayday = "Wednesday";
        }
        else if (day == Calendar.THURSDAY) {
            displayday = "Thursday";
        }
        else if (day == Calendar.FRIDAY) {
            displayday = "Friday";
        }
        else {
            displayday = "Saturday";
        }

        //IF statement to convert the integer value of month in calendar to its respective string of month name
        month = calendar.get(Calendar.MONTH);
        // MONTH is zero-based, so JANUARY is 0 and the final else covers only December.
        if (month == Calendar.JANUARY) {
            displaymonth = "January";
        }
        else if (month == Calendar.FEBRUARY) {
            displaymonth = "February";
        }
        else if (month == Calendar.MARCH) {
            displaymonth = "March";
        }
        else if (month == Calendar.APRIL) {
            displaymonth = "April";
        }
        else if (month == Calendar.MAY) {
            displaymonth = "May";
        }
        else if (month == Calendar.JUNE) {
            displaymonth = "June";
        }
        else if (month == Calendar.JULY) {
            displaymonth = "July";
        }
        else if (month == Calendar.AUGUST) {
            displaymonth = "August";
        }
        else if (month == Calendar.SEPTEMBER) {
            displaymonth = "September";
        }
        else if (month == Calendar.OCTOBER) {
            displaymonth = "October";
        }
        else if (month == Calendar.NOVEMBER) {
            displaymonth = "November";
        }
        else {
            displaymonth = "December";
        }

        //getting date into string variable, initialise postfix to numerical
        date = calendar.get(Calendar.DATE);
        displaydate = Integer.toString(date);
        //if statement for all the date initialisation for postfix
        if (date == 1 || date==21 || date ==31) {
            postfix = "st";
        }
        else if (date == 2 || date==22) {
            postfix = "nd";
        }
        else if (date == 3 || date ==23 ){
            postfix = "rd";
        }
        else {
            postfix = "th";
        }

        //getting year into string variable
        year = calendar.get(Calendar.YEAR);
        displayyear = Integer.toString(year);

        //gettinghour into string variable
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Converts the 24-hour value to a 12-hour one: 13 to 23 becomes 1 to 11, 1 to 12 stays,
        // and 0 becomes 12, e.g. 0 gives "12" with AM and 12 gives "12" with PM.
        if (hour >= 13) {
            displayhour = Integer.toString(hour - 12);
            hour = hour - 12;
        }
        else if (hour >= 1) {
            displayhour = Integer.toString(hour);
        }
        else {
            displayhour = Integer.toString(12);
            hour = 12;
        }

        //gettingminutes into string variable, checking for special instance
        minute =calendar.get(Calendar.MINUTE);
        // Minutes are zero-padded (5 becomes "05") while hours are not; the stored alarm parts
        // must use the same form to match.
        if (minute < 10) {
            displayminute = "0" + Integer.toString(minute);
        }
        else {
            displayminute = Integer.toString(minute);
        }

        //gettingsecond into string variable, checking for special instance
        second = calendar.get(Calendar.SECOND);
        if (second < 10){
            displaysecond = "0" + Integer.toString(second);
        }
        else {
            displaysecond = Integer.toString(second);
        }

        //am or pm
        ampm = calendar.get(Calendar.AM_PM);
        // Calendar.AM_PM treats 12:00 to 12:59 as PM and 0:00 to 0:59 as AM, consistent with the
        // hour conversion above.
        if (ampm == Calendar.AM){
            displayampm = "AM";
        }
        else{
            displayampm = "PM";
        }

        //printing out current time according to timezone
        System.out.println("Current time is " + displayhour + ":" + displayminute + ":" + displaysecond + " " +displayampm);

        Log.d("time_alarm", "Current time is " + displayhour + ":" + displayminute + ":" + displaysecond
                + " " + displayampm+
                "\n" + displayday + ", " + displaymonth + " "  +  displaydate + postfix  + ", " + displayyear);

        // Only this string feeds the alarm comparison; the date, month, year and second values are
        // used only in the log and printed output above.
        cityDayHourMinuteAmPm = displayday + ":" + displayhour + ":" + displayminute + ":" + displayampm;
    }

    // Relaunches the main activity in a fresh task
    private void relaunchMainActivity() {
        Intent mainIntent = new Intent(this, CustomSpinner.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK clears any
        // existing task so the activity starts fresh.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }
    private void playAlarm() {
        // MediaPlayer.create returns an already-prepared player, so start can be called straight
        // away; looping keeps it sounding until releaseMediaPlayer stops it.
        alarmSound = MediaPlayer.create(ForegroundAlarmService.this, R.raw.alarm_tone_one);
        alarmSound.start();
        alarmSound.setLooping(true);

        SharedPreferences playSoundStatus = getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
        // Setting the flag true stops the per-second tick from releasing this player on its next
        // run.
        playSoundStatus.edit().putBoolean("is_sound_play", true).commit();
    }

    private void releaseMediaPlayer() {
        try {
            if (alarmSound != null) {
                // The flag is cleared only when a playing tone is stopped; a player that has
                // already stopped is released without touching it.
                if (alarmSound.isPlaying()) {
                    alarmSound.stop();

                    SharedPreferences playSoundStatus = getSharedPreferences("PLAY_SOUND", Context.MODE_PRIVATE);
                    playSoundStatus.edit().putBoolean("is_sound_play", false).commit();
                }
                alarmSound.release();
                // Nulling the field lets later calls skip this block instead of using a released
                // player.
                alarmSound = null;
            }

            // Runs on every call, even with no player, so the saved match record is removed
            // whenever the tone is released or the sound flag reads false.
            SharedPreferences alarmResult = getSharedPreferences("CITY_ALARM_RESULT", Context.MODE_PRIVATE);
            if (alarmResult.getAll().containsKey("alarm_result")) {
                alarmResult.edit().remove("alarm_result").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}//END OF FOREGROUND SERVICE
