/*
 * Checks BindAccountActivity's four entries with LoginDemoTest's helpers. Without a logged-in
 * user, each entry toasts and opens nothing. After logIn, the entries open the account page, the
 * phone binding for a result, the account detail with a has_phone flag, and the WeChat binding.
 */
package com.telrivex.allspark.takara.account;

import static com.telrivex.allspark.takara.account.LoginDemoTest.click;
import static com.telrivex.allspark.takara.account.LoginDemoTest.logIn;
import static com.telrivex.allspark.takara.account.LoginDemoTest.nextPage;
import static com.telrivex.allspark.takara.account.LoginDemoTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginPageActivity;
import com.norvarel.open.qbase.account.c;
import com.telrivex.shengba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The account-binding screen's entries. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    private Activity bind() {
        return Robolectric.buildActivity(BindAccountActivity.class).setup().get();
    }

    @Test
    public void everyEntryNeedsLogin() {
        LoginDemoTest.assertNeedLogin(bind(), R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6);
    }

    @Test
    public void accountPagePhoneBindingAndDetail() {
        logIn();
        Activity bind = bind();
        click(bind, R.id.textView3);
        nextPage(bind, "account");

        click(bind, R.id.textView5);
        ShadowActivity.IntentForResult binding = shadowOf(bind).getNextStartedActivityForResult();
        // The phone binding is started for a result, with request code 10011 and page bind_phone.
        assertEquals(10011, binding.requestCode);
        assertEquals("bind_phone", binding.intent.getStringExtra("page"));

        click(bind, R.id.textView6);
        assertTrue(nextPage(bind, "account_detail").getBooleanExtra("has_phone", false));
        // Rebuilt from the current user with an empty fourth value, which the detail page must
        // report as no phone. After noPhone.a(1) the flag is expected to be true again.
        UserModel noPhone = new UserModel(c.c().d(), c.c().e(), c.c().b(), "");
        c.a(noPhone);
        click(bind, R.id.textView6);
        assertFalse(nextPage(bind, "account_detail").getBooleanExtra("has_phone", true));
        noPhone.a(1);
        c.a(noPhone);
        click(bind, R.id.textView6);
        assertTrue(nextPage(bind, "account_detail").getBooleanExtra("has_phone", false));
    }

    @Test
    public void bindWeChatSucceedsOrToastsTheError() {
        logIn();
        Activity bind = bind();
        click(bind, R.id.textView4);
        assertEquals("绑定微信成功", toast());

        // With a token the login side does not know, the binding fails and the toast must carry
        // that error exactly as shown.
        c.a(new UserModel("1", "unknown-token", "x", ""));
        click(bind, R.id.textView4);
        assertEquals("401:用户不存在或登录已失效", toast());
    }
}
