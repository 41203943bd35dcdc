/*
 * Walks through the first start of the app. StartActivity asks for consent in a dialog while the
 * bundled database is copied, and agreeing leads through LauncherActivity's splash to
 * MainActivity. A stored agreement lets later starts skip the dialog. follow picks up the activity
 * the previous one started, so each step relies on the one before it having finished.
 */
package com.fenrivia.electrician.question.start

import android.view.View
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.LauncherActivity
import com.fenrivia.electrician.question.activity.MainActivity
import com.fenrivia.electrician.question.activity.StartActivity
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class StartTest : AppTest() {

    @Test
    fun firstStartAsksConsentThenLauncherShowsSplashAndOpensMainWithFourTabs() {
        val start = launch(StartActivity::class.java).get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The copy goes on while the dialog waits, and data1.db must have content before the user
        // agrees.
        waitUntil("database copied") { File(start.getDatabasePath("data1.db").path).length() > 0 }
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(start.isFinishing)

        val launcher = follow(start, LauncherActivity::class.java)
        val splash = launcher.findViewById<View>(R.id.splash_container)
        waitUntil("splash shown") { splash.visibility == View.VISIBLE }
        // The launcher asks for ad ids exactly once on the way to the splash.
        assertEquals(1, server.requestCount("api/queryAdIdByPackage"))
        // Idling 3100 ms covers the splash's stay, after which the launcher finishes and main can
        // be followed.
        idleFor(3100)
        assertTrue(launcher.isFinishing)

        val main = follow(launcher, MainActivity::class.java)
        assertEquals(4, main.findViewById<QMUITabSegment>(R.id.tabs).tabCount)
    }

    @Test
    fun disagreeClosesAndAnAgreedUserGoesStraightOn() {
        val first = launch(StartActivity::class.java).get()
        // Disagreeing closes the first screen and starts nothing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(first.isFinishing)
        assertNull(shadowOf(first).nextStartedActivity)

        val second = launch(StartActivity::class.java).get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree).performClick()
        // Once the second start has agreed, a third goes straight to LauncherActivity and finishes
        // without a tap.
        val third = launch(StartActivity::class.java).get()
        assertEquals(LauncherActivity::class.java.name, shadowOf(third).nextStartedActivity.component?.className)
        assertTrue(second.isFinishing && third.isFinishing)
    }
}
