package com.norvarel.open.biz.login.ui;

import android.content.Context;

import com.norvarel.open.biz.account.UserModel;

/**
 * Stand-in for the login SDK's UI bridge, which the app implements and registers in
 * META-INF/services; the SDK's pages call it.
 */
public interface b {
    /** An agreement link was tapped. */
    void a(Context context, int agreementType, String agreementUrl);

    /** Customer service was tapped. */
    void a(Context context);

    /** Save the user. */
    void a(Context context, UserModel userModel);

    /** The saved user. */
    UserModel a();

    /** Login succeeded. */
    void a(Context context, String loginSource, String loginWay);

    /** The user logged out. */
    void b(Context context);

    /** The lab entry was tapped. */
    void c(Context context);
}
