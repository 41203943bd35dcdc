package com.fenrivia.electrician.question.activity

import com.fenrivia.electrician.question.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.d_2

class PolicyInfoParser : d_2<PolicyInfoModel>()
