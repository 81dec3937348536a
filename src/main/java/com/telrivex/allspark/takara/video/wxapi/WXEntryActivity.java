/*
 * Activity that keeps the inherited login entry behaviour and only adds a MethodBeat call after
 * each window focus change.
 */
package com.telrivex.allspark.takara.video.wxapi;

import com.norvarel.open.biz.login.activity.LoginWXEntryActivity;
import com.qtt.perfmonitor.trace.core.MethodBeat;

public class WXEntryActivity extends LoginWXEntryActivity {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MethodBeat.at(this, hasFocus);
    }
}
