package com.norvarel.framework.core.utils;

import android.os.Build;

/**
 * Stand-in for the framework's ABI helper: the device's first supported ABI.
 */
public final class AbiUtils {
    private AbiUtils() {
    }

    public static String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }
}
