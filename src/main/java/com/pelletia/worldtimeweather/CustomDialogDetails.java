/*
 * Shows a full-screen dialog with the hour and distance difference to a chosen city, and draws the
 * route between two places as a map image. Construction only stores the strings. onCreate inflates
 * the layout, fills the texts and starts an asynchronous download of a Google Static Maps image;
 * the URL for that image carries the key held in FirstSplashLayout.dataContent. When
 * FirstSplashLayout.isDateIdentified is set, it also initializes the Google Mobile Ads SDK. After
 * the container is laid out, it then loads an adaptive banner sized to the container's width.
 * Every click dismisses the dialog.
 */
package com.pelletia.worldtimeweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pkmmte.view.CircularImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class CustomDialogDetails extends Dialog implements OnClickListener  {

 
    public Dialog d;
    public Button ok;
    public Activity c;
    private String hourDifference;
    private String distanceDifference;
    private String city, gmt, countryNameOrigin, cityNameOrigin, countryNameDestination, cityNameDestination;
    private Typeface font, font2;
    private TextView details;
    private TextView hrDifference;
    private TextView disDifference;
    Random randomGenerator;
    int randomInt;
    private FrameLayout adContainerView;
    private AdView adView;
    private InterstitialAd mInterstitialAd;


    CircularImageView iv;
    /**
     * Base request for a 230x200 map image. circularImageMap appends the encoded path, the two
     * markers and the key to this field in place, so the URL is built once per dialog, when
     * onCreate calls that method.
     */
    private String STATIC_MAP_API_ENDPOINT = "https://maps.googleapis.com/maps/api/staticmap?size=230x200&path=";
    String path;

    public Bitmap preview_bitmap;


    /**
     * Only stores the values; nothing is looked up or drawn until onCreate. The strings are
     * concatenated into text and URLs as given, so a null value appears as the word null.
     */
    public CustomDialogDetails(Activity activity, String hourDifference, String gmt, String distanceDifference, String city, String countryNameOrigin,
                               String cityNameOrigin, String countryNameDestination, String cityNameDestination) {
        super(activity);
        this.c = activity;
        this.hourDifference = hourDifference;
        this.gmt = gmt;
        this.distanceDifference = distanceDifference;
        this.city = city;
        this.cityNameOrigin = cityNameOrigin;
        this.countryNameOrigin = countryNameOrigin;
        this.cityNameDestination = cityNameDestination;
        this.countryNameDestination = countryNameDestination;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typefaces are read from the hosting activity's assets, so both files must ship there.
        font = Typeface.createFromAsset(c.getAssets(), "Lobster_1.3.otf");
        font2 = Typeface.createFromAsset(c.getAssets(), "PTN57F.ttf");


        // A window feature must be requested before setContentView, which is why this call comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog_details);

        // Stretches the dialog window to fill the screen in both directions instead of wrapping
        // its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);


        // Ads are set up only when the splash screen found today on or after its cutoff; otherwise
        // the ad container stays empty.
        if (FirstSplashLayout.isDateIdentified) {
            // The completion callback does nothing, so the banner request does not wait for
            // initialization to finish.
            MobileAds.initialize(c, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            adContainerView = findViewById(R.id.ad_view_container);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        }




        iv = findViewById(R.id.img_map_route);



        // Hide the image and only show it once map is ready
        iv.setVisibility(View.GONE);
        // Get the image from the API
        circularImageMap();



        // A vertical gradient whose four stops are all white, repeated every 100 pixels, so the
        // three texts it is applied to paint in solid white.
        LinearGradient linearGradient = new LinearGradient(5, 0,5,100,
                new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE},
                new float[]{0,1,2,3}, Shader.TileMode.REPEAT);



        details = findViewById(R.id.tx_details);
        hrDifference = findViewById(R.id.tx_hourdifference);

        disDifference = findViewById(R.id.tx_distancedifference);


        details.getPaint().setShader(linearGradient);
        hrDifference.getPaint().setShader(linearGradient);
        disDifference.getPaint().setShader(linearGradient);


        hrDifference.setTypeface(font2);
        disDifference.setTypeface(font2);

        hrDifference.setText("• There is " + hourDifference + " hours time difference between your location and the city of " + city + "\n\n" + "• "+ city + "'s time relative to GMT or UTC time is " +gmt);

        // A null or empty distance gets an unavailable message instead of a number of kilometers.
        if(distanceDifference == null || distanceDifference.equals("")) {
            disDifference.setText("• At the moment distance data is unavailable for the city of " + city + ". Please try again later");
        }

        else {
            disDifference.setText("• You are about " + distanceDifference + " kilometers away from the city of " + city);
        }

        ok = findViewById(R.id.okBtn);


        ok.setOnClickListener(this);


    }

    /**
     * Every click dismisses the dialog, whatever view sent it; onCreate wires only the OK button
     * to this listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.okBtn:

                dismiss();

                break;
            default:
                break;

        }

        dismiss();
    }






    /**
     * Builds the Static Maps request and fetches the image off the main thread. The path and both
     * markers are URL-encoded as UTF-8, so for Paris, France the first marker becomes
     * color%3Aorange%7Clabel%3A1%7CParis%2CFrance. The geodesic path runs from origin to
     * destination, and the markers are labeled 1 and 2 in that order.
     */
    public void circularImageMap(){


try {

    String marker1 = "color:orange|label:1|" + cityNameOrigin + "," + countryNameOrigin;
    String marker2 = "color:orange|label:2|" + cityNameDestination + "," + countryNameDestination;

    marker1 = URLEncoder.encode(marker1, "UTF-8");
    marker2 = URLEncoder.encode(marker2, "UTF-8");

    path = "weight:3|color:blue|geodesic:true|" + cityNameOrigin + "," + countryNameOrigin + "|" + cityNameDestination + "," + countryNameDestination;

    path = URLEncoder.encode(path, "UTF-8");

    STATIC_MAP_API_ENDPOINT = STATIC_MAP_API_ENDPOINT + path + "&markers=" + marker1 + "&markers=" + marker2 ;

    // Logged before the key is appended so the key stays out of the log
    Log.d("STATICMAPS", STATIC_MAP_API_ENDPOINT);

    // The key is read from FirstSplashLayout.dataContent at this moment, so the splash screen's
    // download must have filled it before the dialog is created.
    STATIC_MAP_API_ENDPOINT = STATIC_MAP_API_ENDPOINT+"&key="+FirstSplashLayout.dataContent;

        new AsyncTask<Void, Void, Bitmap>() {

            // Runs on a worker thread. An IO failure leaves theBitmap null, and BitmapFactory also
            // returns null for data it cannot decode.
            protected Bitmap doInBackground(Void... args) {
                Bitmap theBitmap = null;
                try {
                    InputStream in = new URL(STATIC_MAP_API_ENDPOINT).openConnection().getInputStream();
                    theBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }

                return theBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap theBitmap) {
                // Runs on the main thread, so it may touch the view; a null result leaves the map
                // hidden.
                if (theBitmap != null) {

                    iv.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(theBitmap);



                }
            }
        }.execute();

}
catch (UnsupportedEncodingException e)
{
    e.printStackTrace();
}

    }



    /**
     * Runs from the posted runnable, so adContainerView already has its real width. Earlier views
     * in the container are removed before the new AdView is added, and the size is set before
     * loadAd is called.
     */
    private void loadBanner() {

        // Create a new ad view.
        adView = new AdView(c);
        adView.setAdUnitId(c.getString(R.string.google_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Create an ad request.
        AdSize adSize = getAdSize();
        // Set the adSize for the AdView.
        adView.setAdSize(adSize);




        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to density-independent pixels for the adaptive
     * banner. For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = c.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Use the ad size and the density to compute the best screen size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, adWidth);
    }
}
