// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: the base of an
// app-made dislike dialog; it shows the app's layout.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    /** Ids of the TTDislikeListView views in the layout. */
    public abstract int[] getTTDislikeListViewIds();

    /** Layout params for the content, or null for the dialog's defaults. */
    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setContentView(getLayoutId());
        } else {
            // getTTDislikeListViewIds is never read here, so no dislike reasons are bound to the
            // layout's list views, unlike the real base class.
            setContentView(LayoutInflater.from(getContext()).inflate(getLayoutId(), null), params);
        }
    }
}
