/*
 * Reacts to connectivity broadcasts. When the network drops, it records the loss in a shared
 * static flag and, if the app is in the foreground, shows a non-cancelable alert whose OK button
 * opens the system settings screen. When a later broadcast finds the network connected and the
 * flag set, it clears the flag, restarts CustomSpinner as a fresh task and shows a toast. The
 * typefaces are loaded in onReceive and must exist before showDialog styles the message.
 */
package com.pelletia.worldtimeweather;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

public class ConnectionReceiver extends BroadcastReceiver
{
	  /**
	   * Set on a disconnect and cleared on the next connected broadcast, so the restart happens
	   * once per outage rather than on every connected event. It is static, so its value carries
	   * across receiver instances.
	   */
	  public static boolean connectivityStatusChanged = false;
	  Typeface font,font2;
	 public ConnectionReceiver()
	 {
		 super();
	 }
	 
	 @Override
	 public void onReceive(final Context context, Intent intent) 
	 {
		 font = Typeface.createFromAsset(context.getAssets(),"Lobster_1.3.otf");
		 font2 = Typeface.createFromAsset(context.getAssets(),"PTN57F.ttf");
		 ConnectivityManager cm =
		         (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		     NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		     // A null active network means none is available, and a network that is still
		     // connecting also counts as connected.
		     boolean isConnected = activeNetwork != null
		                           && activeNetwork.isConnectedOrConnecting();

		     if(isConnected)
		     {
		         if(connectivityStatusChanged)
		         {
		            connectivityStatusChanged = false;
		            Intent mainIntent =new Intent(context,CustomSpinner.class);
		            // A receiver context is not an activity, so NEW_TASK is needed, and CLEAR_TASK
		            // drops the existing activity stack before CustomSpinner starts.
		            mainIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(mainIntent);
		          
		           try {
					  Toast.makeText(context, "Network is connected", Toast.LENGTH_LONG).show();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
		         }
		     }
		     else
		     {
		    	 connectivityStatusChanged = true;
	         // The dialog is shown only while the app is visible; a disconnect in the background
	         // just sets the flag.
	         if (AppVisibilityHelper.isForeground(context))
	         {
	             showDialog(context);
	         }
	       }
	        
	}
/**
 * The button and message styling comes after show() because the dialog's views are set up when it
 * is shown.
 */
public void showDialog(final Context c)
{
	AlertDialog.Builder builder=new AlertDialog.Builder(c);
	builder.setTitle(Html.fromHtml("<font color='#FFFFFF'>Alert</font>"))
		     .setMessage("Oops!!  Network is disconnected. Please make sure you have a network connection.")
		     
		     .setIcon(R.drawable.world_time_icon)
		      .setCancelable(false)
		     .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		     {
		          public void onClick(DialogInterface dialog, int id) 
		          { 
		        	  Intent intent =new Intent("android.settings.SETTINGS");
		        	     intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		        	    c.startActivity(intent);
		        	   dialog.dismiss();
		          }
		     });

	 	     
		  AlertDialog alert=builder.create();
		  alert.show();
	      alert.getWindow().setBackgroundDrawableResource(R.drawable.alert_dialog_bg);
		  alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
		  alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
		  alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
		  alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
		  TextView textView = alert.findViewById(android.R.id.message);
		  textView.setTypeface(font2);
		  textView.setTextSize(18);
		  textView.setTextColor(Color.WHITE);
		
}
}
