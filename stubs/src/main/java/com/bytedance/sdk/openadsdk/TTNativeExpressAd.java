// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: a banner that
// renders a plain coloured strip with "广告" and a "×" mark; the mark opens the dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTNativeExpressAd {

    private static final float DEFAULT_HEIGHT_DP = 54;

    private final Context context;
    private final AdSlot slot;
    private int slideIntervalMillis;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /** Kept for the caller; with a single stand-in ad there is nothing to rotate. */
    public void setSlideIntervalTime(int ms) {
        slideIntervalMillis = ms;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    public DislikeInfo getDislikeInfo() {
        // A fixed list of reasons is built on each call, where the real SDK takes them from the
        // served ad.
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("屏蔽", Arrays.asList(new FilterWord("屏蔽此广告"), new FilterWord("屏蔽此类广告"))));
        words.add(new FilterWord("内容质量差"));
        return new DislikeInfo(words, new PersonalizationPrompt("个性化推荐"));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /** Builds the banner view, then reports render success and show. */
    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        float widthDp = slot.getExpressViewAcceptedWidth() > 0 ? slot.getExpressViewAcceptedWidth()
                : context.getResources().getDisplayMetrics().widthPixels / density;
        float heightDp = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight() : DEFAULT_HEIGHT_DP;

        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(heightDp * density)));
        banner.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, 1);
        });

        TextView word = new TextView(context);
        word.setText("广告");
        word.setTextColor(Color.DKGRAY);
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        word.setGravity(Gravity.CENTER);
        banner.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.DKGRAY);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setGravity(Gravity.CENTER);
        int pad = Math.round(12 * density);
        close.setPadding(pad, 0, pad, 0);
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) dislikeDialog.show();
        });
        banner.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Render success and show are reported synchronously inside render(), and onRenderFail is
        // never called. The real render completes asynchronously after the ad content is laid out.
        if (listener != null) {
            listener.onRenderSuccess(banner, widthDp, heightDp);
            listener.onAdShow(banner, 1);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
