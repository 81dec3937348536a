package com.qtt.perfmonitor.trace.core;

/**
 * Stand-in for the tracing SDK's method probe, which the build inserts at every method entry and
 * exit. Nothing is traced here, so every probe records nothing.
 */
public final class MethodBeat {
    private MethodBeat() {
    }

    public static void i(int methodId) {
    }

    public static void o(int methodId) {
    }

    public static void at(Object activity, boolean hasFocus) {
    }
}
