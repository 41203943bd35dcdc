/*
 * Holds a day, a level and a question id; day and id may be null, and level starts at 1.
 */
package com.fenrivia.electrician.question.entity

class DailyExamModel {
    var currentDay: String? = null
    var level: Int = 1
    var questionId: String? = null
}
