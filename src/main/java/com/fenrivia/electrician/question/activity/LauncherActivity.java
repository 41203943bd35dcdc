/*
 * Launch screen that decides whether ads run and then hands off to the main screen. init() either
 * fetches the ad settings from the server (loadAdConfig, retried on error) or goes straight to
 * initAdDelayed. Both paths fill the static AdConfig fields, wait 500 ms, and start the ad SDK
 * through AdSdkManager. When the SDK starts and splash ads are allowed, showSplashAd loads a
 * splash and renders it into mSplashContainer. SDK start failure, load failure, render failure and
 * ad close all end in goToMain, which starts analytics with AppConfig.APP_ID and finishes this
 * screen, so analytics always sees any key the server response supplied.
 */
package com.fenrivia.electrician.question.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.account.AppConfig;
import com.fenrivia.electrician.question.account.UserManager;
import com.fenrivia.electrician.question.ad.AdActivity;
import com.fenrivia.electrician.question.ad.AdConfig;
import com.fenrivia.electrician.question.ad.AdSdkManager;
import com.fenrivia.electrician.question.ad.AdSizeHelper;
import com.fenrivia.electrician.question.base.BaseActivity;
import com.fenrivia.electrician.question.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Host for the rendered splash view, bound by LauncherActivity_ViewBinding and made visible
     * only once a splash has rendered.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Counts config requests. Starting at 1 and retrying while it is at most 2 gives three
     * requests in total: failures at 1 and 2 bump it and retry, and the failure at 3 proceeds with
     * whatever AdConfig already holds.
     */
    private int retryCount = 1;

    /**
     * Analytics init must come before leaving because it reads AppConfig.APP_ID, which
     * loadAdConfig may just have replaced; the overridden finish() drops the launcher without an
     * exit animation.
     */
    private void goToMain() {
        initUmeng();
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initUmeng() {
        UMConfigure.init(this,
                AppConfig.APP_ID,
                getString(R.string.os_id_short),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Both callbacks go through runOnUiThread, so view work and navigation run on the main thread
     * whichever thread the SDK reports on.
     */
    private void initAdSdk(boolean showAd) {
        Log.i("广告TAG", "开始初始化");
        AdSdkManager.initSdk(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String msg) {
                Log.i("广告TAG", "初始化失败");
                // A failed start marks ads skipped, so later screens stop requesting ads as well.
                AdConfig.adSkipped = true;
                runOnUiThread(() -> toMain());
            }

            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                runOnUiThread(() -> checkSplash(showAd));
            }

            private void checkSplash(boolean showAd) {
                // The splash is shown only when the server allowed it, the caller asked for it
                // (false when ads are disabled globally) and nothing has marked ads skipped.
                if (AdConfig.showSplash && showAd && !AdConfig.adSkipped) {
                    showSplashAd();
                } else {
                    goToMain();
                }
            }

            private void toMain() {
                goToMain();
            }
        });
    }

    /**
     * Builds a full-screen splash request, with the express size in dp and the image size in raw
     * pixels, and gives the load up to 3000 ms. Returns at once if the SDK is not ready.
     */
    private void showSplashAd() {
        if (!AdSdkManager.isInitialized()) return;
        int width = AdSizeHelper.getScreenWidth(this);
        int height = AdSizeHelper.getScreenHeight(this);
        float expressViewWidth = AdSizeHelper.getScreenWidthDp(this);
        float expressViewHeight = AdSizeHelper.pxToDp(this, height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, height)
                .build();

        TTAdNative adNative = AdSdkManager.getAdManager().createAdNative(this);
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Loading alone shows nothing; display waits for onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) return;
                // The container is shown just before the SDK draws into it; the close callback
                // registered below is what moves on to the main screen.
                mSplashContainer.setVisibility(View.VISIBLE);
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                goToMain();
            }
        }, 3000);
    }

    /**
     * Asks the server for this package's ad settings. The package name is a fixed prefix plus the
     * channel string resource, so each channel gets its own settings; RxLife.toMain(this) delivers
     * results on the main thread and ties the request to this activity's lifecycle.
     */
    private void loadAdConfig() {
        RxHttpFormParam param = RxHttp.postForm("api/queryAdIdByPackage");
        param.add("packageName", "com.fenrivia.electrician.question." + App.getInstance().getString(R.string.os_id_short));
        param.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // After the third failed request the flow continues with the current
                        // AdConfig values instead of waiting on the network.
                        if (retryCount > 2) {
                            onConfigReady();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }

                    @Override
                    public void onNext(AdConfigModel adModel) {
                        System.out.println(adModel);
                        // Only a 200 code with status 1 applies the remote IDs and flags; any
                        // other response keeps the existing IDs and only honours closeAd.
                        if (adModel.getCode() == 200 && 1 == adModel.getStatus()) {
                            AdConfig.setAppId(adModel.getAdAppId());
                            AdConfig.setSplashCodeId(adModel.getSplashCodeId());
                            AdConfig.setVideoCodeId(adModel.getVideoCodeId());
                            AdConfig.setDialogCodeId(adModel.getDialogCodeId());
                            AdConfig.setBannerCodeId(adModel.getBannerCodeId());
                            // Ads are skipped when the server field for this channel equals the
                            // literal "1.5.9", compared ignoring case. A null field counts as not
                            // skipped, and an unlisted channel string leaves adSkipped as it was.
                            switch (App.getInstance().getString(R.string.os_id_short)) {
                                case "tecent":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getTencent());
                                    break;
                                case "oppo":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getOppo());
                                    break;
                                case "vivo":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getVivo());
                                    break;
                                case "xiaomi":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getXiaomi());
                                    break;
                                case "huawei":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getHuawei());
                                    break;
                                case "honor":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getHonor());
                                    break;
                                case "three":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getThree());
                                    break;
                                case "harmony":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getHarmony());
                                    break;
                                case "official":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getOfficial());
                                    break;
                                case "baidu":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getBaidu());
                                    break;
                                case "downly":
                                    AdConfig.adSkipped = "1.5.9".equalsIgnoreCase(adModel.getDownly());
                                    break;
                            }
                            // closeAd == 1 overrides the per-channel result.
                            if (adModel.getCloseAd() == 1)
                                AdConfig.adSkipped = true;
                            AdConfig.adMode = adModel.getVacationNormal();
                            AdConfig.adMode = adModel.getAdGeneralMode();
                            // A value of 1 turns the splash off; any other value keeps it on.
                            AdConfig.showSplash = adModel.getIsShowSplashAd() != 1;
                            // The analytics key is replaced only by a value longer than five
                            // characters, so null or short values keep the built-in key.
                            if (adModel.getUmengId() != null && adModel.getUmengId().length() > 5) {
                                AppConfig.APP_ID = adModel.getUmengId();
                            }
                        } else
                            AdConfig.adSkipped = 1 == adModel.getCloseAd();
                        // On the huawei channel this handler always ends with ads skipped,
                        // whatever the server sent.
                        if (AdConfig.isHuawei())
                            AdConfig.adSkipped = true;
                        onConfigReady();
                    }
                });
    }

    private void onConfigReady() {
        initAdDelayed(true);
    }

    /**
     * An empty splash code ID marks ads skipped before the SDK starts, which also makes
     * checkSplash bypass the splash. The Handler runs initAdSdk on the main looper after 500 ms.
     */
    private void initAdDelayed(boolean showAd) {
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adSkipped = true;
        }
        new Handler(getMainLooper()).postDelayed(() -> initAdSdk(showAd), 500L);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void init() {
        // If this launcher was brought to the front of an existing task, it closes at once without
        // reloading user or ad data.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        UserManager.getInstance().loadUser(false);
        // Zeroing the shared timestamps lets the first banner after launch pass AdActivity's
        // interval check, since now minus 0 exceeds 120000 ms.
        AdActivity.lastAdOpenTime = 0;
        AdActivity.lastBannerShowTime = 0;
        if (AppConfig.qqLoaded) {
            AppConfig.fetchKefuQq();
        }
        // With ads disabled the SDK still starts, but showAd=false makes checkSplash skip the
        // splash.
        if (AdConfig.adEnabled) {
            loadAdConfig();
        } else {
            initAdDelayed(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the splash view so the container no longer holds it once the launcher is
        // destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
