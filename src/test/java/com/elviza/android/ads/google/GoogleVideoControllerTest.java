/*
 * Checks GoogleVideoController under Robolectric through two channels. One is the ad tag URL it
 * logs under the GAMMediator tag when constructed. The other is the preroll callbacks a proxy
 * listener records, each with the slot id. Playback follows the main looper's clock, so tests
 * advance it with idleFor and assert what has been reported at each point. The targeting test
 * needs no idling because the URL is logged during construction.
 */
package com.elviza.android.ads.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elviza.android.ads.AdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleVideoControllerTest {
    private static final String URL = "https://ads.test/preroll?sz=640x480";

    private final List<String> heard = new ArrayList<>();

    @Test
    public void customTargetingGoesIntoCustParams() throws Exception {
        // Worked case: the existing cust_params value s%3D1, which decodes to s=1, gains
        // &a=x+y&b=2, encoded once more. So "x y" ends up as x%2By, and the NULL-valued key n is
        // dropped.
        JSONObject targeting = new JSONObject().put("a", "x y").put("n", JSONObject.NULL).put("b", 2);
        assertEquals("https://ads.test/p?cust_params=s%3D1%26a%3Dx%2By%26b%3D2&sz=1",
                requestedUrl("https://ads.test/p?cust_params=s%3D1&sz=1", targeting));
        // The merged value keeps its place whether cust_params comes first or last in the query.
        assertEquals("https://ads.test/p?sz=1&cust_params=s%3D1%26a%3Dx%2By%26b%3D2",
                requestedUrl("https://ads.test/p?sz=1&cust_params=s%3D1", targeting));
        // Without cust_params, a new one is appended after the existing query with &.
        assertEquals(URL + "&cust_params=a%3Dx%2By%26b%3D2", requestedUrl(URL, targeting));
        // Null or empty targeting leaves the URL unchanged.
        assertEquals(URL, requestedUrl(URL, null));
        assertEquals(URL, requestedUrl(URL, new JSONObject()));
    }

    @Test
    public void loadedAdPlaysToCompletionWhenStarted() {
        GoogleVideoController controller = controller(URL);
        controller.startToPlayAd();
        idle(Duration.ZERO);
        // Only loaded has been reported, although start was already called before the load
        // arrived.
        assertEquals(Collections.singletonList("onPrerollAdLoaded slot"), heard);

        controller.startToPlayAd();
        idle(Duration.ofSeconds(1));
        // A start after loading reports shown within one second of looper time, and completion
        // within five more.
        assertEquals(Arrays.asList("onPrerollAdLoaded slot", "onPrerollAdShown slot"), heard);
        idle(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("onPrerollAdLoaded slot", "onPrerollAdShown slot",
                "onPrerollAdCompleted slot"), heard);
        // Once complete, the controller holds no child views.
        assertEquals(0, controller.getChildCount());
    }

    @Test
    public void refusedAdTagUrlReportsFailedAndNothingMore() {
        GoogleVideoController controller = controller("ftp://ads.test/preroll");
        idle(Duration.ZERO);
        controller.startToPlayAd();
        idle(Duration.ofSeconds(10));
        // An ftp ad tag URL fails with code 3; the later start and ten seconds of looper time add
        // no callback.
        assertEquals(Collections.singletonList("onPrerollAdFailed slot 3"), heard);
    }

    @Test
    public void losingFocusPausesThePlayingAd() {
        GoogleVideoController controller = controller(URL);
        idle(Duration.ZERO);
        // Losing and regaining focus before play has no effect on the play that follows.
        controller.onWindowFocusChanged(false);
        controller.onWindowFocusChanged(true);
        controller.startToPlayAd();
        idle(Duration.ofSeconds(2));
        // Losing focus two seconds into play holds the ad, and ten more seconds bring no
        // completion.
        controller.onWindowFocusChanged(false);
        idle(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("onPrerollAdLoaded slot", "onPrerollAdShown slot"), heard);

        // Regaining focus resumes play, which completes within three more seconds.
        controller.onWindowFocusChanged(true);
        idle(Duration.ofSeconds(3));
        assertEquals("onPrerollAdCompleted slot", heard.get(2));
    }

    /**
     * Clears ShadowLog first so an earlier controller's line is not found; get() throws, failing
     * the test, if the constructor logged no ad tag URL.
     */
    private String requestedUrl(String adTagUrl, JSONObject targeting) {
        ShadowLog.clear();
        new GoogleVideoController(RuntimeEnvironment.getApplication(), adTagUrl, "slot",
                listener(), new AdRequest(targeting));
        String prefix = "GoogleVideoController ad tag url: ";
        return ShadowLog.getLogsForTag("GAMMediator").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    /**
     * Builds a controller for the slot id "slot" with null targeting.
     */
    private GoogleVideoController controller(String adTagUrl) {
        return new GoogleVideoController(RuntimeEnvironment.getApplication(), adTagUrl, "slot",
                listener(), new AdRequest(null));
    }

    /** Records each callback's name and slot id, with its error code if it has one. */
    private GooglePrerollAdListener listener() {
        return (GooglePrerollAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GooglePrerollAdListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + " " + args[1] + (args.length > 2 ? " " + args[2] : ""));
                    return null;
                });
    }

    /**
     * Advances the main looper's clock by duration, running each task that falls due; ZERO runs
     * only tasks already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
