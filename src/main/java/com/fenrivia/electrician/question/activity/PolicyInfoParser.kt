/*
 * Parses an RxHttp response body into a PolicyInfoModel for the policy-page requests.
 */
package com.fenrivia.electrician.question.activity

import com.fenrivia.electrician.question.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

class PolicyInfoParser : SimpleParser<PolicyInfoModel>()
