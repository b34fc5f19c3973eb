// Stand-in for Google's IMA SDK, which no registry here serves: no network, no real video.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one ad of a few seconds. Events come later on the main looper; pause() holds the ad's
 * end until resume(), and after destroy() nothing more is reported.
 */
public class AdsManager {
    /**
     * Real ads last as long as the loaded media; this stub always plays exactly five seconds.
     */
    private static final long AD_DURATION_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private long remainingMs = AD_DURATION_MS;
    private long playingSince = -1;
    private boolean started;
    private boolean destroyed;
    private final Runnable end = () -> {
        playingSince = -1;
        remainingMs = 0;
        report(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.ALL_ADS_COMPLETED);
    };

    AdsManager() {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        // The stand-in's ads play without error.
    }

    public void init() {
        report(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (started || destroyed) {
            return;
        }
        started = true;
        report(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.STARTED);
        resume();
    }

    public void pause() {
        if (playingSince < 0) {
            return;
        }
        handler.removeCallbacks(end);
        remainingMs -= SystemClock.uptimeMillis() - playingSince;
        playingSince = -1;
    }

    public void resume() {
        if (!started || destroyed || playingSince >= 0 || remainingMs <= 0) {
            return;
        }
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, remainingMs);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(AdEvent.AdEventType... types) {
        handler.post(() -> {
            for (AdEvent.AdEventType type : types) {
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    if (destroyed) {
                        return;
                    }
                    listener.onAdEvent(new AdEvent(type));
                }
            }
        });
    }
}
