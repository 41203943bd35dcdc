package com.fenrivia.electrician.question;

/**
 * View ids used by the login, register and feedback screens.
 */
public final class ResIds {
    public static final int topBar = R.id.topBar;
    public static final int tvSubmit = R.id.tvSubmit;
    public static final int et_account = R.id.et_account;
    public static final int et_password = R.id.et_password;
    public static final int et_password1 = R.id.et_password1;
    public static final int agree = R.id.agree;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int loginBtn = R.id.loginBtn;
    public static final int registerBtn = R.id.registerBtn;
    public static final int passwordOp = R.id.passwordOp;
    public static final int password1Op = R.id.password1Op;
    public static final int privacyPolicy = R.id.privacyPolicy;
    public static final int userAgreement = R.id.userAgreement;
    public static final int wechatLogin = R.id.wechatLogin;

    private ResIds() {
    }
}
