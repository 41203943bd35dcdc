/*
 * Shows teaching videos in two lists, a horizontal hot strip and a vertical curriculum list, both
 * filled from one listing fetched from VideoFileRepository. loadVideos turns each file name into a
 * VideoModel, sorts by serial number and splits the result between the two adapters. Hot taps open
 * PreviewVideoActivity at once. Curriculum taps store pendingPreview and open it only after
 * onAdAllowed fires.
 */
package com.fenrivia.electrician.question.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.ad.AdFragment
import com.fenrivia.electrician.question.entity.VideoModel
import com.fenrivia.electrician.question.util.CategoryUtil
import com.fenrivia.electrician.question.util.VideoFileRepository
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.util.Random

class VideoFragment : AdFragment() {

    /**
     * Binds the icon, the title and studyNum with a fixed suffix; both lists share this class but
     * use different row layouts.
     */
    private class VideoAdapter(layoutId: Int) : BaseQuickAdapter<VideoModel, BaseViewHolder>(layoutId) {
        override fun convert(holder: BaseViewHolder, item: VideoModel) {
            holder.setImageResource(R.id.ivVideoIcon, item.icon)
            holder.setText(R.id.tvVideoTitle, item.title)
            holder.setText(R.id.tvVideoValue, "${item.studyNum}人在学习")

        }
    }

    /**
     * Created in initViews before loadVideos runs, since the fetch callback fills them.
     */
    private lateinit var mHotAdapter: VideoAdapter
    private lateinit var mCurriculumAdapter: VideoAdapter
    /**
     * Set on each tap and cleared by openPendingPreview once the activity is started.
     */
    private var pendingPreview: MediaPickerPreviewParameter? = null

    private fun openPendingPreview() {
        pendingPreview?.let { PreviewVideoActivity.start(mContext, it) }
        pendingPreview = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("视频教学")

        mHotAdapter = VideoAdapter(R.layout.item_hot_video)
        mHotAdapter.setOnItemClickListener { _, _, position ->
            val item = mHotAdapter.getItem(position)
            val param = MediaPickerPreviewParameter()
                    .path(VideoFileRepository.getInstance().getFileUrl(item.key))
                    .title(item.title)
            pendingPreview = param
            // Hot items skip the ad or login step and open straight away.
            PreviewVideoActivity.start(mContext, param)
        }
        val hotRv = requireView().findViewById<RecyclerView>(R.id.recycler_video_hot)
        hotRv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        hotRv.adapter = mHotAdapter


        mCurriculumAdapter = VideoAdapter(R.layout.item_video)
        mCurriculumAdapter.setOnItemClickListener { _, _, position ->
            val item = mCurriculumAdapter.getItem(position)
            val param = MediaPickerPreviewParameter()
                    .path(VideoFileRepository.getInstance().getFileUrl(item.key))
                    .title(item.title)
            pendingPreview = param
            // The preview is deferred until AdFragment calls onAdAllowed.
            showAdOrCheckLogin()
        }
        val curriculumRv = requireView().findViewById<RecyclerView>(R.id.recycler_video_curriculum)
        curriculumRv.layoutManager = LinearLayoutManager(mContext)
        curriculumRv.adapter = mCurriculumAdapter

        loadVideos()
    }

    override fun onAdAllowed() {
        super.onAdAllowed()
        // Posting to the top bar's queue runs openPendingPreview after the current callback
        // returns, not inside it.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).post { openPendingPreview() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Recursively strips leading digits and hyphens, so "3-Wiring" becomes "-Wiring" and then
     * "Wiring". Only then does the trailing check apply, where a final v drops the last two
     * characters.
     */
    private fun cleanTitle(title: String): String {
        return if (CategoryUtil.startsWithDigit(title)) {
            cleanTitle(title.substring(1))
        } else if (title.startsWith("-")) {
            cleanTitle(title.substring(1))
        } else if (title.endsWith("v")) {
            title.substring(0, title.length - 2)
        } else {
            title
        }
    }

    private fun loadVideos() {
        VideoFileRepository.getInstance().fetchVideoList("video/低压电工作业") { names ->
            val dataList = ArrayList<VideoModel>()
            val random = Random()
            for (name in names) {
                // Both the serial number and the title are cut relative to the full-width colon,
                // so names without it are skipped.
                if (!name.contains("：")) {
                    continue
                }
                val video = VideoModel()
                video.key = name
                // The text between 课时 and the colon becomes the id, so 课时12： gives 12; toInt
                // throws if that text is not an integer.
                val serialNumber = name.substring(name.indexOf("课时") + 2, name.indexOf("："))
                video.id = serialNumber.toInt()
                // Runs to the first ')'; if there is none, indexOf returns -1 and substring
                // throws.
                val title = name.substring(name.indexOf("：") + 1, name.indexOf(")"))
                video.title = cleanTitle(title)
                // nextInt(800) yields 0..799, so counts fall in 200..999.
                video.studyNum = random.nextInt(800) + 200
                dataList.add(video)
            }
            if (dataList.size > 1) {
                dataList.sortBy { it.id }
            }

            // The first 11 videos fill the hot list, the rest the curriculum list
            val hotCount = minOf(11, dataList.size)
            // With 30 videos the hot list gets indices 0..10 and the curriculum list 11..29; with
            // 11 or fewer videos the curriculum list is empty.
            mHotAdapter.setList(VideoModel.refreshHot(dataList.subList(0, hotCount)))
            mCurriculumAdapter.setList(VideoModel.refreshCurriculum(dataList.subList(hotCount, dataList.size)))
        }
    }


}
