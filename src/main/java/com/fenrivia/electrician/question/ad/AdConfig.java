/*
 * Process-wide ad settings held in static fields. LauncherActivity writes the IDs and flags from
 * the server response, and the ad classes read them before each request. adEnabled is the master
 * switch, while adSkipped is set at run time by SDK failure, closeAd, channel rules or an empty
 * splash ID, so callers check both.
 */
package com.fenrivia.electrician.question.ad;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;

public class AdConfig {

    private static String appId = "YOUR_AD_APP_ID";

    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";

    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    private static String videoCodeId = "YOUR_VIDEO_CODE_ID";

    public static int adMode = 1;

    public static boolean adEnabled = true;

    public static boolean adSkipped = false;

    public static boolean showSplash = true;

    public static String getAppId() {
        return appId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    /**
     * The channel is read from the os_id_short string resource on every call.
     */
    public static boolean isHuawei() {
        return "huawei".equals(App.getInstance().getString(R.string.os_id_short));
    }

    public static void setAppId(String appIdRemote) {
        appId = appIdRemote;
    }

    public static void setSplashCodeId(String splashCodeId) {
        AdConfig.splashCodeId = splashCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {
        AdConfig.videoCodeId = videoCodeId;
    }

    public static String getVideoCodeId() {
        return videoCodeId;
    }

    public static void setDialogCodeId(String dialogCodeId) {
    }
}
