/*
 * Holds one WeChat SDK handle for the whole app. prepare must run before login, because login
 * reports an error while the handle is null. login then sends an authorisation request. login
 * itself only ever calls onError, and only when the handle is missing, WeChat is absent or the
 * request cannot be sent.
 */
package com.fenrivia.electrician.question.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat SDK: prepare registers the app id, login asks WeChat for an
 * authorisation code. Without WeChat on the device the callback gets onError at once.
 */
public class WechatAuthManager {

    public interface Callback {
        void onError();

        void onCancel();

        void onSuccess(String code);
    }

    private static final WechatAuthManager INSTANCE = new WechatAuthManager();

    private IWXAPI api;

    public static WechatAuthManager getInstance() {
        return INSTANCE;
    }

    public static void prepare(Context context, String appId) {
        // Keeping the application context means the handle does not hold on to an activity.
        INSTANCE.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        INSTANCE.api.registerApp(appId);
    }

    public void login(Callback callback) {
        if (api == null || !api.isWXAppInstalled()) {
            callback.onError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // false means the request was not handed to WeChat.
        if (!api.sendReq(req)) {
            callback.onError();
        }
    }
}
