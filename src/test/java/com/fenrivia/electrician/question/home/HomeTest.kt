/*
 * Tests the home tab of MainActivity: its statistics for the saved level, the long-press reset,
 * the level popup, and the practice buttons that start ExamActivity for a result. home finds the
 * single HomeFragment's view and texts reads TextViews by id, so assertions compare the shown
 * strings in stats order: title, question count, answered, correct and rate. Answers are recorded
 * in ExamDao before launch, and results come back through receiveResult to refresh the counts.
 */
package com.fenrivia.electrician.question.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.ExamActivity
import com.fenrivia.electrician.question.activity.MainActivity
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.exam.closeFullScreenAd
import com.fenrivia.electrician.question.exam.viewWithText
import com.fenrivia.electrician.question.fragment.HomeFragment
import com.fenrivia.electrician.question.util.ExamDao
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    private val stats = intArrayOf(R.id.qtv_title, R.id.tv_count, R.id.tv_count_done, R.id.tv_count_correct, R.id.tv_correct_rate)

    private fun home(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun countsOfSavedLevelPopupSwitchesAndKeepsItLongPressClears() {
        // Three answered at level 1, two right: the rate is cut, not rounded.
        ExamDao.getExamsByPage(1, 0).take(3).forEachIndexed { i, q ->
            q.myAnswer = if (i == 0) "X" else q.answer!!
            ExamDao.recordAnswer(q)
        }
        val v = home(launch(MainActivity::class.java).get())
        // The figures are 2 right of 3 answered, 2/3 = 66.67% shown as 66%, and 100 is the level-1
        // total.
        assertEquals(listOf("低压电工作业", "100", "3", "2", "66%"), v.texts(*stats))

        // A long press asks before clearing; answering 否 keeps the 3 answered, while 是 empties
        // level 1 both in ExamDao and on screen.
        v.findViewById<View>(R.id.tl_top_content).performLongClick()
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "否").performClick()
        assertEquals("3", v.texts(R.id.tv_count_done)[0])
        v.findViewById<View>(R.id.tl_top_content).performLongClick()
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "是").performClick()
        assertEquals(listOf("低压电工作业", "100", "0", "0", "0%"), v.texts(*stats))
        assertEquals(0, ExamDao.countPracticed(1))

        // The title opens a popup window, and choosing level2 switches the stats to that level's
        // 20 questions and closes the popup. A fresh MainActivity shows the same title, so the
        // choice is saved.
        v.findViewById<View>(R.id.qtv_title).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.level2).performClick()
        assertEquals(listOf("高压电工作业", "20", "0", "0", "0%"), v.texts(*stats))
        assertEquals(false, popup.isShowing)
        assertEquals("高压电工作业", home(launch(MainActivity::class.java).get()).texts(R.id.qtv_title)[0])
    }

    @Test
    fun practiceButtonsOpenExamDirectlyOrAfterTheAdAndAnswersRefreshCounts() {
        AdSdkManager.initSdk(null)
        val main = launch(MainActivity::class.java).get()
        val v = home(main)
        // nextStartedActivityForResult consumes what it returns, so each call sees only the start
        // since the last call, or null.
        fun started() = shadowOf(main).nextStartedActivityForResult?.intent
        // These five buttons start ExamActivity at once, each with its own Type extra.
        for ((id, type) in listOf(R.id.qib_random to 3, R.id.qib_choice to 1, R.id.qib_judgment to 2,
                R.id.qib_wrong to 7, R.id.qib_collection to 8)) {
            v.findViewById<View>(id).performClick()
            assertEquals(type, started()!!.getIntExtra("Type", 0))
        }
        // Daily and mock practice start nothing until the full-screen ad is closed.
        for ((id, type) in listOf(R.id.qib_daily to 6, R.id.qib_simulation to 5)) {
            v.findViewById<View>(id).performClick()
            assertNull(started())
            closeFullScreenAd()
            assertEquals(type, started()!!.getIntExtra("Type", 0))
        }
        // The first practice row also waits for the ad, then starts type 9 with the row's title in
        // the Practice extra.
        v.findViewById<RecyclerView>(R.id.recycler_home).getChildAt(0).performClick()
        closeFullScreenAd()
        val titled = started()!!
        assertEquals(9, titled.getIntExtra("Type", 0))
        assertEquals("练习一", titled.getStringExtra("Practice"))

        v.findViewById<View>(R.id.qib_order).performClick()
        val order = started()!!
        // Runs the order-practice intent as the screen it would start. One answer there, handed
        // back to main through receiveResult, refreshes the stats to 1 answered, 1 correct and
        // 100%.
        val exam = launch(ExamActivity::class.java, order).get()
        assertEquals("顺序练习", exam.findViewById<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
        exam.findViewById<RecyclerView>(R.id.recycler_exam).getChildAt(0)
            .findViewById<View>(R.id.tv_item_exam_selection_err).performClick()
        shadowOf(main).receiveResult(order, shadowOf(exam).resultCode, null)
        assertEquals(listOf("1", "1", "100%"), v.texts(R.id.tv_count_done, R.id.tv_count_correct, R.id.tv_correct_rate))
    }
}
