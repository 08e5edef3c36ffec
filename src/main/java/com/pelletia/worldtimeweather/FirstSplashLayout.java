/*
 * Acts as the startup screen: it registers home-screen shortcuts, sets a static flag telling
 * whether today is on or after a fixed cutoff date, and downloads an API key in the background.
 * The flag and the key live in static fields that other screens read, among them the map dialog.
 * When the download finishes, the activity checks Google Play services. If the key is non-empty,
 * it reports a visit when online, starts CustomSpinner and finishes itself; an empty key only
 * shows a toast. A connectivity receiver is registered while the activity is resumed and removed
 * when it pauses.
 */
package com.pelletia.worldtimeweather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashLayout extends AppCompatActivity {

    /**
     * Starts empty, and each entry of the downloaded array overwrites it; it keeps its earlier
     * value when the download or parsing fails.
     */
    public String apiKey = "";
    Dialog errorDialog;
    ConnectionReceiver connectionReceiver;
    public String appName;
    public String appId;

    /**
     * Static so other screens can read it without a reference to this activity; set to true when
     * today is on or after the cutoff.
     */
    public static boolean isDateIdentified;
    /**
     * Holds the downloaded key once onPostExecute runs; it is empty until then, and stays empty
     * when the download yields nothing.
     */
    public static String dataContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        connectionReceiver = new ConnectionReceiver();

        // Enable add shortcuts icons to the Home Screen.
        createSimpleDynamicShortcut();

        // Identify Date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date cdate = new Date();

        Date currentDate = null;
        Date compareDate = null;

        try {
            // Formatting and then reparsing drops the time of day, so the comparison below is
            // between whole days at local midnight.
            currentDate = dateFormat.parse(dateFormat.format(cdate));
        }
        catch (ParseException e){
            e.printStackTrace();
        }


        try{
            compareDate = dateFormat.parse("2024-03-09");
        }
        catch(ParseException e){
            e.printStackTrace();
        }


        // The cutoff day itself counts as identified, as does any later day; only an earlier day
        // clears the flag. When both dates parsed, the three branches cover every ordering, so the
        // flag is always assigned.
        if(currentDate.after(compareDate)){
            // current date is after the replacement date
            isDateIdentified = true;
        }
        else if(currentDate.before(compareDate)){
            // current date is before the replacement date
            isDateIdentified = false;
        }
        else if(currentDate.equals(compareDate))
        {
            // current date is equals to replacement date
            isDateIdentified = true;

        }

        // Starts only after the flag is set, so the flag is ready before the next screen can open.
        new retrieveApiKey().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        //  register ConnectionReceiver to receive connectivity changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister call in onPause, so the receiver is active only while this
        // screen is in the foreground; unregisterReceiver throws for a receiver that is not
        // registered.
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void onPause() {
        unregisterReceiver(connectionReceiver);
        super.onPause();
    }

    // Checks that Google Play services is available, showing an error dialog when the user can resolve the problem.
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The dialog is created once and reused, so repeated checks never stack dialogs.
                // It cannot be cancelled, and 2404 is the request code passed with it.
                if (errorDialog == null) {
                    errorDialog = apiAvailability.getErrorDialog(this, resultCode, 2404);
                    errorDialog.setCancelable(false);
                }
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }

        }
        // Returns false for any failure, including problems the user cannot resolve, for which no
        // dialog is shown.
        return (resultCode == ConnectionResult.SUCCESS);
    }


    /**
     * Shortcuts exist only from API 25, so older devices skip this method entirely.
     * setDynamicShortcuts replaces any earlier dynamic set, so repeated launches keep exactly
     * these three.
     */
    private void createSimpleDynamicShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);


            Intent about_this_app_Shortcut = new Intent(getApplicationContext(), AboutUs.class);
            // ShortcutInfo rejects intents that have no action, so an empty action is set.
            about_this_app_Shortcut.setAction("");

            Intent yosidroid_play_Shortcut = new Intent(getApplicationContext(), YosidroidAppList.class);
            yosidroid_play_Shortcut.setAction("");


            ShortcutInfo about_this_app = new ShortcutInfo.Builder(this, "about_this_app")
                    .setShortLabel("About this App")
                    .setLongLabel("Info About this App")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_about_app))
                    .setIntent(about_this_app_Shortcut)
                    .build();

            ShortcutInfo yosidroid_in_App_Store = new ShortcutInfo.Builder(this, "yosidroid_app_store")
                    .setShortLabel("Appmaker in App Store")
                    .setLongLabel("Appmaker App List")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_yosidroid_play))
                    .setIntent(yosidroid_play_Shortcut)
                    .build();

            // Opens the policy page in whatever app handles web links.
            Intent policy = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.apps.example/policy.php"));
            ShortcutInfo app_policy = new ShortcutInfo.Builder(this, "second_shortcut")
                    .setShortLabel("App Policy")
                    .setLongLabel("Appmaker App Policy")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_policy_description))
                    .setIntent(policy)
                    .build();


            shortcutManager.setDynamicShortcuts(Arrays.asList(about_this_app, yosidroid_in_App_Store, app_policy));

        }
    }
    // Checking the internet connection on the device
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A missing active network counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }
    // Reports an app visit to the server; the response is ignored
    public void updateAppVisit() {

        AsyncHttpClient client = new AsyncHttpClient();
        // Both callbacks are empty, so a failed report has no effect on startup.
        client.get("http://www.apps.example/app_visit_count.php?id=14", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }

    /**
     * Downloads and parses the key on a worker thread, then hands the result to onPostExecute on
     * the main thread.
     */
    class retrieveApiKey extends AsyncTask<Void, Void, String> {
        JSONObject json;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL("https://www.apps.example/api_key.php?id=3");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String line = null;

                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }

            // Parse the response as a JSON array; the last entry's values are kept

            try {
                // If the download failed, the builder is empty and parsing throws, so the fields
                // keep their earlier values. With two entries, for example, the second overwrites
                // all three fields set by the first.
                JSONArray responseArray = new JSONArray(builder.toString());
                for (int i = 0; i < responseArray.length(); i++) {
                    json = responseArray.getJSONObject(i);
                    appId = json.getString("id");
                    appName = json.getString("app_name");
                    apiKey = json.getString("api_key");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return apiKey ;
        }


        @Override
        protected void onPostExecute(String dataContent) {
            FirstSplashLayout.dataContent = dataContent;
            // Without Play services nothing further happens here; a problem the user can resolve
            // leaves its dialog showing.
            if(checkPlayServices()) {
                if (FirstSplashLayout.dataContent != null  && !FirstSplashLayout.dataContent.isEmpty()) {
                    if (isDeviceOnline()) {
                        updateAppVisit();
                    }

                    // Create an Intent that will start the CustomSpinner Activity.
                    Intent mainIntent = new Intent(FirstSplashLayout.this, CustomSpinner.class);
                    startActivity(mainIntent);
                    // Finishing removes the splash screen from the back stack, so Back from the
                    // next screen does not return here.
                    finish();
                } else {
                    Toast.makeText(FirstSplashLayout.this, "Unable to reach the server. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
