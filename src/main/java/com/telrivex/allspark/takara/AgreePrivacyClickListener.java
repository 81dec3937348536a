/*
 * Relays a click to onAgreePrivacyClick of the held activity; this is the second dialog's button
 * that stores consent and continues.
 */
package com.telrivex.allspark.takara;

import android.view.View;

import com.qtt.perfmonitor.trace.core.MethodBeat;

final class AgreePrivacyClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    AgreePrivacyClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MethodBeat.i(49562);
        this.activity.onAgreePrivacyClick(v);
        MethodBeat.o(49562);
    }
}
