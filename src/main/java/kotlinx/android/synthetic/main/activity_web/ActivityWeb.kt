// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_web.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_web.*`.
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.webkit.WebView
import com.fenrivia.electrician.question.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Found again on every read; !! throws NullPointerException when the id is absent.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * The type is plain WebView, so no PrivacyWebView listener is reachable through it even when the
 * view is one.
 */
val Activity.pwv_manual: WebView
    get() = findViewById<WebView>(R.id.pwv_manual)!!
