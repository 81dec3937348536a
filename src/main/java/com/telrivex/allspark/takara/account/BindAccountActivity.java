/*
 * Shows four buttons for account binding actions. Each click handler calls one private method that
 * first checks c.b(); only when that returns true does it hand the activity to d or to the login
 * singleton, and otherwise it shows a toast saying the user account is not logged in. The WeChat
 * bind call reports failure or success by toast through a callback. onDestroy calls b() on the
 * same singleton before the framework teardown. Every method brackets its body with MethodBeat.i
 * and MethodBeat.o using one shared number, so any added exit path needs its own o call.
 */
package com.telrivex.allspark.takara.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telrivex.shengba.R;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.a;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.d;
import com.norvarel.open.qbase.account.c;
import com.qtt.perfmonitor.trace.core.MethodBeat;

public class BindAccountActivity extends AppCompatActivity {

    /**
     * Holds this activity so the callbacks in bindWeChat can show toasts, since inside those
     * anonymous classes this names the callback, not the activity.
     */
    private Context activity;
    public static void start(Context context){
        MethodBeat.i(618);
        // The explicit intent carries no extras, so the screen reads nothing from its caller.
        context.startActivity(new Intent(context,BindAccountActivity.class));
        MethodBeat.o(618);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MethodBeat.i(622);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_bind_account);
        // textView3 to textView6 map to the account page, WeChat binding, phone binding and
        // account detail, in that order.
        findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(613);
                openAccountPage();
                MethodBeat.o(613);
            }
        });

        findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(631);
                bindWeChat();
                MethodBeat.o(631);
            }
        });
        findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(611);
                openPhoneBinding();
                MethodBeat.o(611);
            }
        });
        findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(647);
                openAccountDetail();
                MethodBeat.o(647);
            }
        });
        MethodBeat.o(622);
    }

    private void openAccountPage() {
        MethodBeat.i(626);
        if (c.b()){
            d.b(this);
        }else{
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(626);
    }

    /**
     * 绑定微信
     */
    private void bindWeChat() {
        MethodBeat.i(628);
        if (c.b()){
            // The empty no-arg a() means that callback outcome shows nothing.
            com.norvarel.open.biz.login.a.a().a(this,c.d(), new a<com.norvarel.open.biz.login.repository.a<UserModel>>() {

                @Override
                public void a() {

                }

                @Override
                public void a(Throwable throwable) {
                    MethodBeat.i(619);
                    // The cast expects every failure here to be a LoginApiException; the toast
                    // joins its code and message with a colon, so code 5 with message x reads 5:x.
                    LoginApiException exception = (LoginApiException) throwable;
                    Toast.makeText(activity, exception.code + ":" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    MethodBeat.o(619);
                }

                @Override
                public void a(com.norvarel.open.biz.login.repository.a<UserModel> response) {
                    MethodBeat.i(616);
                    Toast.makeText(activity, "绑定微信成功", Toast.LENGTH_SHORT).show();
                    MethodBeat.o(616);
                }
            });
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(628);
    }

    private void openPhoneBinding() {
        MethodBeat.i(630);
        if (c.b()){
            d.a(this, 10011);
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(630);
    }

    private void openAccountDetail() {
        MethodBeat.i(632);
        if (c.b()){
            // The flag is true when c.c().f() is non-empty or c.c().a() is true; for example, f()
            // returning an empty string with a() false passes false.
            d.a(this, !TextUtils.isEmpty(c.c().f()) || c.c().a());
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(632);
    }

    @Override
    protected void onDestroy() {
        MethodBeat.i(633);
        // Runs before super.onDestroy, while the activity is still alive.
        com.norvarel.open.biz.login.a.a().b();
        super.onDestroy();
        MethodBeat.o(633);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MethodBeat.at(this, hasFocus);
    }
}
