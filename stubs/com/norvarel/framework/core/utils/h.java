package com.norvarel.framework.core.utils;

import android.widget.Toast;

import com.norvarel.framework.core.common.App;

/**
 * Stand-in for the framework's toast helper: a short toast on the application context.
 */
public final class h {
    private h() {
    }

    public static void a(String message) {
        Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show();
    }
}
