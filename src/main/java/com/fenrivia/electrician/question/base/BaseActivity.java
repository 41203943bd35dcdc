/*
 * Template for screens. onCreate calls installSplash, then super.onCreate, sets the layout,
 * switches to light status bar mode when asked, binds ButterKnife and finally calls init, so init
 * can use the bound views. The class also owns at most one loading dialog and unregisters from
 * EventBus in onDestroy if a subclass registered. All the message helpers end in the same short
 * Toast.
 */
package com.fenrivia.electrician.question.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: installs the splash before creation, sets the layout from getLayoutId,
 * binds ButterKnife views, then runs init. Back goes through handleBack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both this field and mActivity are set to this in onCreate before init runs, and are null
     * until then.
     */
    protected Context mContext;
    protected Activity mActivity;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    /**
     * Runs before super.onCreate, where a splash screen has to be installed.
     */
    protected void installSplash() {
    }

    /**
     * Screens with a light top bar return true to get dark status bar icons.
     */
    protected boolean isTopBarVisible() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        installSplash();
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The content view must exist before ButterKnife.bind looks up its views, and binding
        // comes before init so that the bound fields are ready there.
        setContentView(getLayoutId());
        if (isTopBarVisible()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        ButterKnife.bind(this);
        init();
    }

    protected void handleBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through handleBack, so a subclass changes back behaviour by overriding
        // that one method; by default it finishes.
        handleBack();
    }

    /**
     * Subscribes this screen to EventBus; it is unsubscribed in onDestroy.
     */
    protected void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed first, so it never outlives the screen.
        hideLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected void showLoading(String message) {
        // Any dialog that is already showing is dismissed first, so at most one loading dialog
        // exists at a time.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second call to hideLoading or dismissLoading does nothing.
            loadingDialog = null;
        }
    }

    protected void dismissLoading() {
        hideLoading();
    }

    /**
     * Shows a short message to the user. The view is the place the message belongs to.
     */
    protected void showTip(View view, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This and the helpers below all delegate to showTip, so each shows the same short toast.
     */
    protected void showTopBarMessage(View view, String message) {
        showTip(view, message);
    }

    protected void showHintTip(LinearLayout layout, String message) {
        showTip(layout, message);
    }

    protected void showTipOn(LinearLayout layout, String message) {
        showTip(layout, message);
    }

    protected void showError(LinearLayout layout, String message) {
        showTip(layout, message);
    }

    protected void showMessage(LinearLayout layout, String message) {
        showTip(layout, message);
    }
}
