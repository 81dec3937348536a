package com.norvarel.open.biz.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvarel.framework.core.security.Md5Utils;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.b;
import com.norvarel.platform.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the login SDK's API (a sign-in service, not rebuilt here). Its accounts live on
 * this device, one per phone number, kept by token in SharedPreferences. Phone logins use the
 * device's own number (TelephonyManager). Results arrive on the main thread; b() cancels those
 * still on their way.
 */
public class a {
    private static final String TAG = "LoginSdk";
    private static final a INSTANCE = new a();
    private static final Gson GSON = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<com.norvarel.open.biz.login.callback.a<?>> pending = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    /** Fast-login init: logs whether the device has a number to log in with. */
    public void a(Context context) {
        LogUtils.info(TAG, TextUtils.isEmpty(devicePhone(context)) ? "fast login unavailable: no phone number"
                : "fast login ready");
    }

    /** Fast login with the device's number. */
    public void b(Context context, com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback) {
        phoneLogin(context, callback);
    }

    /** Silent login with the device's number. */
    public void c(Context context, com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback) {
        phoneLogin(context, callback);
    }

    /** The user behind a token. */
    public void b(Context context, String token, com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback) {
        deliver(callback, account(context, token));
    }

    /** Binds WeChat to the user behind a token. */
    public void a(Context context, String token, com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback) {
        UserModel user = account(context, token);
        if (user != null) {
            user.b(1);
            saveAccount(context, user);
        }
        deliver(callback, user);
    }

    /** Releases the SDK: results still on their way are cancelled. */
    public void b() {
        List<com.norvarel.open.biz.login.callback.a<?>> cancelled = new ArrayList<>(pending);
        pending.clear();
        for (com.norvarel.open.biz.login.callback.a<?> callback : cancelled) {
            callback.a();
        }
    }

    /** Logs in the phone number, making its account on first use. */
    public UserModel login(Context context, String phone) {
        String token = Md5Utils.getStringMd5("token:" + phone);
        UserModel user = account(context, token);
        if (user == null) {
            String memberId = String.valueOf(Long.parseLong(Md5Utils.getStringMd5(phone).substring(0, 8), 16));
            String tail = phone.substring(Math.max(0, phone.length() - 4));
            user = new UserModel(memberId, token, "用户" + tail, phone);
            saveAccount(context, user);
        }
        return user;
    }

    public void saveAccount(Context context, UserModel user) {
        accounts(context).edit().putString(user.e(), GSON.toJson(user)).commit();
    }

    private UserModel account(Context context, String token) {
        String json = token == null ? null : accounts(context).getString(token, null);
        return json == null ? null : GSON.fromJson(json, UserModel.class);
    }

    private static SharedPreferences accounts(Context context) {
        return context.getApplicationContext().getSharedPreferences("login_sdk_accounts", Context.MODE_PRIVATE);
    }

    private void phoneLogin(Context context, com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback) {
        String phone = devicePhone(context);
        if (TextUtils.isEmpty(phone)) {
            answer(callback, null, new LoginApiException(1001, "无法获取本机号码"));
            return;
        }
        UserModel user = login(context, phone);
        ServiceManager.getService(b.class).a(context, user);
        deliver(callback, user);
    }

    private static String devicePhone(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private void deliver(com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback, UserModel user) {
        answer(callback, user, new LoginApiException(401, "用户不存在或登录已失效"));
    }

    /** Answers on the main thread: with the user, or with the error when there is none. */
    private void answer(final com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>> callback,
                        final UserModel user, final LoginApiException error) {
        pending.add(callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(callback)) {
                    return;
                }
                if (user != null) {
                    callback.a(new com.norvarel.open.biz.login.repository.a<>(0, user));
                } else {
                    callback.a(error);
                }
            }
        });
    }
}
