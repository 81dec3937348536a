/*
 * Runs every test twice, once for each pair from twins(): a login demo screen and its bridge
 * class, one pair from each package. Static helpers, also used by BindAccountTest, log in PHONE
 * and pass the user to c.a, click a view and run the main looper, read the latest toast, and check
 * that the next started screen is LoginPageActivity with a given page extra. The tests cover the
 * status text, the permission requests at start, each entry with and without a user, the login
 * page's buttons, silent and fast login, and the screen size helper.
 */
package com.telrivex.allspark.takara.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginPageActivity;
import com.norvarel.open.biz.login.ui.b;
import com.norvarel.open.qbase.account.c;
import com.telrivex.allspark.takara.video.wxapi.WXEntryActivity;
import com.telrivex.shengba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

/**
 * Login status, permissions and every login and account entry, over both login demo screens and
 * both bridges.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LoginDemoTest {
    static final String PHONE = "13800001234";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> twins() {
        // Each row is passed to the constructor, and its first element names the run.
        return Arrays.asList(new Object[][]{
                {LoginDemoActivity.class, LoginUiBridge.class},
                {com.telrivex.allspark.takara.video.account.LoginDemoActivity.class,
                        com.telrivex.allspark.takara.video.account.LoginUiBridge.class}});
    }

    private final Class<? extends Activity> demoClass;
    private final Class<? extends b> bridgeClass;

    public LoginDemoTest(Class<? extends Activity> demoClass, Class<? extends b> bridgeClass) {
        this.demoClass = demoClass;
        this.bridgeClass = bridgeClass;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserModel logIn() {
        UserModel user = com.norvarel.open.biz.login.a.a().login(app(), PHONE);
        c.a(user);
        return user;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes the next started intent off the queue, so repeated calls check the screens in the
     * order they were opened.
     */
    static Intent nextPage(Activity activity, String page) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("page"));
        return next;
    }

    /** The stand-in SDK page's buttons and texts, in order. */
    static TextView pageView(Activity page, int index) {
        // Reaches through the content frame to its first child's children, so the order of views
        // on the page decides which index is which.
        return (TextView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private Activity demo() {
        Activity demo = Robolectric.buildActivity(demoClass).setup().get();
        // Empties the queue of started intents, so later checks see only screens opened by the
        // test's clicks.
        while (shadowOf(demo).getNextStartedActivity() != null) {
            // drops the permission requests' screens
        }
        return demo;
    }

    private String status(Activity demo) {
        return ((TextView) demo.findViewById(R.id.userInfo)).getText().toString();
    }

    private void grantPhone(String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The tests expect silent and fast login to fail until both the permission and the number
        // are set.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    public void statusAndPermissions() {
        Activity demo = Robolectric.buildActivity(demoClass).setup().get();
        assertEquals("--用户状态：未登录", status(demo));
        Intent phoneRequest = shadowOf(demo).getNextStartedActivity();
        // At start only the phone-state permission is asked, with request code 1.
        assertEquals(1, shadowOf(demo).getLastRequestedPermission().requestCode);

        // An answer for code 10 that arrives before the phone-state request is answered must not
        // toast.
        demo.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(toast());
        // Answering the phone-state request's screen with a denial must toast the failure.
        shadowOf(demo).receiveResult(phoneRequest, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("get permissions fail", toast());
        // The batch follows once the phone-state request has its answer.
        assertEquals(10, shadowOf(demo).getLastRequestedPermission().requestCode);
        assertEquals(6, shadowOf(demo).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
    }

    @Test
    public void loginPageLogsInAndRefreshesStatus() {
        Activity demo = demo();
        click(demo, R.id.textView1);
        Activity page = Robolectric.buildActivity(LoginPageActivity.class, nextPage(demo, "login")).setup().get();
        ((EditText) pageView(page, 0)).setText(PHONE);
        // Index 0 takes the number and index 1 submits it. The page then finishes, and the demo's
        // status shows the new memberID.
        pageView(page, 1).performClick();

        assertTrue(page.isFinishing());
        UserModel user = c.c();
        assertEquals(PHONE, user.f());
        assertEquals("--用户状态：已登录，memberID = " + user.d(), status(demo));
        assertEquals("用户信息 memberId = " + user.d() + ",loginWay:phone", toast());

        // Index 2 toasts the agreement URL, and index 3 toasts its own text.
        pageView(page, 2).performClick();
        assertEquals("用户协议:https://login.example/agreement.html", toast());
        pageView(page, 3).performClick();
        assertEquals("客服", toast());
    }

    @Test
    public void loginSuccessMergesFetchedUserIntoStoredOne() throws Exception {
        // The account saved through saveAccount carries the new values. c.a gets an older copy
        // built from account.d() and account.e() with the old name. After the bridge's login
        // callback, the test expects the saved values in c.c().
        UserModel account = com.norvarel.open.biz.login.a.a().login(app(), PHONE);
        account.a("新名字");
        account.b("avatar.png");
        account.a(1);
        account.b(1);
        com.norvarel.open.biz.login.a.a().saveAccount(app(), account);
        c.a(new UserModel(account.d(), account.e(), "旧名字", PHONE));

        // newInstance needs the bridge's public no-argument constructor. Idling then runs any work
        // the callback posted.
        bridgeClass.newInstance().a(app(), "login", "phone");
        shadowOf(Looper.getMainLooper()).idle();

        UserModel merged = c.c();
        assertEquals("新名字", merged.b());
        assertEquals("avatar.png", merged.c());
        assertTrue(merged.a());
        assertTrue(merged.h());
    }

    static void assertNeedLogin(Activity activity, int... ids) {
        for (int id : ids) {
            // Cleared for each id, so a toast from the previous id cannot satisfy the check.
            ShadowToast.reset();
            click(activity, id);
            assertEquals("用户账号尚未登录", toast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void guardedEntriesNeedLogin() {
        assertNeedLogin(demo(), R.id.textView2, R.id.textView3, R.id.textView5, R.id.textView6, R.id.textView8);
    }

    @Test
    public void loggedInEntriesOpenTheirPages() {
        UserModel user = logIn();
        Activity demo = demo();
        click(demo, R.id.textView2);
        // The profile page must receive the user's e() as its token extra.
        assertEquals(user.e(), nextPage(demo, "profile").getStringExtra("token"));
        click(demo, R.id.textView3);
        nextPage(demo, "account");
        click(demo, R.id.textView5);
        assertEquals(BindAccountActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        click(demo, R.id.textView6);
        // PHONE.substring(7) of 13800001234 is 1234, so the toast is the prefix plus the last four
        // digits.
        assertEquals("用户" + PHONE.substring(7), toast());

        // An unknown token must produce the error toast instead.
        c.a(new UserModel("1", "unknown-token", "x", PHONE));
        click(demo, R.id.textView6);
        assertEquals("用户不存在或登录已失效", toast());
    }

    @Test
    public void settingsLogoutAndLab() {
        logIn();
        Activity demo = demo();
        click(demo, R.id.textView8);
        Activity settings = Robolectric.buildActivity(LoginPageActivity.class, nextPage(demo, "settings")).setup().get();
        // On the settings page, index 1 only toasts. Index 0 logs out, after which c.b() is false
        // and the status is back to not logged in.
        pageView(settings, 1).performClick();
        assertEquals("跳转趣实验", toast());
        pageView(settings, 0).performClick();

        assertFalse(c.b());
        assertEquals("--用户状态：未登录", status(demo));
        assertEquals("用户退出", toast());
    }

    @Test
    public void unsupportedEntriesToast() {
        Activity demo = demo();
        click(demo, R.id.textView4);
        assertEquals("暂不支持", toast());
        click(demo, R.id.textView7);
        assertEquals("请在登录页操作，不单独提供入口", toast());
    }

    @Test
    public void silentLoginWithDevicePhone() {
        grantPhone(PHONE);
        Activity demo = demo();
        click(demo, R.id.textView11);
        assertEquals("静默登录成功 memberId = " + c.c().d(), toast());
        assertTrue(demo.isFinishing());
    }

    @Test
    public void silentLoginFailsOrIsCancelled() {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(demoClass).setup();
        click(controller.get(), R.id.textView11);
        assertEquals("静默登录失败", toast());
        assertFalse(controller.get().isFinishing());

        grantPhone(PHONE);
        // The click is made without the helper's idle, and the screen is then paused, stopped and
        // destroyed. The expected toast is the cancel one.
        controller.get().findViewById(R.id.textView11).performClick();
        controller.pause().stop().destroy();
        assertEquals("静默登录取消", toast());
    }

    @Test
    public void fastLoginOutcomesAreLogged() {
        Activity demo = demo();
        // textView9 logs fastLoginInit. textView10 fails before grantPhone and succeeds after it,
        // and the qttTag log must list those steps in that order.
        click(demo, R.id.textView9);
        click(demo, R.id.textView10);
        grantPhone(PHONE);
        click(demo, R.id.textView10);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("qttTag")) {
            log.append(item.msg).append('|');
        }
        // The joined log is also the failure message, so a mismatch shows what was logged.
        assertTrue(log.toString(), log.toString().startsWith("fastLoginInit|fastLogin|onFailed|fastLogin|onSuccess. userModel:UserModel{"));
    }

    @Test
    public void wxEntryFinishesAndScreenSizeIsReal() throws Exception {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        Display display = ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRealWidth(1080);
        shadowOf(display).setRealHeight(1920);
        // getScreenSize is static, so it is invoked with a null receiver. It must return the
        // display's real size, 1080 by 1920 here.
        int[] size = (int[]) demoClass.getMethod("getScreenSize", Context.class).invoke(null, app());
        assertEquals(1080, size[0]);
        assertEquals(1920, size[1]);
    }
}
