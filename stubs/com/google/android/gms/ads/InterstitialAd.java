/*
 * Stand-in for the Google Mobile Ads InterstitialAd, written for this project: a plain stand-in
 * with no ad network behind it, so no ad ever loads and there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing loads here. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }

    /** Never called back, since no ad is ever shown or closed. */
    public void setAdListener(AdListener listener) {
    }
}
