package com.elviza.android.ads;

import android.content.Context;

import java.util.List;

/**
 * Base of every partner's mediator. The library's host picks the partners, sets the size,
 * placement and listeners, and calls the mediator's protected jobs.
 */
public abstract class Mediator {
    /**
     * One process-wide switch, volatile so a mediator sees the value set from any thread.
     */
    private static volatile boolean testModeEnabled;

    protected Partner mPartner;
    protected Context mContext;
    protected AdSize mAdSize;
    protected String mPlacement;
    protected BannerListener mBannerListener;
    protected InterstitialListener mInterstitialListener;
    protected MediationRewardVideoListener mMediationRewardVideoListener;

    /**
     * Size, placement and listeners are not set here; the host assigns the protected fields before
     * it calls the jobs.
     */
    public Mediator(Partner partner, Context context) {
        mPartner = partner;
        mContext = context;
    }

    /** Set by the host, process-wide, before it creates a mediator. */
    public static void setTestModeEnabled(boolean enabled) {
        testModeEnabled = enabled;
    }

    protected boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    /**
     * False unless a subclass overrides it, as AmazonMediator does for its prefetched ads.
     */
    protected boolean isAdReadyToShow() {
        return false;
    }

    protected abstract void clear();

    protected abstract void init(Context context, List<Partner> partners);

    protected abstract boolean isBannerSupported();

    protected abstract boolean isConcurrentRequestAllowed(String adType);

    protected abstract void loadInterstitialAd();

    protected abstract void loadRewardedAd();

    protected abstract void pause();

    protected abstract void resume();

    protected abstract void showBannerAd();

    protected abstract void showInterstitialAd();

    protected abstract void showPushdownAd();

    protected abstract void showRewardedAd();
}
