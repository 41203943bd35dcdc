/*
 * Computes a torque in N.m from a power and a speed entered in two fields. calculate checks both
 * fields in order, stops with a tip at the first one that is not a number, stores the parsed
 * values in power and speed and then calls showAdOrCheckLogin. onAdAllowed computes and shows the
 * result from those stored fields, and an edit to either field hides it again.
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
class Calc4Activity : AdActivity() {


    /**
     * 功率
     */
    private var power = 0.0

    /**
     * 转速
     */
    private var speed = 0.0


    private fun calculate() {
        val powerText: String = findViewById<EditText>(R.id.et_num1).text.toString()
        if (powerText.toDoubleOrNull() == null) {
            showTip(
                findViewById(R.id.topBar),
                "请输入" + findViewById<TextView>(R.id.tv_num1).text.toString().replace("：", "")
            )
            return
        }
        // The second field is checked only after the first passes, so each tap shows at most one
        // tip.
        val speedText: String = findViewById<EditText>(R.id.et_num2).text.toString()
        if (speedText.toDoubleOrNull() == null) {
            showTip(
                findViewById(R.id.topBar),
                "请输入" + findViewById<TextView>(R.id.tv_num2).text.toString().replace("：", "")
            )
            return
        }
        // Both fields are assigned together after both checks pass, so a new power is never paired
        // with an old speed.
        this.power = powerText.toDouble()
        this.speed = speedText.toDouble()
        QMUIKeyboardHelper.hideKeyboard(findViewById(R.id.et_num2))
        showAdOrCheckLogin()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_calc4
    }

    override fun onAdAllowed() {
        super.onAdAllowed()
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            findViewById<TextView>(R.id.tv_calc_result).visibility = View.VISIBLE
            // Torque is 9550 × power / speed; for example 10 and 1000 give 95500 / 1000 = 95.5
            // N.m. A speed of 0 shows Infinity instead of throwing, because the arithmetic is on
            // Doubles.
            findViewById<TextView>(R.id.tv_calc_result).text =
                "计算结果：" + 9550 * power / speed + " N.m"
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("扭矩计算")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { this.finish() }
        // Both watchers hide the single result label, because it depends on both inputs.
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
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.INVISIBLE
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
                findViewById<TextView>(R.id.tv_calc_result).visibility = View.INVISIBLE
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.qib_calc).setOnClickListener {
            calculate()
        }
        showBannerAd(findViewById(R.id.bannerView))
    }
}
