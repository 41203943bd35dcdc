// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_privacy.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_privacy.*`.
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.view.PrivacyWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Looked up on every read; the !! turns a missing id into a NullPointerException.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * Because the type is PrivacyWebView, callers can reach setOnPageFinishedListener, and the view
 * with this id must be that class.
 */
val Activity.webView: PrivacyWebView
    get() = findViewById<PrivacyWebView>(R.id.webView)!!
