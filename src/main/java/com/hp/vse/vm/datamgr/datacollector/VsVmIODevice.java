/*
 * Wraps a WBEM result for a single virtual machine I/O device and reads its guest-side address,
 * adapter and device types, and host backing resource. The constructor checks that the result's
 * CreationClassName is HPVM_IODevice and wraps every failure in VsObjectCreationException.
 * Instance getters read properties on demand with empty-string or 0 defaults. Three static methods
 * turn numeric type codes into display text through PropertyStrings and fall back to the number
 * itself, and toString combines both kinds into a multi-line dump.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.Mof_t;
import com.hp.mof.PropertyStrings;
import com.hp.mof.hpvm.HPVM_IODevice;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

import java.util.MissingResourceException;

/**
 * Encapsulates a V!VM IO device.
 * 
 * 
 */
public class VsVmIODevice implements HPVM_IODevice {

    /** Vse Log */
    private static final VsLog LOG = VsLog
            .getInstance(VsVmIODevice.class);
    
    /**
     * Constructs and object from an instance of <code>VsWbemResult</code>.
     * 
     * @param result
     *            The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             data validation failed
     */
    public VsVmIODevice(final VsWbemResult result)
            throws VsObjectCreationException {
        // Checking null first turns a null argument into a plain creation failure instead of an
        // exception from getString.
        if (null == result) {
            throw new VsObjectCreationException();
        }
        try {
            // A result that is present but has a different class name, for example
            // HPVM_GuestCapabilities, is rejected, so a constructed object always wraps an
            // HPVM_IODevice result.
            final String ccn = result.getString("CreationClassName");
            if (!ccn.equals("HPVM_IODevice")) {
                // totally invalid class name
                // it cannot be used instead of the real thing
                throw new VsObjectCreationException();
            }
            myWbemData = result;
        } catch (VsInvalidPropertyTypeException e) {
            // A CreationClassName that is not a string, or is absent, becomes a creation failure
            // that carries the original exception; only the absent case is logged.
            throw new VsObjectCreationException(e);
        } catch (VsPropertyNotFoundException e) {
            LOG.log("couldn't find property: CreationClassName");
            throw new VsObjectCreationException(e);
        } catch (NullPointerException e) {
            // Any NullPointerException raised while reading or comparing the class name is wrapped
            // the same way.
            throw new VsObjectCreationException(e);
        }
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getDeviceID()
     */
    public String getDeviceID() {
        return myWbemData.getString("DeviceID", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getContainingGuest()
     * @return <code>String</code> The containing guest
     */
    public String getContainingGuest() {
        // ContainingGuest is read as a plain string with an empty default; it is not checked
        // against any guest.
        return myWbemData.getString("ContainingGuest", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestAdapterType()
     */
    public int getGuestAdapterType() {
        return myWbemData.getInt("GuestAdapterType", 0);
    }

    /**
     * This device uses avio driver
     * @return true if guest adapter type is avio
     */
    public boolean isAvio() {
        // Because the default is 0, a device whose result lacks GuestAdapterType is never reported
        // as AVIO; only the codes 14 and 15 count.
        int adapterType = getGuestAdapterType();
        return adapterType == 14
            || adapterType == 15;
    }


    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestAdapterType_String
     */
    public static String getGuestAdapterType_String(final int guestAdapterType) {
        String val;
        try {
            // Static, so callers can label a code without a device instance; a code with no entry
            // in the table raises MissingResourceException and is shown as its decimal digits, so
            // 42 becomes "42".
            val = PropertyStrings.get(Mof_t.HPVM, "HPVM_IODevice",
                    "GuestAdapterType", guestAdapterType);
        } catch (MissingResourceException ex) {
            val = Integer.toString(guestAdapterType);
        }

        return val;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestDeviceType()
     */
    public int getGuestDeviceType() {
        return myWbemData.getInt("GuestDeviceType", 0);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestDeviceType_String(int)
     */
    public static String getGuestDeviceType_String(final int guestDeviceType) {
        String val;
        try {
            // Same lookup against the GuestDeviceType table, with the same fallback to the number
            // as text.
            val = PropertyStrings.get(Mof_t.HPVM, "HPVM_IODevice",
                    "GuestDeviceType", guestDeviceType);
        } catch (MissingResourceException ex) {
            val = Integer.toString(guestDeviceType);
        }

        return val;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getHostResource()
     */
    public String getHostResource() {
        return myWbemData.getString("HostResource", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getHostResourceType()
     */
    public int getHostResourceType() {
        return myWbemData.getInt("HostResourceType", 0);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getHostResourceType_String(int)
     */
    public static String getHostResourceType_String(
            final int hostResourceType) {
        String val;
        try {
            // HostResourceType codes use the same lookup and fallback.
            val = PropertyStrings.get(Mof_t.HPVM, "HPVM_IODevice",
                    "HostResourceType", hostResourceType);
        } catch (MissingResourceException ex) {
            val = Integer.toString(hostResourceType);
        }

        return val;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestBus()
     */
    public String getGuestBus() {
        // Guest address parts are kept as strings, and an absent part reads as the empty string.
        return myWbemData.getString("GuestBus", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestDeviceID()
     */
    public String getGuestDeviceID() {
        return myWbemData.getString("GuestDeviceID", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestFunction()
     */
    public String getGuestFunction() {
        return myWbemData.getString("GuestFunction", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestLUN()
     */
    public String getGuestLUN() {
        return myWbemData.getString("GuestLUN", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestTarget()
     */
    public String getGuestTarget() {
        return myWbemData.getString("GuestTarget", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getGuestDeviceAddressParameters()
     */
    public String getGuestDeviceAddressParameters() {
        return myWbemData.getString("GuestDeviceAddressParameters", "");
    }
    
    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#getPortID()
     */
    public int getPortID() throws VsInvalidPropertyTypeException, VsPropertyNotFoundException
    {
	// Unlike the other getters, this one has no default: a missing or non-integer PortID reaches
	// the caller as a checked exception.
	return myWbemData.getInt("PortID");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice#toString()
     */
    public String toString() {
        // Lists one labelled field per line between brackets; the type codes go through the static
        // lookups so unmapped codes show as numbers, and the last field has no newline before the
        // closing bracket.
        StringBuffer buf = new StringBuffer();
        buf.append("[\n");
        buf.append("Device ID:          ");
        buf.append(getDeviceID());
        buf.append("\n");

        buf.append("Guest Bus:          ");
        buf.append(getGuestBus());
        buf.append("\n");

        buf.append("Guest Device ID:    ");
        buf.append(getGuestDeviceID());
        buf.append("\n");

        buf.append("Guest Target:       ");
        buf.append(getGuestTarget());
        buf.append("\n");

        buf.append("Guest Function:    ");
        buf.append(getGuestFunction());
        buf.append("\n");

        buf.append("Guest LUN:         ");
        buf.append(getGuestLUN());
        buf.append("\n");

        buf.append("Guest Device Address Parameters: ");
        buf.append(getGuestDeviceAddressParameters());
        buf.append("\n");

        buf.append("Guest Adapter Type: ");
        buf.append(getGuestAdapterType_String(getGuestAdapterType()));
        buf.append("\n");

        buf.append("Guest Device Type:  ");
        buf.append(getGuestDeviceType_String(getGuestDeviceType()));
        buf.append("\n");

        buf.append("Host Resource:      ");
        buf.append(getHostResource());
        buf.append("\n");

        buf.append("Host Resource type: ");
        buf.append(getHostResourceType_String(getHostResourceType()));
        buf.append("\n");

        // PortID is left out of the dump, so a device without PortID can still be dumped.
        buf.append("Containing Guest:   ");
        buf.append(getContainingGuest());

        buf.append("]");
        return buf.toString();
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_IODevice
     */
    private final VsWbemResult myWbemData;
}
