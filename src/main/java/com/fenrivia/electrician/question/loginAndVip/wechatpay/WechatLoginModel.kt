/*
 * Holds the openid and access token, both of which stay empty until the reply fills them.
 */
package com.fenrivia.electrician.question.loginAndVip.wechatpay

/**
 * WeChat's reply to the code-for-token exchange.
 */
class WechatLoginModel {
    @JvmField
    var openid: String = ""

    @JvmField
    var access_token: String = ""
}
