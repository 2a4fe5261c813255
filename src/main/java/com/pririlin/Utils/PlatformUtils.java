package com.pririlin.Utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Platform checks for MacAddressUtils and left padding for the engine's numeric codes.
 */
public class PlatformUtils {

    /**
     * Pads str on the left with padChar to size characters; a longer string is returned as is.
     */
    public static String LPad(String str, int size, char padChar) {
        return StringUtils.leftPad(str, size, padChar);
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    public static boolean isSolaris() {
        return SystemUtils.IS_OS_SOLARIS || SystemUtils.IS_OS_SUN_OS;
    }

    public static boolean isMac() {
        return SystemUtils.IS_OS_MAC;
    }

    public static String getPlatformName() {
        return SystemUtils.OS_NAME;
    }
}
