// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_user_info_collect.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_user_info_collect.*`.
package kotlinx.android.synthetic.main.activity_user_info_collect

import android.app.Activity
import android.widget.TextView
import com.fenrivia.electrician.question.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each read is a fresh lookup ending in !!, so reading before setContentView or on another layout
 * throws NullPointerException.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * The four text views below are plain TextView lookups; nothing is cached, so each access costs
 * one findViewById.
 */
val Activity.tvUserInfo: TextView
    get() = findViewById<TextView>(R.id.tvUserInfo)!!

val Activity.tvUserIdCardInfo: TextView
    get() = findViewById<TextView>(R.id.tvUserIdCardInfo)!!

val Activity.tvUserServiceInfo: TextView
    get() = findViewById<TextView>(R.id.tvUserServiceInfo)!!

val Activity.tvUserDevice: TextView
    get() = findViewById<TextView>(R.id.tvUserDevice)!!
