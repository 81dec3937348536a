package com.norvarel.open.qbase.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvarel.framework.core.common.App;
import com.norvarel.open.biz.account.UserModel;

/**
 * Stand-in for the login SDK's stored user, kept as JSON in SharedPreferences: a(user) saves
 * (null clears), b() whether one is logged in, c() the user, d() its token.
 */
public final class c {
    private static final Gson GSON = new Gson();

    private c() {
    }

    private static SharedPreferences preferences() {
        return App.get().getSharedPreferences("login_sdk_user", Context.MODE_PRIVATE);
    }

    public static void a(UserModel user) {
        preferences().edit().putString("user", user == null ? null : GSON.toJson(user)).commit();
    }

    public static boolean b() {
        return c() != null;
    }

    public static UserModel c() {
        String json = preferences().getString("user", null);
        return json == null ? null : GSON.fromJson(json, UserModel.class);
    }

    public static String d() {
        UserModel user = c();
        return user == null ? null : user.e();
    }
}
