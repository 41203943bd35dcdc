/*
 * A singleton of mutable settings that Java reads as static fields. fetchKefuQq fills kefuQq
 * asynchronously, and isQqLoaded becomes true only after a fetch succeeds.
 */
package com.fenrivia.electrician.question.account

import android.util.Log
import com.google.gson.JsonObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * App-wide settings. APP_ID is the statistics key, which the launcher may replace with the one
 * from the server. The customer-service QQ is fetched from the server while qqLoaded is on.
 */
object AppConfig {

    @JvmField
    var APP_ID = "YOUR_UMENG_APP_KEY"

    /**
     * Whether the launcher fetches the customer-service QQ.
     */
    @JvmField
    var qqLoaded = true

    @JvmField
    var kefuQq = ""

    /**
     * True once a QQ number has come from the server.
     */
    val isQqLoaded: Boolean
        get() = kefuQq.isNotEmpty()

    @JvmStatic
    fun fetchKefuQq() {
        // The reply is handled on the main thread. kefuQq is set only when code is 200 and obj is
        // present and not JSON null; a failure is only logged and leaves the previous value in
        // place.
        RxHttp.postForm("api/getKefuQQ").asClass(JsonObject::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val qq = it.get("obj")
                if (it.get("code")?.asInt == 200 && qq != null && !qq.isJsonNull) {
                    kefuQq = qq.asString
                }
            }, { Log.w("AppConfig", "kefu qq not loaded", it) })
    }
}
