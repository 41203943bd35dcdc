/*
 * Shows the exam questions one per page in a horizontal list, in a mode picked by the "Type"
 * extra; the mode sets the title, the total count and how ExamDao loads questions. init reads the
 * level from preferences, sets up the list, loads the first batch and then observes
 * currentPosition. The scroll listener, answer sheet, favorite button and resume logic all post to
 * that LiveData, and its observer updates the header, favorite icon, type label and sheet
 * highlight, and loads the next page. Users who are not VIP are held to the first freeLimit
 * questions. In sequential practice, progress is saved per level on stop and restored on open.
 */
package com.fenrivia.electrician.question.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.ad.AdActivity
import com.fenrivia.electrician.question.adapter.AnswerSheetAdapter
import com.fenrivia.electrician.question.adapter.ExamAdapter
import com.fenrivia.electrician.question.entity.AnswerSheetModel
import com.fenrivia.electrician.question.entity.ExamModel
import com.fenrivia.electrician.question.util.ExamDao
import com.fenrivia.electrician.question.util.PrefsHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_exam.*
import kotlin.concurrent.thread

/**
 * 问题类别
 * 1：选择题
 * 2：判断题
 * 3：随机练习
 * 4：顺序练习
 * 5：模拟考试
 * 6：每日一练
 * 7：错题
 * 8：收藏
 * 9：练习（标题由 Practice 传入）
 */
@SuppressLint("SetTextI18n")
class ExamActivity : AdActivity() {
    override fun getLayoutId() = R.layout.activity_exam

