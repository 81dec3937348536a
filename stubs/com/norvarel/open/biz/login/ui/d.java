package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the login SDK's page launcher: every page is one plain LoginPageActivity.
 */
public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** The login page. */
    public void a(Context context, com.norvarel.open.biz.login.ui.base.b options) {
        context.startActivity(page(context, LoginPageActivity.PAGE_LOGIN));
    }

    /** The profile page of the token's user. */
    public static void a(Context context, String token) {
        context.startActivity(page(context, LoginPageActivity.PAGE_PROFILE).putExtra(LoginPageActivity.EXTRA_TOKEN, token));
    }

    /** The account page. */
    public static void b(Context context) {
        context.startActivity(page(context, LoginPageActivity.PAGE_ACCOUNT));
    }

    /** Phone binding, answered through onActivityResult with requestCode. */
    public static void a(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(page(context, LoginPageActivity.PAGE_BIND_PHONE), requestCode);
    }

    /** The account detail page. */
    public static void a(Context context, boolean hasPhone) {
        context.startActivity(page(context, LoginPageActivity.PAGE_ACCOUNT_DETAIL).putExtra(LoginPageActivity.EXTRA_HAS_PHONE, hasPhone));
    }

    /** The settings page. */
    public static void c(Context context) {
        context.startActivity(page(context, LoginPageActivity.PAGE_SETTINGS));
    }

    private static Intent page(Context context, String page) {
        return new Intent(context, LoginPageActivity.class).putExtra(LoginPageActivity.EXTRA_PAGE, page);
    }
}
