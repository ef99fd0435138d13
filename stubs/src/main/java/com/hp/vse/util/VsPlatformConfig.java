// Stand-in for the missing framework class VsPlatformConfig: facts about the platform the server runs on.
package com.hp.vse.util;

import com.hp.vse.util.prop.VsServerProperty_t;

import java.util.Locale;

/** Platform checks based on the {@code os.name} system property. */
public final class VsPlatformConfig {

    private VsPlatformConfig() {
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    }

    /** True on Windows. */
    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    /** True when os.name is hp-ux or hpux. */
    public static boolean isHPUX() {
        String os = osName();
        return os.equals("hp-ux") || os.equals("hpux");
    }

    /** True on Linux. */
    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    /** Returns the platform this server runs on. */
    public static VsPlatformId_t getPlatform() {
        if (isHPUX()) {
            return VsPlatformId_t.HPUX;
        }
        if (isLinux()) {
            return VsPlatformId_t.LINUX;
        }
        if (isWindows()) {
            return VsPlatformId_t.WINDOWS;
        }
        return VsPlatformId_t.UNKNOWN;
    }

    /** Returns the platform's name followed by the operating system name and version. */
    public static String getPlatformID() {
        return getPlatform() + " (" + System.getProperty("os.name") + " "
            + System.getProperty("os.version") + ")";
    }

    /** Returns the install folder on Windows (setting VSE_WIN_INSTALL_PATH). */
    public static String getVseWinInstallPath() {
        return VsServerProperty_t.VSE_WIN_INSTALL_PATH.getValue();
    }
}
