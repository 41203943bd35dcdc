/*
 * Shows practice statistics for one selected level and starts practice sessions in ExamActivity.
 * initViews loads the saved level, fills the counters, wires the buttons and the title list, and
 * registers examLauncher, whose RESULT_OK callback recomputes the counters. Most buttons launch
 * ExamActivity at once with a mode number. The daily, simulation and title-list entries instead
 * store examType (and keyword) and call showAdOrCheckLogin; onAdAllowed later uses those fields
 * through launchExam, which resets them. Picking a level in the popup saves it and refreshes the
 * counters, and a long press on the top bar offers to reset progress for the current level.
 */
package com.fenrivia.electrician.question.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.ExamActivity
import com.fenrivia.electrician.question.ad.AdFragment
import com.fenrivia.electrician.question.util.CategoryUtil
import com.fenrivia.electrician.question.util.ExamDao
import com.fenrivia.electrician.question.util.PrefsHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class HomeFragment : AdFragment() {

    /**
     * Maps view ids to views already found in the current fragment view; onDestroyView empties it
     * so views from a destroyed hierarchy are not handed out again.
     */
    val viewCache = mutableMapOf<Int, View>()
    private lateinit var examLauncher: ActivityResultLauncher<Intent>

    /**
     * Selected level, 1 to 10 as set by onLevelSelected; starts at 1 and is replaced by the stored
     * value in initViews.
     */
    private var currentLevel: Int = 1

    private lateinit var spUtils: PrefsHelper

    //1选择题 2判断题 3随机练习 4顺序练习 5模拟考试 6每日一练 7错题练习 8收藏 9按练习标题
    private var examType = -1
    /**
     * Title text sent to ExamActivity only for mode 9; while empty, launchExam uses the
     * createIntent overload without a keyword.
     */
    private var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initViews() {
        spUtils = PrefsHelper(requireContext(), "Exam")
        // Reads the stored level under "ExamCurrentLevel", falling back to 1 when nothing has been
        // saved yet.
        currentLevel = spUtils.getInt("ExamCurrentLevel", currentLevel)

        // updateStats reads currentLevel, so it must run after the preference read above.
        updateStats()

        (findCachedViewById(R.id.qtv_title) as QMUIAlphaTextView).setOnClickListener(::onTitleClick)

        (findCachedViewById(R.id.tl_top_content) as TableLayout)
            .setOnLongClickListener(::onTopBarLongClick)

        // Only a RESULT_OK return recomputes the counters; any other result leaves the numbers
        // shown as they were.
        examLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                updateStats()
            }
        }

        (findCachedViewById(R.id.qib_order) as QMUIAlphaImageButton).setOnClickListener(::onOrderClick)
        (findCachedViewById(R.id.qib_random) as QMUIAlphaImageButton)
            .setOnClickListener(::onRandomClick)
        (findCachedViewById(R.id.qib_choice) as QMUIAlphaImageButton).setOnClickListener(::onChoiceClick)
        (findCachedViewById(R.id.qib_judgment) as QMUIAlphaImageButton)
            .setOnClickListener(::onJudgmentClick)
        (findCachedViewById(R.id.qib_wrong) as QMUIAlphaImageButton).setOnClickListener(::onWrongClick)
        (findCachedViewById(R.id.qib_collection) as QMUIAlphaImageButton)
            .setOnClickListener(::onCollectionClick)
        (findCachedViewById(R.id.qib_daily) as QMUIAlphaImageButton).setOnClickListener(::onDailyClick)
        (findCachedViewById(R.id.qib_simulation) as QMUIAlphaImageButton)
            .setOnClickListener(::onSimulationClick)

        val adapter = TitleAdapter()
        // A title tap stores mode 9 and that row's text as the keyword, then defers the launch to
        // the ad/login step; for example, tapping row 0 passes "练习一".
        adapter.setOnItemClickListener { _, _, position ->
            examType = 9
            keyword = adapter.getItem(position)
            showAdOrCheckLogin()
        }

        (findCachedViewById(R.id.recycler_home) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        (findCachedViewById(R.id.recycler_home) as RecyclerView).adapter = adapter

        // The list is the ten fixed titles from getLevelTitles and does not change with the
        // selected level.
        adapter.setList(getLevelTitles())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    // Looks a view up in the fragment's view once and keeps it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // Yields null while the fragment has no view; a null result is not stored, so a later
            // call tries the lookup again.
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    /**
     * 顺序练习
     * @param v
     */
    private fun onOrderClick(v: View) {
        // This launch and those in the next five handlers go straight to ExamActivity, skipping
        // the showAdOrCheckLogin step that modes 5, 6 and 9 pass through.
        examLauncher.launch(ExamActivity.createIntent(context, 4))
    }

    /**
     * 随机练习
     * @param v
     */
    private fun onRandomClick(v: View) {
        examLauncher.launch(ExamActivity.createIntent(context, 3))
    }

    private fun onChoiceClick(v: View) {
        examLauncher.launch(ExamActivity.createIntent(context, 1))
    }

    private fun onJudgmentClick(v: View) {
        examLauncher.launch(ExamActivity.createIntent(context, 2))
    }

    private fun onWrongClick(v: View) {
        examLauncher.launch(ExamActivity.createIntent(context, 7))
    }

    private fun onCollectionClick(v: View) {
        examLauncher.launch(ExamActivity.createIntent(context, 8))
    }

    private fun onDailyClick(v: View) {
        // Only records the mode; the launch waits until onAdAllowed runs.
        examType = 6
        showAdOrCheckLogin()
    }

    private fun onSimulationClick(v: View) {
        examType = 5
        showAdOrCheckLogin()
    }

    override fun onAdAllowed() {
        super.onAdAllowed()

        // -1 means no click has stored a pending mode, so the call does nothing. Otherwise the
        // launch is posted to the RecyclerView's message queue and runs after the current callback
        // returns.
        if (examType == -1) {
            return
        }

        (findCachedViewById(R.id.recycler_home) as RecyclerView).post { launchExam() }
    }


    /**
     * Passes the keyword only when it is non-empty, then restores both fields to their idle values
     * so a later onAdAllowed without a new click does not launch again.
     */
    private fun launchExam() {
        if (TextUtils.isEmpty(keyword)) {
            examLauncher.launch(ExamActivity.createIntent(context, examType))
        } else {
            examLauncher.launch(ExamActivity.createIntent(context, examType, keyword))
        }

        keyword = ""
        examType = -1
    }


    /**
     * Returns false, so the long click is not reported as consumed.
     */
    private fun onTopBarLongClick(v: View): Boolean {
        QMUIDialog.MessageDialogBuilder(requireContext()).apply {
            setMessage("您是否想要把当前做题数清空？")
            addAction("否") { dialog, _ -> onCancelClick(dialog) }
            addAction("是") { dialog, _ -> onClearConfirmed(dialog) }
            show()
        }

        return false
    }

    private fun onClearConfirmed(dialog: QMUIDialog) {
        dialog.dismiss()
        // Resets progress for the current level only; the three labels are then zeroed directly
        // instead of being recomputed, and the total in tv_count is left unchanged.
        ExamDao.resetProgress(currentLevel)

        (findCachedViewById(R.id.tv_count_done) as TextView).text = "0"
        (findCachedViewById(R.id.tv_count_correct) as TextView).text = "0"
        (findCachedViewById(R.id.tv_correct_rate) as TextView).text = "0%"
    }


    private fun onCancelClick(dialog: QMUIDialog) {
        dialog.dismiss()
    }

    private fun onTitleClick(v: View) {
        showLevelPopup()
    }

    private fun getLevelTitles(): ArrayList<String> {
        return arrayListOf(
            "练习一", "练习二", "练习三", "练习四", "练习五",
            "练习六", "练习七", "练习八", "练习九", "练习十"
        )
    }


    @SuppressLint("InflateParams")
    private fun showLevelPopup() {
        // The listener is created while popup is still null; the lambda reads the variable when
        // clicked, by which time it holds the shown popup.
        var popup: QMUIPopup? = null

        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        val popupView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_level, null)

        val listener = View.OnClickListener {
            onLevelSelected(popup, popupView, it)
        }

        popupView.findViewById<QMUIRoundButton>(R.id.level1).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level2).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level3).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level4).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level5).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level6).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level7).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level8).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level9).setOnClickListener(listener)
        popupView.findViewById<QMUIRoundButton>(R.id.level10).setOnClickListener(listener)


        // The popup is as wide as the screen, opens below the title view and has no arrow.
        popup =
            QMUIPopups.popup(requireContext(), QMUIDisplayHelper.getScreenWidth(requireContext())).apply {
                preferredDirection(QMUINormalPopup.DIRECTION_BOTTOM)
                animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
                radius(0)
                edgeProtection(0)
                shadow(true)
                arrow(false)
                skinManager(QMUISkinManager.defaultInstance(requireContext()))
                view(popupView)
            }.show(findCachedViewById(R.id.qtv_title) as QMUIAlphaTextView)
    }


    private fun onLevelSelected(popup: QMUIPopup?, popupView: View, v: View) {
        popup?.dismiss()
        // Compares the clicked view by identity with each button in turn; any view that matches
        // none of level1 to level9 falls to 10, which is how level10 is handled.
        val level = when (v) {
            popupView.findViewById<QMUIRoundButton>(R.id.level1) -> {
                1
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level2) -> {
                2
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level3) -> {
                3
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level4) -> {
                4
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level5) -> {
                5
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level6) -> {
                6
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level7) -> {
                7
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level8) -> {
                8
            }
            popupView.findViewById<QMUIRoundButton>(R.id.level9) -> {
                9
            }
            else -> {
                10
            }
        }

        // Choosing the level already active only dismisses the popup, with no write and no
        // refresh.
        if (this.currentLevel != level) {
            this.currentLevel = level
            spUtils.putInt("ExamCurrentLevel", level)

            updateStats()
        }
    }


    /**
     * Sets the title to the level's category name and fills the total, practiced and mastered
     * counts from ExamDao for currentLevel.
     */
    private fun updateStats() {
        (findCachedViewById(R.id.qtv_title) as QMUIAlphaTextView).text =
            CategoryUtil.getCategoryName(currentLevel)

        val allCount = ExamDao.countByLevel(currentLevel)
        val doneCount = ExamDao.countPracticed(currentLevel)
        val correctCount = ExamDao.countMastered(currentLevel)

        (findCachedViewById(R.id.tv_count) as TextView).text = "$allCount"
        (findCachedViewById(R.id.tv_count_done) as TextView).text = "$doneCount"
        (findCachedViewById(R.id.tv_count_correct) as TextView).text = "$correctCount"

        // The zero guard avoids a 0/0 division. The rate is truncated, not rounded: 2 mastered out
        // of 3 practiced gives 66.66…, shown as "66%".
        val correctRate =
            if (doneCount == 0) "0%" else {
                val rate = (correctCount / doneCount.toFloat()) * 100
                "${rate.toInt()}%"
            }

        (findCachedViewById(R.id.tv_correct_rate) as TextView).text = correctRate
    }


    /**
     * Binds each title string to tv_level_title in the item_title_home row.
     */
    private class TitleAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_title_home) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_level_title, item)
        }

    }
}
