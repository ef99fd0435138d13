// Stand-in for the missing framework class VsVmHost: the HPVM_Host instance of a VM host (or of a guest's provider).
package com.hp.vse.datamgr.wbem;

import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;

/**
 * Reads the properties of an HPVM_Host instance. The getters are strict: a missing property or
 * one of another type throws.
 */
public class VsVmHost {

    /** The Role value of a VM host (a guest's own provider reports another role). */
    public static final int ROLE_VM_HOST = 3;

    private final VsWbemResult data;

    /** Wraps an HPVM_Host result. */
    public VsVmHost(VsWbemResult result) throws VsObjectCreationException {
        if (result == null) {
            throw new VsObjectCreationException("no HPVM_Host data");
        }
        this.data = result;
    }

    /** True when the instance describes a VM host ({@code Role} = 3). */
    public boolean isHost() {
        return data.getInt("Role", 0) == ROLE_VM_HOST;
    }

    /** {@code Name}. */
    public String getName() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("Name");
    }

    /** {@code ElementName}: the host name. */
    public String getElementName() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("ElementName");
    }

    /** {@code UUID}. */
    public String getUUID() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("UUID");
    }

    /** {@code ProcessorCount}: physical processors. */
    public int getProcessorCount() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getInt("ProcessorCount");
    }

    /** {@code ProcessorSpeed}: in MHz. */
    public float getProcessorSpeed() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return (float) data.getDouble("ProcessorSpeed");
    }

    /** {@code TotalMemory}: in MB. */
    public long getTotalMemory() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getUnsignedLong("TotalMemory");
    }

    /** {@code ReservedMemory}: in MB. */
    public int getReservedMemory() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getInt("ReservedMemory");
    }

    /** {@code AvailableMemory}: in MB. */
    public long getAvailableMemory() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getUnsignedLong("AvailableMemory");
    }

    /** {@code HasExternalController}. */
    public boolean hasExternalController() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getBoolean("HasExternalController");
    }

    /** {@code ExternalControllerName}. */
    public String getExternalControllerName() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("ExternalControllerName");
    }

    /** {@code ExternalControllerHostname}. */
    public String getExternalControllerHostname()
            throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("ExternalControllerHostname");
    }

    /** {@code ExternalControllerURL}. */
    public String getExternalControllerURL() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("ExternalControllerURL");
    }

    /** {@code HPVMVersion}. */
    public String getHpvmVersion() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("HPVMVersion");
    }

    /** {@code ProviderVersion}. */
    public String getProviderVersion() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getString("ProviderVersion");
    }

    /** {@code HostOnlineMigrationEnabled} (2 = enabled). */
    public int getHostOnlineMigrationEnabled() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getInt("HostOnlineMigrationEnabled");
    }

    /** {@code HostOnlineMigrationLicensed} (2 = licensed). */
    public int getHostOnlineMigrationLicensed() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        return data.getInt("HostOnlineMigrationLicensed");
    }
}
