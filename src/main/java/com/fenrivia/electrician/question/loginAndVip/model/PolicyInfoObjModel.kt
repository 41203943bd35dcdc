/*
 * Holds an id and a page URL; toString shows only pageUrl and leaves out id.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class PolicyInfoObjModel {
    var id = 0
    var pageUrl: String = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }


}
