// Stand-in for Google Mobile Ads: interstitial ad type (declared by the app, never loaded).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
