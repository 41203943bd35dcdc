/*
 * Checks the buy button on the VIP page for a guest, who is sent to the login entry, and for a
 * logged-in user. For that user, tapping buy shows the unpaid tip, leaves them non-VIP and keeps
 * the button enabled for another try.
 */
package com.fenrivia.electrician.question.account

import android.view.View
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VipTest : AppTest() {

    @Test
    fun buyingAsksAGuestToLogInAndIsAnsweredUnpaid() {
        val guest = launch(VipActivity::class.java).get()
        guest.findViewById<View>(R.id.btn_buy).performClick()
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(guest).nextStartedActivity.component?.className)

        loginAs("buyer1")
        val vip = launch(VipActivity::class.java).get()
        vip.findViewById<View>(R.id.btn_buy).performClick()
        // Runs 100 ms of queued work so the payment answer and its toast are in place before they
        // are read.
        idleFor(100)
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isVip())
        assertTrue(vip.findViewById<View>(R.id.btn_buy).isEnabled)
    }
}