    /**
     * Order matters here: type must be read before the title and count, and level before
     * initProgressCount. The adapter must be attached before loadQuestions, because every later
     * step reads these fields.
     */
    override fun init() {
        // 返回
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        collectionButton = topBar.addRightImageButton(
            R.drawable.unfavor_icon,
            R.id.top_bar_right_image
        )
        // When the extra is absent, the field default of 4 (sequential practice) is kept.
        type = intent.getIntExtra("Type", type)
        title = when (type) {
            1 -> "选择题"
            2 -> "判断题"
            3 -> "随机练习"
            4 -> "顺序练习"
            5 -> "模拟考试"
            6 -> "每日一练"
            7 -> "错题"
            8 -> "收藏"
            9 -> intent.getStringExtra("Practice") ?: ""
            else -> ""
        }
        topBar.setTitle(title)
        spUtils = PrefsHelper(this, "Exam")
        // Every ExamDao query and the progress key from getExamDoneKey depend on this level, so it
        // has to be read before the count and the questions.
        level = spUtils.getInt("ExamCurrentLevel", level)
        // 初始化题目总数
        initProgressCount()
        // 设置适配器
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        adapter = ExamAdapter()
        // ExamAdapter reports each answer by adapter position, which is also the index into
        // answerSheetData. RESULT_OK tells the caller that at least one question was answered.
        adapter.setAnswerListener { position, isRight ->
            answerSheetData[position].type = if (isRight) AnswerSheetModel.TYPE_CORRECT else AnswerSheetModel.TYPE_WRONG
            answerSheetAdapter?.notifyItemChanged(position)
            setResult(RESULT_OK)
        }
        recycler_exam.layoutManager = layoutManager
        (recycler_exam.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_exam.adapter = adapter
        recycler_exam.addOnScrollListener(createScrollListener())
        // The snap helper makes each swipe settle on one question, so the last visible item at
        // idle is the current question.
        PagerSnapHelper().attachToRecyclerView(recycler_exam)
        loadQuestions()
        // Sequential practice resumes at the question stored on stop, loading whole pages up to it.
        val lastDone = if (type == 4) spUtils.getInt(getExamDoneKey(), 0) else 0
        if (lastDone > 1) {
            // The position is rounded up to whole pages of 20. For example, lastDone = 45 gives
            // (45+19)/20 = 3 pages, so the first 60 questions load and index 44 is shown. The next
            // paged load then asks for page 3. A stored value of 1 needs no resume.
            currentPage = (lastDone + 19) / 20
            turnLastDone(currentPage * 20, lastDone)
        }

        // 注册监听
        currentPosition.observe(this) { position ->
            if (position in 0 until adapter.itemCount) {
                // 刷新顶部显示的题目位置
                updateProgressText(position + 1, count)
                // 刷新收藏状态图标
                val model = adapter.getItem(position) as ExamModel
                updateCollectionIcon(model.favorite == 1)
                // 刷新题目类型
                updateTypeLabel(model.type == 1)

                // 检查是否需要加载下一页
                val totalCount = adapter.itemCount
                // Prefetches when the last or second-to-last loaded item is reached, and only
                // while fewer than count items are loaded. Only types 1, 2 and 4 load by page; the
                // others load their whole set at once.
                if ((position == totalCount - 1 || position == totalCount - 2) && totalCount < count && type in intArrayOf(1, 2, 4)) {
                    // loadQuestions runs synchronously for these types and advances currentPage,
                    // so the next trigger asks for the following page. Example: count = 57 with 40
                    // loaded, so reaching index 38 or 39 loads more.
                    loadQuestions()
                }
                // 通知答题卡高亮选中项
                answerSheetAdapter?.selectPosition(position)
            }
        }
        when (type) {
            7, 8, 9 -> {
                // 错题、收藏及练习在数据异步加载完成后初始化
            }

            else -> {
                // These modes already filled the adapter synchronously in loadQuestions, so the
                // favorite button, the answer sheet and position 0 can be set up now.
                setupCollectionButton()
            }
        }
        // 广告
        showBannerAd(bannerView)
    }

    override fun onStop() {
        super.onStop()
        // 保存顺序练习进度数据
        if (type == 4) {
            // The position is saved as a 1-based number. Leaving index 44 stores 45, and the
            // resume in init turns it back into index 44.
            spUtils.putInt(getExamDoneKey(), (currentPosition.value ?: 0) + 1)
        }
    }

    companion object {
        /**
         * The practice string matters only for type 9, where it becomes the title and the filter
         * passed to getDailyExams.
         */
        fun createIntent(context: Context?, type: Int, practice: String = ""): Intent =
            Intent(context, ExamActivity::class.java)
                .putExtra("Type", type)
                .putExtra("Practice", practice)
    }

    private lateinit var adapter: ExamAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Holds the total number of questions in this mode, set by initProgressCount. In favorites
     * mode it drops by one each time a question is unfavorited.
     */
    private var count = 0

    private fun updateCollectionIcon(isFavorite: Boolean) {
        collectionButton.setImageResource(if (isFavorite) R.drawable.collect_icon else R.drawable.unfavor_icon)
    }

    private fun updateTypeLabel(isChoice: Boolean) {
        tv_type.text = when (isChoice) {
            true -> "选择题"
            else -> "判断题"
        }
    }

    private fun updateProgressText(current: Int, total: Int) {
        // Only the current number is colored black; the total keeps the view's own text color.
        val html = """<font color='black'>$current</font>/$total"""
        qtv_num.text = Html.fromHtml(html)
    }

    private var answerSheetDialog: Dialog? = null
    private var answerSheetAdapter: AnswerSheetAdapter? = null

    /**
     * The dialog is built on first use and then reused. Setting answerSheetDialog to null forces
     * the next call to build a new dialog and a new AnswerSheetAdapter from the current
     * answerSheetData.
     */
    private fun showAnswerSheet() {
        // 首次打开时创建答题卡
        if (answerSheetDialog == null) {
            answerSheetDialog = Dialog(mActivity, R.style.BottomSheetDialog).apply {
                setContentView(R.layout.layout_answer_sheet)
                answerSheetAdapter = AnswerSheetAdapter().apply {
                    setOnItemClickListener { adapter, view, position -> onAnswerSheetItemClick(adapter, view, position) }
                }
                findViewById<RecyclerView>(R.id.recycler_answer_sheet).layoutManager =
                    GridLayoutManager(this@ExamActivity, 7)
                findViewById<RecyclerView>(R.id.recycler_answer_sheet).adapter = answerSheetAdapter
                answerSheetAdapter?.setList(answerSheetData)
                // The highlight is set here because selectPosition calls from the observer are
                // skipped while answerSheetAdapter is still null.
                answerSheetAdapter?.selectPosition(currentPosition.value ?: 0)
                // 设置Dialog的窗口参数
                window?.apply {
                    setGravity(Gravity.BOTTOM)
                    setWindowAnimations(R.style.BottomSheetAnimation)
                    setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
        if (answerSheetDialog?.isShowing == false) {
            answerSheetDialog?.show()
        }
    }

    private fun onAnswerSheetItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The sheet closes on every tap, including a tap on the current item.
        if (answerSheetDialog?.isShowing == true) answerSheetDialog?.cancel()
        // 点击当前高亮项，不处理
        if ((currentPosition.value ?: 0) == position) return
        val alreadyLoadedCount: Int = this.adapter.itemCount
        if (position < alreadyLoadedCount) {
            // With freeLimit = 5, positions 0 to 4 are free; any later position needs VIP or goes
            // to showAdOrCheckLogin.
            if (!UserManager.getInstance().vip && position > freeLimit - 1) {
                // 免费用户限制区域
                showAdOrCheckLogin()
            } else {
                // 直接跳转至已加载题目
                recycler_exam.scrollToPosition(position)
                currentPosition.postValue(position)
            }
        } else {
            // 加载后续新数据
            showLoading("")
            // The database query runs off the main thread, and the adapter is only touched inside
            // runOnUiThread.
            thread {
                // 计算需要加载的总数，确保跳转的目标位置被包含在内
                var neededCount = position + 1 - alreadyLoadedCount
                // The count is rounded up to a whole page of 20. Example: 40 loaded and a tap on
                // index 53 gives 14, rounded to 20, so items 40 to 59 load at offset 40.
                if (neededCount % 20 != 0) neededCount += 20 - neededCount % 20
                val newItems = ArrayList<ExamModel>()
                // Only the paged modes fetch here. In any other mode newItems stays empty and the
                // check below fails.
                when (type) {
                    1 -> newItems.addAll(
                        ExamDao.getExamsByLevelTypeLimit(
                            level,
                            1,
                            neededCount,
                            alreadyLoadedCount
                        )
                    )

                    2 -> newItems.addAll(
                        ExamDao.getExamsByLevelTypeLimit(
                            level,
                            0,
                            neededCount,
                            alreadyLoadedCount
                        )
                    )

                    4 -> newItems.addAll(
                        ExamDao.getExamsByLimitOffset(
                            level,
                            neededCount,
                            alreadyLoadedCount
                        )
                    )
                }
                runOnUiThread {
                    hideLoading()
                    if (newItems.isNotEmpty()) {
                        this.adapter.addData(newItems)
                        // The next page follows the items loaded here.
                        currentPage = this.adapter.itemCount / 20
                    }

                    // 加载后，再次检查目标位置是否真的存在，防止数据有误
                    if (position < this.adapter.itemCount) {
                        // The free limit is checked again because the new target may lie past it.
                        if (!UserManager.getInstance().vip && position > freeLimit - 1) {
                            // 免费用户限制区域
                            showAdOrCheckLogin()
                        } else {
                            // 直接跳转至已加载题目
                            recycler_exam.scrollToPosition(position)
                            currentPosition.postValue(position)
                        }
                    } else {
                        // This is reached when the DAO returned fewer questions than needed to
                        // cover the target.
                        showTopBarMessage(topBar, "跳转失败")
                    }
                }
            }
        }
    }

    /**
     * Each level keeps its own sequential-progress key; any level outside 1 to 9 shares the
     * level-10 key.
     */
    private fun getExamDoneKey(): String = when (level) {
        1 -> "ExamLevel1Done"
        2 -> "ExamLevel2Done"
        3 -> "ExamLevel3Done"
        4 -> "ExamLevel4Done"
        5 -> "ExamLevel5Done"
        6 -> "ExamLevel6Done"
        7 -> "ExamLevel7Done"
        8 -> "ExamLevel8Done"
        9 -> "ExamLevel9Done"
        else -> "ExamLevel10Done"
    }


    // 定义滚动监听器
    private fun createScrollListener() = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Reading the position only at idle, after the snap has settled, avoids posting the
            // in-between pages of a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleItem == -1) return // -1表示当前没有可见项

                // 检查是否超过了免费限制
                if (!UserManager.getInstance().vip && lastVisibleItem > freeLimit - 1) {
                    // 如果超过免费限制，自动滚动回限制范围内，并给出提示
                    recyclerView.scrollToPosition(freeLimit - 1)
                    showAdOrCheckLogin()
                } else {
                    // 更新当前位置LiveData
                    currentPosition.postValue(lastVisibleItem)
                }
            }
        }
    }

