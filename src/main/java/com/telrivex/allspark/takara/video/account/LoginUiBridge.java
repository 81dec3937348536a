/*
 * Implements interface b as callbacks for login screens. Some of these only show toasts; others
 * keep the stored UserModel in step through c. After a login it closes the calling activity, posts
 * an account event of type b with 1 (logout posts 2), fetches fresh user data, and copies four
 * fields into the stored model.
 */
package com.telrivex.allspark.takara.video.account;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.b;
import com.norvarel.open.qbase.account.c;
import com.qtt.perfmonitor.trace.core.MethodBeat;

import org.greenrobot.eventbus.EventBus;

/**
 * The annotation declares this class as a singleton implementation of b.
 */
@QkServiceDeclare(api = b.class, singleton = true)
public class LoginUiBridge implements b {
  @Override
  public void a(Context context, int position, String url) {
    MethodBeat.i(362);
    Toast.makeText(context, "\u7528\u6237\u534f\u8bae:" + url, Toast.LENGTH_SHORT).show();
    MethodBeat.o(362);
  }

  @Override
  public void a(Context context) {
    MethodBeat.i(363);
    Toast.makeText(context, "\u5ba2\u670d", Toast.LENGTH_SHORT).show();
    MethodBeat.o(363);
  }

  @Override
  public void a(Context context, UserModel userModel) {
    MethodBeat.i(364);
    c.a(userModel);
    MethodBeat.o(364);
  }

  @Override
  public UserModel a() {
    MethodBeat.i(366);
    UserModel userModel = c.c();
    MethodBeat.o(366);
    return userModel;
  }

  @Override
  public void a(final Context context, String openId, String loginWay) {
    MethodBeat.i(370);
    if (context instanceof Activity) {
      ((Activity) context).finish();
    }
    // LoginDemoActivity.onEvent receives this event if it is registered and refreshes its text.
    EventBus.getDefault().post(new com.norvarel.open.qbase.account.b(1));
    Toast.makeText(context, "\u7528\u6237\u4fe1\u606f memberId = " + c.c().d() + ",loginWay:" + loginWay, Toast
        .LENGTH_SHORT).show();
    com.norvarel.open.biz.login.a.a()
     .b(context, a().e(), new com.norvarel.open.biz.login.callback.a<com.norvarel
         .open.biz.login.repository.a<UserModel>>() {
       @Override
       public void a(com.norvarel.open.biz.login.repository.a<UserModel> userModelObjectResult) {
         MethodBeat.i(380);
         UserModel userModel = userModelObjectResult.c;
         UserModel accountManagerModel = LoginUiBridge.this.a();
         // Each boolean is stored as 1 or 0. For example, h() true and a() false give b(1) and
         // a(0). The updated model is then passed to c.a.
         accountManagerModel.b(userModel.h() ? 1 : 0);
         accountManagerModel.a(userModel.a() ? 1 : 0);
         accountManagerModel.b(userModel.c());
         accountManagerModel.a(userModel.b());
         LoginUiBridge.this.a(context, accountManagerModel);
         MethodBeat.o(380);
       }

       @Override
       public void a(Throwable throwable) {
         MethodBeat.i(382);
         com.norvarel.platform.log.a.a("bridge", "onFailed");
         MethodBeat.o(382);
       }

       @Override
       public void a() {
       }
     });
    MethodBeat.o(370);
  }

  @Override
  public void b(Context context) {
    MethodBeat.i(372);
    EventBus.getDefault().post(new com.norvarel.open.qbase.account.b(2));
    Toast.makeText(context, "\u7528\u6237\u9000\u51fa", Toast.LENGTH_SHORT).show();
    MethodBeat.o(372);
  }

  @Override
  public void c(Context context) {
    MethodBeat.i(374);
    Toast.makeText(context, "\u8df3\u8f6c\u8da3\u5b9e\u9a8c", Toast.LENGTH_SHORT).show();
    MethodBeat.o(374);
  }
}
