/*
 * Computes a resistance from either a voltage and power pair or a voltage and current pair, each
 * pair with its own two input fields, button and result label. A button sets mode and calls
 * calculate, which checks that pair's fields, stores the parsed numbers in voltage and power,
 * hides the keyboard and then calls showAdOrCheckLogin. The result is drawn only when onAdAllowed
 * runs, which posts refreshResult, and that method reads the shared mode, voltage and power
 * fields, so they must already be written. Editing any field hides the result label of its own
 * pair, so an outdated value is not left on screen.
 */
package com.fenrivia.electrician.question.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@SuppressLint("all")
class Calc2Activity : AdActivity() {

    /**
     * 电压
     */
    private var voltage = 0.0

    /**
     * 功率（类型2时为电流）
     */
    private var power = 0.0

    /**
     * 计算类型 1-功率计算电阻 2-电流计算电阻
     */
    private var mode = 1


    /**
     * The result is built by concatenating a Double, so it uses Kotlin's default number text
     * rather than a fixed count of decimals.
     */
    private fun refreshResult() {
        when (mode) {
            // Mode 1 uses R = V² / P; for example 220 and 1100 give 48400 / 1100 = 44.0 Ω. Because
            // this is Double division, a power of 0 shows Infinity and 0 in both fields shows NaN
            // instead of throwing.
            1 -> {
                findViewById<TextView>(R.id.tv_calc_result1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result1).text =
                    "计算结果：" + voltage * voltage / power + " Ω"
            }
            // Mode 2 divides the voltage by the value stored in power, which holds a current here;
            // for example 220 and 10 give 22.0 Ω.
            2 -> {
                findViewById<TextView>(R.id.tv_calc_result2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_calc_result2).text =
                    "计算结果：" + voltage / power + " Ω"
            }
            else -> {
                findViewById<TextView>(R.id.tv_calc_result1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_calc_result2).visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Reads the input pair for the current mode, so mode must be set before this is called. It
     * stops with a tip at the first field that is empty or not a number.
     */
    private fun calculate() {
        val voltage: String = if (mode == 1) {
            findViewById<EditText>(R.id.et_num1).text.toString()
        } else {
            findViewById<EditText>(R.id.et_num3).text.toString()
        }
        // The tip is the field's label with every full-width colon removed and 请输入 put in front,
        // so a label that ends in ： reads as a prompt.
        if (voltage.toDoubleOrNull() == null) {
            showTip(
                findViewById(R.id.topBar),
                ("请输入" + if (mode == 1) {
                    findViewById<TextView>(R.id.tv_num1).text.toString()
                } else {
                    findViewById<TextView>(R.id.tv_num3).text.toString()
                }).replace("：", "")
            )
            return
        }
        val power: String = if (mode == 1) {
            findViewById<EditText>(R.id.et_num2).text.toString()
        } else {
            findViewById<EditText>(R.id.et_num4).text.toString()
        }
        if (power.toDoubleOrNull() == null) {
            showTip(
                findViewById(R.id.topBar),
                ("请输入" + if (mode == 1) {
                    findViewById<TextView>(R.id.tv_num2).text.toString()
                } else {
                    findViewById<TextView>(R.id.tv_num4).text.toString()
                }).replace("：", "")
            )
            return
        }
        // The fields are written only after both inputs parse, so a rejected tap keeps the
        // previous numbers.
        this.voltage = voltage.toDouble()
        this.power = power.toDouble()
        QMUIKeyboardHelper.hideKeyboard(findViewById(R.id.et_num2))
        showAdOrCheckLogin()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_calc2
    }

    /**
     * Posting to the top bar's queue runs refreshResult on the UI thread after the current
     * callback returns, not inside it.
     */
    override fun onAdAllowed() {
        super.onAdAllowed()
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            refreshResult()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("电阻计算")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { this.finish() }
        // Each watcher acts only once the edit has been applied; TextWatcher requires the other
        // two callbacks, which are left empty.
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

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_calc_result1).visibility = View.INVISIBLE
            }
        })
        findViewById<TextView>(R.id.et_num2).addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_calc_result1).visibility = View.INVISIBLE
            }
        })
        // The third and fourth fields feed mode 2, so their watchers hide the second result label
        // instead of the first.
        findViewById<TextView>(R.id.et_num3).addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_calc_result2).visibility = View.INVISIBLE
            }
        })
        findViewById<TextView>(R.id.et_num4).addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_calc_result2).visibility = View.INVISIBLE
            }
        })

        // mode is set before calculate because calculate uses it to pick which field pair to read,
        // and refreshResult later uses it to pick the formula.
        findViewById<QMUIAlphaImageButton>(R.id.qib_calc1).setOnClickListener {
            mode = 1
            calculate()
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_calc2).setOnClickListener {
            mode = 2
            calculate()
        }
        showBannerAd(findViewById(R.id.bannerView))
    }
}
