/*
 * Loads banner ads and triggers interstitials for the AdActivity/AdFragment gate. The single
 * instance is kept through a WeakReference, so it can be collected and rebuilt between calls, and
 * the callers shown chain getInstance().setActivity(...) before each show. Its TTAdNative loader
 * exists only once AdSdkManager reports the SDK ready, and showBannerAd does nothing until then.
 * Interstitial outcomes go back to waiting screens as an AdCloseEvent on the EventBus.
 */
package com.fenrivia.electrician.question.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.account.UserManager;
import com.fenrivia.electrician.question.loginAndVip.ui.AdGate;
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity;
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BannerAdManager {

    private static WeakReference<BannerAdManager> instance = new WeakReference(null);

    /**
     * Creates the loader lazily here as well, covering an instance that was built before the SDK
     * was ready.
     */
    public static BannerAdManager getInstance() {
        BannerAdManager mgr = instance.get();
        if (null == mgr) {
            mgr = new BannerAdManager();
            instance = new WeakReference(mgr);
        }
        if (null == mgr.adNative && AdSdkManager.isInitialized())
            mgr.adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        return mgr;
    }

    /**
     * Target for the next request. Each setActivity call overwrites it, and it is held as a strong
     * reference while this instance lives.
     */
    private Activity activity = null;

    private TTAdNative adNative = null;

    private BannerAdManager() {
        if (AdSdkManager.isInitialized()) {
            adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
    }

    private void postAdClosed() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    public BannerAdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Requests up to three banners as wide as the screen and 15% as tall, e.g. 360 dp wide gives
     * 54 dp tall, and uses only the first.
     */
    public void showBannerAd(final ViewGroup bannerContainer) {
        if (!AdConfig.adEnabled || AdConfig.adSkipped || null == adNative) return;
        if (null == activity || activity.isFinishing()) return;
        final float expressViewWidth = AdSizeHelper.getScreenWidthDp(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressViewWidth, (float) (expressViewWidth * .15))//期望模板广告view的size,单位dp
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty list or a null first entry leaves the container untouched.
                if (ads.isEmpty() || ads.get(0) == null) {
                    return;
                }

                TTNativeExpressAd ad = ads.get(0);
                // Sets the banner's content rotation interval to 15000 ms.
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The view is added only after it renders, replacing any earlier banner in
                        // the same container.
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(view);
                        }
                    }
                });
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // The custom dislike dialog is attached only when the ad offers filter words and
                // the activity is still alive; choosing a word empties the container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty() && null != activity && !activity.isFinishing()) {
                    DislikeDialog dialog = new DislikeDialog(activity, dislikeInfo);
                    dialog.setListener(word -> bannerContainer.removeAllViews());
                    ad.setDislikeDialog(dialog);
                }
                // Starts rendering; the outcome arrives in onRenderSuccess or onRenderFail above.
                ad.render();
            }
        });

    }

    /**
     * With ads active, AdGate shows the ad and its completion posts AdCloseEvent. With ads on but
     * skipped, the user goes to login or the VIP screen and no event is posted. With ads off
     * entirely, the event is posted at once so the waiting screen proceeds.
     */
    public void showInterstitial() {
        if (null == activity || activity.isFinishing()) return;
        if (AdConfig.adEnabled && !AdConfig.adSkipped) {
            AdGate.showAd(activity, () -> postAdClosed());
        } else {
            if (AdConfig.adEnabled) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginIndexActivity.start(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdClosed();
            }
        }
    }
}
