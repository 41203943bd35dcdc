/*
 * Tests the calculators and the knowledge list reached from the tools tab of MainActivity. tools
 * launches a fresh MainActivity, stores it in main and returns the ToolsFragment's view; open taps
 * a button there and follows the calculator started from main, so tools must run before open.
 * press reports a calculator's answer as one string, either the tip toast or the result line.
 * value parses the number from that line for checks with a tolerance.
 */
package com.fenrivia.electrician.question.tools

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivia.electrician.question.AppTest
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.Calc1Activity
import com.fenrivia.electrician.question.activity.Calc2Activity
import com.fenrivia.electrician.question.activity.Calc3Activity
import com.fenrivia.electrician.question.activity.Calc4Activity
import com.fenrivia.electrician.question.activity.MainActivity
import com.fenrivia.electrician.question.activity.WebActivity
import com.fenrivia.electrician.question.ad.AdConfig
import com.fenrivia.electrician.question.ad.AdSdkManager
import com.fenrivia.electrician.question.exam.closeFullScreenAd
import com.fenrivia.electrician.question.exam.viewWithText
import com.fenrivia.electrician.question.fragment.ToolsFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ToolsTest : AppTest() {
    private lateinit var main: MainActivity

    private fun tools(): View {
        main = launch(MainActivity::class.java).get()
        return main.supportFragmentManager.fragments.filterIsInstance<ToolsFragment>().single().requireView()
    }

    private fun <T : Activity> open(tools: View, button: Int, type: Class<T>): T {
        tools.findViewById<View>(button).performClick()
        return follow(main, type)
    }

    private fun Activity.type(field: Int, text: String) = findViewById<EditText>(field).setText(text)

    /** Taps [button]; returns the tip shown, or else the result text of [result] once shown. */
    private fun Activity.press(button: Int, result: Int = R.id.tv_calc_result): String {
        // Clears earlier toasts so a tip from a previous press is not read as this one's; when
        // there is no tip, a result view that is not shown reads as hidden.
        ShadowToast.reset()
        findViewById<View>(button).performClick()
        idleFor(50)
        ShadowToast.getTextOfLatestToast()?.let { return it }
        return findViewById<TextView>(result).let { if (it.isShown) it.text.toString() else "hidden" }
    }

    /**
     * Drops the 计算结果： prefix and everything from the first space, so "计算结果：200.0 V" gives 200.0.
     */
    private fun value(result: String) = result.removePrefix("计算结果：").substringBefore(' ').toDouble()

    @Test
    fun voltageCalculatorFromToolsTabTipsThenResultAfterTheAd() {
        // With the SDK started and a guest user, a valid calculation waits behind the ad, and its
        // result stays hidden until the ad closes.
        AdSdkManager.initSdk(null)
        val calc = open(tools(), R.id.qib_calc_dy, Calc1Activity::class.java)
        assertEquals("请输入功率（W）", calc.press(R.id.qib_calc))
        calc.type(R.id.et_num1, "1000")
        assertEquals("请输入电流（A）", calc.press(R.id.qib_calc))
        // A lone dot counts as no input and gives the same tip as an empty field.
        calc.type(R.id.et_num2, ".")
        assertEquals("请输入电流（A）", calc.press(R.id.qib_calc))
        calc.type(R.id.et_num2, "5")
        assertEquals("hidden", calc.press(R.id.qib_calc))
        closeFullScreenAd()
        // 1000 W over 5 A gives 200.0 V.
        assertEquals("计算结果：200.0 V", calc.findViewById<TextView>(R.id.tv_calc_result).text.toString())
    }

    @Test
    fun calc1FormulaFollowsUnitAndPhaseAndHidesOnChange() {
        // Turns ads off and logs in as VIP so every press shows its result directly.
        AdConfig.adEnabled = false
        loginAs("vip", vip = true)
        val tools = tools()
        // Inputs 100 and 4 for single, two and three phase (cos φ 0.9 for two, √3 and 0.8 for three).
        val expected = mapOf(
            R.id.qib_calc_dy to listOf(25.0, 100 / 3.6, 100 / (4 * 1.732 * 0.8), "V"),
            R.id.qib_calc_dl to listOf(25.0, 22.5, 20.0, "A"),
            R.id.qib_calc_gl to listOf(400.0, 360.0, 400 * 1.732 * 0.8, "W"))
        // For voltage, 100 and 4 give 100/4 = 25 on one phase, 100/(4×0.9) = 27.78 on two and
        // 100/(4×1.732×0.8) = 18.04 on three. For power they give 100×4 = 400, then 360 and
        // 554.24. Each result ends with its unit after a space.
        for ((button, want) in expected) {
            val calc = open(tools, button, Calc1Activity::class.java)
            calc.type(R.id.et_num1, "100")
            calc.type(R.id.et_num2, "4")
            listOf(R.id.rb_one_phase, R.id.rb_two_phase, R.id.rb_three_phase).forEachIndexed { i, phase ->
                calc.findViewById<View>(phase).performClick()
                val result = calc.press(R.id.qib_calc)
                assertEquals(want[i] as Double, value(result), 0.001)
                assertTrue(result.endsWith(" " + want[3]))
            }
            // Choosing a phase or changing an input hides the old result until the next press.
            calc.findViewById<View>(R.id.rb_one_phase).performClick()
            assertFalse(calc.findViewById<View>(R.id.tv_calc_result).isShown)
            calc.press(R.id.qib_calc)
            calc.type(R.id.et_num2, "5")
            assertFalse(calc.findViewById<View>(R.id.tv_calc_result).isShown)
        }
    }

    @Test
    fun resistanceSpeedAndTorqueTipsAndResults() {
        AdConfig.adEnabled = false
        loginAs("vip", vip = true)
        val tools = tools()
        val calc2 = open(tools, R.id.qib_calc_dz, Calc2Activity::class.java)
        // The first formula reads et_num1 and et_num2 and the second reads et_num3 and et_num4, so
        // a value in et_num1 does not satisfy the second, whose voltage field is et_num3.
        calc2.type(R.id.et_num1, "220")
        assertEquals("请输入电压（V）", calc2.press(R.id.qib_calc2))
        calc2.type(R.id.et_num3, "220")
        calc2.type(R.id.et_num4, "10")
        // 220 V over 10 A gives 22.0 Ω in the second result, while the first result stays hidden.
        assertEquals("计算结果：22.0 Ω", calc2.press(R.id.qib_calc2, R.id.tv_calc_result2))
        assertFalse(calc2.findViewById<View>(R.id.tv_calc_result1).isShown)
        calc2.type(R.id.et_num2, ".")
        assertEquals("请输入功率（W）", calc2.press(R.id.qib_calc1, R.id.tv_calc_result1))
        calc2.type(R.id.et_num2, "100")
        // 220² / 100 W = 484.0 Ω.
        assertEquals("计算结果：484.0 Ω", calc2.press(R.id.qib_calc1, R.id.tv_calc_result1))

        val calc3 = open(tools, R.id.qib_calc_zs, Calc3Activity::class.java)
        assertEquals("请输入频率（Hz）", calc3.press(R.id.qib_calc))
        calc3.type(R.id.et_num1, ".")
        assertEquals("请输入频率（Hz）", calc3.press(R.id.qib_calc))
        calc3.type(R.id.et_num1, "50")
        // 3000 = 60 × 50 with the selector at its starting value; after 2 is chosen the result is
        // hidden and then halves to 1500.
        assertEquals("计算结果：3000.0 转/分", calc3.press(R.id.qib_calc))
        calc3.findViewById<View>(R.id.qtv_calc).performClick()
        idleFor(50)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val two = viewWithText(popup.contentView, "2")
        (two.parent as ListView).let { it.performItemClick(two, it.getPositionForView(two), 0) }
        assertFalse(calc3.findViewById<View>(R.id.tv_calc_result).isShown)
        assertEquals("2", calc3.findViewById<TextView>(R.id.qtv_calc).text.toString())
        assertEquals("计算结果：1500.0 转/分", calc3.press(R.id.qib_calc))

        val calc4 = open(tools, R.id.qib_calc_nj, Calc4Activity::class.java)
        calc4.type(R.id.et_num1, "7.5")
        assertEquals("请输入转速（r/min）", calc4.press(R.id.qib_calc))
        calc4.type(R.id.et_num2, ".")
        assertEquals("请输入转速（r/min）", calc4.press(R.id.qib_calc))
        calc4.type(R.id.et_num2, "1450")
        // Matches 9550 × 7.5 / 1450 = 49.397.
        assertEquals(49.397, value(calc4.press(R.id.qib_calc)), 0.001)
    }

    @Test
    fun knowledgeListWithCoversAndFooterAfterLastOpensArticle() {
        val list = tools().findViewById<RecyclerView>(R.id.recycler_knowledge)
        val adapter = list.adapter!!
        // Five articles are listed; the first shows its title and browse count, and its cover
        // arrives after a wait.
        assertEquals(5, adapter.itemCount)
        val first = list.getChildAt(0)
        assertEquals(listOf("安全电压", "1286人浏览"), listOf(R.id.tv_title, R.id.tv_browse).map { first.findViewById<TextView>(it).text.toString() })
        waitUntil("cover") { first.findViewById<ImageView>(R.id.iv_cover).drawable != null }
        assertFalse(first.findViewById<View>(R.id.copyright).isShown)
        val last = adapter.createViewHolder(list, adapter.getItemViewType(4))
        adapter.bindViewHolder(last, 4)
        assertEquals(View.VISIBLE, last.itemView.findViewById<View>(R.id.copyright).visibility)
        assertEquals(View.VISIBLE, last.itemView.findViewById<View>(R.id.space_bottom).visibility)

        first.performClick()
        // The article opens in WebActivity with its title in the top bar and its HTML passed
        // through loadDataWithBaseURL.
        val web = follow(main, WebActivity::class.java)
        assertEquals("安全电压", web.findViewById<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
        val page = shadowOf(web.findViewById<android.webkit.WebView>(R.id.pwv_manual)).lastLoadDataWithBaseURL
        assertNotNull(page)
        assertTrue(page.data.contains("安全隔离变压器"))
    }
}
