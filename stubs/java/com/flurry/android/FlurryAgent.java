/*
 * Stand-in for Flurry's FlurryAgent: initialized by its Builder with an API key; counts sessions
 * (a start within the continue-session time of the last end continues the session) and prints
 * its calls instead of reporting them.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static FlurryAgentListener listener;
    private static long continueSessionMillis = 10000;
    private static int openContexts;
    private static long lastEndMillis = -1;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context) {
        if (apiKey == null) {
            Log.e(TAG, "onStartSession before FlurryAgent was built; ignored");
            return;
        }
        openContexts++;
        long now = SystemClock.elapsedRealtime();
        boolean continues = openContexts > 1 || (lastEndMillis >= 0 && now - lastEndMillis <= continueSessionMillis);
        Log.d(TAG, "onStartSession " + context.getClass().getName() + (continues ? " (session continues)" : " (new session)"));
        if (!continues) {
            final FlurryAgentListener l = listener;
            if (l != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onSessionStarted();
                    }
                });
            }
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (apiKey == null || openContexts == 0) {
            Log.e(TAG, "onEndSession without a started session; ignored");
            return;
        }
        openContexts--;
        if (openContexts == 0) {
            lastEndMillis = SystemClock.elapsedRealtime();
        }
        Log.d(TAG, "onEndSession " + context.getClass().getName());
    }

    public static class Builder {
        private FlurryAgentListener listener;
        private boolean logEnabled;
        private int logLevel = Log.WARN;
        private long continueSessionMillis = 10000;
        private boolean captureUncaughtExceptions = true;
        private boolean pulseEnabled;

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withPulseEnabled(boolean pulseEnabled) {
            this.pulseEnabled = pulseEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (apiKey == null || apiKey.length() == 0) {
                throw new IllegalArgumentException("API key not specified");
            }
            synchronized (FlurryAgent.class) {
                FlurryAgent.apiKey = apiKey;
                FlurryAgent.listener = listener;
                FlurryAgent.continueSessionMillis = continueSessionMillis;
                FlurryAgent.openContexts = 0;
                FlurryAgent.lastEndMillis = -1;
            }
            // logEnabled, logLevel, captureUncaughtExceptions and pulseEnabled are only printed
            // here and change nothing in this stub, whereas Flurry applies them, for example
            // installing its uncaught-exception handler when capture is on, which is the default.
            Log.d(TAG, "build apiKey=" + apiKey + " logEnabled=" + logEnabled + " logLevel=" + logLevel
                    + " continueSessionMillis=" + continueSessionMillis
                    + " captureUncaughtExceptions=" + captureUncaughtExceptions + " pulseEnabled=" + pulseEnabled);
        }
    }
}
