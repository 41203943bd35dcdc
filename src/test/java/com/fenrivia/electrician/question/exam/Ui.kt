/*
 * Provides view lookups shared by the screen tests: a search for a TextView by exact text, and a
 * step that checks and closes the full-screen ad dialog.
 */
package com.fenrivia.electrician.question.exam

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenrivia.electrician.question.AppTest
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** The view under [root] that shows [text]. */
fun viewWithText(root: View, text: String): View {
    // Searches depth-first in child order, so the first match wins; a tree with no match yields
    // null, and the caller then throws, naming the text.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(root) ?: throw AssertionError("nothing shows $text")
}

/** The gate's full-screen ad is showing; the user closes it. */
fun AppTest.closeFullScreenAd() {
    // Expects the ad to be the latest dialog; the idles let it open first and let its closing work
    // run afterwards.
    idleFor(50)
    val ad = ShadowDialog.getLatestDialog().window!!.decorView
    assertTrue(viewWithText(ad, "广告").isShown)
    viewWithText(ad, "关闭").performClick()
    idleFor(50)
}
