/*
 * Runs a demo screen for login actions and writes the login status into userInfoView. onCreate
 * wires nine buttons to private actions that go to d, the login singleton or BindAccountActivity;
 * five of them are gated on c.b() with a not-logged-in toast otherwise. The activity is registered
 * with EventBus from onCreate to onDestroy, and each b event delivered to onEvent re-runs
 * refreshUserInfo, so posts such as LoginUiBridge's keep the status text current. Runtime
 * permissions are asked in two steps: READ_PHONE_STATE with request code 1, then the rest with
 * code 10, chained through pendingPermissions in onRequestPermissionsResult.
 */
package com.telrivex.allspark.takara.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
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
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.a;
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
     * Set once in onCreate and written only by refreshUserInfo.
     */
    TextView userInfoView;
    /**
     * Non-null only when onCreate deferred its batch until the code-1 result arrives;
     * onRequestPermissionsResult sends it once and clears it.
     */
    String[] pendingPermissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MethodBeat.i(650);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // An ungranted READ_PHONE_STATE is asked for here with code 1, and again in the batch
        // below with code 10 once this request has its result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Must be balanced by the unregister in onDestroy; onEvent is only delivered while
        // registered.
        EventBus.getDefault().register(this);
        userInfoView = findViewById(R.id.userInfo);
        findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(659);
                openLoginUi();
                MethodBeat.o(659);
            }
        });

        findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(648);
                openUserProfile();
                MethodBeat.o(648);
            }
        });
        findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(663);
                openLoginDialog();
                MethodBeat.o(663);
            }
        });
        findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(653);
                showNotSupported();
                MethodBeat.o(653);
            }
        });
        findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(667);
                openBindAccount();
                MethodBeat.o(667);
            }
        });
        findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(654);
                bindAccount();
                MethodBeat.o(654);
            }
        });
        findViewById(R.id.textView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(666);
                showEntryUnavailable();
                MethodBeat.o(666);
            }
        });
        findViewById(R.id.textView8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(629);
                openLoginSettings();
                MethodBeat.o(629);
            }
        });
        findViewById(R.id.textView11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(610);
                silentLogin();
                MethodBeat.o(610);
            }
        });
        // Runs after userInfoView is found, since it writes to that view.
        refreshUserInfo();
        // Six permissions are checked; READ_PHONE_STATE is among them, so it decides below whether
        // this batch is deferred.
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE};

        // Collects only the permissions not yet granted. For example, with READ_PHONE_STATE
        // granted and only the two location permissions missing, need holds those two and they are
        // requested at once with code 10.
        List<String> need = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
            }
        }
        if (need.contains(Manifest.permission.READ_PHONE_STATE)) {
            // The code-1 request is still open and a second one would be refused, so the batch
            // waits for its result.
            pendingPermissions = need.toArray(new String[need.size()]);
        } else if (!need.isEmpty()) {
            // The switch in onRequestPermissionsResult has no case for code 10, so this result
            // produces no reaction here.
            ActivityCompat.requestPermissions(this, need.toArray(new String[need.size()]), 10);
        }

        MethodBeat.o(650);
    }

    /**
     * Three outcomes reach the callback: the no-arg a() shows a cancel toast, a(Throwable) shows a
     * failure toast, and a(response) checks response.a. A null response shows nothing.
     */
    public void silentLogin() {
        MethodBeat.i(651);
        com.norvarel.open.biz.login.a.a().c(this, new a<com.norvarel.open.biz.login.repository.a<UserModel>>() {
            @Override
            public void a() {
                MethodBeat.i(625);
                Toast.makeText(LoginDemoActivity.this, "静默登录取消", Toast.LENGTH_SHORT).show();
                MethodBeat.o(625);
            }

            @Override
            public void a(Throwable throwable) {
                MethodBeat.i(624);
                Toast.makeText(LoginDemoActivity.this, "静默登录失败", Toast.LENGTH_SHORT).show();
                MethodBeat.o(624);
            }

            @Override
            public void a(com.norvarel.open.biz.login.repository.a<UserModel> response) {
                MethodBeat.i(620);
                if (response != null) {
                    // Only an a of 0 counts as success, and the toast then adds response.c.d() as
                    // memberId; any other value shows the failure toast.
                    if (response.a == 0) {
                        Toast.makeText(LoginDemoActivity.this, "静默登录成功 memberId = " + response.c.d(), Toast.LENGTH_SHORT).show();
                        // The screen closes only on the success branch; cancel and failure keep it
                        // open.
                        LoginDemoActivity.this.finish();
                    } else {
                        Toast.makeText(LoginDemoActivity.this, "静默登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
                MethodBeat.o(620);
            }
        });
        MethodBeat.o(651);
    }

    /**
     * Returns {width, height} in pixels. It starts from getMetrics, then on API 14 to 16 takes
     * getRawWidth and getRawHeight by reflection, and on API 17 and up takes getRealSize by
     * reflection; the two ranges do not overlap, so at most one override applies. Any reflective
     * exception is swallowed and keeps what was already set, so if only getRawHeight throws, the
     * width is already raw while the height stays from getMetrics.
     */
    public static int[] getScreenSize(Context context) {
        MethodBeat.i(655);
        int[] result = new int[2];
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }
        result[0] = widthPixels;
        result[1] = heightPixels;
        MethodBeat.o(655);
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MethodBeat.i(658);
        switch (requestCode) {
            case 1:
                // An empty grantResults counts as a failure too, as does a denial of the first
                // entry.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(LoginDemoActivity.this, "get permissions fail",Toast.LENGTH_SHORT).show();
                }
                // The deferred batch is sent whether or not the phone-state permission was
                // granted; since it was collected before that answer, it still lists
                // READ_PHONE_STATE.
                if (pendingPermissions != null) {
                    ActivityCompat.requestPermissions(this, pendingPermissions, 10);
                    // Cleared so a later code-1 result cannot send the batch again.
                    pendingPermissions = null;
                }
                break;
        }
        MethodBeat.o(658);
    }
    @Override
    protected void onStart() {
        MethodBeat.i(660);
        super.onStart();
        MethodBeat.o(660);
    }

    @Override
    protected void onStop() {
        MethodBeat.i(662);
        super.onStop();
        MethodBeat.o(662);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so refreshUserInfo may touch the view. The
     * event's contents are not read, so LoginUiBridge's b(1) and b(2) both just refresh the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(b myEvent) {
        MethodBeat.i(664);
        refreshUserInfo();
        MethodBeat.o(664);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        MethodBeat.i(665);
        // With c.b() true the text ends with c.c().d(); otherwise it shows only the not-logged-in
        // status.
        if (c.b()) {
            userInfoView.setText("--用户状态：已登录，memberID = " + c.c().d());
        } else {
            userInfoView.setText("--用户状态：未登录");
        }
        MethodBeat.o(665);
    }

    private void openLoginUi() {
        MethodBeat.i(668);
        // Not gated on c.b(); a new com.norvarel.open.biz.login.ui.base.b instance is passed on
        // each click.
        d.a().a(this, new com.norvarel.open.biz.login.ui.base.b());
        MethodBeat.o(668);
    }


    private void openUserProfile() {
        MethodBeat.i(669);
        if (c.b()){
            // Passes c.c().e() with the activity to d.a, the same value bindAccount sends.
            d.a(this, c.c().e());
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(669);
    }

    private void openLoginDialog() {
        MethodBeat.i(671);
        if (c.b()){
            d.b(this);
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(671);
    }

    private void showNotSupported() {
        MethodBeat.i(673);
        Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show();
        MethodBeat.o(673);
    }

    /**
     * 账号绑定页面
     */
    private void openBindAccount() {
        MethodBeat.i(676);
        if (c.b()){
            BindAccountActivity.start(this);
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(676);
    }

    private void bindAccount() {
        MethodBeat.i(677);
        if (c.b()) {
            // Passes c.c().e() to the singleton's b. A success shows the string from
            // response.c.b() as a toast, a failure shows the throwable's message, and the no-arg
            // outcome shows nothing.
            com.norvarel.open.biz.login.a.a().b(this, c.c().e(), new a<com.norvarel.open.biz.login.repository.a<UserModel>>() {
                @Override
                public void a() {

                }

                @Override
                public void a(Throwable throwable) {
                    MethodBeat.i(640);
                    Toast.makeText(LoginDemoActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    MethodBeat.o(640);
                }

                @Override
                public void a(com.norvarel.open.biz.login.repository.a<UserModel> response) {
                    MethodBeat.i(636);
                    UserModel userModel = response.c;
                    Toast.makeText(LoginDemoActivity.this, userModel.b(), Toast.LENGTH_SHORT).show();
                    MethodBeat.o(636);
                }
            });
        } else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(677);
    }

    /**
     * 请在登录页操作，不单独提供入口
     */
    private void showEntryUnavailable() {
        MethodBeat.i(679);
        Toast.makeText(this, "请在登录页操作，不单独提供入口", Toast.LENGTH_SHORT).show();
        MethodBeat.o(679);
    }

    private void openLoginSettings() {
        MethodBeat.i(680);
        if (c.b()){
            d.c(this);
        }else {
            Toast.makeText(this, "用户账号尚未登录", Toast.LENGTH_SHORT).show();
        }
        MethodBeat.o(680);
    }

    @Override
    protected void onDestroy() {
        MethodBeat.i(682);
        // Unregistering before super.onDestroy stops the bus from delivering events to this
        // destroyed activity and from holding on to it.
        EventBus.getDefault().unregister(this);
        // The same b() call that BindAccountActivity makes in its onDestroy.
        com.norvarel.open.biz.login.a.a().b();
        super.onDestroy();
        MethodBeat.o(682);
    }

    /**
     * Public and dispatched by view id; onCreate sets no listener for textView9 or textView10, and
     * any other id does nothing.
     */
    public void onClick(View view) {
        MethodBeat.i(684);
        switch (view.getId()) {
            case R.id.textView9://fastLoginInit
                initFastLogin();
                break;
            case R.id.textView10://fastLogin
                doFastLogin();
                break;
        }
        MethodBeat.o(684);
    }

    private void initFastLogin() {
        MethodBeat.i(686);
        com.norvarel.platform.log.a.b("qttTag", "fastLoginInit");
        com.norvarel.open.biz.login.a.a().a(this);
        MethodBeat.o(686);
    }

    private void doFastLogin() {
        MethodBeat.i(687);
        com.norvarel.platform.log.a.b("qttTag", "fastLogin");
        // Failure and success are only logged under qttTag with no change to the screen, and
        // success writes response.c's toString(); the no-arg outcome does nothing.
        com.norvarel.open.biz.login.a.a().b(this, new a<com.norvarel.open.biz.login.repository.a<UserModel>>() {

            @Override
            public void a() {

            }

            @Override
            public void a(Throwable throwable) {
                MethodBeat.i(617);
                com.norvarel.platform.log.a.b("qttTag", "onFailed");
                MethodBeat.o(617);
            }

            @Override
            public void a(com.norvarel.open.biz.login.repository.a<UserModel> response) {
                MethodBeat.i(615);
                com.norvarel.platform.log.a.b("qttTag", "onSuccess. userModel:" + response.c.toString());
                MethodBeat.o(615);
            }
        });
        MethodBeat.o(687);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes the focus change to MethodBeat.at along with this activity.
        MethodBeat.at(this, hasFocus);
    }
}
