package com.fenrivia.electrician.question.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.ResIds;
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
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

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
        ((QMUITopBarLayout) getCachedView(ResIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(ResIds.topBar)).setBackgroundAlpha(0);
        // A missing extra defaults to false. The value is read only after a successful login, to
        // decide whether to open the VIP page.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isTopBarVisible() {
        return true;
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * The checks run in order: account, then password, then agreement. The first failure shows its
     * hint on agreeLayout and stops, so at most one hint appears. Only a length of zero counts as
     * empty, so input made only of spaces passes.
     */
    private final void validateAndLogin() {
        EditText et_account = (EditText) getCachedView(ResIds.et_account);
        Intrinsics.checkNotNullExpressionValue(et_account, "et_account");
        String username = et_account.getText().toString();
        if (username.length() == 0) {
            showHintTip((LinearLayout) getCachedView(ResIds.agreeLayout), "请输入账号");
            return;
        }
        EditText et_password = (EditText) getCachedView(ResIds.et_password);
        Intrinsics.checkNotNullExpressionValue(et_password, "et_password");
        String passwordText = et_password.getText().toString();
        if (passwordText.length() == 0) {
            showHintTip((LinearLayout) getCachedView(ResIds.agreeLayout), "请输入密码");
            return;
        }
        ImageView agree = (ImageView) getCachedView(ResIds.agree);
        Intrinsics.checkNotNull(agree);
        if (!agree.isSelected()) {
            showHintTip((LinearLayout) getCachedView(ResIds.agreeLayout), "请阅读并勾选用户协议");
        } else {
            requestLogin(username, passwordText);
        }
    }

    /**
     * Loading is shown before the request. Both the success and the error callbacks hide it, so
     * each outcome must keep that call.
     */
    private final void requestLogin(final String username, final String passwordText) {
        showLoading("正在登录...");
        // The password is encrypted once. The same encrypted value is both sent as "pwd" and
        // stored on the saved user.
        final String encryptedPassword = PasswordUtils.encrypt(passwordText);
        RxHttpFormParam params = RxHttp.postForm("api/dologin");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", username);
        params.add("pwd", encryptedPassword);
        Application context = App.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "App.getContext()");
        params.add("packageName", context.getPackageName());
        params.asClass(ApiModel.class)
                .to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.hideLoading();
                Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                // Only code 200 counts as success. Any other code shows the server message, or a
                // network error text when that message is null or empty.
                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                    User user = apiModel.getObj();
                    Intrinsics.checkNotNullExpressionValue(user, "user");
                    // The stored user keeps the encrypted password, never the typed text.
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // Users who came here to buy go on to the VIP page unless already VIP
                    if (LoginActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // Set before finish() so the caller receives it.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
                } else {
                    LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(ResIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                // Every request failure shows the same generic text, whatever its cause.
                LoginActivity.this.hideLoading();
                LoginActivity.this.showTipOn((LinearLayout) LoginActivity.this.getCachedView(ResIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * One handler serves several views. It matches the clicked view by identity against the cached
     * views and ignores anything else.
     */
    public final void loginBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(passwordOp, "passwordOp");
            // When selected, the password is shown as plain text; otherwise it is masked. The
            // cursor is then placed at the end of the text.
            passwordOp.setSelected(!((QMUIAlphaImageButton) getCachedView(ResIds.passwordOp)).isSelected());
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(passwordOp2, "passwordOp");
            if (passwordOp2.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(ResIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                ((EditText) getCachedView(ResIds.et_password)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(ResIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) getCachedView(ResIds.et_password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(ResIds.et_password)).setSelection(((EditText) getCachedView(ResIds.et_password)).length());
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.loginBtn))) {
            validateAndLogin();
        } else if (Intrinsics.areEqual(view, (LinearLayout) getCachedView(ResIds.agreeLayout))) {
            ImageView agree = (ImageView) getCachedView(ResIds.agree);
            Intrinsics.checkNotNullExpressionValue(agree, "agree");
            // The agreement state is agree's selected flag, which validateAndLogin checks. The
            // image only mirrors that flag.
            agree.setSelected(!((ImageView) getCachedView(ResIds.agree)).isSelected());
            ImageView agree2 = (ImageView) getCachedView(ResIds.agree);
            Intrinsics.checkNotNullExpressionValue(agree2, "agree");
            boolean isSelected = agree2.isSelected();
            ((ImageView) getCachedView(ResIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ResIds.privacyPolicy))) {
            // The privacy policy link passes 0 and the user agreement link passes 1.
            PrivacyActivity.Companion.start(this, 0);
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ResIds.userAgreement))) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    private HashMap viewCache;
    private boolean isBuy;
}
