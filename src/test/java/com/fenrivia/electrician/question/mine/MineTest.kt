/*
 * Tests the 我的 tab of MainActivity and the screens its items start: login, about, feedback, the
 * policy pages, the info list and the ad switch, plus the customer-service line and the update
 * check. items lays out the RecyclerView so view holders exist for each position, and tap clicks
 * one and reads the next started intent. page launches that intent as PrivacyActivity and
 * completes its WebView load, so the URL and any JavaScript the page ran can be read. Server
 * endpoints are switched between steps to show both the server answer and the fallback.
 */
package com.fenrivia.electrician.question.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.AppConfig
import com.fenrivia.electrician.question.activity.AboutUsActivity
import com.fenrivia.electrician.question.activity.FeedbackActivity
import com.fenrivia.electrician.question.activity.LauncherActivity
import com.fenrivia.electrician.question.activity.MainActivity
import com.fenrivia.electrician.question.activity.PrivacyActivity
import com.fenrivia.electrician.question.activity.UserInfoCollectActivity
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.adapter.MineAdapter
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import com.fenrivia.electrician.question.loginAndVip.ui.MineFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MineTest : AppTest() {

    private fun mine(main: MainActivity) = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()

    private fun items(main: MainActivity): RecyclerView {
        val rv = mine(main).findViewById<RecyclerView>(R.id.recycler_mine)
        // Measuring and then laying out at 1000 by 5000 gives the rows room, so
        // findViewHolderForAdapterPosition finds holders for the positions used here, up to 7.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 5000)
        return rv
    }

    /** Taps the item at [position] of the 我的 tab; returns what it started. */
    private fun tap(main: MainActivity, position: Int): Intent? {
        items(main).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Returns and consumes the next started intent, or null when the tap started nothing.
        return shadowOf(main).nextStartedActivity
    }

    /** Opens the policy page of the 我的 item at [position] and lets it finish loading. */
    private fun page(main: MainActivity, position: Int): WebView {
        val web = launch(PrivacyActivity::class.java, tap(main, position)).get().findViewById<WebView>(R.id.webView)
        // Waits for the activity to ask for a URL, then calls onPageFinished directly with that
        // URL so the activity's work after loading runs under the shadow WebView.
        waitUntil("page loaded") { shadowOf(web).lastLoadedUrl != null }
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        return web
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun View.click(text: String) {
        val found = ArrayList<View>()
        // findViewsWithText matches views whose text contains the string, ignoring case, and
        // single() demands exactly one match.
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    @Test
    fun mineItemsLeadToTheirScreens() {
        val main = launch(MainActivity::class.java).get()
        // A guest sees the login prompt and the not-logged-in state; item 0 starts login with
        // isBuy true.
        assertEquals("点击登录 未登录", text(mine(main), R.id.tv_user_name) + " " + text(mine(main), R.id.tv_vip_state))
        assertTrue(tap(main, 0)!!.getBooleanExtra("isBuy", false))

        val about = launch(AboutUsActivity::class.java, tap(main, 1)).get()
        assertEquals("V1.5.9", text(about.window.decorView, R.id.tv_app_version))

        val feedback = launch(FeedbackActivity::class.java, tap(main, 2)).get()
        // Submitting with nothing typed still shows the thanks tip and closes the screen.
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)

        // Items 3 to 5 all open PrivacyActivity, with types 0, 1 and 3.
        assertEquals(listOf(0, 1, 3), (3..5).map { tap(main, it)!!.getIntExtra("type", -1) })

        loginAs("amy")
        // Posting UserEvent makes the tab show the logged-in name and the ordinary-user state.
        EventBus.getDefault().post(UserEvent())
        assertEquals("amy 普通用户", text(mine(main), R.id.tv_user_name) + " " + text(mine(main), R.id.tv_vip_state))
    }

    @Test
    fun aboutShowsTheQqOnlyWhenTheLauncherLoadedIt() {
        // Clears kefuQq and makes its endpoint fail, so the launcher's request has nothing to
        // store.
        AppConfig.kefuQq = ""
        server.setFailing("api/getKefuQQ", true)
        val asked = server.requestCount("api/getKefuQQ")
        launch(LauncherActivity::class.java)
        // Waits on the request count rather than a flag, because a failed load sets nothing; the
        // idle lets the failure be handled.
        waitUntil("QQ asked") { server.requestCount("api/getKefuQQ") > asked }
        idleFor(200)
        val without = launch(AboutUsActivity::class.java).get()
        assertEquals(View.GONE, without.findViewById<View>(R.id.tv_customer_service).visibility)

        server.setFailing("api/getKefuQQ", false)
        // Once the endpoint answers 12345, isQqLoaded turns true and about shows the line with
        // that number.
        server.setKefuQq("12345")
        launch(LauncherActivity::class.java)
        waitUntil("QQ loaded") { AppConfig.isQqLoaded }
        val with = launch(AboutUsActivity::class.java).get()
        assertEquals(View.VISIBLE, with.findViewById<View>(R.id.tv_customer_service).visibility)
        assertEquals("客服QQ: 12345", text(with.window.decorView, R.id.tv_customer_service))
    }

    @Test
    fun policyAndSdkListComeFromTheServerElseFromTheBundledPages() {
        val main = launch(MainActivity::class.java).get()
        val base = main.getString(R.string.server_base_url)
        // Reopens each page on every call, because the choice between server page and bundled page
        // is made when a page opens.
        val urls = { (3..5).map { shadowOf(page(main, it)).lastLoadedUrl } }
        // With the server answering, the privacy and SDK-list pages load from the server base URL,
        // while the user agreement is always the bundled asset.
        assertEquals(listOf(base + "m/privacy_policy.html", "file:///android_asset/user_agreement.html",
            base + "m/policy_sdk_list.html"), urls())

        server.setFailing("api/getPolicyInfo", true)
        server.setFailing("api/getPrivateSdkInfo", true)
        assertEquals(listOf("file:///android_asset/privacy_policy.html", "file:///android_asset/user_agreement.html",
            "file:///android_asset/policy_sdk_list.html"), urls())
    }

    @Test
    fun infoListNeedsLoginAndItsRowsIgnoreDoubleTaps() {
        val main = launch(MainActivity::class.java).get()
        // Item 6 sends a guest to the login entry instead of the info list.
        assertEquals(LoginIndexActivity::class.java.name, tap(main, 6)!!.component!!.className)

        loginAs("amy")
        val info = launch(UserInfoCollectActivity::class.java, tap(main, 6)).get()
        val rows = listOf(R.id.tvUserInfo, R.id.tvUserIdCardInfo, R.id.tvUserServiceInfo, R.id.tvUserDevice)
        // Each row is tapped twice in a row, yet only one start is recorded, so the second tap is
        // dropped.
        val types = rows.map { row ->
            info.findViewById<View>(row).performClick()
            info.findViewById<View>(row).performClick()
            val started = shadowOf(info).nextStartedActivity.getIntExtra("type", -1)
            assertNull(shadowOf(info).nextStartedActivity)
            started
        }
        assertEquals(listOf(4, 5, 6, 7), types)
        // Lets 250 ms pass on both the wall clock and the looper, after which a row accepts a tap
        // again and starts type 4.
        Thread.sleep(250)
        idleFor(250)
        info.findViewById<View>(R.id.tvUserInfo).performClick()
        assertEquals(4, shadowOf(info).nextStartedActivity.getIntExtra("type", -1))
    }

    @Test
    fun adsSwitchIsKeptHandedToTheSdkAndToldInThePolicyPage() {
        AdSdkManager.initSdk(null)
        val main = launch(MainActivity::class.java).get()
        // Item 7 toggles in place and starts nothing, and the first tap turns the ad notice off.
        assertNull(tap(main, 7))
        assertFalse(AdSdkManager.isAdNoticeOpen())
        // The switch reaches the ad SDK as personal_ads_type, with 0 while off and 1 once tapped
        // back on.
        assertEquals("""[{"name":"personal_ads_type","value":"0"}]""", TTAdSdk.getConfig().data)
        // Item 4's page runs setVipContent( while ads are off and setNotice( while they are on.
        assertTrue(shadowOf(page(main, 4)).lastEvaluatedJavascript.startsWith("setVipContent("))

        val again = launch(MainActivity::class.java).get()
        // A new MainActivity shows the off icon at item 7, so the switch is stored beyond the
        // first activity.
        assertEquals(R.mipmap.ic_mine_ad_off, (items(again).adapter as MineAdapter).getItem(7))
        tap(again, 7)
        assertEquals("""[{"name":"personal_ads_type","value":"1"}]""", TTAdSdk.getConfig().data)
        assertTrue(shadowOf(page(again, 4)).lastEvaluatedJavascript.startsWith("setNotice("))
    }

    @Test
    fun updateCheckOffersOnlyANewerVersion() {
        // The first launch checks against the server's starting version and must offer nothing;
        // single() below would fail if that check had left a dialog.
        val asked = server.requestCount("api/getAppVersion")
        launch(MainActivity::class.java)
        waitUntil("same version checked") { server.requestCount("api/getAppVersion") > asked }
        server.setLatestVersion("1.6.0")
        val main = launch(MainActivity::class.java).get()
        waitUntil("update offered") { ShadowDialog.getShownDialogs().isNotEmpty() }
        val dialog = ShadowDialog.getShownDialogs().single()
        // Tapping the title confirms the dialog names V1.6.0, and the button then opens the APK
        // link with ACTION_VIEW.
        dialog.window!!.decorView.click("发现新版本 V1.6.0")
        dialog.window!!.decorView.click("立即更新")
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.baseUrl() + "files/app-release.apk", open.dataString)
    }
}
