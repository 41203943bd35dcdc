/*
 * The reply to the login call: a result code, a message and the user. UserManager treats code 200
 * with obj set as success.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class ApiModel {
    var code: Int = 0
    var msg: String? = null
    /**
     * The user on success; null when the server refuses.
     */
    var obj: User? = null
}
