// Stand-in for the missing framework class VsVmGuest: the HPVM_Guest instance of one guest (from the host's data).
package com.hp.vse.datamgr.wbem;

import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;

/**
 * Reads the properties of an HPVM_Guest instance. Every getter falls back to a default when the
 * property is missing; the Boolean state flags then return null.
 */
public class VsVmGuest {

    private static final String[] EXPECTED_OS = { "?", "Other", "HPUX", "Windows", "Linux", "OpenVMS" };

    private final VsWbemResult data;
    private boolean adminAddressValid = true;

    /** Wraps an HPVM_Guest result. */
    public VsVmGuest(VsWbemResult result) throws VsObjectCreationException {
        if (result == null) {
            throw new VsObjectCreationException("no HPVM_Guest data");
        }
        this.data = result;
    }

    /** Returns the name of an expected-OS code ("HPUX", "Windows", "Linux", ...; "?" when unknown). */
    public static String getExpectedOS_String(int os) {
        return os > 0 && os < EXPECTED_OS.length ? EXPECTED_OS[os] : EXPECTED_OS[0];
    }

    /** Returns the admin address as reported ({@code AdminAddress}), "" when there is none. */
    public String getAdminAddress_raw() {
        return data.getString("AdminAddress", "");
    }

    /** Returns the admin address, or "" when there is none or it was marked invalid. */
    public String getAdminAddress() {
        return adminAddressValid ? getAdminAddress_raw() : "";
    }

    /** Marks the admin address valid or not (e.g. when several guests report the same one). */
    public void setAdminAddressValid(boolean valid) {
        this.adminAddressValid = valid;
    }

    /** True when the guest is up (state 3). */
    public boolean isBooted() {
        return getGuestState() == 3;
    }

    /** Returns the guest's UUID ({@code Name}). */
    public String getName() {
        return data.getString("Name", "");
    }

    /** Returns the guest name ({@code ElementName}). */
    public String getElementName() {
        return data.getString("ElementName", "");
    }

    /** Returns the description ({@code Description}). */
    public String getGuestDescription() {
        return data.getString("Description", "");
    }

    /** Returns the state: 0 Unknown, 1 Other, 2 Invalid, 3 Up, 4 Down, 5 Boot, 6 Crash, 7 Shutdown, 8 Hung ({@code State}). */
    public int getGuestState() {
        return data.getInt("State", 0);
    }

    /** Returns the expected guest OS: 0 unknown, 1 other, 2 hpux, 3 Windows, 4 Linux, 5 OpenVMS ({@code ExpectedOS}). */
    public int getExpectedOS() {
        return data.getInt("ExpectedOS", 0);
    }

    /** Returns the graceful stop timeout in seconds ({@code GracefulStopTimeout}). */
    public int getGracefulTimeout() {
        return data.getInt("GracefulStopTimeout", 0);
    }

    /** Returns the memory size, in {@link #getMemorySizeUnits()} ({@code MemorySize}). */
    public long getMemorySize() {
        return data.getLong("MemorySize", 0);
    }

    /** Returns the maximum memory size, in {@link #getMaxMemorySizeUnits()} ({@code MaxMemorySize}). */
    public long getMaxMemorySize() {
        return data.getLong("MaxMemorySize", 0);
    }

    /** Returns the minimum memory size, in {@link #getMinMemorySizeUnits()} ({@code MinMemorySize}). */
    public long getMinMemorySize() {
        return data.getLong("MinMemorySize", 0);
    }

    /** Returns the memory size units (2 B, 3 KB, 4 MB, 5 GB) ({@code MemorySizeUnits}). */
    public int getMemorySizeUnits() {
        return data.getInt("MemorySizeUnits", 4);
    }

    /** Returns the minimum memory size units ({@code MinMemorySizeUnits}). */
    public int getMinMemorySizeUnits() {
        return data.getInt("MinMemorySizeUnits", 4);
    }

