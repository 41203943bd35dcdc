/*
 * Entry screen that keeps the system splash on screen while a flag stays true, opens the exam
 * database on a background thread, and shows the privacy dialog on resume. Accepting the dialog,
 * or showPrivacy reporting that it showed nothing, reports the policy grant to UMConfigure and
 * opens LauncherActivity, while declining finishes this activity. installSplash must run before
 * init, because init reads mSplashScreen.
 */
package com.fenrivia.electrician.question.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.base.BaseActivity
import com.fenrivia.electrician.question.util.ExamDao
import com.fenrivia.electrician.question.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

class StartActivity : BaseActivity() {

    private lateinit var mSplashScreen: SplashScreen
    private lateinit var mCoroutineScope: CoroutineScope
    /**
     * The splash keep-on-screen condition polls this flag, and the splash closes once it turns
     * false.
     */
    private val keepSplashVisible = AtomicBoolean(true)
    private var privacyAccepted = false

    override fun installSplash() {
        super.installSplash()
        mSplashScreen = installSplashScreen()
    }

    override fun getLayoutId() = R.layout.activity_start

    override fun init() {
        thread {
            ExamDao().openDatabase()
        }
        mSplashScreen.setKeepOnScreenCondition {
            keepSplashVisible.get()
        }
        mCoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        // With Main.immediate, a call from the main thread runs this block before launch returns,
        // so the flag is set before onResume.
        mCoroutineScope.launch(Dispatchers.Main.immediate) {
            privacyAccepted = true
            keepSplashVisible.compareAndSet(true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any coroutine still pending when the activity is destroyed.
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (privacyAccepted) {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog(provider: SplashScreenViewProvider? = null) {
        val didShow = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                provider?.remove()
                navigateToLauncher()
            }

            override fun onNegativeClick() {
                provider?.remove()
                this@StartActivity.finish()
            }
        })
        if (!didShow) {
            provider?.remove()
            navigateToLauncher()
        }
    }

    private fun navigateToLauncher() {
        // The grant must be reported before LauncherActivity starts. Calling
        // overridePendingTransition right after finish removes the switch animation.
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        AnkoInternals.internalStartActivity(this, LauncherActivity::class.java, arrayOf())
        finish()
        overridePendingTransition(0, 0)
    }
}
