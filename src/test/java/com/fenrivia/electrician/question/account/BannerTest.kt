/*
 * Checks the banner ad on a calculator screen: that it appears, that its close mark opens a
 * dislike dialog whose choice removes it, and that a second banner waits for the interval. Each
 * test starts the ad SDK after AppTest's reset, and bannerOfNewScreen opens a fresh screen and
 * idles 100 ms so the banner can be added.
 */
package com.fenrivia.electrician.question.account

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.Calc4Activity
import com.fenrivia.electrician.question.ad.AdActivity
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.ad.DislikeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BannerTest : AppTest() {

    @Before
    fun startAds() = AdSdkManager.initSdk(null)

    private fun bannerOfNewScreen(): ViewGroup {
        val banner = launch(Calc4Activity::class.java).get().findViewById<ViewGroup>(R.id.bannerView)
        idleFor(100)
        return banner
    }

    @Test
    fun bannerShowsAndChoosingADislikeReasonRemovesIt() {
        val banner = bannerOfNewScreen()
        assertEquals(1, banner.childCount)
        // Exactly one view may carry the × text; single() fails the test otherwise.
        ArrayList<View>().also { banner.findViewsWithText(it, "×", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        val dialog = ShadowDialog.getLatestDialog() as DislikeDialog
        val list = dialog.findViewById<ListView>(R.id.listView)
        val reasons = (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
        assertEquals(listOf("不感兴趣", "屏蔽此广告", "屏蔽此类广告", "内容质量差"), reasons)
        // Position 2 picks 屏蔽此类广告, the third entry checked above.
        shadowOf(list).performItemClick(2)
        assertFalse(dialog.isShowing)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun anotherBannerOnlyAfterTwoMinutes() {
        assertEquals(1, bannerOfNewScreen().childCount)
        assertEquals(0, bannerOfNewScreen().childCount)
        // Moving the last show time back by the interval minus 60 s leaves the new screen 60 s
        // short, so it still gets no banner. Moving it another 60 s completes the interval, and
        // the banner returns.
        AdActivity.lastBannerShowTime -= AdActivity.adIntervalMillis - 60_000
        assertEquals(0, bannerOfNewScreen().childCount)
        AdActivity.lastBannerShowTime -= 60_000
        assertEquals(1, bannerOfNewScreen().childCount)
    }
}
