/*
 * Drives AmazonMediator through the host's part under Robolectric and prints each listener
 * callback under a step heading. One test instance serves as banner, interstitial and rewarded
 * listener for every mediator it creates, and each step builds a fresh mediator from its partner.
 * AdRegistration posts ad outcomes to the main looper, so each load or show is followed by idling
 * it; without that, callbacks would print under a later step or not at all.
 */
package com.elviza.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elviza.android.ads.amazon.AmazonMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The host's part, run by the README's example command: each callback is printed. */
@RunWith(RobolectricTestRunner.class)
public class MediationExample
        implements BannerListener, InterstitialListener, MediationRewardVideoListener {

    @Test
    public void run() {
        // Sends android.util.Log output, including each ad request line the SDK logs, to standard
        // output so it prints between the callbacks.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // The switch is a process-wide static, so it is set before the first mediator exists.
        Mediator.setTestModeEnabled(true);
        Partner interstitial = new Partner("amazon", "interstitial", "interstitial-app-key", 1.25f);
        Partner rewarded = new Partner("amazon", "rewardvideo", "rewarded-app-key", 0f);
        Partner banner = new Partner("amazon", "banner", "banner-app-key", 0.5f);

        step("init: prefetch rewarded, then interstitial");
        // The step label gives the expected prefetch order, rewarded first even though the list
        // puts the interstitial first.
        mediator(interstitial, context).init(context, Arrays.asList(interstitial, rewarded));
        idle();

        step("interstitial");
        Mediator mediator = mediator(interstitial, context);
        mediator.loadInterstitialAd();
        // Idling between load and show lets the load outcome arrive before the show is attempted.
        idle();
        mediator.showInterstitialAd();
        idle();

        step("rewarded");
        mediator = mediator(rewarded, context);
        mediator.loadRewardedAd();
        idle();
        mediator.showRewardedAd();
        idle();

        step("banner 320x50");
        mediator = mediator(banner, context);
        // Set directly because the field is protected and this class shares its package; placement
        // stays null, which Cache's key renders as "null".
        mediator.mAdSize = new AdSize(320, 50);
        mediator.showBannerAd();
        idle();
    }

    /**
     * Wires this instance as all three listeners, so whatever the mediator reports gets printed.
     */
    private Mediator mediator(Partner partner, Context context) {
        Mediator mediator = new AmazonMediator(partner, context);
        mediator.mBannerListener = this;
        mediator.mInterstitialListener = this;
        mediator.mMediationRewardVideoListener = this;
        return mediator;
    }

    /**
     * Runs the tasks queued on the main looper, where AdRegistration posts each request's outcome.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(String name) {
        System.out.println("== " + name);
    }

    /**
     * Prints the callback name alone when the argument is null, otherwise the name followed by the
     * argument.
     */
    private static void print(String callback, Object argument) {
        System.out.println(callback + (argument == null ? "" : " " + argument));
    }

    /**
     * Reports the banner's layout size in pixels, which depends on the screen density Robolectric
     * emulates.
     */
    @Override public void onBannerAdLoaded(Mediator m, View view) { print("onBannerAdLoaded", view.getLayoutParams().width + "x" + view.getLayoutParams().height + " px"); }
    @Override public void onBannerAdFailed(Mediator m, View view, int code) { print("onBannerAdFailed", code); }
    @Override public void onInterstitialLoaded(Mediator m, Object ad) { print("onInterstitialLoaded", null); }
    @Override public void onInterstitialFailed(Mediator m, Object ad, int code) { print("onInterstitialFailed", code); }
    @Override public void onInterstitialShown(Mediator m, Object ad) { print("onInterstitialShown", null); }
    @Override public void onInterstitialDismissed(Mediator m, Object ad) { print("onInterstitialDismissed", null); }
    @Override public void onRewardedVideoLoaded(Mediator m, Object ad) { print("onRewardedVideoLoaded", null); }
    @Override public void onRewardedVideoFailed(Mediator m, Object ad, int code) { print("onRewardedVideoFailed", code); }
    @Override public void onRewardedVideoShown(Mediator m, Object ad) { print("onRewardedVideoShown", null); }
    @Override public void onRewardedVideoShownError(Mediator m, Object ad, int code) { print("onRewardedVideoShownError", code); }
    @Override public void onRewardedVideoCompleted(Mediator m, Object ad) { print("onRewardedVideoCompleted", null); }
    @Override public void onRewardedVideoDismissed(Mediator m, Object ad) { print("onRewardedVideoDismissed", null); }
}
