/*
 * Answer-sheet cell holding a 1-based question number as text and an answer state; loadData builds
 * one unanswered cell per question.
 */
package com.fenrivia.electrician.question.entity

class AnswerSheetModel {

    var type = TYPE_NONE //0未作答 1正确 2错误
    var position = "1"

    companion object{
        const val TYPE_NONE = 0
        const val TYPE_CORRECT = 1
        const val TYPE_WRONG = 2
        /**
         * loadData(3) yields positions "1", "2" and "3"; a count of zero or less yields an empty
         * list.
         */
        fun loadData(count: Int): ArrayList<AnswerSheetModel> {
            val dataList = ArrayList<AnswerSheetModel>()
            var i = 1
            while (i <= count) {
                val model = AnswerSheetModel()
                model.position = "$i"
                dataList.add(model)
                i++
            }
            return dataList
        }
    }

}
