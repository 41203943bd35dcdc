/*
 * Shows the consent dialog until an agreement is stored. showPrivacy checks the stored flag, keeps
 * a dialog already showing for the same activity, or else builds a non-cancelable dialog with two
 * clickable links. The static showing field tracks the open dialog and is cleared on dismiss. Only
 * agreeing writes the flag, so disagreeing means the dialog comes back on the next call.
 */
package com.fenrivia.electrician.question.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.activity.PrivacyActivity;

/**
 * The consent dialog of the first start. Agreeing is remembered, so it is asked only until the
 * user agrees.
 */
public class PrivacyDialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * The dialog on screen, or null once it is dismissed; every activity shares this field.
     */
    private static Dialog showing;

    /**
     * Returns false, showing nothing, once the user has agreed. Otherwise shows the dialog (or
     * keeps the one already showing) and returns true.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        if (prefs.getBoolean("agreed", false)) {
            return false;
        }
        // A call for a different activity falls through and builds a new dialog.
        if (showing != null && showing.isShowing() && showing.getOwnerActivity() == activity) {
            return true;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back and outside taps cannot close it, so one of the two buttons must be pressed.
        dialog.setCancelable(false);
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        // The links are found in the layout's own text, so the marked words must appear there
        // exactly as written below.
        String text = content.getText().toString();
        SpannableString spannable = new SpannableString(text);
        link(spannable, text, "《隐私政策》", activity, 0);
        link(spannable, text, "《用户协议》", activity, 1);
        content.setText(spannable);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is saved before the listener runs, so a listener that calls showPrivacy
            // again gets false.
            prefs.edit().putBoolean("agreed", true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        dialog.findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeClick();
        });
        // The listener clears the field however the dialog closes, whether through either button
        // or otherwise.
        dialog.setOnDismissListener(d -> showing = null);
        showing = dialog;
        dialog.show();
        return true;
    }

    private static void link(SpannableString spannable, String text, String word, Activity activity, int type) {
        int start = text.indexOf(word);
        // A word missing from the text is left unlinked rather than failing.
        if (start < 0) return;
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(activity, type);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
