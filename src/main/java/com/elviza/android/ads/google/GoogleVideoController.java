/*
 * Shows one Google IMA preroll video ad inside this RelativeLayout and reports its progress to a
 * GooglePrerollAdListener, always tagged with the slot id. Construction builds an inner ad
 * container, then creates an AdsLoader and immediately requests ads with a tag URL extended by the
 * request's custom targeting. When the loader hands back an AdsManager, its events go to
 * handleAdEvent and its errors, like the loader's, to onAdFailed. Playback starts only when a
 * caller invokes startToPlayAd after the manager exists. The adPlaying, paused and adError flags
 * are shared between the event handlers and focus changes, and they decide whether to pause,
 * resume or report.
 */
package com.elviza.android.ads.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elviza.android.ads.AdRequest;
import com.elviza.android.ads.ChocolateLogger;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Only a (Context, ...) constructor with extra arguments exists, so this view can be built in code
 * but not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class GoogleVideoController extends RelativeLayout {

    private static final String TAG = "GAMMediator";

    private String adTagUrl;

    private ViewGroup adContainer;

    private AdRequest adRequest;

    private ImaSdkFactory sdkFactory;

    private AdsLoader adsLoader;

    /**
     * Stays null until the loader's callback delivers a manager, which is why every use checks for
     * null.
     */
    private AdsManager adsManager;

    private GooglePrerollAdListener listener;

    /**
     * Set true on CONTENT_PAUSE_REQUESTED or STARTED and false on completion, so focus loss pauses
     * only while an ad is on screen.
     */
    private boolean adPlaying;

    private String slotId;

    /**
     * Set by either error listener and never cleared here, so later STARTED or
     * CONTENT_RESUME_REQUESTED events no longer report shown or completed.
     */
    private boolean adError = false;

    /**
     * True only when this view paused the manager itself, so regaining focus resumes nothing it
     * did not pause.
     */
    private boolean paused = false;

    private Context context;

    public GoogleVideoController(Context context, String adTagUrl, String slotId,
                               GooglePrerollAdListener listener, AdRequest adRequest) {
        super(context);
        this.adRequest = adRequest;
        this.slotId = slotId;
        this.listener = listener;
        this.adTagUrl = adTagUrl;
        this.context = context;
        // Must run before setupAdsLoader, because the ad request attaches adContainer to its
        // display container.
        setupContainer();
        setupAdsLoader();
    }

    // Adds the request's custom targeting to the cust_params part of the ad tag URL.
    private String appendCustomParams(String adTagUrl, AdRequest adRequest) {
        try {

            // The targeting is a JSON object; when it is null or empty the tag URL is returned
            // unchanged.
            if ((adRequest.getCustomTargeting() != null) && (adRequest.getCustomTargeting().length() > 0)) {

                StringBuilder customParamsStr = new StringBuilder();
                Iterator<String> customTargetingIt = adRequest.getCustomTargeting().keys();

                while (customTargetingIt.hasNext()) {
                    String customTargetingKey = customTargetingIt.next();
                    // Non-string values are coerced by optString. Keys that map to JSON null, or
                    // that are missing, are skipped entirely (optString alone turns null into "null").
                    String customTargetingValue = adRequest.getCustomTargeting().isNull(customTargetingKey)
                            ? null : adRequest.getCustomTargeting().optString(customTargetingKey, null);

                    if (customTargetingValue != null) {

                        if (customParamsStr.length() > 0) {
                            customParamsStr.append("%26");
                        }

                        customParamsStr.append(customTargetingKey);
                        customParamsStr.append("%3D");
                        // Only the value is URL-encoded, twice: once inside cust_params and once
                        // as part of it, so its own '&' or '=' stays apart from the separators.
                        // The key is appended as is, so a key holding '&' or '=' would corrupt the
                        // nested parameter list.
                        customParamsStr.append(URLEncoder.encode(URLEncoder.encode(customTargetingValue, "UTF-8"), "UTF-8"));

                        ChocolateLogger.i(TAG, "addCustomTargeting: " + customTargetingKey + "=" + customTargetingValue);
                    }
                }

                // Example: with "...&cust_params=a%3Db&sz=1" and targeting {k:"v w"}, the new part
                // is "k%3Dv%2Bw" and is inserted before "&sz", giving
                // "cust_params=a%3Db%26k%3Dv%2Bw&sz=1".
                int pos = adTagUrl.indexOf("cust_params=");
                if (pos != -1) {
                    StringBuilder sb = new StringBuilder(adTagUrl);
                    pos += "cust_params=".length();
                    int nextAmpersand = sb.indexOf("&", pos);
                    if (nextAmpersand != -1) {
                        sb.insert(nextAmpersand, "%26" + customParamsStr.toString());
                        return sb.toString();
                    } else {
                        // cust_params is the last parameter, so the new pairs go at the very end.
                        return sb.toString() + "%26" + customParamsStr.toString();
                    }
                }

                // No cust_params yet, so one is added holding only the new pairs.
                adTagUrl += "&cust_params=" + customParamsStr.toString();
            }

        } catch (Exception e) {
            // Any failure, including a null adRequest, leaves adTagUrl unassigned, so the original
            // URL is returned.
            ChocolateLogger.e(TAG, "addCustomParams: ", e);
        }

        return adTagUrl;
    }

    private void onPlaybackCompleted() {

        adPlaying = false;

        if (!adError) {
            listener.onPrerollAdCompleted(this, this.slotId);
        } else {
            ChocolateLogger.e(TAG, "Ad Playback Error");
        }

        // Runs whether or not an error occurred, clearing the ad container from this view.
        removeAllViews();
    }

    // Handles events coming from the ads manager.
    private void handleAdEvent(AdEvent event) {

        ChocolateLogger.v(TAG, "Event : " + event.getType());

        // LOADED follows adsManager.init(); the listener learns the ad is ready and may then call
        // startToPlayAd.
        switch (event.getType()) {
            case LOADED:
                listener.onPrerollAdLoaded(this, this.slotId);
                break;
            case CONTENT_PAUSE_REQUESTED:
                adPlaying = true;
                break;
            case STARTED:
                onAdStarted();
                break;
            case CONTENT_RESUME_REQUESTED:
                onPlaybackCompleted();
                break;
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                }
                break;
            default:
                break;
        }
    }

    private void requestAds(String adTagUrl) {
        // A fresh display container wraps adContainer so the ad renders inside the inner centred
        // layout.
        AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
        container.setAdContainer(adContainer);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(appendCustomParams(adTagUrl, adRequest));
        request.setAdDisplayContainer(container);
        ChocolateLogger.i(TAG, "GoogleVideoController ad tag url: " + request.getAdTagUrl());

        adsLoader.requestAds(request);
    }

    private void onAdStarted() {

        adPlaying = true;

        if (!adError) {
            listener.onPrerollAdShown(this, this.slotId);
        } else {
            ChocolateLogger.e(TAG, "Ad Playback Error");
            // After an error the started ad is hidden at once instead of being reported as shown.
            removeAllViews();
        }

    }

    private void onAdFailed() {

        ChocolateLogger.e(TAG, "Google Ad Error...");

        // Set before notifying, so a listener reacting to the failure already sees the error
        // state.
        adError = true;

        // Reached from both the loader's and the manager's error listener, so failures before and
        // during playback are reported the same way.
        listener.onPrerollAdFailed(this, this.slotId, 3);
    }

    private void setupAdsLoader() {

        sdkFactory = ImaSdkFactory.getInstance();

        adsLoader = sdkFactory.createAdsLoader(context);

        // The request is sent before the listeners are added, but both are attached in the same
        // call.
        requestAds(adTagUrl);

        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {

            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

                adsManager = adsManagerLoadedEvent.getAdsManager();

                adsManager.addAdEventListener(new AdEvent.AdEventListener() {

                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        handleAdEvent(adEvent);
                    }
                });

                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {

                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        onAdFailed();
                    }

                });

                // Makes the manager load the ad, which later yields the LOADED event.
                adsManager.init();
            }
        });

        adsLoader.addAdErrorListener(
                new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        onAdFailed();
                    }
                });
    }

    private void setupContainer() {

        adContainer = new RelativeLayout(context);
        // Full width and content height, centred vertically and horizontally within this view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adContainer.setLayoutParams(layoutParams);

        addView(adContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {

            // Resume only when an ad is playing and this view paused it on focus loss.
            if (adsManager == null || !adPlaying || !paused) {
                return;
            }

            adsManager.resume();
            paused = false;

        } else {

            // Without a manager or a playing ad there is nothing to pause, and paused stays false.
            if (adsManager == null || !adPlaying) {
                return;
            }

            adsManager.pause();
            paused = true;
        }
    }

    public void startToPlayAd() {
        // A no-op until the manager has loaded, so callers should wait for onPrerollAdLoaded.
        if (adsManager != null) {
            adsManager.start();
        }
    }
}
