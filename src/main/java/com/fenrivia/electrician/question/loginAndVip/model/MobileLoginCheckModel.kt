/*
 * Pairs a code and message with a non-null phone-number payload created up front.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class MobileLoginCheckModel {
    var code = 0
    var msg = ""
    var data = MobileLoginCheckDataModel()
}
