/*
 * Shows a full-screen video ad from the ad SDK before running a callback. Without an initialised
 * SDK the callback runs at once. Otherwise an ad is loaded for the configured video slot, and
 * onClosed runs either on a load error or when the shown ad closes.
 */
package com.fenrivia.electrician.question.loginAndVip.ui;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.fenrivia.electrician.question.ad.AdConfig;
import com.fenrivia.electrician.question.ad.AdSdkManager;

/**
 * The full-screen ad in front of a gated action. onClosed runs once the ad closes, or at once
 * when no ad can be had, so the user is never left waiting.
 */
public class AdGate {

    public static void showAd(Activity activity, Runnable onClosed) {
        if (!AdSdkManager.isInitialized()) {
            // Runs synchronously on the caller's thread, before showAd returns.
            onClosed.run();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getVideoCodeId())
                .build();
        // The ad loader is created for the given activity, which is also the one the ad is later
        // shown on.
        TTAdNative adNative = AdSdkManager.getAdManager().createAdNative(activity);
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load ends the gate the same way a closed ad does.
                onClosed.run();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClose() {
                        // After a successful load, this is the only place that calls onClosed.
                        onClosed.run();
                    }
                });
                ad.showFullScreenVideoAd(activity);
            }
        });
    }
}
