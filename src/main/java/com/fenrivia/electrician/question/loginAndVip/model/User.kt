/*
 * One account as Gson parses it from the server, which UserManager also stores as JSON.
 */
package com.fenrivia.electrician.question.loginAndVip.model

/**
 * The account as the server returns it. isVip is 1 for a VIP and 0 otherwise.
 */
class User {
    var id: Int = 0
    var username: String = ""
    var nickName: String = ""
    var password: String = ""

    /**
     * Java sees this getter as getIsVip instead of Kotlin's default getter name isVip.
     */
    @get:JvmName("getIsVip")
    var isVip: Int = 0
}
