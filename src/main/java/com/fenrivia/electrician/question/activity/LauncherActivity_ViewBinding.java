/*
 * Binds mSplashContainer into a LauncherActivity from its inflated layout and clears the field
 * again on unbind.
 */
package com.fenrivia.electrician.question.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivia.electrician.question.R;

public class LauncherActivity_ViewBinding implements Unbinder {

    private LauncherActivity target;

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        // Throws if splash_container is missing or is not a FrameLayout, so a layout change fails
        // at bind time rather than later.
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mSplashContainer = null;
        target = null;
    }
}
