/*
 * Response wrapper whose data defaults to a fresh SwitchSetData instead of null.
 */
package com.fenrivia.electrician.question.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}
