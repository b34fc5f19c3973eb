// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

/** A banner view. */
public class AdLayout extends View implements Ad {
    private AdListener listener;

    /**
     * This stub ignores adSize; the SDK's AdLayout requests ads of that size.
     */
    public AdLayout(Context context, AdSize adSize) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdRegistration.request(options, error -> AdRegistration.report(this, listener, error));
        return true;
    }
}
