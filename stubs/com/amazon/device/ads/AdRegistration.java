// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

/**
 * Keeps the process-wide app key and the testing and logging switches. A request fails when no
 * app key is registered, else its ad loads; the outcome always comes later on the main looper.
 */
public final class AdRegistration {
    static final String LOG_TAG = "AmazonAdsStandIn";

    private static String appKey;
    private static boolean testing;
    private static boolean logging;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    /** Starts a request under the key registered now; outcome gets null when the ad loaded. */
    static void request(AdTargetingOptions options, Consumer<AdError> outcome) {
        final String key = appKey;
        if (logging) {
            Log.d(LOG_TAG, "ad request. app key: " + key + " floor: " + options.describeFloor()
                    + " testing: " + testing);
        }
        post(() -> outcome.accept(key == null || key.isEmpty()
                ? new AdError("no app key registered") : null));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Reports a request's outcome to the listener that the ad has when it comes. */
    static void report(Ad ad, AdListener listener, AdError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onAdLoaded(ad, new AdProperties());
        } else {
            listener.onAdFailedToLoad(ad, error);
        }
    }
}
