/*
 * Base for screens that gate an action behind an interstitial ad or a login/VIP check.
 * showAdOrCheckLogin stores the caller's class name in the static pendingAdClassName and asks
 * BannerAdManager for an interstitial. When that ad ends, an AdCloseEvent is posted, and the
 * subscriber whose class matches clears the name and runs onAdAllowed. Subclasses put the gated
 * action in onAdAllowed and call showBannerAd to place banners, which the static
 * lastBannerShowTime rate-limits across all screens.
 */
package com.fenrivia.electrician.question.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenrivia.electrician.question.account.UserManager;
import com.fenrivia.electrician.question.base.BaseActivity;
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity;
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {

    public static long lastAdOpenTime;
    /**
     * 上次展示横幅广告时间
     */
    public static long lastBannerShowTime;
    /**
     * 横幅广告最小展示间隔（毫秒）
     */
    public static long adIntervalMillis = 120000;

    /**
     * Shared with AdFragment. It holds one pending requester at a time, so a newer request
     * replaces an older one.
     */
    public static String pendingAdClassName;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Every registered screen receives the event. Only the matching class runs, and clearing
        // the name first stops a second instance of the same class from running too.
        if (getClass().getName().equals(pendingAdClassName)) {
            pendingAdClassName = null;
            onAdAllowed();
        }
    }

    protected void showAdOrCheckLogin() {
        if (AdConfig.adEnabled && !AdConfig.adSkipped) {
            pendingAdClassName = getClass().getName();
            BannerAdManager.getInstance().setActivity(mActivity).showInterstitial();
        } else {
            // Without ads, a logged-out user goes to login, a VIP runs the action directly, and
            // anyone else is sent to the VIP screen instead.
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginIndexActivity.start(this, true);
            } else if (UserManager.getInstance().isVip()) {
                onAdAllowed();
            } else {
                mActivity.startActivity(new Intent(mActivity, VipActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    protected void onAdAllowed() {
    }

    protected void showBannerAd(ViewGroup bannerContainer) {
        // Banners need ads on and not skipped, and not huawei with adMode 5. At least 120000 ms
        // must also have passed since the last one, e.g. a banner at 0 s blocks one at 90 s and
        // allows one at 120 s. The time is recorded before loading, so a failed load still uses up
        // the interval.
        if (AdConfig.adEnabled && !AdConfig.adSkipped && (!AdConfig.isHuawei() || AdConfig.adMode != 5) && System.currentTimeMillis() - lastBannerShowTime >= adIntervalMillis) {
            lastBannerShowTime = System.currentTimeMillis();
            BannerAdManager.getInstance().setActivity(this).showBannerAd(bannerContainer);
        }
    }
}
