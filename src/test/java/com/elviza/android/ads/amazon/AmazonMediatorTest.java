/*
 * Exercises AmazonMediator under Robolectric and reads its behaviour from two sources. One is
 * listener callbacks, recorded as strings by dynamic proxies. The other is the ad-request lines
 * AdRegistration logs under its tag. SDK outcomes are posted to the main looper, so tests idle it
 * to deliver them, and assertions made before idling check what happened synchronously. Ready ads
 * live in static state shared across mediators and tests, which the setup drains before each test.
 */
package com.elviza.android.ads.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.BannerListener;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.InterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AmazonMediatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback log shared by the proxies of both helpers, unless a test passes its own list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Second argument of the latest callback on any proxy, the ad or view, whichever list recorded
     * it.
     */
    private Object lastAd;

    @Before
    public void dropCachedAds() {
        // cachedAds is static: shown ads leave it, so no ready ad is left from another test.
        Mediator.setTestModeEnabled(true);
        // Showing a ready ad consumes it; when none is ready, the failure only lands in heard,
        // which is cleared below.
        mediator("interstitial", "k", 0, heard).showInterstitialAd();
        mediator("rewardvideo", "k", 0, heard).showInterstitialAd();
        // Delivers the shows' callbacks now so they are cleared with the rest and not heard by the
        // test.
        idle();
        heard.clear();
        // Drops request lines logged so far, so requests() counts only this test's requests.
        ShadowLog.clear();
    }

    @Test
    public void testModeSwitchesSdkTestingAndLoggingOn() {
        // The switches are static; resetting them first shows that only test mode turns them back
        // on.
        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(false);
        Mediator.setTestModeEnabled(false);
        // With test mode off, no request line appears, so SDK logging stayed off.
        mediator("interstitial", "k", 0, heard).loadInterstitialAd();
        assertEquals(Collections.emptyList(), requests());

        Mediator.setTestModeEnabled(true);
        mediator("interstitial", "k", 0, heard).loadInterstitialAd();
        assertEquals(1, requests().size());
        // The logged line proves logging is on, and its ending proves testing is on.
        assertTrue(requests().get(0).endsWith("testing: true"));
    }

    @Test
    public void initPrefetchesRewardedThenInterstitial() {
        Partner interstitial = new Partner("amazon", "interstitial", "ik", 0);
        // The list gives the interstitial first, yet the single request logged before any idling
        // carries the rewarded key.
        mediator("banner", "k", 0, heard).init(context, Arrays.asList(interstitial,
                new Partner("amazon", "rewardvideo", "rk", 0)));
        assertEquals(Collections.singletonList("ad request. app key: rk floor: 0 testing: true"), requests());
        // Only after the rewarded outcome is delivered does the interstitial request appear.
        idle();
        assertEquals(2, requests().size());
        assertTrue(requests().get(1).startsWith("ad request. app key: ik"));
        // Delivers the interstitial outcome; both ready checks run on fresh mediators, so
        // prefetched ads are shared across instances.
        idle();
        assertTrue(mediator("interstitial", "x", 0, heard).isAdReadyToShow());
        assertTrue(mediator("rewardvideo", "x", 0, heard).isAdReadyToShow());
    }

    @Test
    public void initPrefetchesOnlyWhatIsConfigured() {
        AmazonMediator mediator = mediator("banner", "k", 0, heard);
        // A null list and an empty list start no request; only the third call issues one.
        mediator.init(context, null);
        mediator.init(context, new ArrayList<>());
        mediator.init(context, Collections.singletonList(new Partner("amazon", "interstitial", "ik", 0)));
        idle();
        assertEquals(1, requests().size());
        assertTrue(mediator("interstitial", "x", 0, heard).isAdReadyToShow());
        assertFalse(mediator("rewardvideo", "x", 0, heard).isAdReadyToShow());

        // A failed rewarded prefetch still starts the interstitial one.
        mediator("interstitial", "k", 0, heard).showInterstitialAd();
        // The rewarded prefetch is expected to fail: the first idle delivers that failure and
        // starts the interstitial request, and the second delivers its load.
        mediator.init(context, Arrays.asList(new Partner("amazon", "rewardvideo", "", 0),
                new Partner("amazon", "interstitial", "ik", 0)));
        idle();
        idle();
        assertFalse(mediator("rewardvideo", "x", 0, heard).isAdReadyToShow());
        assertTrue(mediator("interstitial", "x", 0, heard).isAdReadyToShow());
    }

    @Test
    public void loadInterstitialAdReportsLoadedOrFailed() {
        // A null key makes the load fail, reported as code 0 once the looper is idled.
        mediator("interstitial", null, 0, heard).loadInterstitialAd();
        idle();
        assertEquals(Collections.singletonList("onInterstitialFailed 0"), heard);

        heard.clear();
        mediator("interstitial", "k", 1.25f, heard).loadInterstitialAd();
        idle();
        assertEquals(Collections.singletonList("onInterstitialLoaded"), heard);
        assertTrue(lastAd instanceof InterstitialAd);
        // Requests are logged in order, so the floor of 1.25 appears as 1250000 in the second
        // line, while the first request's floor of 0 shows as "none".
        assertTrue(requests().get(1).contains("floor: 1250000 "));
        assertTrue(requests().get(0).contains("floor: none "));
    }

    @Test
    public void loadInterstitialAdReusesReadyAdForTheNewRequest() {
        mediator("interstitial", "k", 0, heard).loadInterstitialAd();
        idle();
        List<String> second = new ArrayList<>();
        AmazonMediator mediator = mediator("interstitial", "k", 0, second);
        // The second mediator reports loaded at once, with no idling and no second request, by
        // taking the ad the first one loaded.
        mediator.loadInterstitialAd();
        assertEquals(Collections.singletonList("onInterstitialLoaded"), second);
        assertEquals(1, requests().size());

        mediator.showInterstitialAd();
        idle();
        // The show's callbacks go only to the mediator that took the ad, never to the first one's
        // list.
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), second);
        assertEquals(Collections.singletonList("onInterstitialLoaded"), heard);
    }

    @Test
    public void showInterstitialAdShowsReadyAdOnce() {
        AmazonMediator mediator = mediator("interstitial", "k", 0, heard);
        mediator.loadInterstitialAd();
        idle();
        mediator.showInterstitialAd();
        // The ad counts as consumed as soon as show is called, before the show's callbacks are
        // delivered.
        assertFalse(mediator.isAdReadyToShow());
        idle();
        // With no ready ad left, a second show reports failure with code 11.
        mediator.showInterstitialAd();
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown",
                "onInterstitialDismissed", "onInterstitialFailed 11"), heard);
    }

    @Test
    public void rewardedAdLoadsShowsAndCompletes() {
        AmazonMediator mediator = mediator("rewardvideo", "k", 0, heard);
        // Showing before any load reports a show error with code 11, straight away.
        mediator.showRewardedAd();
        mediator.loadRewardedAd();
        idle();
        mediator.showRewardedAd();
        idle();
        assertEquals(Arrays.asList("onRewardedVideoShownError 11", "onRewardedVideoLoaded",
                "onRewardedVideoShown", "onRewardedVideoCompleted", "onRewardedVideoDismissed"), heard);

        heard.clear();
        // This partner's load is expected to fail with code 0.
        mediator("rewardvideo", "", 0, heard).loadRewardedAd();
        idle();
        assertEquals(Collections.singletonList("onRewardedVideoFailed 0"), heard);
    }

    @Test
    public void bannerSupportsThreeSizes() {
        for (AdSize size : new AdSize[] {new AdSize(300, 250), new AdSize(320, 50), new AdSize(728, 90)}) {
            assertTrue(banner("b", "k", size, context).isBannerSupported());
        }
        AmazonMediator mediator = banner("b", "k", new AdSize(320, 250), context);
        // For the unsupported 320x250, showBannerAd does nothing: no callback and not even a
        // request.
        assertFalse(mediator.isBannerSupported());
        mediator.showBannerAd();
        idle();
        assertEquals(Collections.emptyList(), heard);
        assertEquals(Collections.emptyList(), requests());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void bannerLoadsOnceAndIsCachedPerContext() {
        banner("cached", "k", new AdSize(320, 50), context).showBannerAd();
        idle();
        View view = (View) lastAd;
        assertTrue(view instanceof AdLayout);
        // At 420dpi the scale is 420 / 160 = 2.625, so 320x50 dp gives 840 by 131.25, which is
        // stored as 131 px.
        assertEquals(840, view.getLayoutParams().width);
        assertEquals(131, view.getLayoutParams().height);
        // Cached under partner name, AdSize string and placement, that is "cached|320x50|home".
        assertSame(view, Cache.getView("cached", "320x50", "home"));

        // With the same partner, size, placement and context, the cached view comes back without a
        // second request, yet onBannerAdLoaded still fires.
        banner("cached", "k", new AdSize(320, 50), context).showBannerAd();
        assertSame(view, lastAd);
        assertEquals(1, requests().size());

        // A different context, even one wrapping the same application, gets a new view and a new
        // request.
        banner("cached", "k", new AdSize(320, 50), new ContextWrapper(context)).showBannerAd();
        idle();
        assertNotSame(view, lastAd);
        assertEquals(2, requests().size());
        assertEquals(Arrays.asList("onBannerAdLoaded", "onBannerAdLoaded", "onBannerAdLoaded"), heard);

        // A null key makes the banner fail with code 0, which is the fourth callback heard.
        banner("failing", null, new AdSize(320, 50), context).showBannerAd();
        idle();
        assertEquals("onBannerAdFailed 0", heard.get(3));
    }

    /**
     * Sets the protected fields in an anonymous subclass's instance initializer, which can reach
     * them from this package; the placement is always "home".
     */
    private AmazonMediator banner(String name, String key, AdSize size, Context context) {
        Partner partner = new Partner(name, "banner", key, 0);
        return new AmazonMediator(partner, context) {{
            mAdSize = size;
            mPlacement = "home";
            mBannerListener = listener(BannerListener.class, heard);
        }};
    }

    /**
     * Builds an interstitial or rewarded mediator whose two listeners both record into log.
     */
    private AmazonMediator mediator(String type, String key, float floor, List<String> log) {
        return new AmazonMediator(new Partner("amazon", type, key, floor), context) {{
            mInterstitialListener = listener(InterstitialListener.class, log);
            mMediationRewardVideoListener = listener(MediationRewardVideoListener.class, log);
        }};
    }

    /** Records each callback's name, with its error code if it has one. */
    private <T> T listener(Class<T> type, List<String> log) {
        // One handler serves every interface method and reads args[1], which every method of the
        // three listener interfaces has.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    lastAd = args[1];
                    // A third argument is the error code, as in "onInterstitialFailed 11".
                    log.add(method.getName() + (args.length > 2 ? " " + args[2] : ""));
                    return null;
                }));
    }

    /**
     * Messages logged under AdRegistration's tag, in order, with one per request while SDK logging
     * is on.
     */
    private static List<String> requests() {
        return ShadowLog.getLogsForTag("AmazonAdsStandIn").stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Runs every task due on the main looper, delivering posted ad outcomes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
