/*
 * Data-free event posted on the EventBus when an interstitial flow ends; pendingAdClassName says
 * which screen was waiting.
 */
package com.fenrivia.electrician.question.ad;

public class AdCloseEvent {
}
