/*
 * Holds virtual manager preferences in a property file whose location depends on the platform. The
 * constructor resolves the path statically, hands it to the superclass, and registers a default of
 * "no" for the unlock-unsupported key.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.prop.VsPropertyFile;

import java.util.HashMap;

/*******************************************************************************
 * Stores preferences for virtual manager.
 * 
 * 
 ******************************************************************************/
public class VmPreferences
    extends VsPropertyFile {

    protected static final String PREFS_PATH_HPUX = "/etc/opt/vse/vmmgrprefs.props";

    /**
     * These properties get saved in the vmmgrprefs.props file.
     * 
     */

    public static final String UNLOCK_UNSUPPORTED_HPVM_KEY = "unlockUnsupportedHPVM";
    public static final String UNLOCK_UNSUPPORTED_HPVM_DEFAULT = "no";

    public VmPreferences() {
        // getPreferencesPath is static because no instance member may be used before the
        // superclass constructor call.
        super(getPreferencesPath());
        HashMap<String, String> defaultMap = new HashMap<String, String>();
        defaultMap.put(UNLOCK_UNSUPPORTED_HPVM_KEY, UNLOCK_UNSUPPORTED_HPVM_DEFAULT);
        super.setDefaults(defaultMap);
    }

    /**
     * Appended directly to the Windows install path, so it carries its own leading separator.
     */
    protected static final String PREFS_PATH_WINDOWS = "/vmmgrprefs.props";

    public static String getPreferencesPath() {
        if (VsPlatformConfig.isWindows()) {
            return VsPlatformConfig.getVseWinInstallPath() + PREFS_PATH_WINDOWS;
        }
        return PREFS_PATH_HPUX;
    }

}
