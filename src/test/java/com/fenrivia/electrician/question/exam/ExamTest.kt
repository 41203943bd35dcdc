/*
 * Exercises the exam screen and the ExamDao queries behind it over a level-1 bank of 100 questions
 * (30 of type 0, 70 of type 1), with 20 questions at level 2. The screen opens by type through
 * ExamActivity.createIntent, loads questions in pages of 20 into a RecyclerView, and jumps between
 * them through the answer-sheet dialog. Answers, favourites and the current position are kept in
 * ExamDao and preferences, so a reopened screen resumes where the last one stopped. A guest is
 * held to the first five questions by a full-screen ad, while a VIP user jumps freely.
 */
package com.fenrivia.electrician.question.exam

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.ExamActivity
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.adapter.ExamAdapter
import com.fenrivia.electrician.question.util.ExamDao
import com.fenrivia.electrician.question.util.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class ExamTest : AppTest() {
    /**
     * Builds the intent through createIntent so the type extra is set the way the app sets it;
     * callers still call get() or drive the lifecycle themselves.
     */
    private fun open(type: Int) =
        launch(ExamActivity::class.java, ExamActivity.createIntent(RuntimeEnvironment.getApplication(), type))

    private fun ExamActivity.num() = findViewById<TextView>(R.id.qtv_num).text.toString()
    private fun ExamActivity.exams() = findViewById<RecyclerView>(R.id.recycler_exam)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the answer sheet and taps question [number]. */
    private fun ExamActivity.sheetTap(number: Int): RecyclerView {
        // Tapping the counter opens the sheet as a dialog, and the short idle lets its cells lay
        // out. number is 1-based and picks a cell by child index, so that cell must already be
        // laid out.
        findViewById<View>(R.id.qtv_num).performClick()
        idleFor(50)
        val sheet = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_answer_sheet)
        sheet.getChildAt(number - 1).performClick()
        return sheet
    }

    @Test
    fun answerShowsResultAndRecordsItFavouriteSheetGateAndResume() {
        // Starts the ad SDK so the free-limit gate can show its full-screen ad later on.
        AdSdkManager.initSdk(null)
        val screen = open(4)
        val exam = screen.get()
        // Type 4 covers the whole level, so the counter reads 1 of the level's 100.
        assertEquals("1/100", exam.num())
        assertEquals("选择题", exam.findViewById<TextView>(R.id.tv_type).text)
        val item = exam.exams().getChildAt(0)
        item.findViewById<View>(R.id.tv_item_exam_selection_ri).performClick()
        // The result appears after a delay, so 250 ms of idle lets it show.
        idleFor(250)
        assertTrue(item.findViewById<View>(R.id.cl_item_exam_result_wrap).isShown)
        assertEquals(listOf("A", "B"), listOf(item.text(R.id.tv_item_exam_result_mycor), item.text(R.id.tv_item_exam_result_ans)))
        assertTrue(item.text(R.id.tv_item_exam_analysis).contains("42V"))
        assertFalse(item.findViewById<View>(R.id.tv_item_exam_selection_err).isEnabled)
        // One wrong answer (A against B) counts once as practised and once as wrong.
        assertEquals(listOf(1, 1), listOf(ExamDao.countPracticed(1), ExamDao.countWrong(1)))
        // The row rebound to question 2 before the 200 ms reveal shows nothing of question 1's answer.
        val holder = exam.exams().getChildViewHolder(item)
        // Binding positions 0 and then 1 on the same holder reproduces a recycled row while the
        // reveal is still pending.
        exam.exams().adapter!!.bindViewHolder(holder, 0)
        exam.exams().adapter!!.bindViewHolder(holder, 1)
        idleFor(250)
        assertFalse(item.findViewById<View>(R.id.cl_item_exam_result_wrap).isShown)
        // Binds the row back to question 1 so the rest of the code sees the first question again.
        exam.exams().adapter!!.bindViewHolder(holder, 0)

        // The top-right image toggles the shown question as a favourite, so one tap gives one
        // level-1 favourite.
        exam.findViewById<View>(R.id.top_bar_right_image).performClick()
        assertEquals(1, ExamDao.countFavorites(1))

        // The sheet marks question 1 wrong; question 6 is past the free limit: the ad, and no jump.
        val cell = exam.sheetTap(6).getChildAt(0).findViewById<TextView>(R.id.tv_position)
        assertEquals(0xFFFF6666.toInt(), cell.currentTextColor)
        closeFullScreenAd()
        assertEquals("1/100", exam.num())
        // Scrolling a guest toward question 8 meets the same gate. After the ad is closed the list
        // stops with index 4, which is question 5, as its last visible row.
        exam.exams().smoothScrollToPosition(7)
        idleFor(2000)
        closeFullScreenAd()
        assertEquals(4, (exam.exams().layoutManager as LinearLayoutManager).findLastVisibleItemPosition())

        // Question 4 is within the limit, so the sheet jumps there with no ad.
        exam.sheetTap(4)
        idleFor(50)
        assertEquals("4/100", exam.num())
        // Tears the activity down and opens a fresh one, so the position has to come from storage
        // rather than memory.
        screen.pause().stop().destroy()
        val again = open(4).get()
        waitUntil("resumed") { again.num() == "4/100" }
    }

    @Test
    fun vipJumpsLoadingMorePagesBy20AndResumesThere() {
        // Unlike a guest, a VIP is never stopped by the gate. The screen starts with one page of
        // 20, and jumping to 31 (row 30, on page 2) loads through page 2, giving 40 rows.
        loginAs("vip", vip = true)
        val screen = open(4)
        val exam = screen.get()
        assertEquals(20, exam.exams().adapter!!.itemCount)
        exam.sheetTap(31)
        waitUntil("jump") { exam.num() == "31/100" }
        assertEquals(40, exam.exams().adapter!!.itemCount)
        screen.pause().stop().destroy()

        val again = open(4).get()
        waitUntil("resumed") { again.num() == "31/100" }
        // Restored at 31 with 40 rows, the screen fetches page 3 when scrolled to row 39, giving
        // 60 rows.
        again.exams().smoothScrollToPosition(39)
        waitUntil("next page") { again.exams().adapter!!.itemCount == 60 }
        // The page after the restored ones follows them: no question comes twice.
        assertEquals(60, (again.exams().adapter as ExamAdapter).data.map { it.idS }.distinct().size)

        val choice = open(1).get()
        // The 70 matches the DAO's count of level-1 questions of type 1.
        assertEquals("1/70", choice.num())
        choice.exams().smoothScrollToPosition(19)
        waitUntil("choice page") { choice.exams().adapter!!.itemCount == 40 }
        // A jump past the loaded pages moves the paging on: the next page holds new questions.
        choice.sheetTap(41)
        waitUntil("jump") { choice.num() == "41/70" }
        choice.exams().smoothScrollToPosition(59)
        waitUntil("page after the jump") { choice.exams().adapter!!.itemCount == 70 }
        assertEquals(70, (choice.exams().adapter as ExamAdapter).data.map { it.idS }.distinct().size)
    }

    @Test
    fun practiceShorterThanItsTotalIsLoadedOnce() {
        // Stores level 2 under the Exam preferences before the screen reads it; level 2 has 20
        // questions, exactly one page.
        PrefsHelper(RuntimeEnvironment.getApplication(), "Exam").putInt("ExamCurrentLevel", 2)
        loginAs("vip", vip = true)
        val exam = launch(ExamActivity::class.java, ExamActivity.createIntent(RuntimeEnvironment.getApplication(), 9, "练习一")).get()
        waitUntil("practice") { exam.exams().adapter!!.itemCount == 20 }
        // Even after scrolling to the last row and idling long enough for a load, the count stays
        // 20, so nothing further is appended.
        exam.exams().smoothScrollToPosition(19)
        idleFor(2000)
        assertEquals(20, exam.exams().adapter!!.itemCount)
    }

    @Test
    fun favouritesModeDropsTheUnmarkedItemAndShowsEmpty() {
        // Favourites the first two level-1 questions, which are then the only ones listed by type
        // 8.
        ExamDao.getExamsByPage(1, 0).take(2).forEach { ExamDao.toggleFavorite(it) }
        val exam = open(8).get()
        waitUntil("favourites") { exam.num() == "1/2" }
        // Unmarking the shown question drops it at once: 1/2 becomes 1/1, then 0/0 with the empty
        // view and no favourites left.
        exam.findViewById<View>(R.id.top_bar_right_image).performClick()
        idleFor(50)
        assertEquals("1/1", exam.num())
        exam.findViewById<View>(R.id.top_bar_right_image).performClick()
        idleFor(50)
        assertEquals("0/0", exam.num())
        assertTrue(exam.findViewById<View>(R.id.iv_empty).isShown)
        assertEquals(0, ExamDao.countFavorites(1))
    }

    @Test
    fun daoPagingMockDailyStickyWrongAndReset() {
        // Page 2 at 20 per page is rows 40 to 59, the same ids as the top 60 with the first 40
        // dropped.
        val page2 = ExamDao.getExamsByPage(1, 2)
        assertEquals(20, page2.size)
        assertEquals(ExamDao.getTopExams(1, 60).drop(40).map { it.idS }, page2.map { it.idS })
        // Type 1 at level 1 has 70 questions, so page 3 (rows 60 to 79) holds only the last 10.
        assertEquals(10, ExamDao.getExamsByLevelTypePage(1, 1, 3).size)
        assertEquals(listOf(20, 30, 70), listOf(ExamDao.countByLevel(2), ExamDao.countByLevelAndType(1, 0), ExamDao.countByLevelAndType(1, 1)))
        // The mock paper lists all 30 type-0 questions before the 70 of type 1.
        assertEquals(List(30) { 0 } + List(70) { 1 }, ExamDao.getMockExams(1).map { it.type })

        val daily = ExamDao.getDailyExams(1, 10, "").map { it.idS }
        assertEquals(10, daily.size)
        // Two calls with the same arguments return the same ten ids, so the daily pick is stable.
        assertEquals(daily, ExamDao.getDailyExams(1, 10, "").map { it.idS })

        val q = ExamDao.getExamsByPage(1, 0)[0]
        q.myAnswer = "A"
        ExamDao.recordAnswer(q)
        // Recording a wrong answer and then the right one for the same question leaves it wrong
        // once, practised once and not mastered. The wrong mark sticks, and practice is not
        // counted twice.
        q.myAnswer = q.answer!!
        ExamDao.recordAnswer(q)
        assertEquals(listOf(1, 1, 0), listOf(ExamDao.countWrong(1), ExamDao.countPracticed(1), ExamDao.countMastered(1)))
        ExamDao.toggleFavorite(q)
        // resetProgress clears the level-1 wrong and practised counts but keeps the favourite.
        ExamDao.resetProgress(1)
        assertEquals(listOf(0, 0, 1), listOf(ExamDao.countWrong(1), ExamDao.countPracticed(1), ExamDao.countFavorites(1)))
    }
}
