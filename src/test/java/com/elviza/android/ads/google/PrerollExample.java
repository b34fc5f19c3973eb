/*
 * Plays one preroll through GoogleVideoController under Robolectric, printing each callback with
 * its slot id. The ad tag URL already carries cust_params with a further parameter after it, so
 * the targeting is merged into that existing value in place. The main looper is idled once so the
 * load is reported before play starts. Its clock is then advanced a second at a time until
 * completion is heard.
 */
package com.elviza.android.ads.google;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elviza.android.ads.AdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The preroll caller's part, run by the README's example command: each callback is printed. */
@RunWith(RobolectricTestRunner.class)
public class PrerollExample implements GooglePrerollAdListener {
    /**
     * Set by onPrerollAdCompleted and read by the loop, both on the test thread that runs the main
     * looper.
     */
    private boolean completed;

    @Test
    public void run() throws Exception {
        JSONObject targeting = new JSONObject().put("section", "news & sport").put("age", 30);
        GoogleVideoController controller = new GoogleVideoController(RuntimeEnvironment.getApplication(),
                "https://ads.example.test/preroll?sz=640x480&cust_params=site%3Dhome&output=vast",
                "preroll-1", this, new AdRequest(targeting));
        shadowOf(Looper.getMainLooper()).idle();
        controller.startToPlayAd();
        // Stops at completion; if that never comes, as after a failure, it gives up after 30
        // seconds of looper time, not wall time.
        for (int second = 0; second < 30 && !completed; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Override
    public void onPrerollAdLoaded(GoogleVideoController controller, String slotId) {
        System.out.println("onPrerollAdLoaded " + slotId);
    }

    @Override
    public void onPrerollAdShown(GoogleVideoController controller, String slotId) {
        System.out.println("onPrerollAdShown " + slotId);
    }

    @Override
    public void onPrerollAdCompleted(GoogleVideoController controller, String slotId) {
        completed = true;
        System.out.println("onPrerollAdCompleted " + slotId);
    }

    @Override
    public void onPrerollAdFailed(GoogleVideoController controller, String slotId, int errorCode) {
        System.out.println("onPrerollAdFailed " + slotId + " " + errorCode);
    }
}
