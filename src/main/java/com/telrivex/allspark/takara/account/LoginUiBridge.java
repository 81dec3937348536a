/*
 * Serves as the framework's singleton implementation of b, answering login UI callbacks. Three of
 * its methods only show toasts, a(Context, UserModel) stores a user through c.a, and a() reads it
 * back from c.c(). When login completes, the three-argument a finishes the context if it is an
 * Activity, posts b(1), and shows memberId and loginWay. It then fetches the user by a().e() and
 * copies four values onto the current model before storing it again. b(Context) posts b(2) with a
 * user-exit toast; both posts make LoginDemoActivity refresh its status text.
 */
package com.telrivex.allspark.takara.account;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.a;
import com.norvarel.open.biz.login.ui.b;
import com.norvarel.open.qbase.account.c;
import com.qtt.perfmonitor.trace.core.MethodBeat;

import org.greenrobot.eventbus.EventBus;

/**
 * ui事件回调
 */
@QkServiceDeclare(api = b.class, singleton = true)
public class LoginUiBridge implements b {

    @Override
    public void a(Context context, int agreementType, String agreementUrl) {
        MethodBeat.i(641);
        Toast.makeText(context, "用户协议:" + agreementUrl, Toast.LENGTH_SHORT).show();
        MethodBeat.o(641);
    }

    @Override
    public void a(Context context) {
        MethodBeat.i(643);
        Toast.makeText(context, "客服", Toast.LENGTH_SHORT).show();
        MethodBeat.o(643);
    }

    @Override
    public void a(Context context, UserModel userModel) {
        MethodBeat.i(644);
        c.a(userModel);
        MethodBeat.o(644);
    }

    @Override
    public UserModel a() {
        MethodBeat.i(645);
        UserModel userModel = c.c();
        MethodBeat.o(645);
        return userModel;
    }

    @Override
    public void a(final Context context, String loginSource, final String loginWay) {
        MethodBeat.i(646);

        // Other kinds of context are not finished but still get the event and the toast.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        EventBus.getDefault().post(new com.norvarel.open.qbase.account.b(1));

        Toast.makeText(context, "用户信息 memberId = " + c.c().d()
                + ",loginWay:" + loginWay, Toast.LENGTH_SHORT).show();

        // 登录后拉取最新用户信息并合并到本地用户
        com.norvarel.open.biz.login.a.a().b(context, a().e(), new a<com.norvarel.open.biz.login.repository.a<UserModel>>() {

            // The no-arg outcome leaves the stored user unchanged, and a failure is only logged
            // under bridge.
            @Override
            public void a() {

            }

            @Override
            public void a(Throwable throwable) {
                MethodBeat.i(657);
                com.norvarel.platform.log.a.a("bridge", "onFailed");
                MethodBeat.o(657);
            }

            @Override
            public void a(com.norvarel.open.biz.login.repository.a<UserModel> response) {
                MethodBeat.i(656);
                UserModel userModel = response.c;

                // Qualified with LoginUiBridge.this because inside this callback a bare a() would
                // resolve to the callback's own empty a().
                UserModel model = LoginUiBridge.this.a() ;
                // The two booleans become ints, so h() true gives model.b(1) and a() false gives
                // model.a(0).
                model.b(userModel.h() ? 1 : 0);
                model.a(userModel.a() ? 1 : 0);
                model.b(userModel.c());
                model.a(userModel.b());

                // Stores the merged model through c.a, the same path the UI's own save callback
                // uses.
                LoginUiBridge.this.a(context, model);
                MethodBeat.o(656);
            }
        });

        MethodBeat.o(646);

    }

    @Override
    public void b(Context context) {
        MethodBeat.i(649);
        EventBus.getDefault().post(new com.norvarel.open.qbase.account.b(2));
        Toast.makeText(context, "用户退出", Toast.LENGTH_SHORT).show();
        MethodBeat.o(649);
    }

    @Override
    public void c(Context context) {
        MethodBeat.i(652);
        Toast.makeText(context, "跳转趣实验", Toast.LENGTH_SHORT).show();
        MethodBeat.o(652);
    }

}
