/*
 * Robolectric tests of the video tab: each test launches MainActivity, reads the hot and
 * curriculum lists of its VideoFragment, taps rows and checks which activity opens next and what
 * it shows. Lesson data comes from the StubServer on port 8580. State that a test depends on
 * (AdSdkManager.initSdk, AdConfig.adEnabled, the logged-in user) is set before launch or before
 * the tap it affects. The helpers list, tap, data and texts find a row, click it and read the
 * result.
 */
package com.fenrivia.electrician.question.video

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.activity.PreviewVideoActivity
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.MainActivity
import com.fenrivia.electrician.question.ad.AdConfig
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.entity.VideoModel
import com.fenrivia.electrician.question.fragment.VideoFragment
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL

class VideoTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Throws NoSuchElementException if no VideoFragment is attached. The list gets its items after
     * launch, so it waits for a first item. It then lays the list out at 1000x2000 so that rows
     * exist as view holders; without this, tap finds no holder and its !! throws.
     */
    private fun list(id: Int): RecyclerView {
        val frag = main.supportFragmentManager.fragments.first { it is VideoFragment }
        val rv = frag.requireView().findViewById<RecyclerView>(id)
        waitUntil("video list") { rv.adapter!!.itemCount > 0 }
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        return rv
    }

    /**
     * Unchecked cast: an adapter holding another element type fails only when an element is read
     * as VideoModel.
     */
    @Suppress("UNCHECKED_CAST")
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<VideoModel, *>).data

    /**
     * The position must be one of the rows bound by the layout in list, otherwise the holder is
     * null and this throws.
     */
    private fun tap(rv: RecyclerView, position: Int) =
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Depth-first in child order, so a player whose only text is a title yields a one-element
     * list. Views that are neither groups nor TextViews add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun hotVideoPlaysAtOnceCurriculumVideoAfterTheAd() {
        AdSdkManager.initSdk(null)
        main = launch(MainActivity::class.java).get()
        // Index 2 is the third hot lesson; a hot row opens the player with no ad first.
        tap(list(R.id.recycler_video_hot), 2)
        val player = follow(main, PreviewVideoActivity::class.java)
        assertEquals(listOf("电工仪表使用"), texts(player.window.decorView))
        // The preview path must be a URL that the server answers with 200, so the lesson points at
        // a file that really exists.
        val url = player.intent.getSerializableExtra("MediaPickerPreviewParameter")
            .let { (it as com.doris.media.picker.model.MediaPickerPreviewParameter).path }
        assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)

        // Tapping a curriculum row starts nothing within 100 ms, because the ad dialog comes
        // first; only closing it opens curriculum[0], 电气防火.
        tap(list(R.id.recycler_video_curriculum), 0)
        idleFor(100)
        assertNull(shadowOf(main).nextStartedActivity)
        val ad = ShadowDialog.getLatestDialog()
        ad.window!!.decorView.findViewWithText("关闭").performClick()
        idleFor(100)
        assertEquals(listOf("电气防火"), texts(follow(main, PreviewVideoActivity::class.java).window.decorView))
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case; single()
     * throws on zero or several matches.
     */
    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.single()
    }

    @Test
    fun lessonsAreSortedCleanedAndSplitAtEleven() {
        main = launch(MainActivity::class.java).get()
        val hot = data(list(R.id.recycler_video_hot))
        val curriculum = data(list(R.id.recycler_video_curriculum))
        // With the default data the ids run 1..14 in order, and the first 11 go to hot: id 1 uses
        // ic_video01 and id 14 uses ic_video14.
        assertEquals((1..11).toList(), hot.map { it.id })
        assertEquals((12..14).toList(), curriculum.map { it.id })
        assertEquals(listOf("电工安全基础", "防雷与静电", "电气防火", "电力电容器"),
            listOf(hot[0], hot[10], curriculum[0], curriculum[2]).map { it.title })
        assertEquals(listOf(R.mipmap.ic_video01, R.mipmap.ic_video11, R.mipmap.ic_video12, R.mipmap.ic_video14),
            listOf(hot[0], hot[10], curriculum[0], curriculum[2]).map { it.icon })
    }

    @Test
    fun fewerThanElevenLessonsAreAllHot() {
        // Builds a data folder holding three empty lessons; for it=2 the file name is
        // 低压电工作业(课时2：2-课2).mp4. All three must land in hot with ids 1..3.
        val dir = java.nio.file.Files.createTempDirectory("stub").toFile()
        val lessons = java.io.File(dir, "files/video/低压电工作业").apply { mkdirs() }
        (1..3).forEach { java.io.File(lessons, "低压电工作业(课时$it：$it-课$it).mp4").writeText("") }
        // The server is restarted on the same port 8580 with this folder; the finally block brings
        // back the default data for later tests.
        server.stop()
        server = StubServer.start(8580, dir)
        try {
            main = launch(MainActivity::class.java).get()
            assertEquals(listOf(1, 2, 3), data(list(R.id.recycler_video_hot)).map { it.id })
            // Reads the adapter directly because list() would wait forever for a first item in an
            // empty list.
            assertEquals(0, main.supportFragmentManager.fragments.first { it is VideoFragment }.requireView()
                .findViewById<RecyclerView>(R.id.recycler_video_curriculum).adapter!!.itemCount)
        } finally {
            server.stop()
            server = StubServer.start(8580)
        }
    }

    @Test
    fun withoutAdsTheCurriculumAsksForLoginThenPlaysForVip() {
        // Set before launch, so the curriculum tap leads to login rather than to an ad.
        AdConfig.adEnabled = false
        main = launch(MainActivity::class.java).get()
        val curriculum = list(R.id.recycler_video_curriculum)
        tap(curriculum, 1)
        follow(main, LoginIndexActivity::class.java)
        // The login start was consumed by follow; this checks that the player was not started as
        // well.
        assertNull(shadowOf(main).nextStartedActivity)

        loginAs("vip", vip = true)
        // Reuses the list laid out before login; with a VIP user the same row 1 opens 低压配电装置.
        tap(curriculum, 1)
        idleFor(100)
        assertEquals(listOf("低压配电装置"), texts(follow(main, PreviewVideoActivity::class.java).window.decorView))
    }
}
