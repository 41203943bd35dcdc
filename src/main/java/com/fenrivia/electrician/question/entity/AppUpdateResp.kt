/*
 * Response wrapper whose obj defaults to a fresh AppUpdateModel instead of null.
 */
package com.fenrivia.electrician.question.entity

class AppUpdateResp {
    var code: Int = 0
    var msg: String = ""
    var obj: AppUpdateModel = AppUpdateModel()
}