    /**
     * Sets how many questions, counted from index 0, a user who is not VIP may view.
     */
    private var freeLimit = 5

    private var level = 1
    private var type = 4
    private var title: String = ""
    private lateinit var spUtils: PrefsHelper
    /**
     * Holds the index of the next page for paged loads. loadQuestions advances it, and a sheet
     * jump or a resume sets it again.
     */
    private var currentPage = 0
    /**
     * Holds the adapter index of the shown question. Every change to it goes through the observer
     * in init.
     */
    private val currentPosition = MutableLiveData<Int>()
    /**
     * Has one entry per question in count, indexed like the adapter, so the sheet can point past
     * the pages loaded so far.
     */
    private val answerSheetData = arrayListOf<AnswerSheetModel>()
    private lateinit var collectionButton: QMUIAlphaImageButton

    private fun initProgressCount() {
        // Random practice has a fixed 20 questions, mock exams and named practice have 100, and
        // daily practice has 10; the other modes count matching rows.
        count = when (type) {
            1 -> ExamDao.countByLevelAndType(level, 1)
            2 -> ExamDao.countByLevelAndType(level, 0)
            3 -> 20
            4 -> ExamDao.countByLevel(level)
            5, 9 -> 100
            6 -> 10
            7 -> ExamDao.countWrong(level)
            8 -> ExamDao.countFavorites(level)
            else -> 0
        }
        if (count > 0) {
            updateProgressText(1, count)
        } else {
            // An empty mode shows 0/0 rather than 1/0.
            updateProgressText(0, 0)
        }
    }

