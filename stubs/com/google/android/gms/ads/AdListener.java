/*
 * Stand-in for the Google Mobile Ads AdListener, written for this project: the callback the code
 * overrides for the InterstitialAd stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
