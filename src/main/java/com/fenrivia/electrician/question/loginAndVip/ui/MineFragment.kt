/*
 * The 我的 list identifies each row by its icon resource id, so the click handler switches on the id
 * rather than on the position. The header shows the nickname and membership from UserManager and
 * is redrawn on every UserEvent. The last row toggles personalized ads and swaps its own icon to
 * show the new state.
 */
package com.fenrivia.electrician.question.loginAndVip.ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.activity.AboutUsActivity
import com.fenrivia.electrician.question.activity.FeedbackActivity
import com.fenrivia.electrician.question.activity.PrivacyActivity
import com.fenrivia.electrician.question.activity.UserInfoCollectActivity
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.adapter.MineAdapter
import com.fenrivia.electrician.question.base.BaseFragment
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The 我的 tab: the login state on top, then one row per item.
 */
class MineFragment : BaseFragment() {

    private lateinit var adapter: MineAdapter

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initViews() {
        // initViews runs for every new view, while BaseFragment unregisters only in onDestroy; the
        // isRegistered check prevents a second registration.
        registerEventBus()
        requireView().findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            // Tapping the name opens login, with isBuy false, only while no user is logged in.
            if (!UserManager.getInstance().isLoggedIn()) LoginIndexActivity.start(mContext, false)
        }
        // Icons double as item keys, and their order is the row order, with the ad switch last.
        adapter = MineAdapter(
            mutableListOf(
                R.mipmap.ic_mine_vip, R.mipmap.ic_mine_about, R.mipmap.ic_mine_feedback,
                R.mipmap.ic_mine_privacy, R.mipmap.ic_mine_agreement, R.mipmap.ic_mine_sdk_list,
                R.mipmap.ic_mine_info_list, adSwitchIcon()
            )
        )
        // The clicked row's icon id is passed along with its position, which the ad switch needs
        // in order to replace its own row.
        adapter.setOnItemClickListener { _, _, position -> onItemClick(adapter.getItem(position), position) }
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        showUser()
    }

    /**
     * Chooses the icon from the current ad notice state, so it has to be read again after each
     * toggle.
     */
    private fun adSwitchIcon() = if (AdSdkManager.isAdNoticeOpen()) R.mipmap.ic_mine_ad_on else R.mipmap.ic_mine_ad_off

    private fun onItemClick(item: Int, position: Int) {
        when (item) {
            // The VIP row needs a login; a logged-out user is sent to login with isBuy true.
            R.mipmap.ic_mine_vip -> if (UserManager.getInstance().isLoggedIn()) {
                startActivity(Intent(mContext, VipActivity::class.java))
            } else {
                LoginIndexActivity.start(mContext, true)
            }
            R.mipmap.ic_mine_about -> startActivity(Intent(mContext, AboutUsActivity::class.java))
            R.mipmap.ic_mine_feedback -> startActivity(Intent(mContext, FeedbackActivity::class.java))
            R.mipmap.ic_mine_privacy -> PrivacyActivity.start(mContext, 0)
            R.mipmap.ic_mine_agreement -> PrivacyActivity.start(mContext, 1)
            R.mipmap.ic_mine_sdk_list -> PrivacyActivity.start(mContext, 3)
            R.mipmap.ic_mine_info_list -> UserInfoCollectActivity.start(requireContext())
            R.mipmap.ic_mine_ad_on, R.mipmap.ic_mine_ad_off -> {
                // Sets personalized ads to the opposite of the current state, then replaces this
                // row's icon with one read from the new state.
                AdSdkManager.setPersonalizedAds(!AdSdkManager.isAdNoticeOpen())
                adapter.setData(position, adSwitchIcon())
            }
        }
    }

    private fun showUser() {
        val user = UserManager.getInstance().user
        // Without a user, a login prompt is shown in place of the nickname.
        requireView().findViewById<TextView>(R.id.tv_user_name).text = user?.nickName ?: "点击登录"
        // There are three states: no user, VIP, where isVip must equal 1, and an ordinary user.
        requireView().findViewById<TextView>(R.id.tv_vip_state).text = when {
            user == null -> "未登录"
            UserManager.getInstance().isVip() -> "会员"
            else -> "普通用户"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        // Events can arrive after the view is destroyed, because unregistering happens only in
        // onDestroy; showUser needs requireView, so it runs only while a view exists.
        if (view != null) showUser()
    }
}
