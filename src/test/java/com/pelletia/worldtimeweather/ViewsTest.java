/*
 * Robolectric tests for the custom views on the CustomSpinner screen: that the layout inflates
 * them, where BaselineTextView draws its text, how ScaleImageView sizes itself from a drawable,
 * and that the spinner's first touch shows a search hint toast only once. Each test builds a fresh
 * activity after AppHost.prepareDevice and after resetting the static CustomSpinner.isSpinnerOpen.
 */
package com.pelletia.worldtimeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private CustomSpinner activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice(true);
        // The flag is static, so a true left by an earlier test, such as the spinner test, would
        // otherwise carry into the next activity.
        CustomSpinner.isSpinnerOpen = false;
        activity = Robolectric.buildActivity(CustomSpinner.class).setup().get();
    }

    @Test
    public void layoutUsesTheCustomViews() {
        for (int id : new int[] {R.id.time2, R.id.time3, R.id.time4, R.id.time5}) {
            assertTrue(activity.findViewById(id) instanceof BaselineTextView);
        }
        assertTrue(((ViewGroup) activity.findViewById(R.id.time2).getParent()).getChildAt(1) instanceof CustomTextView);
        assertTrue(((ViewGroup) activity.findViewById(R.id.flagClock).getParent()).getChildAt(0) instanceof ScaleImageView);
    }

    @Test
    public void baselineSitsTwoPixelsAboveTheBottom() {
        BaselineTextView view = new BaselineTextView(activity, null);
        view.setText("12");
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() + 20);
        List<Float> moves = new ArrayList<>();
        // The Canvas records each vertical translate, and the first one is taken as the shift
        // applied before the text is drawn. With the view laid out 20 px taller than measured,
        // baseline plus that shift must still land 2 px above the bottom.
        view.draw(new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                moves.add(dy);
            }
        });
        assertEquals(view.getHeight() - 2, view.getBaseline() + moves.get(0), 0f);
    }

    /**
     * Both axes get EXACTLY specs, and a 0 on one axis lets the view derive that side from the
     * drawable's 2:1 aspect. For example, 300 wide gives 300x150.
     */
    private static String measure(ScaleImageView view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void scaleImageKeepsTheDrawableAspect() {
        ScaleImageView view = new ScaleImageView(activity);
        assertEquals("0x0", measure(view, 300, 150));
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(200);
        image.setIntrinsicHeight(100);
        view.setImageDrawable(image);
        assertEquals("300x150", measure(view, 300, 0));
        assertEquals("200x100", measure(view, 0, 100));
        assertEquals("120x80", measure(view, 120, 80));
        assertEquals("0x0", measure(view, 0, 0));
    }

    /**
     * Advances the main looper by 6 s of fake time, so work the touch posts with a delay up to
     * that has run before the assertions.
     */
    private void touch(View spinner, int action) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void firstSpinnerTouchShowsTheSearchHintOnce() {
        View spinner = activity.findViewById(R.id.spinner);
        touch(spinner, MotionEvent.ACTION_DOWN);
        assertEquals("Note: You can also search any city by using search icon at the top of a screen", ShadowToast.getTextOfLatestToast());
        touch(spinner, MotionEvent.ACTION_UP);
        assertTrue(CustomSpinner.isSpinnerOpen);
        int shown = ShadowToast.shownToastCount();
        touch(spinner, MotionEvent.ACTION_DOWN);
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
