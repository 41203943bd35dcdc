/*
 * Like UserEvent, an empty class; only its type tells it apart.
 */
package com.fenrivia.electrician.question.loginAndVip.model

class UserRefreshEvent
