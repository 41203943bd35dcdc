/*
 * Android screen for leaving feedback: it gives BaseActivity its layout id, and in init it titles
 * the top bar, makes the back button close the screen, and makes the submit text show a thank-you
 * toast and then close. The submit handler reads no input. Views are fetched through a lazily
 * built id-to-view map, so repeated lookups skip findViewById.
 */
package com.fenrivia.electrician.question.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * 意见反馈
 */
public final class FeedbackActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) getCachedView(R.id.tvSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The activity closes right after, and the toast stays on screen.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View getCachedView(int id) {
        // The map is created on first lookup, so no view is cached before init runs.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null here means either a first lookup or a cached null from an id findViewById could
        // not find, so a missing id is searched again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Keyed by view id; entries are kept for the life of the activity.
     */
    private HashMap<Integer, View> viewCache;
}
