/*
 * Receives a mediator's interstitial events, each with the ad object: loaded, failed with an error
 * code, shown and dismissed.
 */
package com.elviza.android.ads;

public interface InterstitialListener {
    void onInterstitialLoaded(Mediator mediator, Object ad);

    void onInterstitialFailed(Mediator mediator, Object ad, int errorCode);

    void onInterstitialShown(Mediator mediator, Object ad);

    void onInterstitialDismissed(Mediator mediator, Object ad);
}
