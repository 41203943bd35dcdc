/*
 * Turns one numeric input into a speed in 转/分, scaled by a factor chosen from options 1 to 5 that
 * are shown in a selector text view. Tapping the selector opens a list popup of the other options,
 * and picking one writes it into the selector's text and hides the old result. calculate checks
 * the input, copies it to inputValue, parses the selector text into selectedOption and calls
 * showAdOrCheckLogin. onAdAllowed posts refreshResult, which reads both fields, so the selector's
 * text is what counts and selectedOption only catches up with it when calculate runs.
 */
package com.fenrivia.electrician.question.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

@SuppressLint("all")
class Calc3Activity : AdActivity() {

    /**
     * 输入值
     */
    private var inputValue = 0.0

    /**
     * 选择的计算类型
     */
    private var selectedOption = 1


    /**
     * Each multiplier equals 60 divided by the option number (60, 30, 20, 15, 12); for example an
     * input of 50 with option 2 gives 50 × 30 = 1500.0 转/分.
     */
    private fun refreshResult() {
        when (selectedOption) {
            1 -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result).text =
                    "计算结果：" + inputValue * 60+ " 转/分"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result).text =
                    "计算结果：" + inputValue * 30 + " 转/分"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result).text =
                    "计算结果：" + inputValue * 20 + " 转/分"
            }
            4 -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result).text =
                    "计算结果：" + inputValue * 15 + " 转/分"
            }
            5 -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result).text =
                    "计算结果：" + inputValue * 12 + " 转/分"
            }
            else -> {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.INVISIBLE
            }
        }
    }


    private fun calculate() {
        // Input that does not parse as a Double stops here with a tip built from the field's
        // label, and inputValue and selectedOption stay unchanged.
        val inputText: String = findViewById<EditText>(R.id.et_num1).text.toString()
        if (inputText.toDoubleOrNull() == null) {
            showTip(findViewById(R.id.topBar), "请输入" + findViewById<TextView>(R.id.tv_num1).text)
            return
        }
        this.inputValue = inputText.toDouble()
        // toInt throws NumberFormatException if the selector text is not a whole number, so the
        // selector has to hold one of the option strings.
        this.selectedOption = findViewById<QMUIAlphaTextView>(R.id.qtv_calc).text.toString().toInt()
        QMUIKeyboardHelper.hideKeyboard(findViewById(R.id.et_num1))
        showAdOrCheckLogin()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calc3
    }

    /**
     * Shows the options in a list popup as wide as the screen and 200 dp tall, anchored to the
     * selector.
     */
    private fun showOptionPopup() {
        val items: MutableList<String> = ArrayList()
        items.add("1")
        items.add("2")
        items.add("3")
        items.add("4")
        items.add("5")
        //去除当前选中的
        items.remove(findViewById<QMUIAlphaTextView>(R.id.qtv_calc).text.toString())
        val adapter = ArrayAdapter(this, R.layout.simple_list_item, items)
        // popup starts as null and is then assigned the built popup, so the item-click lambda,
        // which runs later, can dismiss that same instance.
        var popup: QMUIPopup? = null
        popup = QMUIPopups.listPopup(
            this, QMUIDisplayHelper.getScreenWidth(this), QMUIDisplayHelper.dp2px(this, 200), adapter
        ) { parent, view, position, id ->
            popup?.dismiss()
            // Picking an option hides the previous result, which was computed with the old factor;
            // selectedOption changes only on the next calculate.
            findViewById<TextView>(R.id.tv_calc_result).visibility = View.INVISIBLE
            // getItem uses the position in the shortened list, so when the current option is 2,
            // tapping position 1 gives 3 rather than 2.
            findViewById<QMUIAlphaTextView>(R.id.qtv_calc).setText(adapter.getItem(position))
        }
            .preferredDirection(QMUINormalPopup.DIRECTION_BOTTOM)
            .animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
            .radius(0)
            .edgeProtection(0)
            .shadow(true)
            .arrow(false)
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 5))
            .skinManager(QMUISkinManager.defaultInstance(this))
            .onDismiss {
                findViewById<ImageView>(R.id.iv_calc).animate()
                    .setDuration(200).rotation(0f).start()
            }
            .show(findViewById<QMUIAlphaTextView>(R.id.qtv_calc))
        // Turns the arrow 180° while the popup is open; the lambda passed to onDismiss turns it back to
        // 0°.
        findViewById<ImageView>(R.id.iv_calc).animate()
            .setDuration(200).rotation(180f)
            .start()
    }

    override fun onAdAllowed() {
        super.onAdAllowed()
        // Posting refreshResult to the top bar's queue makes it run on the UI thread after this
        // callback returns.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            refreshResult()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("转速计算")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.et_num1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int,
                count: Int
            ) {
            }

            // Any edit to the input hides the shown result until the next calculation finishes.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.INVISIBLE
            }
        })
        findViewById<QMUIAlphaTextView>(R.id.qtv_calc).setOnClickListener { showOptionPopup() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_calc).setOnClickListener { calculate() }
        showBannerAd(findViewById(R.id.bannerView))
    }
}
