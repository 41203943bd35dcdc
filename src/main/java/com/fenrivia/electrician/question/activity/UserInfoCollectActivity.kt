/*
 * Shows a list of four entries, each opening PrivacyActivity with its own number, plus a back
 * button that closes the screen. Every click handler stores the time of its last accepted click on
 * its own view and ignores another click within 200 ms, unless the view is Checkable. init sets
 * the top bar first and then wires the four entries.
 */
package com.fenrivia.electrician.question.activity

import android.content.Context
import android.widget.Checkable

import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.base.BaseActivity
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import com.fenrivia.electrician.question.util.click.lastClickTime
import kotlinx.android.synthetic.main.activity_user_info_collect.*
import org.jetbrains.anko.startActivity

class UserInfoCollectActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user_info_collect

    companion object {
        /**
         * Users who are not logged in are sent to LoginIndexActivity (with false) instead, so this
         * screen is opened through start only when UserManager reports a login.
         */
        fun start(context: Context) {
            if (UserManager.getInstance().isLoggedIn()) {
                context.startActivity<UserInfoCollectActivity>()
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }

    private fun setupClickListeners() {
        // Clicks repeated within 200 ms are ignored
        tvUserInfo.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp is kept per view, so a quick tap on another entry still goes through.
            // Example: taps at 1000 ms and 1150 ms on the same row give a gap of 150, not over
            // 200, so the second is ignored.
            if (currentTimeMillis - it.lastClickTime > 200L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                // The four handlers differ only in the number passed here: 4, 5, 6 and 7.
                PrivacyActivity.start(this@UserInfoCollectActivity, 4)
            }
        }

        tvUserIdCardInfo.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 200L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                PrivacyActivity.start(this@UserInfoCollectActivity, 5)
            }
        }

        tvUserServiceInfo.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 200L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                PrivacyActivity.start(this@UserInfoCollectActivity, 6)
            }
        }

        tvUserDevice.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 200L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                PrivacyActivity.start(this@UserInfoCollectActivity, 7)
            }
        }
    }

    override fun init() {
        topBar.setTitle("个人信息收集清单")
        topBar.addLeftBackImageButton().setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The back button uses the same 200 ms guard, so a double tap calls finish once.
            if (currentTimeMillis - it.lastClickTime > 200L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // Runs after the top bar is set up.
        setupClickListeners()
    }

}
