/*
 * Draws a text view's content shifted down so that the text baseline lands two pixels above the
 * view's bottom edge.
 */
package com.pelletia.worldtimeweather;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaselineTextView extends AppCompatTextView {
    public BaselineTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 50 and a baseline of 30 give an 18-pixel downward shift.
        canvas.translate(0, getHeight() - getBaseline() - 2);
        super.onDraw(canvas);
    }
}