    // 监听收藏按钮
    private fun setupCollectionButton() {
        // With no questions, neither the favorite button nor the sheet gets a listener.
        if (count > 0) {
            currentPosition.postValue(0)
            collectionButton.setOnClickListener {
                val pos = currentPosition.value ?: 0
                // Acts on the question at the current position.
                val model = adapter.getItem(pos) as ExamModel
                // 切换收藏状态并更新图标
                ExamDao.toggleFavorite(model)
                // The icon is read from the model after toggleFavorite has run.
                updateCollectionIcon(model.favorite == 1)
                // Example in favorites mode: with 3 items, removing index 2 leaves 2 items, so
                // index 1 is posted.
                if (type == 8) {
                    adapter.removeAt(pos)
                    // The sheet drops the same entry and renumbers, so it stays in step with the list.
                    answerSheetData.removeAt(pos)
                    answerSheetData.forEachIndexed { i, m -> m.position = "${i + 1}" }
                    // The next tap on the counter rebuilds the sheet from the renumbered list.
                    answerSheetDialog = null // 清空旧引用
                    // 更新总数
                    count--
                    collectionButton.isEnabled = count > 0
                    // When the last favorite is removed, the empty image shows and the counter
                    // stops opening the sheet.
                    if (!collectionButton.isEnabled) {
                        iv_empty.visibility = View.VISIBLE
                        qtv_num.isEnabled = false
                        updateProgressText(0, 0)
                    }
                    if (pos < adapter.itemCount) {
                        currentPosition.postValue(pos)
                    } else {
                        currentPosition.postValue(pos - 1)
                    }
                } else {
                    // This rebinds the same page so it shows the new favorite state.
                    adapter.setData(pos, model)
                }
            }
            // Entries are created for the full count, not just the loaded items, so the sheet can
            // target pages that are not loaded yet.
            answerSheetData.addAll(AnswerSheetModel.loadData(count))
            qtv_num.setOnClickListener { showAnswerSheet() }
        } else {
            iv_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Modes 1, 2 and 4 load one page at a time on the main thread. Modes 3, 5 and 6 load their
     * whole set at once. Modes 7, 8 and 9 query on a background thread and call
     * setupCollectionButton once the items are in the adapter.
     */
    private fun loadQuestions() {
        when (type) {
            1 -> adapter.addData(
                ExamDao.getExamsByLevelTypePage(
                    level,
                    1,
                    currentPage
                )
            )

            2 -> adapter.addData(
                ExamDao.getExamsByLevelTypePage(
                    level,
                    0,
                    currentPage
                )
            )

            3 -> adapter.addData(ExamDao.getRandomExams(level, count))
            4 -> adapter.addData(ExamDao.getExamsByPage(level, currentPage))
            5 -> adapter.addData(ExamDao.getMockExams(level))
            // Daily practice passes an empty filter; mode 9 below passes the title instead.
            6 -> adapter.addData(ExamDao.getDailyExams(level, count, ""))
            7 -> {
                showLoading("")
                thread {
                    val wrongList = ExamDao.getWrongExams(level)
                    runOnUiThread {
                        hideLoading()
                        adapter.addData(wrongList)
                        setupCollectionButton()
                    }
                }
            }

            8 -> {
                showLoading("")
                thread {
                    val favoriteList = ExamDao.getFavoriteExams(level)
                    runOnUiThread {
                        hideLoading()
                        adapter.addData(favoriteList)
                        setupCollectionButton()
                    }
                }
            }

            9 -> {
                showLoading("")
                thread {
                    val practiceList = ExamDao.getDailyExams(level, count, title)
                    runOnUiThread {
                        hideLoading()
                        adapter.addData(practiceList)
                        setupCollectionButton()
                    }
                }
            }
        }
        // This runs for every mode, and before any background load has finished, but only the
        // paged modes read currentPage.
        currentPage++
    }

    /**
     * The count parameter hides the field of the same name and gives how many questions, from the
     * first, replace the list.
     */
    fun turnLastDone(count: Int, lastDone: Int) {
        showLoading("")
        thread {
            val newItems = ExamDao.getTopExams(level, count)
            runOnUiThread {
                hideLoading()
                // setNewInstance replaces the page loaded earlier instead of adding to it.
                adapter.setNewInstance(newItems)
                // The position is posted as well as scrolled to, so the observer updates the
                // header for the restored question.
                currentPosition.postValue(lastDone - 1)
                recycler_exam.scrollToPosition(lastDone - 1)
            }
        }
    }
}
