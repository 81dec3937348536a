/*
 * Relays a click to onRefuseClick of the held activity, which stores refusal and closes the splash
 * screen without opening the main page.
 */
package com.telrivex.allspark.takara;

import android.view.View;

import com.qtt.perfmonitor.trace.core.MethodBeat;

final class RefuseClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    RefuseClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MethodBeat.i(49563);
        this.activity.onRefuseClick(v);
        MethodBeat.o(49563);
    }
}
