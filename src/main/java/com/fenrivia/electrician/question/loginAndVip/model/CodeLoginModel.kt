/*
 * Holds a code, message, description and string payload, defaulting to zero and empty strings.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class CodeLoginModel {
    var code: Int = 0
    var msg = ""
    var desc = ""
    var obj = ""
}
