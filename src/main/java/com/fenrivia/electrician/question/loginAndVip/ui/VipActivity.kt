/*
 * Shows the VIP state and sells the one VIP product. init subscribes to the event bus, wires the
 * bar, the notice and the buy button, and draws the state once. After that the screen redraws only
 * when a UserEvent arrives on the main thread, and that is how the reload after a paid purchase
 * reaches the text and the button.
 */
package com.fenrivia.electrician.question.loginAndVip.ui

import android.widget.TextView
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.activity.PrivacyActivity
import com.fenrivia.electrician.question.base.BaseActivity
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent
import com.paystub.billing.PayClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The VIP purchase. The payment provider answers paid or unpaid; the VIP state itself always
 * comes from the server, so a paid purchase reloads the user.
 */
class VipActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun init() {
        // Without this, onUserEvent is never called and the screen keeps the state it drew at
        // start.
        registerEventBus()
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("开通会员")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_vip_notice).setOnClickListener { PrivacyActivity.start(this, 2) }
        findViewById<QMUIRoundButton>(R.id.btn_buy).setOnClickListener { buy() }
        showVipState()
    }

    private fun buy() {
        if (!UserManager.getInstance().isLoggedIn()) {
            // A guest never reaches the payment; true is the isBuy extra that GateTest reads back.
            LoginIndexActivity.start(this, true)
            return
        }
        PayClient.pay(this, "vip_forever") { paid, message ->
            if (paid) {
                UserManager.getInstance().loadUser(true)
            } else {
                // An unpaid answer only shows the provider's message and leaves the VIP state as
                // it was.
                showTip(findViewById(R.id.topBar), message)
            }
        }
    }

    private fun showVipState() {
        findViewById<TextView>(R.id.tv_vip_state).text =
            if (UserManager.getInstance().isVip()) "您已是会员" else "开通会员，享全部题目、视频与工具，无广告打扰"
        // The button is disabled for a VIP, so a user who already has VIP cannot start the
        // purchase from here.
        findViewById<QMUIRoundButton>(R.id.btn_buy).isEnabled = !UserManager.getInstance().isVip()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        showVipState()
    }
}
