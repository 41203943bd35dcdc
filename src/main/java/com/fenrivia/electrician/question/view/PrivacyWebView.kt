/*
 * Lets its owner run code after each page load; the client installed at construction calls
 * whichever listener was set last.
 */
package com.fenrivia.electrician.question.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView that runs JavaScript, keeps links inside itself and reports each finished page.
 */
class PrivacyWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * Null until a listener is set, so a page that finishes before then calls nothing.
     */
    private var onPageFinished: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // A client set later replaces this one, and the listener calls then stop.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                onPageFinished?.invoke()
            }
        }
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        onPageFinished = listener
    }
}
