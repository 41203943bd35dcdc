/*
 * Checks for an update and offers it on whichever activity is in front when the answer comes.
 * checkVersion registers the lifecycle tracker, which keeps resumed pointing at the foreground
 * activity, then posts this build's package name and VERSION_NAME. The reply is handled on the
 * main thread and compared with isNewer. It goes to offer only when code is 200 and an activity is
 * resumed; a failed request is only logged.
 */
package com.fenrivia.electrician.question.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.entity.AppUpdateResp
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * Asks the server for the latest version and offers it on the screen in front when it is newer
 * than this build.
 */
object CheckVersionUtils {

    const val VERSION_NAME = "1.5.9"

    /**
     * The activity in front, or null between a pause and the next resume; only tracker writes it.
     */
    private var resumed: Activity? = null

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumed = activity
        }

        override fun onActivityPaused(activity: Activity) {
            // The identity check keeps a late pause from clearing another activity that has
            // already resumed.
            if (resumed === activity) resumed = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun checkVersion() {
        val app = App.getInstance()
        // Unregistering first keeps repeated calls from adding the tracker twice.
        app.unregisterActivityLifecycleCallbacks(tracker)
        app.registerActivityLifecycleCallbacks(tracker)
        RxHttp.postForm("api/getAppVersion")
            .add("packageName", app.packageName)
            .add("versionName", VERSION_NAME)
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                val activity = resumed
                if (resp.code == 200 && isNewer(resp.obj.versionName, VERSION_NAME) && activity != null) {
                    offer(activity, resp)
                }
            }, { Log.w("CheckVersionUtils", "version check failed", it) })
    }

    /**
     * Compares dotted versions part by part as numbers: 1.5.10 is newer than 1.5.9.
     */
    @JvmStatic
    fun isNewer(remote: String, local: String): Boolean {
        // A part that is not a number counts as 0, so 1.5.x compares as 1.5.0.
        val r = remote.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val l = local.split(".").map { it.trim().toIntOrNull() ?: 0 }
        // Missing trailing parts count as 0, so 1.5 against 1.5.0 runs out of parts and gives
        // false. 1.6 against 1.5.9 stops at the second part because 6 > 5.
        for (i in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrElse(i) { 0 }
            val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    private fun offer(activity: Activity, resp: AppUpdateResp) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("发现新版本 V${resp.obj.versionName}")
            .setMessage(resp.obj.renewContent)
            .addAction("以后再说") { dialog, _ -> dialog.dismiss() }
            .addAction("立即更新") { dialog, _ ->
                dialog.dismiss()
                // The update URL goes to whatever app handles ACTION_VIEW for it; nothing is
                // downloaded here.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.obj.apkUrl)))
            }
            .show()
    }
}
