package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.qbase.account.c;

/**
 * Stand-in for the login SDK's pages, one plain screen each, chosen by the "page" extra. The SDK's
 * work is handed to the app's bridge b.
 */
public class LoginPageActivity extends Activity {
    static final String EXTRA_PAGE = "page";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_HAS_PHONE = "has_phone";
    static final String PAGE_LOGIN = "login";
    static final String PAGE_PROFILE = "profile";
    static final String PAGE_ACCOUNT = "account";
    static final String PAGE_BIND_PHONE = "bind_phone";
    static final String PAGE_ACCOUNT_DETAIL = "account_detail";
    static final String PAGE_SETTINGS = "settings";
    static final String AGREEMENT_URL = "https://login.example/agreement.html";

    private LinearLayout content;
    private b bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        bridge = ServiceManager.getService(b.class);
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        UserModel user = c.c();
        if (PAGE_LOGIN.equals(page)) {
            final EditText phone = phoneField();
            addButton("登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = phone.getText().toString().trim();
                    if (number.isEmpty()) {
                        phone.setError("请输入手机号");
                        return;
                    }
                    bridge.a(LoginPageActivity.this, com.norvarel.open.biz.login.a.a().login(LoginPageActivity.this, number));
                    bridge.a(LoginPageActivity.this, PAGE_LOGIN, "phone");
                }
            });
            addButton("《用户协议》", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridge.a(LoginPageActivity.this, 1, AGREEMENT_URL);
                }
            });
            addButton("联系客服", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridge.a(LoginPageActivity.this);
                }
            });
        } else if (PAGE_PROFILE.equals(page)) {
            addText("token: " + getIntent().getStringExtra(EXTRA_TOKEN));
        } else if (PAGE_ACCOUNT.equals(page)) {
            addText("memberId: " + user.d() + "\n昵称: " + user.b() + "\n手机号: " + user.f());
        } else if (PAGE_BIND_PHONE.equals(page)) {
            addText("绑定手机号");
        } else if (PAGE_ACCOUNT_DETAIL.equals(page)) {
            addText("已绑定手机号: " + (getIntent().getBooleanExtra(EXTRA_HAS_PHONE, false) ? "是" : "否"));
        } else if (PAGE_SETTINGS.equals(page)) {
            addButton("退出登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.a(null);
                    bridge.b(LoginPageActivity.this);
                    finish();
                }
            });
            addButton("趣实验", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridge.c(LoginPageActivity.this);
                }
            });
        }
    }

    private EditText phoneField() {
        EditText phone = new EditText(this);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        content.addView(phone);
        return phone;
    }

    private void addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        content.addView(view);
    }

    private void addButton(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        content.addView(button);
    }
}