    /** Returns the maximum memory size units ({@code MaxMemorySizeUnits}). */
    public int getMaxMemorySizeUnits() {
        return data.getInt("MaxMemorySizeUnits", 4);
    }

    /** Returns whether the guest is on (null when not reported) ({@code IsOn}). */
    public Boolean isStarted() {
        return flag("IsOn");
    }

    /** Returns whether the guest runs on another host ({@code IsStartedOnRemoteHost}). */
    public Boolean isStartedRemotely() {
        return flag("IsStartedOnRemoteHost");
    }

    /** Returns whether the guest is initializing ({@code IsInitializing}). */
    public Boolean isInitializing() {
        return flag("IsInitializing");
    }

    /** Returns whether the guest is in EFI ({@code IsInEFI}). */
    public Boolean isInEFI() {
        return flag("IsInEFI");
    }

    /** Returns whether the guest OS is running ({@code IsInOS}). */
    public Boolean isInOS() {
        return flag("IsInOS");
    }

    /** Returns whether the guest needs attention ({@code NeedsAttention}). */
    public Boolean needsAttention() {
        return flag("NeedsAttention");
    }

    /** Returns whether the guest is distributed ({@code IsDistributed}). */
    public Boolean isDistributed() {
        return flag("IsDistributed");
    }

    /** Returns whether the guest is a cluster package ({@code IsServiceGuarded}). */
    public Boolean isServiceGuarded() {
        return flag("IsServiceGuarded");
    }

    /** Returns the guest's cluster package name ({@code ServiceGuardPackage}). */
    public String getServiceGuardPackage() {
        return data.getString("ServiceGuardPackage", "");
    }

    /** Returns the id of the host the guest runs on (-1 unknown) ({@code ActiveHostID}). */
    public int getActiveHostId() {
        return data.getInt("ActiveHostID", -1);
    }

    /** Returns the virtual CPU count ({@code ProcessorCount}). */
    public int getProcessorCount() {
        return data.getInt("ProcessorCount", 0);
    }

    /** Returns the maximum virtual CPU count ({@code MaxProcessorCount}). */
    public int getMaxProcessorCount() {
        return data.getInt("MaxProcessorCount", 0);
    }

    /** Returns the minimum virtual CPU count ({@code MinProcessorCount}). */
    public int getMinProcessorCount() {
        return data.getInt("MinProcessorCount", 0);
    }

    /** Returns the CPU entitlement ({@code ProcessorEntitlement}). */
    public float getProcessorEntitlement() {
        return number("ProcessorEntitlement");
    }

    /** Returns the entitlement units (2 percent, 3 cycles) ({@code ProcessorEntitlementUnits}). */
    public int getProcessorEntitlementUnits() {
        return data.getInt("ProcessorEntitlementUnits", 0);
    }

    /** Returns the entitlement cycle units (2 MHz, 3 GHz) ({@code ProcessorEntitlementSubunits}). */
    public int getProcessorEntitlementSubunits() {
        return data.getInt("ProcessorEntitlementSubunits", 2);
    }

    /** Returns the entitlement cap ({@code MaximumProcessorEntitlement}). */
    public float getMaximumProcessorEntitlement() {
        return number("MaximumProcessorEntitlement");
    }

    /** Returns the cap units (2 percent, 3 cycles) ({@code MaximumProcessorEntitlementUnits}). */
    public int getMaximumProcessorEntitlementUnits() {
        return data.getInt("MaximumProcessorEntitlementUnits", 0);
    }

    /** Returns the cap cycle units (2 MHz, 3 GHz) ({@code MaximumProcessorEntitlementSubunits}). */
    public int getMaximumProcessorEntitlementSubunits() {
        return data.getInt("MaximumProcessorEntitlementSubunits", 2);
    }

    /** Returns the processor speed in MHz ({@code ProcessorSpeed}). */
    public float getProcessorSpeed() {
        return number("ProcessorSpeed");
    }

    /** Returns the virtual CPU usage in percent ({@code VcpuPercentUsage}). */
    public float getVcpuPercentUsage() {
        return number("VcpuPercentUsage");
    }

