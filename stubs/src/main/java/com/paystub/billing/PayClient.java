// Stand-in for a payment provider that cannot be had here: no payment is ever taken, so every
// purchase answers "not paid", unless a test has asked for one paid answer.
package com.paystub.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PayClient {

    private static final AtomicBoolean nextResultPaid = new AtomicBoolean(false);

    private PayClient() {
    }

    /** Answers on the main thread: unpaid ("支付未完成"), or paid once if a test asked for it. */
    public static void pay(Activity activity, String productId, Callback cb) {
        boolean paid = nextResultPaid.getAndSet(false);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb != null) cb.onResult(paid, paid ? "支付成功" : "支付未完成");
        });
    }

    /** For tests only: the next pay call answers with this result, then it goes back to unpaid. */
    public static void setNextResultPaidForTest(boolean paid) {
        nextResultPaid.set(paid);
    }

    public interface Callback {
        void onResult(boolean paid, String message);
    }
}
