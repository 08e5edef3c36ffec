/*
 * Feeds SpinnerModel items to a spinner as two kinds of rows, a collapsed top row and a dropdown
 * row, inflating a fresh row on each call. Both paint the city name with a vertical gradient
 * shader and the PTN57F typeface. For positions other than 0, both load the item's image URL
 * through Picasso into a rounded 130x91 thumbnail. Position 0 is a prompt slot that never gets an
 * image. The label, image and model fields are overwritten on every call, so they hold only the
 * last row built.
 */
package com.pelletia.worldtimeweather;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CustomAdapter extends ArrayAdapter<String> {

    public Resources res;
    SpinnerModel tempValues = null;
    LayoutInflater inflater;
    private ArrayList data;
    Bitmap icon = null;
    ImageView cityLogo;
    TextView label;
    Context mContext;
    Typeface font,font2;
    ImageView bgImage;
    private Activity activity;
    /**
     * The context must be a CustomSpinner activity, and objects must hold SpinnerModel items
     * because each row casts its element.
     */
    public CustomAdapter(CustomSpinner context, int textViewResourceId, ArrayList objects, Resources resLocal) {
        super(context, textViewResourceId, objects);
        mContext=context;
        /********** Take passed values **********/
        activity = context;
        data = objects;
        res = resLocal;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(activity.getAssets(), "Lobster_1.3.otf");
        font2 = Typeface.createFromAsset(activity.getAssets(), "PTN57F.ttf");

    }
    /**
     * The dropdown list rows use the spinner_rows layout through getCustomView.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    /**
     * The collapsed selection uses the top_spinner_row layout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomViewSpinner(position, convertView, parent);
    }

    // Builds the collapsed spinner view; position 0 is the "select city" prompt
    private View getCustomViewSpinner(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row.
        View row = inflater.inflate(R.layout.top_spinner_row, parent, false);

        tempValues=null;
        tempValues = (SpinnerModel) data.get(position);
        label = row.findViewById(R.id.citytop);
        cityLogo = row.findViewById(R.id.imagetop);
        bgImage = row.findViewById(R.id.drop_down_Icon);
        // The gradient runs vertically from y=0 to y=100 at x=5, and CLAMP repeats the end colours
        // beyond that range.
        Shader textShader=new LinearGradient(5, 0, 5, 100,
                new int[]{Color.rgb(250, 32, 36),Color.BLACK,Color.YELLOW,Color.WHITE},
                new float[]{0, 1, 2, 3}, Shader.TileMode.CLAMP);

        // Position 0 shows fixed prompt text instead of the model's city name, and it gets no
        // thumbnail.
        if(position==0){
             label.setText("Please select city");
            label.getPaint().setShader(textShader);
            label.setTypeface(font2);
            bgImage.setImageResource(R.drawable.btn_dropdown);

        }else{
            label.setText(tempValues.getCityName());
            label.getPaint().setShader(textShader);
            label.setTypeface(font2);
            bgImage.setImageResource(R.drawable.btn_dropdown);
            Uri uri = Uri.parse(tempValues.getImageUrl());
            // The image is cut to 5-pixel rounded corners, resized to 130x91 and skips the
            // memory-cache lookup; the app icon shows while it loads and if it fails.
            Picasso.get().load(uri)
                    .transform(new RoundedCornersTransformation(5, 5))
                    .resize(130, 91)
                    .placeholder(R.drawable.world_time_icon)
                    .error(R.drawable.world_time_icon)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(cityLogo);

        }


        return row;

    }
    /**
     * This is the dropdown counterpart of getCustomViewSpinner, using the city and image ids and
     * no drop-down arrow.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = inflater.inflate(R.layout.spinner_rows, parent, false);

        tempValues=null;
        tempValues = (SpinnerModel) data.get(position);
        label = row.findViewById(R.id.city);
        cityLogo = row.findViewById(R.id.image);
      	Shader textShader=new LinearGradient(5, 0, 5, 100,
                  new int[]{Color.rgb(250, 32, 36),Color.BLACK,Color.YELLOW,Color.WHITE},
                  new float[]{0, 1, 2, 3}, Shader.TileMode.CLAMP);
      	
       
           // In the dropdown, position 0 shows its model's own city name but still loads no image.
           if(position==0){
        	   label.setText(tempValues.getCityName());
               label.getPaint().setShader(textShader);
               label.setTypeface(font2);
           }else{
                label.setText(tempValues.getCityName());
                label.getPaint().setShader(textShader);
                label.setTypeface(font2);
                Uri uri = Uri.parse(tempValues.getImageUrl());
                Picasso.get().load(uri)
                        .transform(new RoundedCornersTransformation(5, 5))
                        .resize(130, 91)
                        .placeholder(R.drawable.world_time_icon)
                        .error(R.drawable.world_time_icon)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(cityLogo);

        }


        return row;
    }
}
