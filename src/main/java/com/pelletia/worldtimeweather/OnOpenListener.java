/*
 * Abstract touch listener that registers itself on the given Spinner and forwards each press and
 * release to subclass callbacks.
 */
package com.pelletia.worldtimeweather;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

public abstract class OnOpenListener implements View.OnTouchListener {

		public OnOpenListener(Spinner spinner){
			spinner.setOnTouchListener(this);
		}
	    @Override
	    public boolean onTouch(View view, MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            onTouchDown();
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            onTouchUp();
	        }
	        // Returning false leaves the event unconsumed, so the spinner's own touch handling
	        // still runs.
	        return false;
	    }

	    public abstract void onTouchDown();
	    public abstract void onTouchUp();

	}
