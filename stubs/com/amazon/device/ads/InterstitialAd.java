// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

import android.content.Context;

/** A full-screen ad: ready once loaded, and no longer ready once shown. */
public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdRegistration.request(options, error -> {
            ready = error == null;
            AdRegistration.report(this, listener, error);
        });
        return true;
    }

    /** Nobody is there to close the ad, so its dismissal follows its expansion. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        AdRegistration.post(() -> {
            if (listener != null) {
                listener.onAdExpanded(this);
                listener.onAdDismissed(this);
            }
        });
        return true;
    }
}
