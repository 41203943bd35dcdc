/*
 * A plain holder for the ad configuration reply, filled by JSON field name. It carries the ad app
 * id, the slot ids for splash, video, dialog and banner, per-channel strings and several integer
 * settings.
 */
package com.fenrivia.electrician.question.loginAndVip.model

/**
 * The ad configuration the server returns for the app's package. The channel fields hold the
 * version whose ads are skipped on that channel.
 */
class AdConfigModel {
    var code: Int = 0
    var status: Int = 0
    var adAppId: String? = null
    var splashCodeId: String? = null
    var videoCodeId: String? = null
    var dialogCodeId: String? = null
    var bannerCodeId: String? = null
    var tencent: String? = null
    var oppo: String? = null
    var vivo: String? = null
    var xiaomi: String? = null
    var huawei: String? = null
    var honor: String? = null
    var three: String? = null
    var harmony: String? = null
    var official: String? = null
    var baidu: String? = null
    var downly: String? = null
    var closeAd: Int = 0
    var vacationNormal: Int = 0
    var adGeneralMode: Int = 0

    /**
     * Gives Java the getter getIsShowSplashAd, where Kotlin would otherwise name the getter of an
     * is-prefixed property isShowSplashAd.
     */
    @get:JvmName("getIsShowSplashAd")
    var isShowSplashAd: Int = 0
    var umengId: String? = null

    /**
     * Prints only the code, the status and two settings; the ids and channel values are left out.
     */
    override fun toString(): String {
        return "AdConfigModel(code=$code, status=$status, closeAd=$closeAd, isShowSplashAd=$isShowSplashAd)"
    }
}
