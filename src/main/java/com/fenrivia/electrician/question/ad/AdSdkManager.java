/*
 * Wraps startup and settings of the ad SDK. initSdk runs TTAdSdk.init until it succeeds once,
 * remembering that in a static flag, then TTAdSdk.start, and forwards success or failure to the
 * caller's callback. isInitialized requires both that flag and a ready SDK, and the loaders in
 * other classes check it first. The personalized-ads choice lives in the ADNotice preferences; it
 * is read when the config is built, and setPersonalizedAds pushes changes to the running SDK.
 */
package com.fenrivia.electrician.question.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkManager {

    private static boolean initialized = false;

    /**
     * Uses the AdConfig app ID in effect at init time. The custom controller returns false for
     * phone state, external writes, Android ID and alist.
     */
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalizationData(isAdNoticeOpen()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .build();
    }

    private static void initAndStart(final TTAdSdk.Callback callback) {
        // A false result from init leaves the flag unset, so the next call tries again.
        if (!initialized) {
            initialized = TTAdSdk.init(App.getInstance(), buildConfig());
        }
        startSdk(callback);
    }

    private static void startSdk(final TTAdSdk.Callback callback) {
        // If the SDK is already running, the callback fires synchronously on the caller's thread
        // and start is not called again.
        if (TTAdSdk.isSdkReady()) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (callback != null) {
                    callback.fail(code, msg);
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Produces a one-element JSON array such as [{"name":"personal_ads_type","value":"1"}] when
     * enabled, or value "0" when disabled, and falls back to an empty string if building it
     * throws.
     */
    private static String buildPersonalizationData(boolean enabled) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject info = new JSONObject();
            info.put("name", "personal_ads_type");
            info.put("value", enabled ? "1" : "0");
            jsonArray.put(info);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAdNoticeOpen() {
        SharedPreferences sp = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // Defaults to true, so personalization stays on until the user turns it off.
        return sp.getBoolean("isOpen", true);
    }

    public static void initSdk(TTAdSdk.Callback callback) {
        initAndStart(callback);
    }

    public static boolean isInitialized() {
        return initialized && TTAdSdk.isSdkReady();
    }

    /**
     * True only for the vivo, xiaomi and baidu channel strings.
     */
    public static Boolean isSpecialChannel() {
        String channel = App.getInstance().getString(R.string.os_id_short);
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }

    /**
     * Saves the choice with apply(), which writes asynchronously, and sends the SDK an update
     * carrying only the personalization data.
     */
    public static void setPersonalizedAds(boolean isOpen) {
        SharedPreferences sp = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isOpen", isOpen).apply();
        TTAdConfig.Builder builder = new TTAdConfig.Builder().data(buildPersonalizationData(isOpen));
        TTAdSdk.updateAdConfig(builder.build());
    }
}
