/*
 * Carries the openid and nickname, which start empty, beside errcode, which starts null.
 */
package com.fenrivia.electrician.question.loginAndVip.wechatpay

/**
 * WeChat's user info reply. errcode is set only when WeChat refuses.
 */
class WechatUserInfo {
    @JvmField
    var errcode: String? = null

    @JvmField
    var openid: String = ""

    @JvmField
    var nickname: String = ""
}
