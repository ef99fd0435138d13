package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.wbem.util.VsWbemResult;

/**
 * This class wraps the CIM_OperatingSystem instance of a container. It gives the
 * OS type, name, caption, version and service pack (CSD version) of the running
 * operating system.
 */
public class VmOsInfo {

    private final VsWbemResult myWbemData;

    /**
     * OSType labels, indexed by the CIM_OperatingSystem OSType value.
     */
    private static final String[] OS_TYPES = {
        "Unknown", "Other", "MACOS", "ATTUNIX", "DGUX", "DECNT", "Tru64 UNIX", "OpenVMS",
        "HPUX", "AIX", "MVS", "OS400", "OS/2", "JavaVM", "MSDOS", "WIN3x", "WIN95", "WIN98",
        "WINNT", "WINCE", "NCR3000", "NetWare", "OSF", "DC/OS", "Reliant UNIX",
        "SCO UnixWare", "SCO OpenServer", "Sequent", "IRIX", "Solaris", "SunOS", "U6000",
        "ASERIES", "NonStop OS", "NonStop OSS", "BS2000", "LINUX", "Lynx", "XENIX",
        "VM", "Interactive UNIX", "BSDUNIX", "FreeBSD", "NetBSD", "GNU Hurd", "OS9",
        "MACH Kernel", "Inferno", "QNX", "EPOC", "IxWorks", "VxWorks", "MiNT", "BeOS",
        "MPE", "NextStep", "PalmPilot", "Rhapsody", "Windows 2000", "Dedicated",
        "OS/390", "VSE", "TPF", "Windows (R) Me", "Caldera Open UNIX", "OpenBSD",
        "Not Applicable", "Windows XP", "z/OS", "Microsoft Windows Server 2003",
        "Microsoft Windows Server 2003 64-Bit"
    };

    /**
     * Constructor
     * 
     * @param result
     *            the CIM_OperatingSystem instance
     */
    public VmOsInfo(VsWbemResult result) {
        myWbemData = result;
    }

    /**
     * @return the OSType value, 0 (Unknown) when missing
     */
    public int getOSType() {
        return myWbemData.getInt("OSType", 0);
    }

    /**
     * @return the OS name, "" when missing
     */
    public String getName() {
        return myWbemData.getString("Name", "");
    }

    /**
     * @return the OS caption, "" when missing
     */
    public String getCaption() {
        return myWbemData.getString("Caption", "");
    }

    /**
     * @return the OS version, "" when missing
     */
    public String getVersion() {
        return myWbemData.getString("Version", "");
    }

    /**
     * @return the installed service pack, "" when missing
     */
    public String getCSDVersion() {
        return myWbemData.getString("CSDVersion", "");
    }

    /**
     * Looks up the label of an OSType value.
     * 
     * @param osType
     *            the OSType value
     * @return the label, "Unknown" for a value out of range
     */
    public static String getOsType_String(int osType) {
        if (osType < 0 || osType >= OS_TYPES.length) {
            return OS_TYPES[0];
        }
        return OS_TYPES[osType];
    }

    /**
     * Puts the fields of the OS into a string.
     * 
     * @return the fields in a String.
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("[OSType: ");
        str.append(getOsType_String(getOSType()));
        str.append(", Name: ");
        str.append(getName());
        str.append(", Caption: ");
        str.append(getCaption());
        str.append(", Version: ");
        str.append(getVersion());
        str.append(", CSDVersion: ");
        str.append(getCSDVersion());
        str.append("]");
        return str.toString();
    }
}
