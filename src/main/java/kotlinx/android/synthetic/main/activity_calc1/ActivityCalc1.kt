// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_calc1.xml (no Maven build runs that plugin): one property per view that the
// activity reads through `import kotlinx.android.synthetic.main.activity_calc1.*`.
package kotlinx.android.synthetic.main.activity_calc1

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.fenrivia.electrician.question.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every property here runs findViewById on each read and throws NullPointerException through !!
 * when the current layout has no such id.
 */
val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * Any Activity is the receiver, so reading these on a screen with another layout fails at the !!,
 * not at compile time.
 */
val Activity.tv_num1: TextView
    get() = findViewById<TextView>(R.id.tv_num1)!!

val Activity.tv_num2: TextView
    get() = findViewById<TextView>(R.id.tv_num2)!!

/**
 * Names such as topBar and bannerView recur in other packages; the one imported is the one used.
 */
val Activity.et_num1: EditText
    get() = findViewById<EditText>(R.id.et_num1)!!

val Activity.et_num2: EditText
    get() = findViewById<EditText>(R.id.et_num2)!!

val Activity.rg_calc_type: RadioGroup
    get() = findViewById<RadioGroup>(R.id.rg_calc_type)!!

val Activity.qib_calc: QMUIAlphaImageButton
    get() = findViewById<QMUIAlphaImageButton>(R.id.qib_calc)!!

val Activity.tv_calc_result: TextView
    get() = findViewById<TextView>(R.id.tv_calc_result)!!

/**
 * The getter returns FrameLayout, so the view with this id must be one, or the read fails with
 * ClassCastException.
 */
val Activity.bannerView: FrameLayout
    get() = findViewById<FrameLayout>(R.id.bannerView)!!
