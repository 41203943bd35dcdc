// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_exam.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_exam.*`.
package kotlinx.android.synthetic.main.activity_exam

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivia.electrician.question.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each read repeats findViewById and fails through !! with NullPointerException if the shown
 * layout lacks the id.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

val Activity.tv_type: TextView
    get() = findViewById<TextView>(R.id.tv_type)!!

/**
 * The type is QMUIAlphaTextView, so the view with this id must be one, or the getter throws
 * ClassCastException.
 */
val Activity.qtv_num: QMUIAlphaTextView
    get() = findViewById<QMUIAlphaTextView>(R.id.qtv_num)!!

/**
 * Each lookup returns the same RecyclerView; its adapter and state live on the view, not here.
 */
val Activity.recycler_exam: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recycler_exam)!!

val Activity.iv_empty: ImageView
    get() = findViewById<ImageView>(R.id.iv_empty)!!

val Activity.bannerView: FrameLayout
    get() = findViewById<FrameLayout>(R.id.bannerView)!!
