/*
 * Wraps a code and message around a PolicyInfoObjModel payload; toString prints all three fields.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class PolicyInfoModel {
    var code = 0
    var msg = ""
    var obj = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }


}
