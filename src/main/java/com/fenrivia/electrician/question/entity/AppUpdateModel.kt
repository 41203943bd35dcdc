/*
 * Mutable holder of app-update details; all fields are non-null, and isRenew starts at 1.
 */
package com.fenrivia.electrician.question.entity

class AppUpdateModel {
    var appName: String = ""
    var apkUrl: String = ""
    var isRenew: Int = 1
    var renewContent: String = ""
    var versionName: String = ""
}