    /** Returns the guest administrator users ({@code AdminUsers}; empty when there are none). */
    public String[] getAdminUsers() {
        return strings("AdminUsers");
    }

    /** Returns the guest administrator groups ({@code AdminGroups}; empty when there are none). */
    public String[] getAdminGroups() {
        return strings("AdminGroups");
    }

    /** Returns the guest operator users ({@code OperatorUsers}; empty when there are none). */
    public String[] getOperatorUsers() {
        return strings("OperatorUsers");
    }

    /** Returns the guest operator groups ({@code OperatorGroups}; empty when there are none). */
    public String[] getOperatorGroups() {
        return strings("OperatorGroups");
    }

    /** Returns the boot type (2 auto, 3 manual) ({@code BootType}). */
    public int getBootType() {
        return data.getInt("BootType", 0);
    }

    /** Returns whether the guest may be started ({@code IsStartable}). */
    public boolean isStartable() {
        return data.getBoolean("IsStartable", true);
    }

    /** Returns whether an online migration is running ({@code IsOnlineMigrating}). */
    public boolean isOnlineMigrating() {
        return data.getBoolean("IsOnlineMigrating", false);
    }

    /** Returns whether this is the source of a migration ({@code IsMigrationSource}). */
    public boolean isMigrationSource() {
        return data.getBoolean("IsMigrationSource", false);
    }

    /** Returns whether this is the target of a migration ({@code IsMigrationTarget}). */
    public boolean isMigrationTarget() {
        return data.getBoolean("IsMigrationTarget", false);
    }

    /** Returns the migration source host ({@code OnlineMigrationSourceAlias}). */
    public String getOnlineMigrationSourceAlias() {
        return data.getString("OnlineMigrationSourceAlias", "");
    }

    /** Returns the migration target host ({@code OnlineMigrationTargetAlias}). */
    public String getOnlineMigrationTargetAlias() {
        return data.getString("OnlineMigrationTargetAlias", "");
    }

    /** Returns the migration phase (0 unknown) ({@code MigrationPhase}). */
    public int getMigrationPhase() {
        return data.getInt("MigrationPhase", 0);
    }

    /** Returns the percent done of the migration phase (-1 unknown) ({@code MigrationPhasePercentDone}). */
    public int getMigrationPhasePercentDone() {
        return data.getInt("MigrationPhasePercentDone", -1);
    }

    /** Returns the runnable state (0 not runnable, 1 runnable) ({@code RunnableState}). */
    public int getRunnableState() {
        return data.getInt("RunnableState", 1);
    }

    /** Returns who made the guest not runnable (2 none, 3 admin, 4 migrate) ({@code NotRunnableSetBy}). */
    public int getNotRunnableSetBy() {
        return data.getInt("NotRunnableSetBy", 0);
    }

    /** Returns why the guest is not runnable ({@code NotRunnableReason}). */
    public String getNotRunnableReason() {
        return data.getString("NotRunnableReason", "");
    }

    /** Returns whether the guest may migrate online (2 enabled, 3 disabled) ({@code GuestMigratable}). */
    public int getGuestMigratable() {
        return data.getInt("GuestMigratable", 0);
    }

    private Boolean flag(String name) {
        try {
            return Boolean.valueOf(data.getBoolean(name));
        } catch (VsPropertyNotFoundException e) {
            return null;
        } catch (VsInvalidPropertyTypeException e) {
            return null;
        }
    }

    private String[] strings(String name) {
        try {
            return data.getStringArray(name);
        } catch (VsPropertyNotFoundException e) {
            return new String[0];
        } catch (VsInvalidPropertyTypeException e) {
            return new String[0];
        }
    }

    private float number(String name) {
        try {
            return (float) data.getDouble(name);
        } catch (VsPropertyNotFoundException e) {
            return 0f;
        } catch (VsInvalidPropertyTypeException e) {
            return 0f;
        }
    }
}
