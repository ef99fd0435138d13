package com.hp.vse.vm.ui;

import com.hp.mof.Mof_t;
import com.hp.mof.PropertyStrings;
import com.hp.vse.exception.VsCommandException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttributeSet;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsPolicy;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.util.commands.VsPingTask;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;
import com.hp.vse.vm.datamgr.datacollector.VmOsInfo;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.ui.gadgets.VmIconG;
import com.hp.vse.vm.ui.tasks.VmAssyncToolExecution;
import com.hp.vse.vm.ui.tasks.VmMigrateTask;
import com.hp.vse.vm.ui.tasks.VmTask;
import com.hp.vse.vm.ui.tasks.event.VmTaskCompletionEvent;
import com.hp.vse.vm.ui.tasks.event.VmTaskCompletionEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Represents a Vse view element for VM's.
 *
 */
public class VmViewNode extends ViewNode
		implements VmTaskCompletionEventListener {
	private VsLog LOG = VsLog.getInstance(VmViewNode.class);

	/**
	 * Static values for use with osState variable.
	 */
	public static final int VAL_OS_UNKNOWN = 0;
	public static final int VAL_OS_UP = 1;
	public static final int VAL_OS_DOWN = 2;
	public static final int VAL_OS_WARN = 3;
	public static final int VAL_OS_EFI = 4;
	public static final int VAL_OS_VMINIT = 5;
	public static final int VAL_OS_MIGRATION_SOURCE = 6;
	public static final int VAL_OS_MIGRATION_TARGET = 7;
	public static final int VAL_OS_MIGRATION_ONGOING = 8;
	public static final int VAL_OS_MIGRATION_QUEUED = 9;


	/**
	 * Values for migration phase
	 */
	public static final int PHASE_UNKNOWN = 0;
	public static final int INIT = 1;
	public static final int COPY = 2;
	public static final int IO_QUIESCE = 3;
	public static final int FROZEN = 4;

	/**
	 * Unknown value for migration percent done.
	 */
	public static final int MIGRATION_PERCENT_UNKNOWN = -1;

	/**
	 * Guest migratable values.
	 */
	public static final int GUEST_MIGRATABLE_UNKNOWN = 0;
	public static final int GUEST_MIGRATABLE_OTHER = 1;
	public static final int GUEST_MIGRATABLE_ENABLED = 2;
	public static final int GUEST_MIGRATABLE_DISABLED = 3;

	/**
	 * Not runnable state values.
	 */
	public static final int NR_UNKNOWN = 0;		/* Not runnable set to Unknown */
	public static final int NR_OTHER = 1;		/* Not runnable set to Other */
	public static final int NR_NONE = 2;		/* Not set to not runnable */
	public static final int NR_ADMIN = 3;		/* Not runnable set by admin */
	public static final int NR_MIGRATE = 4;		/* Not runnable set by migration */
	public static final int NR_UNREGISTER = 5;	/* Not runnable set by unregister */
	public static final int NR_RESERVED = 6;	/* Not runnable set by reserved */

	/**
	 * Vse 05 guest states:
	 */
	public static final int VAL_HW_NOT_RUNNABLE = 0;

	/**
	 * Values for the local_only argument of isStarted.
	 */
	public static final boolean LOCAL_ONLY = true;
	public static final boolean LOCAL_OR_REMOTE = false;

	public static final int FALSE = 0;
	public static final int TRUE = 1;
	public static final int UNKNOWN = -1;
	/**
	 * These cycle units share the values 2 and 3 with PERCENT and CYCLES below, but they index a
	 * different attribute (the subunits), so they must not be mixed.
	 */
	public static final int VAL_MHz = 2;	// cpu speed units index
	public static final int VAL_GHz = 3;	// cpu speed units index
	public static final int PERCENT = 2;	// cpu entitlement units index (percent)
	public static final int CYCLES = 3;		// cpu entitlement units index (MHz or GHz)



	// reference to parent.
	private PmanViewNode myPman = null;

   /** Error messages for a failed migration. */
	private String lastMigrationError = "";

   /** Boolean value to indicate last failure for migration. */
	private boolean hasLastMigrationError = false;

	// keep a reference to any task that is running
	private VmMigrateTask backgroundTask = null;

	private static boolean inSMH;

	/**
	 * Boot type values.
	 */
	public static final int MANUAL_BOOT = 3;
	public static final int AUTO_BOOT = 2;
	public static final int UNKNOWN_BOOT = 0;
	public static final int OTHER_BOOT = 1;

	static {
	    // Read once at class load, so every instance shares the result. The comparison ignores
	    // case.
	    String managementApp = VsServerProperty_t.MANAGEMENT_APPLICATION.getValue();
	    inSMH = managementApp.equalsIgnoreCase("Cleansweep");
	}

	/**
	 * Constructor
	 * @param association VsAssociation this instance represents.
	 * @param locale Locale to use in this instance.
	 * @param pman parent node of this VM.
	 */
	public VmViewNode(VsAssociation association,
			Locale locale,
			PmanViewNode pman) {
		// The association must be in place before checkForMigrationErrors, because the log file
		// name is built from the guest UUID attribute.
		super(association, locale);
		myPman = pman;
		checkForMigrationErrors();
	}

	public PmanViewNode getPmanViewNode() {
		return myPman;
	}

	protected boolean runningInSMH() {
	    return inSMH;
	}

	public String getGuestName() {
		VsContainer container = getContainer();
		VsAttributeSet attrSet = container.getAttributeSet();
		VsAttribute attr = attrSet.getAttribute(
				VsContainerAttribute_t.HPVM_GUEST_NAME);
		// "?" is returned when the attribute holds no value.
		String guestName = attr.getAsString("?");
		return guestName;
	}

	public int getBootType() {
		return numberFetcher.get(this,
								 VmContainerAttribute_t.HPVM_BOOT_TYPE,
								 Integer.valueOf(UNKNOWN_BOOT)).intValue();
	}

	public String getBootTypeStr() {
        String bootTypeStr = PropertyStrings.get(Mof_t.HPVM,
                                                 "HPVM_Guest",
                                                 "BootType",
                                                 getBootType());
        return bootTypeStr;
	}

	public String getDisplayBootType() {
        String key;
        // Only auto and manual boot get their own labels. Unknown and other codes show the unknown
        // value.
        switch (getBootType()) {
        	case AUTO_BOOT:
        		key = "Autostart.Auto.label";
        		break;
        	case MANUAL_BOOT:
        		key = "Autostart.Manual.label";
        		break;
        	default:
        		key = "Unknown.value";
        		break;
        }
        return getBPVString(key);
	}

	public int getGracefulStopTimeout() {
        return getIntAttribute(VmContainerAttribute_t.HPVM_GRACEFUL_STOP_TIMEOUT);
	}

	public String getDisplayGracefulStopTimeout() {
		int timeout = getGracefulStopTimeout();
		// A timeout of 0 or less is shown as the default label.
		return timeout <= 0 ? getBPVString("Default.str") :
							  MessageFormat.format(getBPVString("VmGracefulTimeout.fmt"),
									               Integer.valueOf(timeout));
	}

	public String getVmFQDN() {
		String fqdn;
		String addr = getAdminAddress();
		if (addr != null && addr.length() > 0) {
			try {
				// getByName accepts a name or a literal address, and getHostName may do a reverse
				// lookup. Any failure falls back to the unknown label.
				InetAddress address = InetAddress.getByName(addr);
				fqdn = address.getHostName();
			} catch (Exception ex) {
				fqdn = getBPVString("Unknown.value");
			}
		} else {
			fqdn = getBPVString("Unknown.value");
		}
		return fqdn;
	}

	public String getDisplayNetIdentity() {
		String addr = getAdminAddress();
		String result;
		if (addr != null && addr.length() > 0) {
    		try {
    			InetAddress address = InetAddress.getByName(addr);
    			result = address.getHostName() + " (" + address.getHostAddress() + ")";
    		} catch (Exception ex) {
    			result = getBPVString("Unknown.value");
    		}
		} else {
			result = getBPVString("Unknown.value");
		}
		return result;
	}

	public String getAdminAddress() {
		return stringFetcher.get(this,
								 VmContainerAttribute_t.HPVM_ADMIN_ADDRESS,
								 null);
	}

	public String getGuestUUID() {
		return getStringAttribute(VsContainerAttribute_t.HPVM_UUID);
	}

	public String getDescription() {
		return stringFetcher.get(this,
								 VmContainerAttribute_t.HPVM_GUEST_DESC,
								 getBPVString("None.str"));
	}

	private String getCommaSeparatedDisplayString(VsAttribute_t attr, String baseVal) {
		// The items are joined with ", " and the base value is appended last. For example,
		// ["a","b"] with "root (default)" gives "a, b, root (default)".
		String[] adminOper = stringArrayFetcher.get(this, attr, null);
		if (null != adminOper && 0 != adminOper.length) {
			StringBuffer listStr = new StringBuffer();
			listStr.append(adminOper[0]);

			for (int i = 1; i < adminOper.length; i++) {
    			listStr.append(", " + adminOper[i]);
			}
			if (baseVal != null) {
    			listStr.append(", " + baseVal);
			}
			return listStr.toString();
		}
		// A null or empty list shows only the base value, or the None label when there is no base
		// value.
		return baseVal == null ? getBPVString("None.str")
                               : baseVal;
	}

	public String getDisplayAdminUsers() {
		String defaultAdmUser = getBPVString("Root.str") + " (" + getBPVString("Default.str") + ")";
		return getCommaSeparatedDisplayString(VmContainerAttribute_t.HPVM_ADMIN_USERS, defaultAdmUser);
	}

	public String getDisplayAdminGroups() {
		String defaultAdmGrp = getBPVString("VmAdminGroup.str") + " (" + getBPVString("Default.str") + ")";
		return getCommaSeparatedDisplayString(VmContainerAttribute_t.HPVM_ADMIN_GROUPS, defaultAdmGrp);
	}

	public String getDisplayOperatorUsers() {
		return getCommaSeparatedDisplayString(VmContainerAttribute_t.HPVM_OPERATOR_USERS, null);
	}

	public String getDisplayOperatorGroups() {
		return getCommaSeparatedDisplayString(VmContainerAttribute_t.HPVM_OPERATOR_GROUPS, null);
	}

    /**
     * Container for OS data.
     */
    public static class OsData {
        private String osType;
        private String name;
        private String description;
        private String version;

        /**
         * For a bare type string, the name and description both repeat it and the version is
         * empty.
         */
        protected OsData(String osType) {
        	this.osType = osType;
            this.name = osType;
            this.description = osType;
            this.version = "";
        }

        protected OsData(String osType, VsAttributeSet attrSet) {
        	this.osType = osType;

        	// Missing attributes read as empty strings through getAttr, never null.
        	version = getAttr(VsContainerAttribute_t.OS_VERSION, attrSet);
            description = getAttr(VsContainerAttribute_t.OS_NAMESTR, attrSet);

            // Special formatting for HP-UX and Windows
            String osRevText = getAttr(VsContainerAttribute_t.OPERATING_SYSTEM, attrSet);

            // For HP-UX
            if (isHpux()) {
                name = "HP-UX";

                // For HP-UX the reported OPERATING_SYSTEM text replaces the name string as the
                // description.
                description = osRevText;
            }
            // For Windows
            else if (isWindows()) {
                name = "Windows";
                // For Windows the OPERATING_SYSTEM text is appended in parentheses, giving "<name
                // string> (<text>)".
                description += " (" + osRevText + ")";
            }
            // Otherwise, just use the reported OS type
            else {
                name = osType;
            }
        }

        private String getAttr(VsAttribute_t attrName, VsAttributeSet set) {
        	VsAttribute attr = set.getAttribute(attrName);
        	return attr != null ? attr.getAsString("") : "";
        }

        protected OsData(VmOsInfo info) {
        	// The type string comes from the numeric OS type. Windows and Linux detection below
        	// relies on that string.
        	this.osType = VmOsInfo.getOsType_String(info.getOSType());

            // Get generic values that can be displayed
            name = info.getName();
            description = info.getCaption();
            version = info.getVersion();

            // Fill out Windows and Linux specifics
            if (isWindows()) {
                name = "Windows";
                description += " (" + info.getCSDVersion() + ")";
            }
            else if (isLinux()) {
            	name = "Linux";
            	// The Linux description is rebuilt from the fixed name and the version, dropping
            	// the caption.
            	description = name + " (" + version + ")";
            }
        }

        public String getOsType() {
        	return osType;
        }

        public String getName() {
        	return name;
        }

        public String getDescription() {
        	return description;
        }

        public String getVersion() {
        	return version;
        }

        public boolean isHpux() {
            // The prefix match is case-sensitive, unlike the Windows and Linux checks.
            return osType.startsWith("HP-UX") || osType.startsWith("HPUX");
        }

        public boolean isWindows() {
			return isOsWindows(osType);
        }

        public boolean isLinux() {
            return osType.toLowerCase().indexOf("linux") != -1;
        }

        public boolean isOpenVMS() {
        	return osType.toLowerCase().indexOf("openvms") != -1;
        }
    }

    public static boolean isOsWindows(String osType) {
    	// A null type is treated as not Windows.
    	if (osType == null) {
    		return false;
    	}

    	String osString = osType.toLowerCase();
        // Case-insensitive substring match, so any type containing "windows" or "winnt" counts.
        return (osString.indexOf("windows") != -1) || (osString.indexOf("winnt") != -1);
    }

	public OsData getOsData() {
		VsContainer container = getContainer();
		VsAttributeSet attrSet = container.getAttributeSet();

		// If VM is running, first check for OS_INFO metadata, then for the OS type.
		VsAttribute attr;
		// Live OS data is used only while the guest is started here or remotely. OS_INFO takes
		// precedence over OS_TYPE, and an empty OS_TYPE is ignored.
		if (isStarted(LOCAL_OR_REMOTE)) {
			attr = attrSet.getAttribute(VmContainerAttribute_t.OS_INFO);
			if (attr != null) {
    			VmOsInfo osInfo = (VmOsInfo) attr.getAsObj();
    			if (osInfo != null) {
    				return new OsData(osInfo);
    			}
			}
			attr = attrSet.getAttribute(VsContainerAttribute_t.OS_TYPE);
			if (attr != null) {
				String osType = attr.getAsString();
				if (osType != null && osType.length() != 0) {
					return new OsData(osType, attrSet);
				}
			}
		}
		// If we can't find the OS info, just display what user specified as the expected OS
		attr = attrSet.getAttribute(VmContainerAttribute_t.HPVM_EXPECTED_OS);
		// The expected OS code 0 maps to the localized unknown label instead of a name lookup.
		int osCode = attr.getAsInt(0);
		return new OsData(osCode == 0 ?
				                getBPVString("Unknown.value")
				              : VmGuest.getExpectedOS_String(osCode));
	}

	public String getExpectedOsType() {
		int osKind = getIntAttribute(VmContainerAttribute_t.HPVM_EXPECTED_OS);
		String osType = VmGuest.getExpectedOS_String(osKind);
		assert(osType != null) : "osType should never be null";

		// Lowercased, so callers compare against lowercase names.
		return osType.toLowerCase();
	}

	/**
	 * Returns true if this guest is running some version of the Windows operating system.
	 * @return
	 */
	public boolean isOsWindows() {
		return isOsWindows(getOsData().getOsType());
	}

	public int getCpuCount() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_PROCESSOR_COUNT);
	}

	public int getMaxCpuCount() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_MAX_PROCESSOR_COUNT);
	}

	public int getMinCpuCount() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_MIN_PROCESSOR_COUNT);
	}

	/**
	 * Returns a displayable string for VM processor count. If processor count value is
	 * unknown, it returns "Unknown" string from bundle properties file, otherwise it returns
	 * the processor count value as integer
	 * @return
	 */
	public String getDisplayCpuCount() {
		int cpuCount = getCpuCount();
		// A count of 0 or less is shown as unknown.
		if (cpuCount <= 0) {
			return getBPVString("Unknown.value");
		}
		return Integer.toString(cpuCount);
	}

	/**
	 * Returns a displayable string for VM processor maximum count. If processor count value
	 * is unknown, it returns "Unknown" string from bundle properties file, otherwise it returns
	 * the maximum processor count value an integer
	 * @return
	 */
	public String getDisplayMaxCpuCount() {
		int cpuCount = getMaxCpuCount();
		if (cpuCount <= 0) {
			return getBPVString("Unknown.value");
		}
		return Integer.toString(cpuCount);
	}

	/**
	 * Returns a displayable string for VM processor minimum count. If processor count value
	 * is unknown, it returns "Unknown" string from bundle properties file, otherwise it returns
	 * the minimum processor count value an integer
	 * @return
	 */
	public String getDisplayMinCpuCount() {
		int cpuCount = getMinCpuCount();
		if (cpuCount <= 0) {
			return getBPVString("Unknown.value");
		}
		return Integer.toString(cpuCount);
	}

	public float getCpuSpeed() {
		return getFloatAttribute(VmContainerAttribute_t.HPVM_PROCESSOR_SPEED);
	}

	public float getCpuEntitlement() {
		return getFloatAttribute(VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT);
	}

	public int getCpuEntitlementUnits() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_UNITS);
	}

	public int getCycleSpec() {
		// The cycle spec defaults to MHz when the attribute is missing.
		return numberFetcher.get(this,
								 VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_SUBUNITS,
								 Integer.valueOf(VAL_MHz)).intValue();
	}

	public String getDisplayEntitlement() {
		return getDisplayEntitlement(getCpuEntitlement(),
									 getCpuEntitlementUnits(),
									 getCycleSpec());
	}

	public float getCpuEntitlementCap() {
		return getFloatAttribute(VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT);
	}

	public int getCpuEntitlementCapUnits() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_UNITS);
	}

	public int getCapCycleSpec() {
		return numberFetcher.get(this,
				 				 VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_SUBUNITS,
				 				 Integer.valueOf(VAL_MHz)).intValue();
	}

	public String getDisplayEntitlementCap() {
		return getDisplayEntitlement(getCpuEntitlementCap(),
				 				 	 getCpuEntitlementCapUnits(),
				 				 	 getCapCycleSpec());
	}

	/**
	 * Formats a CPU entitlement for display, according to its units and cycle spec.
	 * @param cpuEntitlement
	 * @param units
	 * @param cycleSpec
	 * @return
	 */
	private String getDisplayEntitlement(float cpuEntitlement, int units, int cycleSpec) {
		// PERCENT and the default branch fall through to the shared formatting below. CYCLES
		// returns early with its own format.
		ResourceBundle bundle = getResourceBundle();
		NumberFormat numFormat = NumberFormat.getInstance(bundle.getLocale());
		String entValue;
		String format;
		String cpuEntStr;
		Object[] unitsArgs;
		switch (units) {
			case PERCENT:
				entValue = numFormat.format(cpuEntitlement);
				format = bundle.getString("VirtCpuEntitlement.percent.format");
				break;
			case CYCLES:
				entValue = numFormat.format(cpuEntitlement);
				// Any cycle spec other than VAL_MHz, including an unknown one, is shown with the
				// GHz format.
				switch (cycleSpec) {
					case VAL_MHz:
						format = bundle.getString("VirtCpuEntitlement.MHz.format");
						unitsArgs = new Object[] {entValue};
						cpuEntStr = MessageFormat.format(format, unitsArgs);
						return cpuEntStr;
					default:
						format = bundle.getString("VirtCpuEntitlement.GHz.format");
						unitsArgs = new Object[] {entValue};
						cpuEntStr = MessageFormat.format(format, unitsArgs);
						return cpuEntStr;
				}
			default:
				// Units that are neither PERCENT nor CYCLES pass an empty value to the "Other"
				// format.
				entValue = "";
				format = bundle.getString("VirtCpuEntitlement.Other.format");
				break;
		}
		unitsArgs = new Object[] {entValue};
		cpuEntStr = MessageFormat.format(format, unitsArgs);
		return cpuEntStr;
	}

	/**
	 * Converts a CPU entitlement to percent of the host CPU speed.
	 * @param cpuEntitlement
	 * @param units
	 * @return
	 */
	private int getCpuEntitlementInPercent(float cpuEntitlement, final int units) {
		return getCpuEntitlementInPercent(cpuEntitlement, units, getCycleSpec());
	}

	private int getCpuEntitlementInPercent(float cpuEntitlement, final int units, int cycleSpec) {
		// The result is truncated by the int cast, so 33.9 becomes 33.
		switch (units) {
			case PERCENT:
				return (int) cpuEntitlement;
			case CYCLES:
				// The following values give us a pretty good estimate of the percentage equivalent,
				// however the actual value will not be exact since the PERCENT value stored in HPVM
				// does not have the same numerical precision as the CPU entitlement value in MHz/GHz.
				if (myPman == null) {
					// Without a parent host there is no CPU speed to divide by, so cycle-based
					// entitlements report 0 percent.
					return 0;
				}
				float max = myPman.getCpuSpeed();
				if (cycleSpec == VAL_GHz) {
					// The host speed is treated as MHz. For example, 1.5 GHz becomes 1500 MHz, and
					// on a 3000 MHz host that gives 1500 * 100 / 3000 = 50 percent.
					cpuEntitlement *= 1000.0;
				}
				return (int) (cpuEntitlement * 100.0 / max);
			default:
				return 0;
		}
	}

	/**
	 * Returns % CPU entitlement.
	 * @return
	 */
	public int getCpuEntitlementInPercent() {
		float cpuEntitlement = getCpuEntitlement();
		int units = getCpuEntitlementUnits();
		return getCpuEntitlementInPercent(cpuEntitlement, units);
	}

	/**
	 * Returns % CPU entitlement cap; 100 if capping is not supported.
	 * @return
	 */
	public int getCpuEntitlementCapInPercent() {
		// With no parent, or when the host cannot cap, the cap is reported as 100 percent.
		if (myPman == null || !myPman.supportsEntitlementCapping()) {
			return 100;
		}
		float cpuEntitlement = getCpuEntitlementCap();
		int units = getCpuEntitlementCapUnits();
		return getCpuEntitlementInPercent(cpuEntitlement, units, getCapCycleSpec());
	}

	/**
	 * Converts a CPU entitlement to MHz.
	 * @param cpuEntitlement
	 * @param units
	 * @return
	 */
	private float getCpuEntitlementInMHz(float cpuEntitlement, int units) {
		return getCpuEntitlementInMHz(cpuEntitlement, units, getCycleSpec());
	}

	private float getCpuEntitlementInMHz(float cpuEntitlement, int units, int cycleSpec) {
		float mhz = 0;
		switch (units) {
			case PERCENT:
				if (myPman != null) {
					// Percent is converted against the host speed. For example, 25 percent of a
					// 2000 MHz host gives 500 MHz. Without a parent the result stays 0.
					mhz = myPman.getCpuSpeed() * cpuEntitlement / 100;
				}
				break;
			case CYCLES:
				switch (cycleSpec) {
					case VAL_MHz:
						mhz = cpuEntitlement;
						break;
					default:
						// Any cycle spec other than VAL_MHz is taken as GHz. For example, 2.0
						// becomes 2000 MHz.
						mhz = cpuEntitlement * 1000;
						break;
				}
				break;
			default:
				break;
		}
		return mhz;
	}

	/**
	 * Returns CPU entitlement in MHz.
	 * @return
	 */
	public float getCpuEntitlementInMHz() {
		float cpuEntitlement = getCpuEntitlement();
		int units = getCpuEntitlementUnits();
		return getCpuEntitlementInMHz(cpuEntitlement, units);
	}

	/**
	 * Returns CPU entitlement CAP in MHz.
	 * @return
	 */
	public float getCpuEntitlementCapInMhz() {
		// No parent gives 0. A host that cannot cap reports its full CPU speed as the cap.
		if (myPman == null) {
			return 0;
		}
		if (myPman.supportsEntitlementCapping()) {
    		float cpuEntitlement = getCpuEntitlementCap();
    		int units = getCpuEntitlementCapUnits();
    		return getCpuEntitlementInMHz(cpuEntitlement, units, getCapCycleSpec());
		}
		else {
			return myPman.getCpuSpeed();
		}
	}

	/**
	 * Returns average usage of VM, from guest mgmt obj. Returns 0 if unable.
	 * @return
	 */
	public double getPmanCPUUsage() {
		VmGuest guest = getVmGuest();
		return guest != null ? guest.getAverageProcessorUsagePercent() : 0.0d;
	}

	public long getMemSizeInUnits()
	{
		return getLongAttribute(VmContainerAttribute_t.HPVM_MEMORY_SIZE);
	}

	private int getMemSizeUnitsIndex() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_MEMORY_SIZE_UNITS);
	}

	public long getMemSizeUnits() {
		return VmGuest.convertUnitsToMultiplier(getMemSizeUnitsIndex());
	}

	/**
	 * Returns memSize in bytes, regardless of units of attribute.
	 * @return
	 */
	public long getMemSize() {
		long memUnits = getMemSizeInUnits();
		long units = getMemSizeUnits();
		// Stored count times the multiplier for the units index. For example, 4 units at a
		// multiplier of 1048576 give 4194304 bytes.
		long size = memUnits * units;
		return size;
	}

	public int getMemSizeInMB() {
		return (int)getMemAmount().toMBytes();
	}

	public MemoryAmount getMemAmount() {
		return new MemoryAmount(getMemSizeInUnits(), getMemSizeUnitsIndex());
	}

	/**
	 * Returns a displayable string for VM memory size. If the memory size value is unknown,
	 * it returns "Unknown" string, otherwise it returns the memory value and it's unit
	 * @return
	 */
	public String getDisplayMemSize() {
		ResourceBundle bundle = getResourceBundle();
		long memSize = getMemSizeInUnits();
		if (memSize <= 0) {
			return getBPVString("Unknown.value");
		}
		VsContainer container = getContainer();
		VsAttributeSet attrSet = container.getAttributeSet();
		VsAttribute attr = attrSet.getAttribute(VmContainerAttribute_t.HPVM_MEMORY_SIZE_UNITS);
		// The units index is read directly with a default of 0. Indexes 4 and 5 keep the stored
		// count. Any other index is converted from bytes.
		int unitIndex = attr.getAsInt(0);
		String format;
		String unitsLabel = "";
		Object[] unitsArgs;

		String memSizeStr = Long.toString(memSize);

		switch (unitIndex) {
			case 4: // megabytes
				unitsLabel = bundle.getString("MB.label");
        		break;
			case 5: // gigabytes
				unitsLabel = bundle.getString("GB.label");
        		break;
			default:
				unitsLabel = bundle.getString("MB.label");
				// The stored count is rescaled to whole megabytes. For example, 2097152 units at a
				// multiplier of 1024 give 2147483648 bytes, which is 2048 MB. Remainders are
				// truncated.
				memSizeStr = Long.toString(getMemSize() / 1048576L);
				break;
		}

		format = bundle.getString("Value.label.format");
		unitsArgs = new Object[] {memSizeStr, unitsLabel};
        return MessageFormat.format(format, unitsArgs);
	}

	public int getMinimumMemSize() {
		// Without the attributes, the default is 32 in units index 4 (megabytes, per
		// getDisplayMemSize) before conversion to MB.
		long size = numberFetcher.get(this,
				 					  VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE,
				 					  Long.valueOf(32L)).longValue();
		int units = numberFetcher.get(this,
									  VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE_UNITS,
									  Integer.valueOf(4)).intValue();
		return (int) VmGuest.convertMemsizeToMB(size, units);
	}

	public int getMaximumMemSize() {
		// Defaults to 128 * 1024 = 131072 in units index 4 when the attribute is missing.
		final long MAX_SIZE = 128 * 1024;
		long size = numberFetcher.get(this,
				 					  VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE,
				 					  Long.valueOf(MAX_SIZE)).longValue();
		int units = numberFetcher.get(this,
									  VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE_UNITS,
									  Integer.valueOf(4)).intValue();
		return (int) VmGuest.convertMemsizeToMB(size, units);
	}

	public MemoryAmount getDynMemMinSize() {
		// A missing property leaves size 0 at units index 0 without logging. Any other failure is
		// logged and gives the same zero amount.
		VmGuest guest = getVmGuest();
		int unitsIndex = 0;
		long size = 0;
		try {
			unitsIndex = guest.getDynMemMinUnits();
			size = guest.getDynMemMinSize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, unitsIndex);
	}

	public MemoryAmount getDynMemMaxSize() {
		VmGuest guest = getVmGuest();
		int unitsIndex = 0;
		long size = 0;
		try {
			unitsIndex = guest.getDynMemMaxUnits();
			size = guest.getDynMemMaxSize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, unitsIndex);
	}

	public MemoryAmount getDynMemTargetStartSize() {
		VmGuest guest = getVmGuest();
		int unitsIndex = 0;
		long size = 0;
		try {
			unitsIndex = guest.getDynMemTargetStartUnits();
			size = guest.getDynMemTargetStartSize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, unitsIndex);
	}

	public MemoryAmount getMemoryCurrentSize() {
		VmGuest guest = getVmGuest();
		// These sizes are always wrapped with units index 4, the megabyte label.
		long size = 0;
		try {
			size = guest.getMemoryCurrentSize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, 4);
	}

	public MemoryAmount getMemoryTargetSize() {
		VmGuest guest = getVmGuest();
		long size = 0;
		try {
			size = guest.getMemoryTargetSize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, 4);
	}

	public MemoryAmount getMemoryComfySize() {
		VmGuest guest = getVmGuest();
		long size = 0;
		try {
			size = guest.getMemoryComfySize();
		} catch (VsPropertyNotFoundException ex) {
			// do nothing
		} catch (Exception ex) {
			LOG.exception(ex);
		}
		return new MemoryAmount(size, 4);
	}

	public boolean isDynamicMemoryEnabled() {
		long type = getDynamicMemoryType();
		// Only the listed type codes count as disabled. A missing guest gives type 0 and so
		// reports disabled.
		return type != 2L &&
			   type != 0L &&
			   type != 1L;
	}

	public boolean isDynamicMemoryOLAD() {
		return getDynamicMemoryType() == 5L;
	}

	public boolean isDynamicMemoryDriver() {
		return getDynamicMemoryType() == 4L;
	}

	private static final AttributeFetcher<VmGuest>
						guestFetcher = new AttributeFetcher<VmGuest>();

	protected VmGuest getVmGuest() {
		// Null when the guest attribute is absent. Callers check for null or catch the failure.
		return guestFetcher.get(this,
								VmContainerAttribute_t.HPVM_GUEST,
								null);
	}

	public long getDynamicMemoryType() {
		VmGuest guest = getVmGuest();
		return guest != null ? guest.getDynMemoryType() : 0L;
	}

	public boolean isGuestMemoryControlEnabled() {
		VmGuest guest = getVmGuest();
		return guest != null ? guest.getGuestMemoryControl() : false;
	}

	/**
	 * Returns a displayable string for VM minimum memory size. If the memory size value is unknown,
	 * it returns "Unknown" string, otherwise it returns the memory value and it's unit
	 * @return
	 */
	public String getDisplayMinimumMemSize() {
		return formatMemSize(getMinimumMemSize(), 0);
	}

	/**
	 * Returns a displayable string for VM maximum memory size.
	 * @return
	 */
	public String getDisplayMaximumMemSize() {
		return formatMemSize(getMaximumMemSize(), 1);
	}

	public List<VsPciLanDevice> getPciLanDevices() {

		return lanFetcher.get(this,
							  VmContainerAttribute_t.PCI_LAN_DEVICES);
	}

	public VsPciLanDevice getPciLanDevice(String name) {
		List<VsPciLanDevice> devices = getPciLanDevices();
		for (VsPciLanDevice lanDevice : devices) {
			// The first device with this interface name wins. Null is returned when none match.
			if (lanDevice.getNetInterface().equals(name)) {
				return lanDevice;
			}
		}
		return null;
	}

	public VsPciLanDevice getPciLanDevice(VsVmIODevice deviceData) {
		// The LAN hardware path is built as "0/bus/device/function". For example, bus 1, device 2
		// and function 0 give "0/1/2/0", which must match the device path exactly.
		String hwpath = "0/" + deviceData.getGuestBus() + "/" +
							deviceData.getGuestDeviceID() + "/" +
							deviceData.getGuestFunction();

		List<VsPciLanDevice> devices = getPciLanDevices();
		for (VsPciLanDevice lanDevice : devices) {
			if (lanDevice.getHwPath().equals(hwpath)) {
				return lanDevice;
			}
		}
		return null;
	}

	protected int doPing(String target) {
		// The result is UP only on a successful ping. It is DOWN only when the ping ran locally
		// and failed; otherwise it stays unknown.
		int val = VAL_OS_UNKNOWN;
		if (target != null && target.length() > 0) {
			// The unknown label is never pinged, since getVmFQDN returns it for an unresolvable
			// address.
			if (!target.equals(getBPVString("Unknown.value"))) {
				VsPingTask myPing = new VsPingTask(target);
				try {
					myPing.run();
				} catch (VsCommandException e) {
					// It's not a good idea to log here, we could
					// get a lot of these.
				}
				if (myPing.wasSuccessful()) {
					val = VAL_OS_UP;
				} else if (myPing.hasRunLocally()) {
					val = VAL_OS_DOWN;
				}
			}
		}
		return val;
	}

	public boolean isSRDMember() {
		String policy = getgWLMPolicy();
		// Membership means a policy exists and differs from the localized None label.
		return (policy!=null && !policy.equals(getBPVString("None.str")));
	}

	public String getgWLMPolicy() {
		// Null when there is no external manager, or when the workload has no policy.
		String thePolicy = null;

		if (myPman.hasExternalManager()) {
		    if (runningInSMH()) {
		        // In this mode the policy comes from the parent, looked up by guest UUID, instead
		        // of from the workload.
		        thePolicy = myPman.getGWLMPolicy(this.getGuestUUID());
		    } else {
        		VsWorkload workload = this.getWorkload();
        		Collection<VsPolicy> policies = workload.getPolicyList();
        		if (policies.size() == 0)
        			return null;

        		assert(policies.size() == 1) : "UI doesn't support gwlm managed " +
        		   "workloads with more than 1 policy. This had: " + policies.size();

        		// Only the first policy is used. More than one trips the assertion when assertions
        		// are enabled.
        		VsPolicy thePolicyGuy = policies.iterator().next();
        		thePolicy = thePolicyGuy.getName();
		    }
		}
		return thePolicy;
	}

	/**
	 * Special utility method for getting the appropriate page for
	 * the external manager.
	 * @return
	 */
	public String getgWLMPolicyPropertyPageURL() {
		// Returns null when the workload has no policy. Otherwise the page of the first policy is
		// returned.
		VsWorkload workload = this.getWorkload();
		Collection<VsPolicy> policies = workload.getPolicyList();
		if (policies.size() == 0)
			return null;

		assert(policies.size() == 1) : "UI doesn't support gwlm managed " +
		   "workloads with more than 1 policy. This had: " + policies.size();

		VsPolicy thePolicyGuy = policies.iterator().next();
		return thePolicyGuy.getPropertyPageURL();
	}
	//-----------------------------------

	public boolean isStartable() {
		return boolFetcher.get(this,
							   VmContainerAttribute_t.HPVM_IS_STARTABLE,
							   Boolean.valueOf(true)).booleanValue();
	}

	//-----------------------------------

  	public VmIconG.Type convertOSStatusToIcon(final int osStatus) {
		// Icon precedence mirrors getOSState. Online migration source or target first, then not
		// runnable, then background migration states, then a hardware state of 4, and only last
		// the plain OS status. Online migration with any other status falls through to the later
		// checks.
		VmIconG.Type icon;

		// First, check if migration is online.
        if (isOnlineMigrating()) {
			if (osStatus == VAL_OS_MIGRATION_SOURCE) {
				icon = VmIconG.Type.MIGRATION_SOURCE;
				return icon;
			} else if (osStatus == VAL_OS_MIGRATION_TARGET) {
				icon = VmIconG.Type.MIGRATION_TARGET;
				return icon;
			}
		}

		// check for NOT_RUNNABLE state.
		if (this.getRunnableState() == VAL_HW_NOT_RUNNABLE) {
      	icon = VmIconG.Type.DISABLED;
			return icon;
    	}

    	if (osStatus == VAL_OS_MIGRATION_ONGOING) {
    		icon = VmIconG.Type.MIGRATION_SOURCE;
    		return icon;
    	} else if (osStatus == VAL_OS_MIGRATION_QUEUED) {
    		icon = VmIconG.Type.WAITING;
    		return icon;
    	}

		int hwStatus = getVSE05HWState();
		// guest hardware state down
		if (hwStatus == 4) {
    		icon = VmIconG.Type.DISABLED;
    		return icon;
		}

		// 2) is VM off?
		switch(osStatus) {
			case VAL_OS_UP:
	  			icon = VmIconG.Type.NORMAL;
	  			break;
	  		case VAL_OS_EFI:
	  		case VAL_OS_VMINIT:
	  		case VAL_OS_DOWN:
	  			icon = VmIconG.Type.DISABLED;
	  			break;
	  		case VAL_OS_WARN:
	  			icon = VmIconG.Type.WARNING;
	  			break;
	  		default:
	  			icon = VmIconG.Type.UNKNOWN;
		}

		return icon;
	}

  	public String convertOSStatusToString(final int osStatus) {
  		String statusStr = null;

  		switch (osStatus) {
	  		case VAL_OS_UP:
	  			statusStr = getBPVString("OSStatus.up.str");
	  			break;
	  		case VAL_OS_DOWN:
	  			statusStr = getBPVString("OSStatus.down.str");
	  			break;
	  		case VAL_OS_WARN:
	  			statusStr = getBPVString("OSStatus.needsAttention.str");
	  			break;
	  		case VAL_OS_EFI:
	  			statusStr = getBPVString("OSStatus.efi.str");
	  			break;
	  		case VAL_OS_VMINIT:
	  			statusStr = getBPVString("OSStatus.init.str");
	  			break;
	  		case VAL_OS_MIGRATION_SOURCE:
	  			statusStr = getBPVFormatedString("OSStatus.migration.source.str", this.getOnlineMigrationTargetAlias());
	  			break;
	  		case VAL_OS_MIGRATION_TARGET:
	  			statusStr = getBPVString("OSStatus.migration.target.str");
	  			break;
	  		case VAL_OS_MIGRATION_ONGOING:
	  			// The running task is the one cached by the last hasBackgroundTaskRunning or
	  			// hasBackgroundTaskQueued call. Without one, the fixed text "unknown" is shown.
	  			statusStr = getBPVFormatedString("OSStatus.migration.source.str", ((backgroundTask != null) ?
	  					                                                             backgroundTask.getTargetName() : "unknown"));
	  			break;
	  		case VAL_OS_MIGRATION_QUEUED:
	  			statusStr = getBPVString("OSStatus.queued.migration");
	  			break;
	  		default:
	  			statusStr = getBPVString("OSStatus.unknown.str");
	  			break;
  		}
  		return statusStr;
  	}

	/**
	 * Returns true if the currently running background task belongs to this VM.
	 */
	public boolean hasBackgroundTaskRunning ()
	{

		// This call replaces backgroundTask on every check, even when the task belongs to another
		// VM. Ownership is decided by a case-insensitive guest name match.
		backgroundTask = VmAssyncToolExecution.getInstance().getCurrentTask();

		if (backgroundTask != null && backgroundTask.getVmName().equalsIgnoreCase(getGuestName()))
		{
			return true;
		}

		return false;

	}

	/**
	 * Returns true if a background task for this VM is waiting in the queue.
	 */
	public boolean hasBackgroundTaskQueued ()
	{

		// The queue is searched by guest name. Whatever it returns, including null, becomes the
		// cached backgroundTask.
		backgroundTask = VmAssyncToolExecution.getInstance().findVmTaskOnQueue(getGuestName());

		if (backgroundTask != null)
		{
			return true;
		}

		return false;

	}


    /** Returns the high level status of the VM's OS */
	public int getOSState(boolean allowPing) {

        // First, check if migration is online.
        if (isOnlineMigrating()) {
            // The order of checks decides the reported state. Online migration flags win first,
            // then a running or queued background task, then stopped or not runnable,
            // initializing, EFI and in-OS. Only then is a ping tried.
            if (isMigrationSource()) {
                return VAL_OS_MIGRATION_SOURCE;
            }
            if (isMigrationTarget()) {
                return VAL_OS_MIGRATION_TARGET;
            }
        }

		// 2) hasBackgroundTaskRunning
		if (hasBackgroundTaskRunning())
		{
			// Checking the queue only after the running task matters: both checks overwrite
			// backgroundTask, and convertOSStatusToString reads that field for the migration
			// target name. When nothing runs or waits, the queue lookup leaves the field as
			// whatever findVmTaskOnQueue returned.
			return VAL_OS_MIGRATION_ONGOING;
		}

		if (hasBackgroundTaskQueued())
		{
			return VAL_OS_MIGRATION_QUEUED;
		}

    	// 3) is VM off?
    	if (!isStarted(LOCAL_OR_REMOTE) || getRunnableState() == VAL_HW_NOT_RUNNABLE) {
    		return VAL_OS_DOWN;
    	}

    	if (isInitializing()) {
    		return VAL_OS_VMINIT;
    	}

    	// 4) is VM in EFI?
    	if (isInEFI()) {
    		return VAL_OS_EFI;
    	}

    	// 5) is VM UP?
    	if (isInOS()) {
    		return VAL_OS_UP;
    	}

    	// 6) Try the ping utility.
    	int val = VAL_OS_UNKNOWN;

    	String vmFQDN = getVmFQDN();

		// getVmFQDN returns the localized unknown label when there is no address or the lookup
		// fails, so this compares against the same bundle string.
		if (vmFQDN.equals(getBPVString("Unknown.value"))) {
			// No resolvable address for this VM, nothing to ping.
			return val;
		}

		if (allowPing) {
			// No ping runs unless allowPing is set. Without it the result stays VAL_OS_UNKNOWN
			// even for a resolvable host.
			return doPing(vmFQDN);
		} // else return VAL_OS_UNKNOWN

    	return val;
	}

	/**
	 * Returns the guest hardware state attribute.
	 * @return
	 */
    protected int getVSE05HWState() {
	    VsContainer container = getContainer();
		VsAttributeSet attrSet = container.getAttributeSet();
		VsAttribute attr = attrSet.getAttribute(
				VmContainerAttribute_t.HPVM_GUEST_STATE);
		int status = attr.getAsInt(0);
		return status;
	}

	/**
	 * Returns an index to an icon for display by the caller.
	 * @return
	 */
    public StatusIconG.StatusType getHWStatusIconName() {
    	// Needs-attention overrides every hardware state.
    	if (needsAttention()) {
    		return StatusIconG.StatusType.MAJOR;
    	}
    	switch(getVSE05HWState()) {
    		case 3: // up
    			return StatusIconG.StatusType.NORMAL;
    		case 4: // down
    			// A down guest is shown as not runnable only when its runnable state is
    			// VAL_HW_NOT_RUNNABLE.
    			if (getRunnableState() == VAL_HW_NOT_RUNNABLE) {
    				return StatusIconG.StatusType.NOT_RUNNABLE;
    			} else {
    				return StatusIconG.StatusType.DISABLED;
    			}
    		case 2: // invalid
    			return StatusIconG.StatusType.CRITICAL;
    	}
    	return StatusIconG.StatusType.UNKNOWN;
    }

	/**
	 * Returns a localized string for use w/ the status icon.
	 * @return
	 */
	public String getHWStatusString() {
		// Checked first, so attention overrides the hardware state text.
		if (needsAttention()) {
			return getBPVString("GuestHWState.needsAttention.str");
		}
    	int state = getVSE05HWState();
    	switch(state) {
    		case 3: // up
				return getBPVString("GuestHWState.up.str");
    		case 4: // down
    			if (getRunnableState() == VAL_HW_NOT_RUNNABLE) {
    				return getBPVString("GuestHWState.not.runnable.str");
    			}
    			return getBPVString("GuestHWState.down.str");
    		case 2: // invalid
    			return getBPVString("GuestHWState.invalid.str");
    	}
    	return getBPVString("GuestHWState.unknown.str");
	}

	/**
	 * Returns true if the guest is started.
	 * If local_only is set, a guest started on another host counts as not started.
	 * Without a started attribute, the guest counts as started when its
	 * hardware state is up.
	 */
	public boolean isStarted(final boolean local_only) {
		boolean remote = isStartedRemotely();

		// With local_only, a guest started on another host counts as not started. Without it,
		// remote starts count.
		if (local_only && remote) {
			return false;
		}

        Boolean status = boolFetcher.get(this,
			                                      VmContainerAttribute_t.HPVM_IS_STARTED,
			                                      null);
		// With no started attribute, hardware state 3 (up in getHWStatusIconName) stands in.
		return status == null ? (getVSE05HWState() == 3)
				                  : status.booleanValue();
	}

	public boolean isStartedRemotely() {
		return boolFetcher.get(this,
				  		 	   VmContainerAttribute_t.HPVM_IS_STARTED_REMOTELY,
				  		 	   Boolean.valueOf(false)).booleanValue();
	}

    	// High level support for code readability & future maintenance

  	protected boolean isInOS() {
  		return boolFetcher.get(this,
				  		 	   VmContainerAttribute_t.HPVM_IS_IN_OS,
				  		 	   Boolean.valueOf(false)).booleanValue();
  	}

  	public boolean isInEFI() {
  		return boolFetcher.get(this,
			 	   			   VmContainerAttribute_t.HPVM_IS_IN_EFI,
			 	   			   Boolean.valueOf(false)).booleanValue();
  	}

  	protected boolean isInitializing() {
  		return boolFetcher.get(this,
		 		   			   VmContainerAttribute_t.HPVM_IS_INITIALIZING,
		 		   			   Boolean.valueOf(false)).booleanValue();
  	}

  	protected boolean needsAttention() {
        return boolFetcher.get(this,
			                   VmContainerAttribute_t.HPVM_NEEDS_ATTENTION,
			                   Boolean.valueOf(false)).booleanValue();
  	}

	public boolean isMigrationSource() {
		return boolFetcher.get(this,
				  			   VmContainerAttribute_t.HPVM_MIGRATION_SOURCE,
				  			   Boolean.valueOf(false)).booleanValue();
	}

	public boolean isMigrationTarget() {
		return boolFetcher.get(this,
				  			   VmContainerAttribute_t.HPVM_MIGRATION_TARGET,
				  			   Boolean.valueOf(false)).booleanValue();
	}

	public boolean isOnlineMigrating() {
		return boolFetcher.get(this,
				  			   VmContainerAttribute_t.HPVM_ONLINE_MIGRATING,
				  			   Boolean.valueOf(false)).booleanValue();
	}

	public String getOnlineMigrationSourceAlias()
    {
		return getStringAttribute(VmContainerAttribute_t.HPVM_MIGRATION_SOURCE_ALIAS);
    }

	public String getOnlineMigrationTargetAlias()
	{
		return getStringAttribute(VmContainerAttribute_t.HPVM_MIGRATION_TARGET_ALIAS);
	}

	public int getMigrationPhase()
	{
		return getIntAttribute(VmContainerAttribute_t.HPVM_MIGRATION_PHASE);
	}

	public long getMigrationPhasePercentDone()
	{
		return getLongAttribute(VmContainerAttribute_t.HPVM_MIGRATION_PHASE_PERCENT_DONE);
	}

	public int getRunnableState() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_RUNNABLE_STATE);
	}

	public String getNotRunnableSetBy() {
		int res = getIntAttribute(VmContainerAttribute_t.HPVM_NOT_RUNNABLE_SET_BY);
		// These labels are fixed English text, not bundle strings.
		switch (res) {
		case NR_UNKNOWN:
			return "Unknown";
		case NR_NONE:
			return "None";
		case NR_ADMIN:
			return "Admin";
		case NR_MIGRATE:
			return "Migrate";
		case NR_UNREGISTER:
			return "Unregister";
		case NR_RESERVED:
			return "Reserved";
		default:
		// Unlisted codes are reported as "Other", the same as NR_OTHER.
		case NR_OTHER:
			return "Other";
		}
	}

	public String getNotRunnableReason() {
		return getStringAttribute(VmContainerAttribute_t.HPVM_NOT_RUNNABLE_REASON);
	}

	public int getGuestMigratableStatus() {
		return getIntAttribute(VmContainerAttribute_t.HPVM_GUEST_MIGRATABLE);
	}


    /**
	 * Returns TRUE, FALSE or UNKNOWN for a boolean attribute.
	 * @param attr attribute name
	 */
	private int getTrinaryAttribute(VsAttribute_t attr) {
		Boolean val = boolFetcher.get(this,
									  attr,
									  null);
		// An absent attribute maps to UNKNOWN, so callers must compare against TRUE and not treat
		// non-zero as true.
		return val == null ? UNKNOWN :
							 val.booleanValue() ? TRUE :
							                      FALSE;
	}

	public int isDistributed() {
	    return getTrinaryAttribute(VmContainerAttribute_t.HPVM_IS_DISTRIBUTED);
	}

    /**
     * @return returns the name of the parent host if the guest is not distributed,
     * <br>"None" if it is distributed but has no known active host,
     * <br>otherwise the alias name of the active VM host.
     */
    public String getActiveVmHost() {
        if (isDistributed() == TRUE) {
            if (isStarted(LOCAL_OR_REMOTE)) {
            	// -1 marks a missing active host id, in which case the None label is returned.
            	int hostId = numberFetcher.get(this,
            								   VmContainerAttribute_t.HPVM_ACTIVE_HOST_ID,
            								   Integer.valueOf(-1)).intValue();
           		if (hostId != -1) {
               		return getPmanViewNode().getDistributedHostNameById(hostId);
           		}
            }

            return getBPVString("None.str");
        } else {
            // A guest that is not distributed, or whose distribution is unknown, reports the
            // parent host name.
            return getPmanViewNode().getName();
        }
    }

    /**
     * @return returns the ip address of the active VM host if the guest is distributed
     * <br>and started on a known host, otherwise "None".
     */
    public String getActiveVmHostIpAddress() {
        if (isDistributed() == TRUE) {
            if (isStarted(LOCAL_OR_REMOTE)) {
            	int hostId = numberFetcher.get(this,
            								   VmContainerAttribute_t.HPVM_ACTIVE_HOST_ID,
            								   Integer.valueOf(-1)).intValue();
           		if (hostId != -1) {
               		return getPmanViewNode().getDistributedHostIpAddressById(hostId);
           		}
            }
            return getBPVString("None.str");
        } else {
            // A non-distributed guest has no separate active host, so it always reports None here.
            return getBPVString("None.str");
        }
    }

	/**
	 * Returns whether this guest is service guarded, as TRUE, FALSE or UNKNOWN.
	 * To see if the guest is a service guard package, check isSGPackage.
	 * @return
	 */
	public int isServiceGuarded() {
		return getTrinaryAttribute(VmContainerAttribute_t.HPVM_IS_SERVICE_GUARDED);
	}

	public String getServiceGuardPackage() {
        return getStringAttribute(VmContainerAttribute_t.HPVM_SERVICE_GUARD_PACKAGE);
	}

	/**
	 * Returns true if this guest is service guarded and has a package name,
	 * otherwise returns false.
	 * @return
	 */
	public boolean isSGPackage() {
		// The package name must be non-empty. Service guarding alone is not enough.
		if (isServiceGuarded() == TRUE
				&& !getServiceGuardPackage().equalsIgnoreCase("")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the network devices of this guest, as reported by the parent node.
	 * @return
	 */
	public List<VsVmIODevice> getNetworkDevices() {
		if (myPman != null) {
			return myPman.getNetworkDevices(getGuestUUID());
		} else {
			return Collections.emptyList();
		}
	}

	private int getDeviceCount(int devtype) {
		int count = 0;
		if (myPman != null) {
			List<VsVmIODevice> ioDevices = myPman.getIODevices(getGuestUUID());

			for (VsVmIODevice ioDevice : ioDevices) {
				// Counts devices of one adapter type reported by the parent for this UUID. The
				// count is 0 without a parent.
				if (ioDevice.getGuestAdapterType() == devtype) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the network AVIO device count
	 * @return
	 */
	public int getAvioNetworkDeviceCount() {
		return getDeviceCount(14);
	}

	/**
	 * Returns the storage AVIO device count
	 * @return
	 */
	public int getAvioStorageDeviceCount() {
		return getDeviceCount(15);
	}

	/**
	 * Returns the storage device count
	 * @return
	 */
	public int getStorageDeviceCount() {
		// Counts every I/O device of the guest, whatever its type.
		return myPman == null ? 0 : myPman.getIODevices(getGuestUUID()).size();
	}

	/*
	 * Inner class to return proper memory amount regardless of underlying units used.
	 */
	public class MemoryAmount {

		/**
		 * Raw count in the units given by unitsIndex, not bytes.
		 */
		private long size;

		private int unitsIndex;

		public MemoryAmount(long size, int unitsIndex) {
			this.size = size;
			this.unitsIndex = unitsIndex;
		}

		/**
		 * Raw size in units as specified by getUnits().
		 * @return
		 */
		public long getSize() {
			return size;
		}

		/**
		 * Multiplier of units type.
		 * @return
		 */
		public long getUnits() {
			return VmGuest.convertUnitsToMultiplier(unitsIndex);
		}

		/**
		 * Total size in bytes.
		 * @see getSize
		 * @see getUnits
		 * @return
		 */
		public long toBytes() {
			return size * getUnits();
		}

		/**
		 * @see toBytes
		 * @return
		 */
		public long toMBytes() {
			// Integer division truncates. For example, 1572864 bytes give 1 MB.
			return toBytes() / 1048576L;
		}

		public String toString() {
			ResourceBundle bundle = getResourceBundle();
			// A size of 0 or less, which is the fallback of the dynamic memory getters, is shown
			// as unknown.
			if (size <= 0) {
				return getBPVString("Unknown.value");
			}
			String memSizeStr = Long.toString(size);
			String unitsLabel = "";
			switch (unitsIndex) {
				case 4: // megabytes
					unitsLabel = bundle.getString("MB.label");
					break;
				case 5: // gigabytes
					unitsLabel = bundle.getString("GB.label");
					break;
				default:
					unitsLabel = bundle.getString("MB.label");
					// Units other than indexes 4 and 5 are shown as whole megabytes computed from
					// bytes, matching getDisplayMemSize.
					memSizeStr = Long.toString(toMBytes());
					break;
			}
			String format = bundle.getString("Value.label.format");
			Object[] unitsArgs = { memSizeStr, unitsLabel };
			return MessageFormat.format(format, unitsArgs);
		}
	}

	/**
	 * Checks for migration errors from a previous migration attempt.
	 * The errors are logged to the guest log file (see getVmLogFileName).
	 * If the log file exists, then there was a migration error and we will cache the error.
	 */
	private void checkForMigrationErrors() {
		// The mere existence of the log file marks a previous migration failure. Its full content
		// becomes the cached error text.
		String vmLogFile = getVmLogFileName();
		File file = new File (vmLogFile);
		if (file.exists()) {
			setHasLastMigrationErrors(true);

			StringBuffer buffer = new StringBuffer("");
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(vmLogFile));

				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators. Entries written by appendLogEntry carry
					// no newline, so the file reads back as one line of "<date>: <text>##"
					// records.
					buffer.append(line);
		        }

				reader.close();
			    lastMigrationError = buffer.toString ();
			} catch (IOException e) {
				// The error flag stays set here, so callers still see a failure with this fixed
				// text in place of the file content.
				lastMigrationError = "Unknown migration errors. Please see the hpvm logs.";
			}
		}
		else {
			setHasLastMigrationErrors(false);
		}
	}

	/**
	 * Accessor for hasLastMigrationErrors boolean variable.  This variable indicates
	 * if there was a migration error for the last migration attempt.
	 *
	 * @return              True if there was a last migration error.
	 */
	public boolean hasLastMigrationErrors()
	{
		return hasLastMigrationError;
	}

	/**
	 * Returns the last migration errors for this VM.
	 *
	 * @return                 Returns a string representing the last migration
	 *                         errors.  NOTE, the string is empty if there are no
	 *                         last migration errors.
	 */
	public String getLastMigrationErrors()
	{
		// The file is read again on every call. This picks up entries appended since construction,
		// or a deletion made meanwhile.
		checkForMigrationErrors();
		return lastMigrationError;
	}

	/**
	 * Returns the name of the VM log file;
	 * used to process stderr messages from VmMigrate tool.
	 *
	 * @return                 Full Name of the VM's log file
	 */
	public String getVmLogFileName()
	{
		// The log directory property is used as a plain prefix, so its value needs a trailing
		// separator. The file is keyed by guest UUID, not by name.
		StringBuilder str = new StringBuilder(VsServerProperty_t.APPLICATION_LOG_DIR.getValue());
		str.append("vmmgr-guest-").append(this.getGuestUUID()).append(".log");
		return str.toString();
	}

	/**
	 * Sets the hasLastMigrationErrors boolean value.
	 *
	 * @param flag          boolean value.
	 */
	public void setHasLastMigrationErrors(boolean flag)
	{
		// Clearing the flag also clears the message. Setting it leaves the previous message until
		// the file is read again.
		this.hasLastMigrationError = flag;
		if (!flag) {
			lastMigrationError = "";
		}
	}

	/**
	 * Deletes a VMs log file.
	 *
	 */
	public void deleteVmLogFile() {
		// The flag is cleared only when the file existed. The result of delete is not checked.
		File file = new File (getVmLogFileName());
		if (file.exists()) {
			file.delete();
			setHasLastMigrationErrors(false);
		}
	}

	/**
	 * Appends the stderr message to the VM's log file.
	 *
	 * @param stderr           STDERR from vmMigrate tool
	 */
	private void appendLogEntry(String stderr) {
		String vmLogFile = getVmLogFileName();
		Date timeStamp = Calendar.getInstance().getTime();

		try {
			// The file is opened in append mode, so each failure adds one "<date>: <stderr>##"
			// record after earlier ones.
			BufferedWriter out = new BufferedWriter(new FileWriter(vmLogFile, true));
			StringBuilder str = new StringBuilder (timeStamp.toString());
			str.append(": ").append(stderr);
			str.append("##");
			out.write(str.toString());
		    out.close();
		} catch (IOException e) {
			LOG.error("Error when creating migration log file: " + e);
		}

	}

	/**
	 * Callback method for task completion of a running task.
	 * If the task failed, then this method will log the message to the vm's log file.
	 *
	 */
	public void taskExecutionCompleted(VmTaskCompletionEvent event) {
		// Only events for this guest name are handled. Events for other guests leave this listener
		// registered.
		if (event.getGuestName().equals(this.getGuestName())) {
			if (event.getExitCode() != 0) {
				// A non-zero exit records stderr, followed by stdout when stdout is not empty, and
				// marks the error flag. The cached text is refreshed only on the next
				// getLastMigrationErrors call.
				StringBuilder str = new StringBuilder(event.getStderr());
				if (!event.getStdOut().equalsIgnoreCase("")) {
					str.append(" ").append(event.getStdOut());
				}

				appendLogEntry(str.toString());
				setHasLastMigrationErrors(true);
			} else if (event.getExitCode() == 0 && event.getDeleteFlag()) {
				// A successful task deletes the log only when the event asks for it. Otherwise an
				// earlier failure stays reported.
				deleteVmLogFile();
			}

			((VmTask)event.getSource()).removeTaskCompletionEventListener(this);
		}
	}

	/**
	 * Returns the recommended memory size
	 * @return
	 */
	public int getRecommendMemSize() {
		// The 2048 default and the stored value are returned as is, without any units conversion.
		long size = numberFetcher.get(this,
				 					  VmContainerAttribute_t.HPVM_REC_MEMORY_SIZE,
				 					  Long.valueOf(2048L)).longValue();
		return (int) size;
	}

	/**
	 * Returns a displayable string for VM recommended memory size.
	 * If the memory size value is unknown, it returns "Unknown" string, otherwise it returns
	 * the memory value and it's unit
	 * @return
	 */
	public String getDisplayRecommendedMemSize() {
		return formatMemSize(getRecommendMemSize(), 1);
	}

}
