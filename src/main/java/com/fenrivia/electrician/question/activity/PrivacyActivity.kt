/*
 * Shows one of several policy or agreement pages in a WebView, chosen by the integer "type" extra
 * that start() puts into the intent. Types 0 and 3 first ask the server for a page address and
 * fall back to a bundled asset on a non-200 code or a request error; the other types load a
 * bundled asset directly. Every finished page load triggers script injection that fills device,
 * app and company details into the page, and for type 0 this is gated by the shared
 * policyLoadFailed flag. Back presses walk the WebView history before leaving the activity.
 */
package com.fenrivia.electrician.question.activity

import android.content.Context
import android.os.Build
import android.view.KeyEvent
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.account.AppConfig
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.base.BaseActivity
import com.fenrivia.electrician.question.loginAndVip.model.ChannelIdConfig
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

/**
 * 类描述：隐私政策页
 */
class PrivacyActivity : BaseActivity() {

    /**
     * Set only when the remote request fails or returns a non-200 code, before the fallback page
     * loads, so injectPageScripts sees it once that page finishes.
     */
    private var policyLoadFailed = false
    /**
     * Read from the intent in init; any value outside 0 and 2 to 7 (for example 1) shows the user
     * agreement.
     */
    private var type = 0

    override fun getLayoutId() = R.layout.activity_privacy

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { handleBack() }

        type = intent.getIntExtra("type", 0)
        webView.settings.setDefaultTextEncodingName("UTF-8")
        // Runs after every page load, including the fallback asset and pages reached by links.
        webView.setOnPageFinishedListener { injectPageScripts() }
        // Consumes the back key only on key-down while there is history, so the key still reaches
        // the activity on the first page.
        webView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
                true
            } else false
        }
        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicyInfo()
            }
            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            3 -> {
                topBar.setTitle("第三方信息共享清单")
                loadPolicyInfo()
            }

            4 -> {
                topBar.setTitle("用户资料信息")
                webView.loadUrl("file:///android_asset/policy_user_info.html")
            }
            5 -> {
                topBar.setTitle("用户身份信息")
                webView.loadUrl("file:///android_asset/policy_user_id_card_info.html")
            }
            6 -> {
                topBar.setTitle("用户服务内容信息")
                webView.loadUrl("file:///android_asset/policy_user_service_info.html")
            }

            7 -> {
                topBar.setTitle("设备信息")
                webView.loadUrl("file:///android_asset/policy_user_device_info.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    /**
     * 加载隐私政策页面
     */
    private fun loadPolicyInfo() {
        showLoading("加载中...")
        // Type 3 posts to the SDK-list endpoint; type 0 posts to the policy endpoint.
        val request = RxHttp.postForm(if (type == 3) "api/getPrivateSdkInfo" else "api/getPolicyInfo")
        request.add("umengid", "com.fenrivia.electrician.question")
        request.add("channelId", ChannelIdConfig.getValue())
        // RxLife delivers results on the main thread and binds the subscription to this activity's
        // lifecycle, so WebView calls here are on the UI thread.
        request.asParser(PolicyInfoParser()).to(RxLife.toMain(this)).subscribe({
            hideLoading()
            println("onNext: $it")
            if (it.code == 200) {
                // The page address is the server base URL plus "m/" plus pageUrl; for example, a
                // pageUrl of "p.html" loads base + "m/p.html".
                webView.loadUrl(getString(R.string.server_base_url) + "m/${it.obj.pageUrl}")
            } else {
                policyLoadFailed = true
                loadFallbackPage()
            }
        }, {
            hideLoading()
            policyLoadFailed = true
            println("onError: ${it.printStackTrace()}")
            loadFallbackPage()
        })
    }

    /**
     * 加载本地隐私政策页面
     */
    private fun loadFallbackPage() {
        // Type 3 falls back to the local SDK list; type 0 falls back to the local privacy policy.
        if (type == 3) {
            webView.loadUrl("file:///android_asset/policy_sdk_list.html")
        } else {
            webView.loadUrl("file:///android_asset/privacy_policy.html")
        }
    }

    /**
     * 注入页面脚本
     */
    private fun injectPageScripts() {
        // 隐私政策页面仅在远程加载失败时注入数据
        if (type == 0 && !policyLoadFailed) return

        // These calls expect the loaded page to define the named functions. Type 0 reaches this
        // line only for the fallback asset, while every other type, including the remote type 3
        // page, always does.
        webView.evaluateJavascript("setOSVersion('${Build.VERSION.RELEASE}')") {}
        webView.evaluateJavascript("setAppVersion('1.5.9')") {}
        webView.evaluateJavascript("setPhoneModel('${Build.MODEL}')") {}
        webView.evaluateJavascript("setPhoneBrand('${Build.BRAND}')") {}
        webView.evaluateJavascript("setSDKVersion('${Build.VERSION.SDK_INT}')") {}
        webView.evaluateJavascript("setCompany('${getString(R.string.company_name)}')") {}
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {}
        webView.evaluateJavascript("setVipContent('海量题库，视频课程，万能工具，无广告打扰')") {}
        if (AdSdkManager.isAdNoticeOpen()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {}
        }
        // The support QQ line is added only when the channel string resource equals "xiaomi".
        if ("xiaomi" == getString(R.string.channel)) {
            webView.evaluateJavascript("setQQ('或者添加QQ：${AppConfig.kefuQq}与我们取得联系。')") {}
        }
    }

    /**
     * The top bar's back button also goes back through the WebView history first.
     */
    override fun handleBack() {
        if (webView.canGoBack()) webView.goBack() else super.handleBack()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context makes the call do nothing; type becomes the "type" extra that init
            // reads.
            if (context == null) return
            AnkoInternals.internalStartActivity(context, PrivacyActivity::class.java, arrayOf("type" to type))
        }
    }
}
