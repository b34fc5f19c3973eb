package com.elviza.android.ads.amazon;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.elviza.android.ads.ChocolateLogger;

/**
 * The prefetch listener: logs each callback and, once a load ends, loaded or failed, calls
 * prefetchNext() so that the next prefetch starts only then.
 */
class AmazonListener implements AdListener {

    /** Starts the next prefetch, if any. Does nothing unless overridden. */
    void prefetchNext() {
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        ChocolateLogger.d(AmazonMediator.LOG_TAG, "prefetch. onAdLoaded");
        // Chains the prefetches: the next request starts only after this load has ended.
        prefetchNext();
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        ChocolateLogger.d(AmazonMediator.LOG_TAG, "prefetch. onAdFailedToLoad. adError: " + adError.getMessage());
        // Also on failure, so a failed prefetch does not stop the later ones in the chain.
        prefetchNext();
    }

    /**
     * Expand, collapse and dismiss only log and never advance the chain.
     */
    @Override
    public void onAdExpanded(Ad ad) {
        ChocolateLogger.d(AmazonMediator.LOG_TAG, "prefetch. onAdExpanded");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        ChocolateLogger.d(AmazonMediator.LOG_TAG, "prefetch. onAdCollapsed");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        ChocolateLogger.d(AmazonMediator.LOG_TAG, "prefetch. onAdDismissed");
    }
}
