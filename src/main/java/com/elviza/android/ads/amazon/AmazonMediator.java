/*
 * Adapts the ads SDK to the Mediator base class, loading and showing 300x250, 320x50 and 728x90
 * banners, interstitials and rewarded ads, the last two both built on InterstitialAd. A static map
 * shared by all instances holds loaded full-screen ads by type string. init fills it ahead of time
 * through the prefetch methods, the load methods reuse a ready entry or start a new request, and
 * the show methods read from it. Banners go through the shared Cache keyed by partner name, size
 * and placement. Each load registers the partner's SDK key first, then reports results from SDK
 * callbacks to the base class listeners.
 */
package com.elviza.android.ads.amazon;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AmazonMediator extends Mediator {
    static final String LOG_TAG = "AmazonMediator";

    /**
     * Floors are converted to micro-units before setFloorPrice, so a floor of 0.25 becomes
     * (long)(0.25 * 1000000) = 250000; anything below one micro-unit is truncated by the cast.
     */
    private static final long MICROS_PER_UNIT = 1000000L;

    /**
     * Banner view for the current load; replaced on each fresh loadBanner call and handed to the
     * cache and the banner listener once loaded.
     */
    private AdLayout bannerLayout;

    /**
     * Loaded full-screen ads keyed by type string; being static, every instance shares it.
     * Prefetch uses the fixed keys "interstitial" and "rewardvideo", while load and show use
     * mPartner.getType(), so a prefetched ad is found only when the type equals one of those
     * strings exactly. Hashtable synchronizes each single call, not check-then-act sequences.
     */
    private static Map<String, InterstitialAd> cachedAds = new Hashtable<>();

    public AmazonMediator(Partner partner, final Context context) {
        super(partner, context);

        ChocolateLogger.w(LOG_TAG, "test mode enabled: " + isTestModeEnabled());

        // Test mode turns on SDK testing and logging through static AdRegistration calls before
        // this instance requests any ad.
        if(isTestModeEnabled()) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
    }

    /**
     * Multiplies by display density and truncates, e.g. 50 dp at density 1.5 gives 75 px, and 25
     * dp at density 1.33 gives 33 px.
     */
    private int dpToPx(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Starts a background interstitial load that reports nothing to the base listeners; once
     * loaded, the ad is stored under the fixed key "interstitial" before the base listener's own
     * onAdLoaded runs. The floor is always set, so 0 sends a floor of 0 micro-units.
     */
    private void prefetchInterstitial(final Context context, final String sdkKey, final float floor) {
        ChocolateLogger.d(LOG_TAG,
                "nativePrefetch interstitial. sdk_key: " + sdkKey + " floor: " + floor);

        registerAppKey(sdkKey);

        InterstitialAd ad = new InterstitialAd(context);

        ad.setListener(new AmazonListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                cachedAds.put("interstitial", (InterstitialAd) ad);

                super.onAdLoaded(ad, adProperties);
            }
        });

        final AdTargetingOptions options = new AdTargetingOptions();
        options.setFloorPrice((long)(floor * MICROS_PER_UNIT));

        ad.loadAd(options);
    }

    /**
     * Works like prefetchInterstitial but stores the ad under "rewardvideo", and carries the
     * interstitial key and floor so one interstitial prefetch can follow; a null interstitialKey
     * means nothing follows.
     */
    private void prefetchRewarded(final Context context, final String sdkKey, final float floor,
                                  final String interstitialKey, final float interstitialFloor) {
        ChocolateLogger.d(LOG_TAG, "nativePrefetch rewarded. sdk_key: " + sdkKey + " floor: " + floor);

        registerAppKey(sdkKey);

        InterstitialAd ad = new InterstitialAd(context);

        ad.setListener(new AmazonListener() {
            // Chains the interstitial prefetch when the base listener invokes this hook; any
            // failure is logged and swallowed so it cannot escape the rewarded callback.
            @Override
            void prefetchNext() {
                if(interstitialKey != null) {
                    try {
                        prefetchInterstitial(context, interstitialKey, interstitialFloor);
                    }
                    catch (Throwable ex) {
                        ChocolateLogger.e(LOG_TAG, "nativePrefetchInterstitial failed",  ex);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                cachedAds.put("rewardvideo", (InterstitialAd) ad);

                super.onAdLoaded(ad, adProperties);
            }
        });

        final AdTargetingOptions options = new AdTargetingOptions();
        options.setFloorPrice((long)(floor * MICROS_PER_UNIT));

        ad.loadAd(options);
    }

    /**
     * Reuses a cached banner view when one exists for this partner, size and placement and was
     * built with an equal context; otherwise builds a new AdLayout of the given SDK size and
     * requests it. Both paths end in the same listener, which caches the layout and notifies the
     * banner listener.
     */
    private void loadBanner(AdSize adSize) {
        registerPartnerKey(mPartner);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "showBannerAd. onAdCollapsed");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "onAdDismissed");
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "showBannerAd. onAdExpanded");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, final AdError adError) {
                ChocolateLogger.d(LOG_TAG, "showBannerAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mBannerListener != null) {
                    // Failure is reported with null and code 0; the SDK error message is only
                    // logged.
                    mBannerListener.onBannerAdFailed(AmazonMediator.this, null, 0);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ChocolateLogger.d(LOG_TAG, "showBannerAd. onAdLoaded. ");

                // Stores the layout under partner name, size and placement so a later loadBanner
                // can reuse it; on the cache path this puts back the same view.
                Cache.putView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement, bannerLayout);

                if (mBannerListener != null) {
                    mBannerListener.onBannerAdLoaded(AmazonMediator.this, bannerLayout);
                }
            }
        };

        //handle cache
        try {
            final View view = Cache.getView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
            if(view != null) {
                // Only a view created with an equal context is reused; any other is evicted so a
                // fresh one is built below.
                if(view.getContext() != null && view.getContext().equals(mContext)) {
                    ChocolateLogger.d(LOG_TAG, "BannerCache. found banner view in cache: " +
                            view + " for key: " + mPartner.getPartnerName());
                    bannerLayout = (AdLayout)view;
                    bannerLayout.setListener(adListener);

                    // Replays the loaded callback synchronously with null arguments; the listener
                    // uses neither, reading bannerLayout instead.
                    adListener.onAdLoaded(null, null);

                    return;
                }
                else {
                    ChocolateLogger.w(LOG_TAG, "BannerCache. found banner view in cache, but different original context. " +
                            " view context: " + view.getContext() + " current: " + mContext +
                            " for key: " + mPartner.getPartnerName());
                    Cache.removeView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
                }
            }
        }
        catch (Throwable ex) {
            // Any exception from the cache lookup or the cast to AdLayout is logged, and the
            // method falls through to a fresh load.
            ChocolateLogger.e(LOG_TAG, "cached native ad failed: " + ex);
        }

        bannerLayout = new AdLayout(mContext, adSize);
        // Size comes from mAdSize in dp converted to pixels, e.g. 320x50 at density 2.0 gives
        // 640x100 px.
        bannerLayout.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(mAdSize.getWidth()), dpToPx(mAdSize.getHeight())));
        bannerLayout.setListener(adListener);

        final AdTargetingOptions options = new AdTargetingOptions();
        // The floor is sent only when positive; zero or negative leaves the targeting options
        // without a floor.
        if(mPartner.getFloor() > 0) {
            options.setFloorPrice((long)(mPartner.getFloor() * MICROS_PER_UNIT));
        }

        ChocolateLogger.d(LOG_TAG, "showNative. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        bannerLayout.loadAd(options);
    }

    private void registerPartnerKey(Partner partner) {
        registerAppKey(partner.getSdkKey());
    }

    /**
     * Sets the SDK app key through a static call; every load and prefetch calls this before
     * creating its ad object.
     */
    private void registerAppKey(String key) {
        AdRegistration.setAppKey(key);
    }

    /**
     * Does nothing; entries in the static cachedAds map survive it.
     */
    @Override
    protected void clear() {

    }

    /**
     * Picks at most one rewarded and one interstitial partner by substring match on type, with the
     * last match in list order winning, then prefetches. A type containing both strings counts as
     * rewarded, and a null or empty list does nothing.
     */
    @Override
    protected void init(Context context, List<Partner> partners) {
        if(partners == null || partners.size() == 0) {
            return;
        }

        String rewardKey = null;
        String interstitialKey = null;
        float rewardFloor = 0;
        float interstitialFloor = 0;
        for (Partner partner: partners) {
            if (partner.getType().contains("rewardvideo")) {
                rewardKey = partner.getSdkKey();
                rewardFloor = partner.getFloor();
            }
            else if (partner.getType().contains("interstitial")) {
                interstitialKey = partner.getSdkKey();
                interstitialFloor = partner.getFloor();
            }
        }

        if (rewardKey != null && interstitialKey != null) { //both present: prefetch rewarded, then interstitial
            // The interstitial prefetch is passed along rather than started here, so it begins
            // only when the rewarded listener's prefetchNext runs.
            prefetchRewarded(context, rewardKey, rewardFloor, interstitialKey, interstitialFloor);
            return;
        }

        //if we have only one - prefetch it
        if (rewardKey != null) {
            prefetchRewarded(context, rewardKey, rewardFloor, null, 0);
        } else if (interstitialKey != null) {
            prefetchInterstitial(context, interstitialKey, interstitialFloor);
        }
    }

    @Override
    protected boolean isAdReadyToShow() {
        // A map entry that exists but is not ready falls back to the base class answer, the same
        // as a missing entry.
        InterstitialAd ad = cachedAds.get(mPartner.getType());
        if(ad != null && ad.isReady()) {
            return true;
        }

        return super.isAdReadyToShow();
    }

    @Override
    protected boolean isBannerSupported() {
        // Only these three sizes pass; showBannerAd maps exactly the same pairs to SDK sizes.
        if(mAdSize.getWidth() == 300 && mAdSize.getHeight() == 250) {
            return true;
        }
        else if(mAdSize.getWidth() == 320 && mAdSize.getHeight() == 50) {
            return true;
        }
        else if(mAdSize.getWidth() == 728 && mAdSize.getHeight() == 90) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean isConcurrentRequestAllowed(String adType) {
        // False for every ad type.
        return false;
    }

    /**
     * Serves a ready cached ad by rebinding it to a fresh listener and reporting it loaded at
     * once; otherwise requests a new interstitial with the partner floor. A loaded ad is stored
     * under mPartner.getType() for showInterstitialAd.
     */
    @Override
    protected void loadInterstitialAd() {
        registerPartnerKey(mPartner);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. onAdCollapsed.");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. onAdDismissed.");

                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(AmazonMediator.this, null);
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. onAdExpanded. ");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, final AdError adError) {
                ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(AmazonMediator.this, null, 0);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. onAdLoaded. ");

                // Stored before notifying, so a listener that calls show straight away finds the
                // ad.
                cachedAds.put(mPartner.getType(), (InterstitialAd) ad);

                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(AmazonMediator.this, ad);
                }
            }
        };

        // A ready entry is reused instead of issuing another request.
        if(isAdReadyToShow()) {
            ChocolateLogger.d(LOG_TAG, "loadInterstitialAd (found in cache) sdk_key: " +
                    mPartner.getSdkKey() + " floor: " + mPartner.getFloor());

            InterstitialAd interstitialAd = cachedAds.get(mPartner.getType());

            // replace the listener so callbacks reach the current request
            interstitialAd.setListener(adListener);

            // Reported synchronously before loadInterstitialAd returns, with null properties;
            // onAdLoaded puts the same ad back under the same key.
            adListener.onAdLoaded(interstitialAd, null);

            return;
        }

        final InterstitialAd ad = new InterstitialAd(mContext);

        ChocolateLogger.d(LOG_TAG, "loadInterstitialAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());

        ad.setListener(adListener);

        final AdTargetingOptions options = new AdTargetingOptions();
        if(mPartner.getFloor() > 0) {
            options.setFloorPrice((long)(mPartner.getFloor() * MICROS_PER_UNIT));
        }

        ad.loadAd(options);
    }

    /**
     * Mirrors loadInterstitialAd for rewarded ads, reporting through the rewarded listener
     * instead.
     */
    @Override
    protected void loadRewardedAd() {
        registerPartnerKey(mPartner);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadRewardedAd. onAdCollapsed.");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadRewardedAd. onRewardedVideoCompleted. onAdDismissed.");

                // Dismissal is reported as completion followed by dismissal, in that order; the
                // SDK gives no separate reward event here.
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoCompleted(AmazonMediator.this, null);
                    mMediationRewardVideoListener.onRewardedVideoDismissed(AmazonMediator.this, null);
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ChocolateLogger.d(LOG_TAG, "loadRewardedAd. onAdExpanded. ");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, final AdError adError) {
                ChocolateLogger.d(LOG_TAG, "loadRewardedAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(AmazonMediator.this, null, 0);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ChocolateLogger.d(LOG_TAG, "loadRewardedAd. onAdLoaded. ");

                // Stored before notifying, as in the interstitial path.
                cachedAds.put(mPartner.getType(), (InterstitialAd) ad);

                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(AmazonMediator.this, ad);
                }
            }
        };

        if(isAdReadyToShow()) {
            ChocolateLogger.d(LOG_TAG, "loadRewardedAd (found in cache) sdk_key: " +
                    mPartner.getSdkKey() + " floor: " + mPartner.getFloor());

            InterstitialAd interstitialAd = cachedAds.get(mPartner.getType());

            // replace the listener so callbacks reach the current request
            interstitialAd.setListener(adListener);

            // Same synchronous replay as the interstitial path, reaching the rewarded listener
            // before this method returns.
            adListener.onAdLoaded(interstitialAd, null);

            return;
        }

        final InterstitialAd ad = new InterstitialAd(mContext);

        ChocolateLogger.d(LOG_TAG, "loadRewardedAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());

        ad.setListener(adListener);

        final AdTargetingOptions options = new AdTargetingOptions();
        if(mPartner.getFloor() > 0) {
            options.setFloorPrice((long)(mPartner.getFloor() * MICROS_PER_UNIT));
        }

        ad.loadAd(options);
    }

    /**
     * Does nothing for this mediator.
     */
    @Override
    protected void pause() {

    }

    @Override
    protected void resume() {

    }

    /**
     * Maps mAdSize to one of three SDK sizes; any other size returns without loading or notifying
     * any listener.
     */
    @Override
    protected void showBannerAd() {
        AdSize adSize;
        if(mAdSize.getWidth() == 300 && mAdSize.getHeight() == 250) {
            adSize = AdSize.SIZE_300x250;
        }
        else if(mAdSize.getWidth() == 320 && mAdSize.getHeight() == 50) {
            adSize = AdSize.SIZE_320x50;
        }
        else if(mAdSize.getWidth() == 728 && mAdSize.getHeight() == 90) {
            adSize = AdSize.SIZE_728x90;
        }
        else {
            return;
        }

        loadBanner(adSize);
    }

    /**
     * Shows the cached ad only if it is ready, then removes it from the shared map so the next
     * load requests a new one; otherwise reports failure with code 11.
     */
    @Override
    protected void showInterstitialAd() {
        InterstitialAd interstitialAd = cachedAds.get(mPartner.getType());
        if(interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();

            cachedAds.remove(mPartner.getType());

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown(AmazonMediator.this, null);
            }
        }
        else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(AmazonMediator.this, null, 11);
            }
        }
    }

    @Override
    protected void showPushdownAd() {

    }

    /**
     * Like showInterstitialAd but reports through the rewarded listener, and the shown ad stays in
     * the map after showAd.
     */
    @Override
    protected void showRewardedAd() {
        InterstitialAd interstitialAd = cachedAds.get(mPartner.getType());
        if(interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShown(AmazonMediator.this, null);
            }
        }
        else {
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(AmazonMediator.this, null, 11);
            }
        }
    }

    /**
     * Holds a cache key together with an interstitial ad object.
     */
    private static class Entry {
        String key;
        InterstitialAd ad;

        Entry(String key, InterstitialAd ad) {
            this.key = key;
            this.ad = ad;
        }
    }
}
