/*
 * Login screen: the user enters an account and password, ticks the agreement, and the code posts a
 * form login. A click handler dispatches on which view was clicked, toggling password visibility,
 * toggling the agreement tick, opening policy pages, or starting validation. Validation runs
 * before requestLogin, which encrypts the password, posts it, and on a 200 reply stores the user,
 * broadcasts a UserEvent, may open the VIP page and returns RESULT_OK. The isBuy flag read in init
 * decides the VIP step, and every lookup goes through the shared view cache.
 */
package com.fenrivia.electrician.question.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.activity.PrivacyActivity;
import com.fenrivia.electrician.question.base.BaseActivity;
import com.fenrivia.electrician.question.util.PasswordUtils;
import com.fenrivia.electrician.question.account.UserManager;
import com.fenrivia.electrician.question.loginAndVip.model.ApiModel;
import com.fenrivia.electrician.question.loginAndVip.model.User;
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).setBackgroundAlpha(0);
        // Defaults to false when the caller passed no "isBuy" extra, so the VIP step after login
        // is skipped.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isTopBarVisible() {
        return true;
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Checks run in a fixed order (account, password, agreement), and only the first failure is
     * shown as a hint. The checks test length only, so input made of spaces passes.
     */
    private final void validateAndLogin() {
        EditText et_account = (EditText) getCachedView(R.id.et_account);
        String username = et_account.getText().toString();
        if (username.length() == 0) {
            showHintTip((LinearLayout) getCachedView(R.id.agreeLayout), "请输入账号");
            return;
        }
        EditText et_password = (EditText) getCachedView(R.id.et_password);
        String passwordText = et_password.getText().toString();
        if (passwordText.length() == 0) {
            showHintTip((LinearLayout) getCachedView(R.id.agreeLayout), "请输入密码");
            return;
        }
        ImageView agree = (ImageView) getCachedView(R.id.agree);
        if (!agree.isSelected()) {
            showHintTip((LinearLayout) getCachedView(R.id.agreeLayout), "请阅读并勾选用户协议");
        } else {
            requestLogin(username, passwordText);
        }
    }

    /**
     * Shows a loading state that both callbacks hide again, on success and on error. RxLife.toMain
     * delivers the reply on the main thread and ties the subscription to this activity's
     * lifecycle.
     */
    private final void requestLogin(final String username, final String passwordText) {
        showLoading("正在登录...");
        // The encrypted form is sent, and the same value is later stored on the saved user, so the
        // plain text goes no further than this method.
        final String encryptedPassword = PasswordUtils.encrypt(passwordText);
        RxHttpFormParam params = RxHttp.postForm("api/dologin");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", username);
        params.add("pwd", encryptedPassword);
        params.add("packageName", App.getContext().getPackageName());
        params.asClass(ApiModel.class)
                .to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.hideLoading();
                // Only code 200 counts as success; any other code shows the server's message, or a
                // generic one when that message is empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // Set before saveUser, so the stored user carries the encrypted password and
                    // not a value from the reply.
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted after the user is saved, so subscribers that read UserManager see the
                    // new login.
                    EventBus.getDefault().post(new UserEvent());
                    // Users who came here to buy go on to the VIP page unless already VIP
                    if (LoginActivity.this.isBuy && user.getIsVip() == 0) {
                        // Example: isBuy true and getIsVip() 0 opens the VIP page; isBuy true with
                        // any other value, or isBuy false, skips it.
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // Set before finish() so the caller receives it.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                } else {
                    LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(R.id.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                LoginActivity.this.hideLoading();
                LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(R.id.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Finds the clicked view by comparing it by identity against cached views; a view that matches
     * none of the five does nothing.
     */
    public final void loginBtnClick(View view) {
        if (view == getCachedView(R.id.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(R.id.passwordOp);
            // The selected state records whether the password is visible: selected shows plain
            // text, unselected masks it.
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                passwordOp.setImageResource(R.mipmap.login_password_show);
                ((EditText) getCachedView(R.id.et_password)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordOp.setImageResource(R.mipmap.login_password_hide);
                ((EditText) getCachedView(R.id.et_password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(R.id.et_password)).setSelection(((EditText) getCachedView(R.id.et_password)).length());
        } else if (view == getCachedView(R.id.loginBtn)) {
            validateAndLogin();
        } else if (view == getCachedView(R.id.agreeLayout)) {
            ImageView agree = (ImageView) getCachedView(R.id.agree);
            // This selected state is the consent flag that validateAndLogin checks before any
            // request.
            agree.setSelected(!agree.isSelected());
            agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == getCachedView(R.id.privacyPolicy)) {
            // The privacy-policy view passes 0 and the user-agreement view passes 1 to
            // PrivacyActivity.
            PrivacyActivity.Companion.start(this, 0);
        } else if (view == getCachedView(R.id.userAgreement)) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    private HashMap<Integer, View> viewCache;
    /**
     * Set once in init from the launching intent and read only after a successful login.
     */
    private boolean isBuy;
}
