/*
 * Mutable record of one question with its answer, analysis and counters; myAnswer starts empty
 * rather than null, and level starts at 1.
 */
package com.fenrivia.electrician.question.entity

class ExamModel {
    var analysis: String? = null
    var answer: String? = null
    var favorite: Int = 0
    var selection: String? = null
    var title: String? = null
    var type: Int = 0
    var idS: String? = null
    var wrong: Int = 0
    var level: Int = 1
    var practiceTimes: Int = 0
    var myAnswer: String = ""
}
