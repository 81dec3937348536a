package com.norvarel.open.biz.login.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the login SDK's WeChat callback screen. There is no WeChat here, so there is no
 * result to take: it finishes at once.
 */
public class LoginWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
