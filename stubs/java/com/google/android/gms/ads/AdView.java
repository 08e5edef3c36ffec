// Stand-in for Google Mobile Ads: banner view drawing a plain "Ad" box once loadAd ran.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;
    private final Paint fill = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
        fill.setColor(Color.rgb(60, 64, 67));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Ignores the request and marks the ad loaded at once, so only a grey "Ad" box is drawn. The
     * library's AdView fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        setContentDescription("Ad");
        requestLayout();
        invalidate();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        loaded = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!loaded || adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int w = Math.round(adSize.getWidth() * density);
        int h = Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), fill);
        text.setTextSize(getHeight() * 0.4f);
        float y = getHeight() / 2f - (text.descent() + text.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, text);
    }
}
