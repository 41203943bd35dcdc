/*
 * Base class for screen tests. A single server runs for each test class, and before every test the
 * server's ad settings, the static ad flags, the user and the default EventBus are reset. The
 * helpers step the main looper, open activities through their full lifecycle, follow the intent a
 * screen started and log in a user directly through UserManager.
 */
package com.fenrivia.electrician.question

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenrivia.electrician.question.account.UserManager
import com.fenrivia.electrician.question.ad.AdActivity
import com.fenrivia.electrician.question.ad.AdConfig
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.time.Duration

/**
 * Runs the app under Robolectric against the server stand-in on the port of server_base_url.
 * Ads start enabled and nobody is logged in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once per test class and shared by its tests; state that must not leak
            // between tests is reset in resetState.
            server = StubServer.start(8580)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Before
    fun resetState() {
        server.resetAdConfig()
        AdConfig.adEnabled = true
        AdConfig.adSkipped = false
        AdConfig.showSplash = true
        AdConfig.adMode = 1
        // Each test starts as if no banner had been shown yet.
        AdActivity.lastBannerShowTime = 0
        AdActivity.pendingAdClassName = null
        UserManager.getInstance().loadUser(false)
        // A fresh EventBus, as in a new process: screens of earlier tests would still be subscribed.
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper in 20 ms steps, letting background requests finish, until the condition holds. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        // Ten seconds in all: each round advances the looper clock by 20 ms, then sleeps 20 ms of
        // real time so background threads can deliver.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idleFor(20)
            // The condition is checked after idling, so one that is already true still costs one
            // 20 ms step.
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Advances Robolectric's main-looper clock and runs what falls due; no real time passes.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The activity that [from] started last, opened in turn. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Consumes the next started intent, so a second call reads the one after it.
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        org.junit.Assert.assertEquals(type.name, next.component?.className)
        return launch(type, next).get()
    }

    /** Registers a user on the server and logs in as it, the way LoginActivity saves it. */
    fun loginAs(name: String, vip: Boolean = false) {
        val user = com.fenrivia.electrician.question.loginAndVip.model.User()
        user.username = name
        user.nickName = name
        user.password = "secret"
        user.isVip = if (vip) 1 else 0
        UserManager.getInstance().saveUser(user)
    }
}
