/*
 * Keeps a running start count in the private startup preferences; each init call adds one, so the
 * first call stores 1.
 */
package com.fenrivia.electrician.question.util

import android.content.Context
import com.fenrivia.electrician.question.App

/**
 * Start-up bookkeeping run once the main screen opens: counts the starts of the app.
 */
object StartupUtils {

    @JvmStatic
    fun init() {
        val prefs = App.getInstance().getSharedPreferences("startup", Context.MODE_PRIVATE)
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply()
    }
}
