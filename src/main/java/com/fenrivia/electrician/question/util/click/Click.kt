package com.fenrivia.electrician.question.util.click

import android.view.View
import com.fenrivia.electrician.question.R

/**
 * The time of the view's last accepted click, kept in the view's tags; 0 before the first.
 */
var View.lastClickTime: Long
    get() = getTag(R.id.last_click_time) as? Long ?: 0L
    set(value) = setTag(R.id.last_click_time, value)
