// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: init and start
// succeed without contacting anything; the current config stays readable through getConfig().
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdConfig config;
    private static boolean initialized;
    private static boolean ready;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Remembers the config; returns false only when there is no context or config. */
    public static synchronized boolean init(Context ctx, TTAdConfig adConfig) {
        if (ctx == null || adConfig == null) return false;
        config = adConfig;
        initialized = true;
        return true;
    }

    /** Marks the SDK ready and calls back at once; fails if init was never called. */
    public static void start(Callback cb) {
        boolean ok;
        synchronized (TTAdSdk.class) {
            ok = initialized;
            if (ok) ready = true;
        }
        if (cb == null) return;
        // The callback runs at once on the caller's thread with no setup done, whereas the real
        // start does its setup before reporting.
        if (ok) {
            cb.success();
        } else {
            cb.fail(4000, "TTAdSdk.init has not been called");
        }
    }

    public static synchronized boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Takes the personalisation data of adConfig into the current config. */
    public static synchronized void updateAdConfig(TTAdConfig adConfig) {
        config = config == null ? adConfig : config.withDataFrom(adConfig);
    }

    /** The current config (null before init), e.g. getConfig().getData() for the personalisation choice. */
    public static synchronized TTAdConfig getConfig() {
        return config;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
