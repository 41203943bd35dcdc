// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: a splash that shows
// a plain coloured view with "广告" and a "跳过" button, and closes on skip or after 3 seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CSJSplashAd {

    /** closeType passed to onSplashAdClose when the user taps skip. */
    public static final int CLOSE_TYPE_SKIP = 1;
    /** closeType passed to onSplashAdClose when the 3 second countdown ends. */
    public static final int CLOSE_TYPE_COUNT_DOWN_OVER = 2;

    private static final long SHOW_MILLIS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private boolean shown;
    private boolean closed;

    CSJSplashAd() {
    }

    public void setSplashAdListener(SplashAdListener l) {
        listener = l;
    }

    /** Adds the splash view to container; the show callback is posted so a listener set right after still gets it. */
    public void showSplashView(ViewGroup container) {
        if (shown || container == null) return;
        shown = true;
        Context ctx = container.getContext();

        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        root.setOnClickListener(v -> {
            if (listener != null && !closed) listener.onSplashAdClick(this);
        });

        TextView word = new TextView(ctx);
        word.setText("广告");
        word.setTextColor(Color.WHITE);
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        root.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView skip = new TextView(ctx);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skip.setBackgroundColor(0x66000000);
        int pad = Math.round(8 * ctx.getResources().getDisplayMetrics().density);
        skip.setPadding(pad * 2, pad, pad * 2, pad);
        skip.setOnClickListener(v -> close(CLOSE_TYPE_SKIP));
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(pad * 2, pad * 4, pad * 2, pad * 2);
        root.addView(skip, skipParams);

        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mainHandler.post(() -> {
            if (listener != null && !closed) listener.onSplashAdShow(this);
        });
        // The splash closes on a fixed 3 second timer and shows no ad content, whereas the real
        // SDK shows an ad it fetched over the network.
        mainHandler.postDelayed(() -> close(CLOSE_TYPE_COUNT_DOWN_OVER), SHOW_MILLIS);
    }

    private void close(int closeType) {
        if (closed) return;
        closed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (listener != null) listener.onSplashAdClose(this, closeType);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
