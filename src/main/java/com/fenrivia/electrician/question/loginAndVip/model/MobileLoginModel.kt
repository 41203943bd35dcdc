/*
 * Carries a prefetch flag, message, token and mobile number, defaulting to false or empty.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class MobileLoginModel {
    var isPrefetchResult: Boolean = false
    var msg: String = ""
    var token: String = ""
    var mobile: String = ""
}
