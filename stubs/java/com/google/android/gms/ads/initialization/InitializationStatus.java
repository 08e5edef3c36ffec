// Stand-in for Google Mobile Ads: initialization result (carries no data).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
