package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime's Throwable helper, which the Android build adds; on this host
 * Throwable already has everything it needs.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
