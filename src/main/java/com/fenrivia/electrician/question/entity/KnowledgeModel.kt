/*
 * Plain holder for a title, description, cover, content and browse count, all non-null.
 */
package com.fenrivia.electrician.question.entity

class KnowledgeModel {
    var title: String = ""
    var des: String = ""
    var cover: String = ""
    var browseNum: Int = 0
    var content: String = ""
}
