/*
 * Forwards a click on its view to onAgreeClick of the SplashActivity it was given, which stores
 * consent and opens the main page.
 */
package com.telrivex.allspark.takara;

import android.view.View;

import com.qtt.perfmonitor.trace.core.MethodBeat;

final class AgreeClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    AgreeClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MethodBeat.i(49558);
        this.activity.onAgreeClick(v);
        MethodBeat.o(49558);
    }
}
