/*
 * Maps the channel name in the umengChannelValue string resource to a numeric channel id. getValue
 * does an exact, case-sensitive lookup and returns null for names not in the table.
 */
package com.fenrivia.electrician.question.loginAndVip.model

import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.R

object ChannelIdConfig {
    private val values = hashMapOf<String, Int>(
            "huawei" to 8, "vivo" to 9, "xiaomi" to 11,
            "oppo" to 12, "tecent" to 13, "wandoujia" to 14,
            "three" to 15, "baidu" to 16, "meizu" to 17, "honor" to 21
    )

    @JvmStatic
    fun getValue(): Int? {
        return values[App.getInstance().getString(R.string.umengChannelValue)]
    }
}
