/*
 * Shows login state in a text view, binds nine views to account actions, and asks for runtime
 * permissions in two rounds. Login state is read through c.b() and c.c(). The text is refreshed at
 * startup and whenever an EventBus event of type b arrives on the main thread, so the activity
 * registers in onCreate and unregisters in onDestroy. Login calls go through the object from
 * com.norvarel.open.biz.login.a.a(), whose callbacks have three a overloads: one for a result, one
 * for a Throwable, and one with no argument. The batched permission request waits for the
 * READ_PHONE_STATE result; onRequestPermissionsResult then sends it from pendingPermissions.
 */
package com.telrivex.allspark.takara.video.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivex.shengba.R;
import com.telrivex.allspark.takara.account.BindAccountActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.d;
import com.norvarel.open.qbase.account.b;
import com.norvarel.open.qbase.account.c;
import com.qtt.perfmonitor.trace.core.MethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDemoActivity extends AppCompatActivity {

  /**
   * Assigned in onCreate before the first refreshUserInfo call, because refreshUserInfo and
   * onEvent write to it without a null check.
   */
  TextView userInfoText;
  /**
   * Holds the denied batch while the code-1 request is open. It is non-null only from onCreate
   * until the first code-1 result, which sends it with code 10 and clears it.
   */
  String[] pendingPermissions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    MethodBeat.i(357);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_layout);
    // READ_PHONE_STATE is requested on its own with code 1, and again below in the batch with code
    // 10 once this request has its result, so the user may see it twice.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new
          String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }
    // Registering here lets onEvent receive events posted elsewhere, including those from
    // LoginUiBridge; onDestroy undoes it.
    EventBus.getDefault().register(this);
    userInfoText = findViewById(R.id.userInfo);

    findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(391);
        showLoginDialog();
        MethodBeat.o(391);
      }
    });
    findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(377);
        openAccountSettings();
        MethodBeat.o(377);
      }
    });
    findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(395);
        openAccountManager();
        MethodBeat.o(395);
      }
    });
    findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(383);
        showNotSupported();
        MethodBeat.o(383);
      }
    });
    findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(403);
        openBindAccount();
        MethodBeat.o(403);
      }
    });
    findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(388);
        showUserName();
        MethodBeat.o(388);
      }
    });
    findViewById(R.id.textView7).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(396);
        showLoginPageHint();
        MethodBeat.o(396);
      }
    });
    findViewById(R.id.textView8).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(345);
        openAccountService();
        MethodBeat.o(345);
      }
    });

    findViewById(R.id.textView11).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MethodBeat.i(327);
        silentLogin();
        MethodBeat.o(327);
      }
    });

    // Runs after userInfoText is set, so the screen shows the current state before any event
    // arrives.
    refreshUserInfo();

    String[] permissions = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CHANGE_NETWORK_STATE
    };

    // Only permissions not yet granted are collected. If just the two storage permissions are
    // missing, the list has two entries, the first check below is false, and both are requested at
    // once with code 10. If none are missing, no request is made.
    List<String> deniedPermissions = new ArrayList<>();
    for (String s : permissions) {
      if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.add(s);
      }
    }
    if (deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
      // The code-1 request is still open and a second one would be refused, so the batch waits
      // for its result.
      pendingPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
    } else if (!deniedPermissions.isEmpty()) {
      ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions
          .size()]), 10);
    }
    MethodBeat.o(357);
  }

  /**
   * Callback paths: a null response does nothing. A response whose field a is 0 shows the memberId
   * of its UserModel and closes the activity. Any other code, or a Throwable, shows a failure
   * toast. The no-argument overload shows a third toast.
   */
  public void silentLogin() {
    MethodBeat.i(359);
    com.norvarel.open.biz.login.a.a()
     .c(this, new com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>>() {
       @Override
       public void a(com.norvarel.open.biz.login.repository.a<UserModel> modelResponse) {
         MethodBeat.i(340);
         if (null != modelResponse) {
           int code = modelResponse.a;
           if (code == 0) {
             Toast.makeText(LoginDemoActivity.this, "\u9759\u9ed8\u767b\u5f55\u6210\u529f memberId = " + modelResponse.c.d(), Toast
                 .LENGTH_SHORT).show();
             // Closing the activity leads to onDestroy, which unregisters from EventBus.
             finish();
           } else {
             Toast.makeText(LoginDemoActivity.this, "\u9759\u9ed8\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
           }
         }
         MethodBeat.o(340);
       }

       @Override
       public void a(Throwable throwable) {
         MethodBeat.i(342);
         Toast.makeText(LoginDemoActivity.this, "\u9759\u9ed8\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
         MethodBeat.o(342);
       }

       @Override
       public void a() {
         MethodBeat.i(343);
         Toast.makeText(LoginDemoActivity.this, "\u9759\u9ed8\u767b\u5f55\u53d6\u6d88", Toast.LENGTH_SHORT).show();
         MethodBeat.o(343);
       }
     });
    MethodBeat.o(359);
  }

  /**
   * Returns {width, height} in pixels. It starts from DisplayMetrics and then, by API level,
   * replaces them by reflection. API 14 to 16 reads getRawWidth and getRawHeight. API 17 and up
   * reads getRealSize. Below 14 the metrics stay as they are.
   */
  public static int[] getScreenSize(Context context) {
    MethodBeat.i(365);
    int[] screenSize = new int[2];
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);

    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;

    // Prefer the raw/real display size, including system decorations, where the API provides it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
        && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // If reflection throws, the exception is swallowed and width and height keep the
      // DisplayMetrics values.
      try {
        width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
        height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
      } catch (Exception e) {
      }
    }
    // Checked separately from the branch above; the two API ranges do not overlap, so at most one
    // reflection path runs.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        Point realSize = new Point();
        Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
        width = realSize.x;
        height = realSize.y;
      } catch (Exception e) {
      }
    }
    screenSize[0] = width;
    screenSize[1] = height;
    MethodBeat.o(365);
    return screenSize;
  }

  /**
   * Only request code 1 is handled; results for code 10 pass through with no action.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
      grantResults) {
    MethodBeat.i(368);
    switch (requestCode) {
      case 1: {
        // An empty grantResults, which happens when the request is interrupted, is treated the
        // same as a denial.
        if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          Toast.makeText(this, "get permissions fail", Toast.LENGTH_SHORT).show();
        }
        // The batch is sent whether or not phone state was granted. Clearing it afterwards keeps a
        // second code-1 result from sending the batch again.
        if (pendingPermissions != null) {
          ActivityCompat.requestPermissions(this, pendingPermissions, 10);
          pendingPermissions = null;
        }
      }
    }
    MethodBeat.o(368);
  }

  @Override
  protected void onStart() {
    MethodBeat.i(369);
    super.onStart();
    MethodBeat.o(369);
  }

  @Override
  protected void onStop() {
    MethodBeat.i(371);
    super.onStop();
    MethodBeat.o(371);
  }

  /**
   * Runs on the main thread, so it can update userInfoText directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(b event) {
    MethodBeat.i(373);
    refreshUserInfo();
    MethodBeat.o(373);
  }

  /**
   * The memberId is read from c.c() only after c.b() returns true.
   */
  private void refreshUserInfo() {
    MethodBeat.i(375);
    String info;
    if (c.b()) {
      UserModel userModel = c.c();
      info = "--\u7528\u6237\u72b6\u6001\uff1a\u5df2\u767b\u5f55\uff0cmemberID = " + userModel.d();
    } else {
      info = "--\u7528\u6237\u72b6\u6001\uff1a\u672a\u767b\u5f55";
    }
    userInfoText.setText(info);
    MethodBeat.o(375);
  }

  private void showLoginDialog() {
    MethodBeat.i(376);
    d.a().a(this, new com.norvarel.open.biz.login.ui.base.b());
    MethodBeat.o(376);
  }

  /**
   * This action and the ones below (account manager, bind, user name, service) check c.b() first
   * and otherwise only show the same toast. So c.c() is never read in them unless that check
   * passes.
   */
  private void openAccountSettings() {
    MethodBeat.i(378);
    if (c.b()) {
      d.a(this, c.c().e());
    } else {
      Toast.makeText(this, "\u7528\u6237\u8d26\u53f7\u5c1a\u672a\u767b\u5f55", Toast.LENGTH_SHORT).show();
    }
    MethodBeat.o(378);
  }

  private void openAccountManager() {
    MethodBeat.i(379);
    if (c.b()) {
      d.b(this);
    } else {
      Toast.makeText(this, "\u7528\u6237\u8d26\u53f7\u5c1a\u672a\u767b\u5f55", Toast.LENGTH_SHORT).show();
    }
    MethodBeat.o(379);

  }

  private void showNotSupported() {
    MethodBeat.i(381);
    Toast.makeText(this, "\u6682\u4e0d\u652f\u6301", Toast.LENGTH_SHORT).show();
    MethodBeat.o(381);
  }

  private void openBindAccount() {
    MethodBeat.i(384);
    if (c.b()) {
      BindAccountActivity.start(this);
    } else {
      Toast.makeText(this, "\u7528\u6237\u8d26\u53f7\u5c1a\u672a\u767b\u5f55", Toast.LENGTH_SHORT).show();
    }
    MethodBeat.o(384);
  }

  private void showUserName() {
    MethodBeat.i(386);
    if (c.b()) {
      // The result's field c is used without a null check; the Throwable path shows the
      // exception's message.
      com.norvarel.open.biz.login.a.a()
       .b(this, c.c()
                 .e(), new com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository
                 .a<UserModel>>() {
         @Override
         public void a(com.norvarel.open.biz.login.repository.a<UserModel> objectResult) {
           MethodBeat.i(356);
           UserModel userModel = objectResult.c;
           Toast.makeText(LoginDemoActivity.this, userModel.b(), Toast.LENGTH_SHORT).show();
           MethodBeat.o(356);
         }

         @Override
         public void a(Throwable throwable) {
           MethodBeat.i(358);
           Toast.makeText(LoginDemoActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
           MethodBeat.o(358);
         }

         @Override
         public void a() {
         }
       });
    } else {
      Toast.makeText(this, "\u7528\u6237\u8d26\u53f7\u5c1a\u672a\u767b\u5f55", Toast.LENGTH_SHORT).show();
    }
    MethodBeat.o(386);
  }

  private void showLoginPageHint() {
    MethodBeat.i(387);
    Toast.makeText(this, "\u8bf7\u5728\u767b\u5f55\u9875\u64cd\u4f5c\uff0c\u4e0d\u5355\u72ec\u63d0\u4f9b\u5165\u53e3", Toast.LENGTH_SHORT).show();
    MethodBeat.o(387);

  }

  private void openAccountService() {
    MethodBeat.i(389);
    if (c.b()) {
      d.c(this);
    } else {
      Toast.makeText(this, "\u7528\u6237\u8d26\u53f7\u5c1a\u672a\u767b\u5f55", Toast.LENGTH_SHORT).show();
    }
    MethodBeat.o(389);
  }

  /**
   * Unregisters before super so no event reaches onEvent while the activity is torn down.
   */
  @Override
  protected void onDestroy() {
    MethodBeat.i(390);
    EventBus.getDefault().unregister(this);
    com.norvarel.open.biz.login.a.a().b();
    super.onDestroy();
    MethodBeat.o(390);
  }

  /**
   * Dispatches on the view id. Only textView9 and textView10 trigger work; any other id falls
   * through to the empty default.
   */
  public void onClick(View view) {
    MethodBeat.i(392);
    switch (view.getId()) {
      case R.id.textView9:
        initFastLogin();
        break;
      case R.id.textView10:
        fastLogin();
        break;
      default:
    }
    MethodBeat.o(392);

  }

  private void initFastLogin() {
    MethodBeat.i(393);
    com.norvarel.platform.log.a.b("qttTag", "fastLoginInit");
    com.norvarel.open.biz.login.a.a().a(this);
    MethodBeat.o(393);
  }

  private void fastLogin() {
    MethodBeat.i(394);
    com.norvarel.platform.log.a.b("qttTag", "fastLogin");
    // Both callbacks only log under the "qttTag" tag; nothing on screen changes.
    com.norvarel.open.biz.login.a.a().b(this, new com.norvarel.open.biz.login.callback.a<com.norvarel.open.biz.login.repository.a<UserModel>>() {
      @Override
      public void a(com.norvarel.open.biz.login.repository.a<UserModel> result) {
        MethodBeat.i(332);
        com.norvarel.platform.log.a.b("qttTag", "onSuccess. userModel:" + result.c.toString());
        MethodBeat.o(332);
      }

      @Override
      public void a(Throwable throwable) {
        MethodBeat.i(334);
        com.norvarel.platform.log.a.b("qttTag", "onFailed");
        MethodBeat.o(334);
      }

      @Override
      public void a() {
      }
    });
    MethodBeat.o(394);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Uses MethodBeat.at instead of an i/o pair and passes the focus flag through.
    MethodBeat.at(this, hasFocus);
  }
}
