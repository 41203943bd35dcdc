/*
 * Shows an about page with a back button and a fixed version label. The QQ customer-service number
 * from AppConfig.kefuQq and the working-hours text appear only when AppConfig.isQqLoaded is true;
 * otherwise both service views are removed.
 */
package com.fenrivia.electrician.question.activity

import android.annotation.SuppressLint
import android.view.View
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.AppConfig
import com.fenrivia.electrician.question.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        tv_app_version.text = "V1.5.9"
        if (AppConfig.isQqLoaded) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: ${AppConfig.kefuQq}"
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
                    "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            // GONE rather than INVISIBLE, so the hidden service rows take up no space in the
            // layout.
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_about_us
}
