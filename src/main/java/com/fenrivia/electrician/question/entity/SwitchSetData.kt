/*
 * Holds an if_need_vip flag, false by default, and a payReferer that starts empty.
 */
package com.fenrivia.electrician.question.entity

class SwitchSetData {
    var if_need_vip: Boolean = false
    var payReferer: String = ""
}
