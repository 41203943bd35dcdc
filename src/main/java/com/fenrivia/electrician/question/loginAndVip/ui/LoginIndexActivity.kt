/*
 * Login entry screen. It passes isBuy on to the password login and to registration, and registers
 * for UserEvent so that any such event, whoever posts it, finishes it.
 */
package com.fenrivia.electrician.question.loginAndVip.ui

import android.content.Context
import android.content.Intent
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.base.BaseActivity
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The login entry: leads to the password login and to registration, passing isBuy on, and closes
 * once a login succeeds.
 */
class LoginIndexActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            // A null context does nothing. isBuy goes into the "isBuy" extra and is read back in
            // init.
            context?.startActivity(Intent(context, LoginIndexActivity::class.java).putExtra("isBuy", isBuy))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login_index

    override fun init() {
        // Registered first in init and unregistered by BaseActivity.onDestroy.
        registerEventBus()
        // Defaults to false when the screen is started without the extra.
        val isBuy = intent.getBooleanExtra("isBuy", false)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("登录")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUIRoundButton>(R.id.btn_password_login).setOnClickListener {
            // Both follow-up screens receive the same isBuy value that this screen got.
            startActivity(Intent(this, LoginActivity::class.java).putExtra("isBuy", isBuy))
        }
        findViewById<QMUIRoundButton>(R.id.btn_register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java).putExtra("isBuy", isBuy))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        // Runs on the main thread, and any UserEvent closes the screen whatever the event holds.
        finish()
    }
}
