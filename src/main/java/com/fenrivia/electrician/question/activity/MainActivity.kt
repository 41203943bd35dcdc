/*
 * Hosts the app's four top-level screens in a view pager that is driven by a tab segment, and
 * starts user loading, startup work and a version check when created. init first builds the tabs
 * and then lets setupPager create the fragments and bind the tab segment to the pager. Tabs and
 * fragments are paired by position, so the order of the addTab calls must match the order of the
 * fragment list.
 */
package com.fenrivia.electrician.question.activity

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.ad.AdActivity
import com.fenrivia.electrician.question.adapter.FragmentAdapter
import com.fenrivia.electrician.question.base.BaseFragment
import com.fenrivia.electrician.question.fragment.HomeFragment
import com.fenrivia.electrician.question.fragment.ToolsFragment
import com.fenrivia.electrician.question.fragment.VideoFragment
import com.fenrivia.electrician.question.loginAndVip.ui.MineFragment
import com.fenrivia.electrician.question.util.CheckVersionUtils
import com.fenrivia.electrician.question.util.StartupUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder

class MainActivity : AdActivity() {

    private fun setupTabs() {
        // Swiping is turned off, so a swipe gesture does not change the page.
        findViewById<QMUIViewPager>(R.id.pager).setSwipeable(false)
        // One builder is shared by all four tabs, so the style set here carries over to each of
        // them, while buildTab replaces the icons and text before each build.
        val builder = findViewById<QMUITabSegment>(R.id.tabs).tabBuilder()
        builder.setSelectedIconScale(1.0f)
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10))
        builder.setColor(Color.parseColor("#A3A3A3"), Color.parseColor("#4B8DF2"))
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        findViewById<QMUITabSegment>(R.id.tabs).addTab(
            buildTab(
                builder, R.mipmap.icon_home_n, R.mipmap.icon_home_s,
                "题库"
            )
        )
        findViewById<QMUITabSegment>(R.id.tabs).addTab(
            buildTab(
                builder, R.mipmap.icon_video_n, R.mipmap.icon_video_s,
                "视频"
            )
        )
        findViewById<QMUITabSegment>(R.id.tabs).addTab(
            buildTab(
                builder, R.mipmap.icon_tool_n, R.mipmap.icon_tool_s,
                "工具"
            )
        )
        findViewById<QMUITabSegment>(R.id.tabs).addTab(
            buildTab(
                builder, R.mipmap.icon_mine_n, R.mipmap.icon_mine_s,
                "我的"
            )
        )
        // notifyDataChanged makes the segment show the tabs added above.
        findViewById<QMUITabSegment>(R.id.tabs).notifyDataChanged()
    }

    private fun setupPager() {
        val list: ArrayList<BaseFragment> = ArrayList()
        list.add(HomeFragment())
        list.add(VideoFragment())
        list.add(ToolsFragment())
        list.add(MineFragment())
        findViewById<QMUIViewPager>(R.id.pager).adapter =
            FragmentAdapter(supportFragmentManager, list)
        // A limit equal to the page count keeps all four fragments alive, because no page is more
        // than three positions away from the current one.
        findViewById<QMUIViewPager>(R.id.pager).offscreenPageLimit = list.size
        findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(
            findViewById<QMUIViewPager>(R.id.pager), false)
    }

    /**
     * Returns a tab built from the builder's state at that moment, which is why the drawables and
     * text are set right before build.
     */
    private fun buildTab(
        builder: QMUITabBuilder, normalRes: Int,
        selectedRes: Int, title: String
    ): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes))
        builder.setText(title)
        return builder.build(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        overridePendingTransition(R.anim.anim_fragment_in, R.anim.anim_fragment_out)
        UserManager.getInstance()
            .loadUser()
        StartupUtils.init()
        CheckVersionUtils.checkVersion()
        setupTabs()
        setupPager()
        showBannerAd(findViewById(R.id.bannerView))
    }
}
