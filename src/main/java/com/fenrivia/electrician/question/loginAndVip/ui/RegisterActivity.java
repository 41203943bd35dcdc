/*
 * Drives a registration screen where the user types an account, a password and its confirmation,
 * agrees to the terms, and is registered by a form POST whose JSON reply is read as an ApiModel. A
 * WeChat path runs a fixed chain of calls: startWechatLogin gets an auth code,
 * fetchWechatAccessToken trades it for an openid and token, fetchWechatUserInfo loads the profile,
 * and registerWithWechat registers that openid, or logs in through loginWithAccount when the
 * account already exists. Every successful path saves the user through UserManager, posts a
 * UserEvent, may open VipActivity, and finishes. All views are looked up through the shared
 * getCachedView map.
 */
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
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;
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

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    /**
     * Map from view id to the View found for it. It is created on first use in getCachedView and
     * is only read through that method.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Taken from the launching intent's "isBuy" extra. It is passed on to LoginActivity. After a
     * successful register or login, a true value together with isVip == 0 opens VipActivity before
     * this screen closes.
     */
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
        // The top bar gets a back button that finishes the screen. It is made transparent, and a
        // right-hand text button opens the password login screen.
        QMUITopBarLayout topBarLayout = (QMUITopBarLayout) getCachedView(R.id.topBar);
        topBarLayout.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        });

        topBarLayout.setBackgroundAlpha(0);

        // AndroidX requires this launcher to be registered before the activity reaches STARTED, so
        // it is created here in init and not inside the click listener. A RESULT_OK from the login
        // screen closes this screen too.
        final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public final void onActivityResult(ActivityResult it) {
                        if (it.getResultCode() == RESULT_OK) {
                            // 登录页返回成功时退出
                            RegisterActivity.this.finish();
                        }
                    }
                });
        // The WeChat login button is hidden on this screen.
        getCachedView(R.id.wechatLogin).setVisibility(View.GONE);

        Button loginRegister = topBarLayout.addRightTextButton("密码登录", R.id.top_bar_right_text);

        loginRegister.setTextColor(Color.parseColor("#AEAEAE"));
        loginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Passes the purchase flag on, so the login screen can apply the same VIP
                // follow-up after it logs in.
                intent.putExtra("isBuy", isBuy);
                launcher.launch(intent);
            }
        });

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "", false);
        iwxapi.registerApp("");
        // This is read after the listeners are set, which causes no problem because the click
        // listener reads the field only when it is clicked.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own message. For
     * example, account "abc" has length 3, which is below 6, so it is rejected before the password
     * is read. Only when every check passes does registerWithAccount send the request.
     */
    private final void validateAndSubmit() {
        EditText et_account = (EditText) getCachedView(R.id.et_account);
        String account = et_account.getText().toString();
        if (account.length() == 0) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "请输入账号");
            return;
        }
        if (account.length() < 6) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "账号的长度不能少于6个字符");
            return;
        }
        EditText et_password = (EditText) getCachedView(R.id.et_password);
        String password = et_password.getText().toString();
        if (password.length() == 0) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "请输入密码");
            return;
        }
        if (password.length() < 6) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "密码的长度不能少于6个字符");
            return;
        }
        EditText et_password1 = (EditText) getCachedView(R.id.et_password1);
        // The confirmation must equal the password exactly. There is no trimming, so "abc123 " and
        // "abc123" do not match.
        if (!password.equals(et_password1.getText().toString())) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "密码不一致");
            return;
        }
        // The agreement state is the selected flag of this image, which the agreeLayout branch of
        // registerBtnClick toggles.
        ImageView agreement = (ImageView) getCachedView(R.id.agree);
        if (!agreement.isSelected()) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        registerWithAccount(account, password);
    }

    /**
     * Trades the WeChat auth code for an openid and access token, which go straight to
     * fetchWechatUserInfo. The loading dialog shown here stays up through the later steps. Only a
     * failure path dismisses it, or the register and login callbacks do.
     */
    private final void fetchWechatAccessToken(String code) {
        showLoading("正在登录...");
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                "", "", code);
        // RxLife.toMain delivers results on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks can touch views.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<WechatLoginModel>() {
                    @Override
                    public final void accept(WechatLoginModel response) {
                        String openid = Objects.requireNonNull(response.openid, "response.openid");
                        String access_token = Objects.requireNonNull(response.access_token, "response.access_token");
                        fetchWechatUserInfo(openid, access_token);
                    }
                },

                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showError((LinearLayout) getCachedView(R.id.agreeLayout), "登录失败，请重试");
                    }
                }
        );
    }

    /**
     * Loads the WeChat profile for the openid. A reply with a non-empty errcode counts as failure
     * even when HTTP succeeded. A null or empty errcode hands the profile to registerWithWechat
     * with the loading dialog still shown.
     */
    private final void fetchWechatUserInfo(final String openId, String accessToken) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                accessToken, openId);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<WechatUserInfo>() {
                    @Override
                    public final void accept(WechatUserInfo it) {
                        CharSequence errcode = it.errcode;
                        if (errcode != null) {
                            if (errcode.length() != 0) {
                                dismissLoading();
                                showError((LinearLayout) getCachedView(R.id.agreeLayout), "登录失败，请重试");
                                return;
                            }
                        }

                        registerWithWechat(it);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showError((LinearLayout) getCachedView(R.id.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    /**
     * Reached only from registerWithWechat when the server says the account exists. The password
     * is encrypted here in the same way registerWithWechat built its pwd field. The loading dialog
     * is dismissed on every outcome.
     */
    private final void loginWithAccount(String account, String password) {
        final String encryptedPassword = PasswordUtils.encrypt(password);

        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptedPassword);
        request.add("packageName", App.getContext().getPackageName());

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        RegisterActivity.this.dismissLoading();
                        // Any code other than 200 is a failure. The server's message is shown when
                        // present, and a generic network message otherwise.
                        if (apiModel.getCode() != 200) {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                                return;
                            } else {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), apiModel.getMsg());
                                return;
                            }
                        }
                        Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                        User user = apiModel.getObj();
                        // The saved user keeps the encrypted password, not the plain text.
                        user.setPassword(encryptedPassword);
                        UserManager.getInstance().saveUser(user);
                        // Subscribers are notified of the new login before the screen closes.
                        EventBus.getDefault().post(new UserEvent());

                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                        RegisterActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "登录失败");
                    }
                }
        );
    }

    /**
     * Registers a typed account with loginType "1", while the WeChat path uses "2". The server
     * answers with code 200 for success and code 1 for an account that already exists. Any other
     * code shows the server's message, or a generic one if that is empty.
     */
    private final void registerWithAccount(String account, String password) {
        showLoading("请稍后...");

        final String encryptedPassword = PasswordUtils.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptedPassword);
        request.add("loginType", "1");
        request.add("packageName", App.getContext().getPackageName());


        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        RegisterActivity.this.dismissLoading();
                        if (apiModel.getCode() != 200) {
                            if (apiModel.getCode() == 1) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "账号已存在");
                                return;
                            }
                            if (!TextUtils.isEmpty(apiModel.getMsg())) {
                                RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), apiModel.getMsg());
                                return;
                            }

                            RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                            return;
                        }

                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                        User user = apiModel.getObj();
                        user.setPassword(encryptedPassword);
                        UserManager.getInstance().saveUser(user);

                        EventBus.getDefault().post(new UserEvent());
                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                        RegisterActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                    }
                }
        );
    }

    private final void registerWithWechat(final WechatUserInfo userInfo) {
        // The openid serves as both username and password source, so a later login for the same
        // WeChat user can rebuild the same credentials from the openid alone.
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
                // Success mirrors registerWithAccount: dismiss, save the user with the encrypted
                // password, post UserEvent, maybe open VipActivity, then finish.
                if (apiModel.getCode() == 200) {
                    RegisterActivity.this.dismissLoading();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());

                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                    return;
                }

                // Code 1 means this openid is already registered. The loading dialog is left
                // showing because loginWithAccount dismisses it. loginWithAccount receives the raw
                // openid as the password and encrypts it itself, as this method did.
                if (apiModel.getCode() == 1) {
                    String openid = Objects.requireNonNull(userInfo.openid, "userInfo.openid");
                    loginWithAccount(openid, openid);
                    return;
                }

                dismissLoading();
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.dismissLoading();
                RegisterActivity.this.showMessage((LinearLayout) getCachedView(R.id.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Checks the agreement before any WeChat call. WechatAuthManager.prepare is called before
     * getInstance().login on every attempt. No loading dialog is shown until a code arrives, so
     * the error and cancel callbacks only show a message.
     */
    private final void startWechatLogin() {
        ImageView agree = (ImageView) getCachedView(R.id.agree);
        if (!agree.isSelected()) {
            showError((LinearLayout) getCachedView(R.id.agreeLayout), "请阅读并勾选用户协议");
            return;
        }

        WechatAuthManager.prepare(this, "");
        WechatAuthManager.getInstance().login(new WechatAuthManager.Callback() {

            @Override
            public void onError() {
                RegisterActivity.this.showError((LinearLayout) getCachedView(R.id.agreeLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                RegisterActivity.this.showError((LinearLayout) getCachedView(R.id.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                // The auth code starts the access-token step, which begins the chain described in
                // fetchWechatAccessToken.
                RegisterActivity.this.fetchWechatAccessToken(Objects.requireNonNull(code, "code"));
            }
        });

    }

    // 按 id 缓存已查找过的 View
    public View getCachedView(int id) {
        // The map is created lazily, so the cache works even if this runs before any field setup
        // elsewhere.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = viewCache.get(id);

        // A miss is stored as null. Since get returns null for it again, that id is searched again
        // on every later call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Routes every click on this screen by comparing the clicked view's identity with the cached
     * views. The first match wins, and views that match nothing are ignored. The two eye buttons
     * work the same way on their own fields: the selected flag means visible. After swapping the
     * transformation method, the cursor is put back at the end of the text.
     */
    public final void registerBtnClick(View view) {
        //密码可见
        if (view == getCachedView(R.id.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(R.id.passwordOp);
            // Flipping the flag first means the check below reads the new state. Selected shows
            // the plain text and the "show" icon.
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                passwordOp.setImageResource(R.mipmap.login_password_show);
                ((EditText) getCachedView(R.id.et_password)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordOp.setImageResource(R.mipmap.login_password_hide);
                ((EditText) getCachedView(R.id.et_password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(R.id.et_password)).setSelection(((EditText) getCachedView(R.id.et_password)).length());

            //确定密码可见
        } else if (view == getCachedView(R.id.password1Op)) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) getCachedView(R.id.password1Op);
            // This is the same toggle as above, applied to the confirmation field et_password1.
            password1Op.setSelected(!password1Op.isSelected());
            if (password1Op.isSelected()) {
                password1Op.setImageResource(R.mipmap.login_password_show);
                ((EditText) getCachedView(R.id.et_password1)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password1Op.setImageResource(R.mipmap.login_password_hide);
                ((EditText) getCachedView(R.id.et_password1)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(R.id.et_password1)).setSelection(((EditText) getCachedView(R.id.et_password1)).length());
        } else if (view == getCachedView(R.id.registerBtn)) {
            //注册
            validateAndSubmit();
            //微信登录
        } else if (view == getCachedView(R.id.wechatLogin)) {
            startWechatLogin();
            //选择
        } else if (view == getCachedView(R.id.agreeLayout)) {
            ImageView agree = (ImageView) getCachedView(R.id.agree);
            // This flag is the agreement state that validateAndSubmit and startWechatLogin check.
            // The icon is set from the flag after it is flipped.
            agree.setSelected(!agree.isSelected());
            agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == getCachedView(R.id.userAgreement)) {
            // PrivacyActivity is opened with 1 for the user agreement and 0 for the privacy
            // policy.
            PrivacyActivity.Companion.start(this, 1);
        } else if (view == getCachedView(R.id.privacyPolicy)) {
            PrivacyActivity.Companion.start(this, 0);
        }
    }
}
