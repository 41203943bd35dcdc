/*
 * A process-wide singleton keeps the current User in memory and as Gson JSON under key "user" in
 * the "user" preferences file. After a restart, loadUser must run before user, isLoggedIn or isVip
 * return anything meaningful, while saveUser updates memory and storage together. A refresh posts
 * the stored account to api/dologin. On success it saves the returned user and posts a UserEvent
 * so that subscribed screens redraw.
 */
package com.fenrivia.electrician.question.account

import android.content.Context
import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.loginAndVip.model.ApiModel
import com.fenrivia.electrician.question.loginAndVip.model.User
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

/**
 * Holds the logged-in user. The user is kept in SharedPreferences, so it survives a restart, and
 * is refreshed from the server (for its VIP state) when loadUser is asked to.
 */
class UserManager private constructor() {

    var user: User? = null
        private set

    private val prefs
        get() = App.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * Reads the saved user. With refresh, logs in again with the saved password so that a change
     * made on the server (such as VIP) reaches the app.
     */
    @JvmOverloads
    fun loadUser(refresh: Boolean = true) {
        // user is replaced even when nothing is stored, so a call with no saved data leaves the
        // manager logged out and sends no request.
        user = prefs.getString("user", null)?.let { Gson().fromJson(it, User::class.java) }
        val saved = user ?: return
        if (!refresh) return
        // A failed request is ignored, and the user read from storage stays in place.
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", saved.username)
            .add("pwd", saved.password)
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val fresh = it.obj
                if (it.code == 200 && fresh != null) {
                    // The returned user is given the saved password before it is stored, so the
                    // next refresh can send it again.
                    fresh.password = saved.password
                    saveUser(fresh)
                    EventBus.getDefault().post(UserEvent())
                }
            }, {})
    }

    fun saveUser(user: User) {
        this.user = user
        // apply writes the preferences asynchronously, while the in-memory user changes at once.
        prefs.edit().putString("user", Gson().toJson(user)).apply()
    }

    fun isLoggedIn(): Boolean = user != null

    /**
     * Only isVip == 1 counts; when there is no user the result is false.
     */
    fun isVip(): Boolean = user?.isVip == 1

    val vip: Boolean
        get() = isVip()

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
