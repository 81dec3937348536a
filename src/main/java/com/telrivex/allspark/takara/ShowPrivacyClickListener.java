/*
 * Relays a click to onShowPrivacyClick of the held activity, so the first dialog's negative button
 * opens the second consent dialog instead of refusing.
 */
package com.telrivex.allspark.takara;

import android.view.View;

import com.qtt.perfmonitor.trace.core.MethodBeat;

final class ShowPrivacyClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    ShowPrivacyClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MethodBeat.i(49564);
        this.activity.onShowPrivacyClick(v);
        MethodBeat.o(49564);
    }
}
