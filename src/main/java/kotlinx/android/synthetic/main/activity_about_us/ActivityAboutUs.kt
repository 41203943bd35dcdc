// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_about_us.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_about_us.*`.
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.fenrivia.electrician.question.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Looks the view up again on every read; the !! turns an absent id, or a read before
 * setContentView, into a NullPointerException.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * Same lookup for the version text. The package imported decides which layout's properties an
 * Activity sees.
 */
val Activity.tv_app_version: TextView
    get() = findViewById<TextView>(R.id.tv_app_version)!!

val Activity.tv_customer_service: TextView
    get() = findViewById<TextView>(R.id.tv_customer_service)!!

val Activity.tv_service_des: TextView
    get() = findViewById<TextView>(R.id.tv_service_des)!!
