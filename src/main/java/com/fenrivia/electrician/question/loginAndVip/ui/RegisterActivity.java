package com.fenrivia.electrician.question.loginAndVip.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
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
import com.fenrivia.electrician.question.util.WechatAuthManager;
import com.fenrivia.electrician.question.loginAndVip.model.ApiModel;
import com.fenrivia.electrician.question.loginAndVip.model.User;
import com.fenrivia.electrician.question.loginAndVip.model.UserEvent;
import com.fenrivia.electrician.question.loginAndVip.wechatpay.WechatLoginModel;
import com.fenrivia.electrician.question.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    private HashMap viewCache;

    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isTopBarVisible() {
        return true;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBarLayout = (QMUITopBarLayout) getCachedView(ResIds.topBar);
        topBarLayout.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        });

        topBarLayout.setBackgroundAlpha(0);

        final androidx.activity.result.ActivityResultLauncher<Intent> launcher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                    @Override
                    public final void onActivityResult(androidx.activity.result.ActivityResult it) {
                        Intrinsics.checkNotNullExpressionValue(it, "it");
                        if (it.getResultCode() == RESULT_OK) {
                            // 登录页返回成功时退出
                            RegisterActivity.this.finish();
                        }
                    }
                });
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResul…)\n            }\n        }");
        QMUIAlphaImageButton wechatLogin = (QMUIAlphaImageButton) getCachedView(ResIds.wechatLogin);
        Intrinsics.checkNotNullExpressionValue(wechatLogin, "wechatLogin");
        wechatLogin.setVisibility(View.GONE);

        Button loginRegister = topBarLayout.addRightTextButton("密码登录", R.id.top_bar_right_text);

        loginRegister.setTextColor(Color.parseColor("#AEAEAE"));
        loginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("isBuy", isBuy);
                launcher.launch(intent);
            }
        });

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "", false);
        iwxapi.registerApp("");
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    private final void validateAndSubmit() {
        EditText et_account = (EditText) getCachedView(ResIds.et_account);
        Intrinsics.checkNotNullExpressionValue(et_account, "et_account");
        String account = et_account.getText().toString();
        if (account.length() == 0) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "请输入账号");
            return;
        }
        if (account.length() < 6) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "账号的长度不能少于6个字符");
            return;
        }
        EditText et_password = (EditText) getCachedView(ResIds.et_password);
        Intrinsics.checkNotNullExpressionValue(et_password, "et_password");
        String password = et_password.getText().toString();
        if (password.length() == 0) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "请输入密码");
            return;
        }
        if (password.length() < 6) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "密码的长度不能少于6个字符");
            return;
        }
        EditText et_password1 = (EditText) getCachedView(ResIds.et_password1);
        Intrinsics.checkNotNullExpressionValue(et_password1, "et_password1");
        if (!Intrinsics.areEqual(password, et_password1.getText().toString())) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "密码不一致");
            return;
        }
        ImageView agreement = (ImageView) getCachedView(ResIds.agree);
        Intrinsics.checkNotNull(agreement);
        if (!agreement.isSelected()) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        registerWithAccount(account, password);
    }

    private final void fetchWechatAccessToken(String code) {
        showLoading("正在登录...");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                Arrays.copyOf(new Object[]{"", "", code}, 3));
        String url = format;
        Intrinsics.checkNotNullExpressionValue(url, "java.lang.String.format(format, *args)");
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<WechatLoginModel>() {
                    @Override
                    public final void accept(WechatLoginModel response) {
                        RegisterActivity activity = RegisterActivity.this;
                        String openid = response.openid;
                        Intrinsics.checkNotNullExpressionValue(openid, "response.openid");
                        String access_token = response.access_token;
                        Intrinsics.checkNotNullExpressionValue(access_token, "response.access_token");
                        activity.fetchWechatUserInfo(openid, access_token);
                    }
                },

                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showError((LinearLayout) getCachedView(ResIds.agreeLayout), "登录失败，请重试");
                    }
                }
        );
    }

    private final void fetchWechatUserInfo(final String openId, String accessToken) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                Arrays.copyOf(new Object[]{accessToken, openId}, 2));
        String url = format;
        Intrinsics.checkNotNullExpressionValue(url, "java.lang.String.format(format, *args)");
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<WechatUserInfo>() {
                    @Override
                    public final void accept(WechatUserInfo it) {
                        CharSequence errcode = it.errcode;
                        if (errcode != null) {
                            Intrinsics.checkNotNullExpressionValue(errcode, "response.errcode");
                            if (errcode.length() != 0) {
                                dismissLoading();
                                showError((LinearLayout) getCachedView(ResIds.agreeLayout), "登录失败，请重试");
                                return;
                            }
                        }

                        WechatUserInfo userInfo = it;
                        Intrinsics.checkNotNullExpressionValue(userInfo, "response");
                        registerWithWechat(userInfo);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showError((LinearLayout) getCachedView(ResIds.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    private final void loginWithAccount(String account, String password) {
        final String str = PasswordUtils.encrypt(password);

        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", str);
        request.add("packageName", App.getContext().getPackageName());

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        RegisterActivity.this.dismissLoading();
                        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                        if (apiModel.getCode() != 200) {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
                                return;
                            } else {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), apiModel.getMsg());
                                return;
                            }
                        }
                        Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");

                        User user = apiModel.getObj();
                        Intrinsics.checkNotNullExpressionValue(user, "user");
                        user.setPassword(str);
                        UserManager.getInstance().saveUser(user);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());

                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                        RegisterActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "登录失败");
                    }
                }
        );
    }

    private final void registerWithAccount(String account, String password) {
        showLoading("请稍后...");

        final String password_ = PasswordUtils.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", password_);
        request.add("loginType", "1");
        request.add("packageName", App.getContext().getPackageName());


        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        RegisterActivity.this.dismissLoading();
                        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                        if (apiModel.getCode() != 200) {
                            if (apiModel.getCode() == 1) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "账号已存在");
                                return;
                            }
                            if (!TextUtils.isEmpty(apiModel.getMsg())) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), apiModel.getMsg());
                                return;
                            }

                            RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
                            return;
                        }

                        Toast toast = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");

                        User user = apiModel.getObj();
                        Intrinsics.checkNotNullExpressionValue(user, "user");
                        user.setPassword(password_);
                        UserManager.getInstance().saveUser(user);

                        org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                        RegisterActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
                    }
                }
        );
    }

    private final void registerWithWechat(final WechatUserInfo userInfo) {
        final String password = PasswordUtils.encrypt(userInfo.openid);

        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", password);
        request.add("loginType", "2");
        request.add("nickName", userInfo.nickname);
        request.add("packageName", App.getContext().getPackageName());

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                if (apiModel.getCode() == 200) {
                    RegisterActivity.this.dismissLoading();
                    Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                    User user = apiModel.getObj();
                    Intrinsics.checkNotNullExpressionValue(user, "user");
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());

                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                    return;
                }

                if (apiModel.getCode() == 1) {
                    String openid = userInfo.openid;
                    Intrinsics.checkNotNullExpressionValue(openid, "userInfo.openid");
                    String openid2 = userInfo.openid;
                    Intrinsics.checkNotNullExpressionValue(openid2, "userInfo.openid");
                    loginWithAccount(openid, openid2);
                    return;
                }

                dismissLoading();
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.dismissLoading();
                RegisterActivity.this.showMessage((LinearLayout) getCachedView(ResIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    private final void startWechatLogin() {
        ImageView agree = (ImageView) getCachedView(ResIds.agree);
        Intrinsics.checkNotNullExpressionValue(agree, "agree");
        if (!agree.isSelected()) {
            showError((LinearLayout) getCachedView(ResIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }

        WechatAuthManager.prepare(this, "");
        WechatAuthManager.getInstance().login(new WechatAuthManager.Callback() {

            @Override
            public void onError() {
                RegisterActivity.this.showError((LinearLayout) getCachedView(ResIds.agreeLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                RegisterActivity.this.showError((LinearLayout) getCachedView(ResIds.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                Intrinsics.checkNotNullParameter(code, "code");
                RegisterActivity.this.fetchWechatAccessToken(code);
            }
        });

    }

    // 按 id 缓存已查找过的 View
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);

        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public final void registerBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        //密码可见
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(passwordOp, "passwordOp");
            QMUIAlphaImageButton passwordOp_ = (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(passwordOp_, "passwordOp");
            passwordOp.setSelected(!passwordOp_.isSelected());
            QMUIAlphaImageButton passwordOp_2 = (QMUIAlphaImageButton) getCachedView(ResIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(passwordOp_2, "passwordOp");
            if (passwordOp_2.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(ResIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText et_password = (EditText) getCachedView(ResIds.et_password);
                Intrinsics.checkNotNullExpressionValue(et_password, "et_password");
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(ResIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText et_password2 = (EditText) getCachedView(ResIds.et_password);
                Intrinsics.checkNotNullExpressionValue(et_password2, "et_password");
                et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(ResIds.et_password)).setSelection(((EditText) getCachedView(ResIds.et_password)).length());

            //确定密码可见
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.password1Op))) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) getCachedView(ResIds.password1Op);
            Intrinsics.checkNotNullExpressionValue(password1Op, "password1Op");
            QMUIAlphaImageButton password1Op_ = (QMUIAlphaImageButton) getCachedView(ResIds.password1Op);
            Intrinsics.checkNotNullExpressionValue(password1Op_, "password1Op");
            password1Op.setSelected(!password1Op_.isSelected());
            QMUIAlphaImageButton password1Op_2 = (QMUIAlphaImageButton) getCachedView(ResIds.password1Op);
            Intrinsics.checkNotNullExpressionValue(password1Op_2, "password1Op");
            if (password1Op_2.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(ResIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText et_password2 = (EditText) getCachedView(ResIds.et_password1);
                Intrinsics.checkNotNullExpressionValue(et_password2, "et_password1");
                et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(ResIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText et_password3 = (EditText) getCachedView(ResIds.et_password1);
                Intrinsics.checkNotNullExpressionValue(et_password3, "et_password1");
                et_password3.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(ResIds.et_password1)).setSelection(((EditText) getCachedView(ResIds.et_password1)).length());
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.registerBtn))) {
            //注册
            validateAndSubmit();
            //微信登录
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ResIds.wechatLogin))) {
            startWechatLogin();
            //选择
        } else if (Intrinsics.areEqual(view, (LinearLayout) getCachedView(ResIds.agreeLayout))) {
            ImageView agree = (ImageView) getCachedView(ResIds.agree);
            Intrinsics.checkNotNullExpressionValue(agree, "agree");
            ImageView agree2 = (ImageView) getCachedView(ResIds.agree);
            Intrinsics.checkNotNullExpressionValue(agree2, "agree");
            agree.setSelected(!agree2.isSelected());
            ImageView agree3 = (ImageView) getCachedView(ResIds.agree);
            Intrinsics.checkNotNullExpressionValue(agree3, "agree");
            boolean selected = agree3.isSelected();
            ((ImageView) getCachedView(ResIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ResIds.userAgreement))) {
            PrivacyActivity.Companion.start(this, 1);
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ResIds.privacyPolicy))) {
            PrivacyActivity.Companion.start(this, 0);
        }
    }
}
