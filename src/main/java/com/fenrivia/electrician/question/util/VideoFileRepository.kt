/*
 * One shared instance lists stored video keys and maps a key to its address under the configured
 * base URL. fetchVideoList posts the prefix and hands the strings of the reply's obj array to the
 * caller on the main thread, while getFileUrl needs no request.
 */
package com.fenrivia.electrician.question.util

import android.net.Uri
import android.util.Log
import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.R
import com.google.gson.JsonObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * The video files kept in the server's storage: lists the keys under a prefix and builds the URL
 * a key is played from.
 */
class VideoFileRepository private constructor() {

    /**
     * Read from resources on every use, so the URL follows whatever server_base_url holds at that
     * moment.
     */
    private val baseUrl: String
        get() = App.getInstance().getString(R.string.server_base_url)

    /**
     * Delivers the keys on the main thread. A failed request delivers nothing.
     */
    fun fetchVideoList(prefix: String, onLoaded: (List<String>) -> Unit) {
        RxHttp.postForm("api/listFiles").add("prefix", prefix).asClass(JsonObject::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val names = reply.getAsJsonArray("obj")?.map { it.asString } ?: emptyList()
                onLoaded(names)
            }, { Log.w("VideoFileRepository", "list failed", it) })
    }

    fun getFileUrl(key: String): String {
        // Each path segment is encoded but the slashes are kept, so a/b c.mp4 becomes
        // files/a/b%20c.mp4 after the base URL.
        return baseUrl + "files/" + key.split("/").joinToString("/") { Uri.encode(it) }
    }

    companion object {
        private val instance = VideoFileRepository()

        @JvmStatic
        fun getInstance(): VideoFileRepository = instance
    }
}
