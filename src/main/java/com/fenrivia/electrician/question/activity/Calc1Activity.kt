/*
 * Computes voltage, current or power from two entered numbers, taking labels and a base unitCode
 * from the "Type" intent extra and a phaseCount from a radio group. A tap on qib_calc checks and
 * stores both inputs, hides the keyboard and calls showAdOrCheckLogin. The result is drawn only
 * later, when onAdAllowed posts showResult. showResult picks its formula from unitCode ×
 * phaseCount, and any edit or phase change hides a result that no longer matches the form.
 */
package com.fenrivia.electrician.question.activity

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.ad.AdActivity
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import kotlinx.android.synthetic.main.activity_calc1.*
import org.jetbrains.anko.startActivity

@SuppressLint("all")
class Calc1Activity : AdActivity() {

    private lateinit var mType: String
    private var firstValue = 0.0
    private var secondValue = 0.0

    //计算类型 3：电压；4：电流；5：功率
    private var unitCode = 3

    //相位数 1：单相；2：二相；3：三相
    private var phaseCount = 1

    companion object {
        /**
         * A null context does nothing. The type string should be one of the three handled in
         * initView, and an empty one makes init finish the screen.
         */
        fun start(context: Context?, type: String) {
            context?.startActivity<Calc1Activity>("Type" to type)
        }
    }

    private fun showResult() {
        //计算类型与相位数的乘积确定所用公式
        when (unitCode * phaseCount) {
            3 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue / secondValue} V"
            }
            4 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue / secondValue} A"
            }
            5 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue * secondValue} W"
            }
            6 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue / (secondValue * 0.9)} V"
            }
            8 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue * 0.9 / secondValue} A"
            }
            9 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue / (secondValue * 1.732 * 0.8)} V"
            }
            10 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue * secondValue * 0.9} W"
            }
            12 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue * 0.8 / secondValue} A"
            }
            15 -> {
                tv_calc_result.visibility = View.VISIBLE
                tv_calc_result.text = "计算结果：${firstValue * secondValue * 1.732 * 0.8} W"
            }
            else -> {
                tv_calc_result.visibility = View.INVISIBLE
            }
        }
    }

    private fun calculate() {
        val strNum1 = et_num1.text.toString()
        // Both fields are validated before either value is stored, so a failed check keeps the
        // previous firstValue and secondValue. The tip reuses the field's label with its
        // full-width colon stripped.
        if (strNum1.toDoubleOrNull() == null) {
            showTip(topBar, (("请输入" + tv_num1.text).replace("：", "")))
            return
        }
        val strNum2 = et_num2.text.toString()
        if (strNum2.toDoubleOrNull() == null) {
            showTip(topBar, (("请输入" + tv_num2.text).replace("：", "")))
            return
        }
        firstValue = strNum1.toDouble()
        secondValue = strNum2.toDouble()
        QMUIKeyboardHelper.hideKeyboard(et_num2)
        showAdOrCheckLogin()
    }

    private fun initView() {
        // An unrecognised type leaves the layout's default labels and unitCode at 3.
        when (mType) {
            "功率计算" -> {
                tv_num1.text = "电压（V）："
                tv_num2.text = "电流（A）："
                unitCode = 5
            }
            "电压计算" -> {
                tv_num1.text = "功率（W）："
                tv_num2.text = "电流（A）："
                unitCode = 3
            }
            "电流计算" -> {
                tv_num1.text = "电压（V）："
                tv_num2.text = "电阻（Ω）："
                unitCode = 4
            }
        }
        et_num1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit hides the old result, so it is never left beside input that differs
                // from the stored values.
                tv_calc_result.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_num2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_calc_result.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Only phaseCount changes here. Nothing is recomputed until the next calculate tap and ad
        // callback.
        rg_calc_type.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_one_phase -> {
                    tv_calc_result.visibility = View.INVISIBLE
                    phaseCount = 1
                }
                R.id.rb_two_phase -> {
                    tv_calc_result.visibility = View.INVISIBLE
                    phaseCount = 2
                }
                R.id.rb_three_phase -> {
                    tv_calc_result.visibility = View.INVISIBLE
                    phaseCount = 3
                }
                else -> {
                }
            }
        }
    }

    override fun onAdAllowed() {
        super.onAdAllowed()
        // Posting runs showResult from topBar's message queue instead of directly inside the ad
        // callback.
        topBar.post {
            showResult()
        }
    }

    override fun init() {
        // A missing or empty Type closes the activity before any view or listener is set up.
        mType = intent.getStringExtra("Type") ?: ""
        if (mType.isEmpty()) {
            finish()
            return
        }
        topBar.setTitle(mType)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        initView()
        qib_calc.setOnClickListener { calculate() }
        showBannerAd(bannerView)
    }

    override fun getLayoutId(): Int = R.layout.activity_calc1
}
