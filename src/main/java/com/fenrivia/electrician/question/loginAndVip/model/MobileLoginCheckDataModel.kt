/*
 * Holds the phone number carried by MobileLoginCheckModel, empty by default.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone = ""
}
