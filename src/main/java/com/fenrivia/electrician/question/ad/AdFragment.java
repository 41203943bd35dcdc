/*
 * Fragment counterpart of AdActivity with the same interstitial-or-login gate. It shares
 * AdActivity.pendingAdClassName, so a fragment and an activity cannot both wait for an ad at once,
 * and the later request wins. The fragment registers for AdCloseEvent in onCreate and runs
 * onAdAllowed when the pending name matches its own class.
 */
package com.fenrivia.electrician.question.ad;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenrivia.electrician.question.account.UserManager;
import com.fenrivia.electrician.question.base.BaseFragment;
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity;
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(AdActivity.pendingAdClassName)) {
            AdActivity.pendingAdClassName = null;
            onAdAllowed();
        }
    }

    protected void showAdOrCheckLogin() {
        if (AdConfig.adEnabled && !AdConfig.adSkipped) {
            AdActivity.pendingAdClassName = getClass().getName();
            // The interstitial is shown over the host activity.
            BannerAdManager.getInstance().setActivity(getActivity()).showInterstitial();
        } else {
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginIndexActivity.start(getActivity(), true);
            } else if (UserManager.getInstance().isVip()) {
                onAdAllowed();
            } else {
                startActivity(new Intent(getActivity(), VipActivity.class));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    protected void onAdAllowed() {
    }
}
