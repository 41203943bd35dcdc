/*
 * Checks what happens when a calculator result is asked for. With ads on, a full-screen ad comes
 * first, and only its close reveals the result, on the asking screen alone. With ads skipped, a
 * guest goes to login, a plain user goes to the VIP screen and a VIP sees the result at once. calc
 * fills both inputs, taps calculate and idles 100 ms.
 */
package com.fenrivia.electrician.question.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.Calc1Activity
import com.fenrivia.electrician.question.activity.Calc4Activity
import com.fenrivia.electrician.question.ad.AdConfig
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GateTest : AppTest() {

    private fun Activity.calc(a: String, b: String) {
        findViewById<EditText>(R.id.et_num1).setText(a)
        findViewById<EditText>(R.id.et_num2).setText(b)
        findViewById<View>(R.id.qib_calc).performClick()
        idleFor(100)
    }

    /**
     * A result counts as shown when its text view is visible, whatever its content.
     */
    private val Activity.shown get() = findViewById<TextView>(R.id.tv_calc_result).visibility == View.VISIBLE

    private fun closeAd() {
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        // The latest dialog is taken as the ad, and exactly one 关闭 view must exist in it.
        ArrayList<View>().also { ad.window!!.decorView.findViewsWithText(it, "关闭", View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        idleFor(100)
    }

    @Test
    fun adsOnShowAFullScreenAdAndItsCloseLetsOnlyTheAskingScreenGoOn() {
        AdSdkManager.initSdk(null)
        val power = launch(Calc1Activity::class.java, Intent().putExtra("Type", "功率计算")).get()
        val torque = launch(Calc4Activity::class.java).get()
        torque.calc("7.5", "1450")
        assertTrue(!torque.shown)
        closeAd()
        assertTrue(torque.shown)
        // Only the leading digits are compared, so digits after 49.39 do not matter.
        assertTrue(torque.findViewById<TextView>(R.id.tv_calc_result).text.startsWith("计算结果：49.39"))
        assertTrue(!power.shown)

        // torque's input changes while power asks, and afterwards torque must still show nothing.
        torque.findViewById<EditText>(R.id.et_num1).setText("8")
        power.calc("220", "5")
        closeAd()
        assertTrue(power.shown)
        assertTrue(!torque.shown)
    }

    @Test
    fun adsSkippedSendAGuestToLoginAVipOnAndOthersToVip() {
        AdConfig.adSkipped = true
        val torque = launch(Calc4Activity::class.java).get()
        torque.calc("7.5", "1450")
        // nextStartedActivity consumes each intent, so each later check sees only what the
        // following calc started.
        val login = shadowOf(torque).nextStartedActivity
        assertEquals(LoginIndexActivity::class.java.name, login.component?.className)
        assertTrue(login.getBooleanExtra("isBuy", false))

        loginAs("plainuser")
        torque.calc("7.5", "1450")
        assertEquals(VipActivity::class.java.name, shadowOf(torque).nextStartedActivity.component?.className)
        assertTrue(!torque.shown)

        loginAs("vipuser", vip = true)
        torque.calc("7.5", "1450")
        // Null means the VIP's calc started no screen at all.
        assertNull(shadowOf(torque).nextStartedActivity)
        assertTrue(torque.shown)
    }
}
