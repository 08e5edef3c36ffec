/*
 * Image view that sizes itself from its drawable's aspect ratio when one side of the measure spec
 * is zero. onMeasure reads both spec sizes, derives the missing side from the intrinsic
 * width-to-height ratio, and falls back to the standard measurement if anything throws.
 */
package com.pelletia.worldtimeweather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScaleImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try{
	        final Drawable d = getDrawable();
	
	        if (d == null) {
	            setMeasuredDimension(0,0);
	            return;
	        }
	
	        int width = MeasureSpec.getSize(widthMeasureSpec);
	        int height = MeasureSpec.getSize(heightMeasureSpec);
	
	        if(width == 0 && height == 0)
	        {
	            setMeasuredDimension(0,0);
	        }
	        else if(height == 0){
	            // Example: width 300 with a 200x100 drawable gives 300*100/200 = 150; integer
	            // division truncates.
	            height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
	            setMeasuredDimension(width, height);
	        }
	        else if(width == 0){
	            width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
	            setMeasuredDimension(width, height);
	            
	        }
	        else{
	        	setMeasuredDimension(width,height);
	        }
    	} catch(Exception e){
    		// Any exception, such as division by zero from an intrinsic size of zero, falls back
    		// to the default ImageView measurement.
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
}
