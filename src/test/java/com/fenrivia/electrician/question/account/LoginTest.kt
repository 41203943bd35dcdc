/*
 * Drives the register and login screens under Robolectric by filling their fields, tapping their
 * buttons and reading the latest toast as each screen's answer. The helpers build on each other:
 * submit fills a form and taps the button that matches it, and register uses submit to create an
 * account with password 123456, then waits for the screen to finish. Server flags and UserManager
 * state carry from step to step within a test. Later steps therefore depend on the accounts, VIP
 * marks and failing endpoints set up earlier.
 */
package com.fenrivia.electrician.question.account

import android.app.Activity
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.PrivacyActivity
import com.fenrivia.electrician.question.loginAndVip.model.User
import com.fenrivia.electrician.question.loginAndVip.ui.LoginActivity
import com.fenrivia.electrician.question.loginAndVip.ui.LoginIndexActivity
import com.fenrivia.electrician.question.loginAndVip.ui.RegisterActivity
import com.fenrivia.electrician.question.loginAndVip.ui.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Gives the text of the most recent toast, or null if none has been shown; an older tip stays
     * readable here until a newer toast replaces it.
     */
    private fun tip(): String? = ShadowToast.getTextOfLatestToast()

    /** Types into the form and taps its button; returns the tip shown. */
    private fun Activity.submit(account: String, password: String, again: String? = null): String? {
        findViewById<EditText>(R.id.et_account).setText(account)
        findViewById<EditText>(R.id.et_password).setText(password)
        // A non-null again selects the register form, filling its confirm field and tapping the
        // register button; with null the login button is tapped, since the login form has no
        // confirm field.
        if (again != null) findViewById<EditText>(R.id.et_password1).setText(again)
        tap(if (again == null) R.id.loginBtn else R.id.registerBtn)
        return tip()
    }

    private fun register(name: String, intent: Intent? = null): RegisterActivity {
        val reg = launch(RegisterActivity::class.java, intent).get()
        // Ticks the agreement first; without it registration stops at the agreement tip, the
        // screen never finishes and the wait below times out.
        reg.tap(R.id.agreeLayout)
        reg.submit(name, "123456", "123456")
        waitUntil("registered") { reg.isFinishing }
        return reg
    }

    @Test
    fun registeringFromTheLoginEntrySavesAndAnnouncesTheUserAndOffersVip() {
        val entry = launch(LoginIndexActivity::class.java, Intent().putExtra("isBuy", true)).get()
        entry.tap(R.id.btn_register)
        // Passes on the intent the entry screen started, so the isBuy extra set on the entry
        // screen reaches the register screen.
        val reg = register("newuser1", shadowOf(entry).nextStartedActivity)
        assertEquals("注册成功", tip())
        assertTrue(entry.isFinishing)
        assertEquals(VipActivity::class.java.name, shadowOf(reg).nextStartedActivity.component?.className)
        // Reloads the user through loadUser before reading it, so the assertion checks what
        // registration stored.
        UserManager.getInstance().loadUser(false)
        assertEquals("newuser1", UserManager.getInstance().user?.username)
    }

    @Test
    fun registrationTipsWechatErrorAndAnExistingAccount() {
        val reg = launch(RegisterActivity::class.java).get()
        // The wechatLogin button is GONE here, yet performClick still runs its listener, which is
        // how its tips are read below.
        assertEquals(View.GONE, reg.findViewById<View>(R.id.wechatLogin).visibility)
        // The checks run in a fixed order: empty account, then an account under six characters
        // (abcde has five), empty password, a password under six (12345), a confirm field that
        // differs, and finally the unticked agreement. Each call meets the checks before it, so
        // the next check is reached.
        assertEquals("请输入账号", reg.submit("", "", ""))
        assertEquals("账号的长度不能少于6个字符", reg.submit("abcde", "", ""))
        assertEquals("请输入密码", reg.submit("taken1", "", ""))
        assertEquals("密码的长度不能少于6个字符", reg.submit("taken1", "12345", ""))
        assertEquals("密码不一致", reg.submit("taken1", "123456", "123457"))
        assertEquals("请阅读并勾选用户协议", reg.submit("taken1", "123456", "123456"))
        reg.tap(R.id.wechatLogin)
        assertEquals("请阅读并勾选用户协议", tip())
        reg.tap(R.id.agreeLayout)
        reg.tap(R.id.wechatLogin)
        assertEquals("登录失败", tip())

        // Registers taken1 first, so that a second registration with the same name gets the
        // server's existing-account answer.
        register("taken1")
        val again = launch(RegisterActivity::class.java).get()
        again.tap(R.id.agreeLayout)
        again.submit("taken1", "123456", "123456")
        // The refusal arrives after the tap returns, so the code waits for the tip; the screen
        // must stay open for another try.
        waitUntil("refused") { tip() == "账号已存在" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun loginTipsServerAnswersAndVipPageOnlyForANonVipBuyer() {
        register("member1")
        UserManager.getInstance().saveUser(User()) // registering logged member1 in; start from someone else
        val login = launch(LoginActivity::class.java, Intent().putExtra("isBuy", true)).get()
        // Login checks the account, then the password, then the agreement before anything reaches
        // the server.
        assertEquals("请输入账号", login.submit("", ""))
        assertEquals("请输入密码", login.submit("member1", ""))
        assertEquals("请阅读并勾选用户协议", login.submit("member1", "wrong1"))
        login.tap(R.id.agreeLayout)
        login.submit("member1", "wrong1")
        waitUntil("wrong password") { tip() == "密码错误" }
        // While api/dologin fails, even correct credentials give the failure tip; the flag is
        // cleared before the next attempt.
        server.setFailing("api/dologin", true)
        login.submit("member1", "123456")
        waitUntil("failure") { tip() == "登录失败" }
        server.setFailing("api/dologin", false)
        login.submit("member1", "123456")
        waitUntil("logged in") { login.isFinishing }
        assertEquals("登录成功", tip())
        // With isBuy set and a user who is not VIP, a successful login returns RESULT_OK and goes
        // on to the VIP page.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(VipActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        UserManager.getInstance().loadUser(false)
        assertEquals("member1", UserManager.getInstance().user?.username)

        // Marking member1 VIP on the server changes only what follows the next login: the same
        // isBuy intent now starts no VIP page, and the local user reports VIP.
        server.setVip("member1", true)
        val vip = launch(LoginActivity::class.java, Intent().putExtra("isBuy", true)).get()
        vip.tap(R.id.agreeLayout)
        vip.submit("member1", "123456")
        waitUntil("logged in as VIP") { vip.isFinishing }
        assertNull(shadowOf(vip).nextStartedActivity)
        assertTrue(UserManager.getInstance().isVip())
    }

    @Test
    fun passwordShowHideAndAgreementLinks() {
        // Both screens use the same ids for the eye toggle and the agreement links, so one loop
        // covers them; the register screen adds a second toggle for its confirm field.
        for (screen in listOf(launch(LoginActivity::class.java).get(), launch(RegisterActivity::class.java).get())) {
            val fields = if (screen is RegisterActivity) mapOf(R.id.passwordOp to R.id.et_password, R.id.password1Op to R.id.et_password1)
            else mapOf(R.id.passwordOp to R.id.et_password)
            for ((op, field) in fields) {
                val edit = screen.findViewById<EditText>(field)
                // The first tap reveals the text (HideReturnsTransformationMethod) and the second
                // masks it again (PasswordTransformationMethod).
                screen.tap(op)
                assertTrue(edit.transformationMethod is HideReturnsTransformationMethod)
                screen.tap(op)
                assertTrue(edit.transformationMethod is PasswordTransformationMethod)
            }
            // The privacy link opens PrivacyActivity with type 0 and the agreement link with type
            // 1; nextStartedActivity consumes each intent, so every pass reads only its own link's
            // start.
            for ((link, type) in listOf(R.id.privacyPolicy to 0, R.id.userAgreement to 1)) {
                screen.tap(link)
                val page = shadowOf(screen).nextStartedActivity
                assertEquals(PrivacyActivity::class.java.name, page.component?.className)
                assertEquals(type, page.getIntExtra("type", -1))
            }
        }
    }
}
