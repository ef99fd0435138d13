package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_HostLanDevice;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

/**
 * Encapsulates a V!VM host LAN device.
 * 
 * 
 */
public class VsVmHostLanDevice implements HPVM_HostLanDevice {

    /** Vse Log */
    private static final VsLog LOG = VsLog
            .getInstance(VsVmHostLanDevice.class);

    /**
     * Instantiate with wbem query results. The results must at least contain:
     * <ul>
     * <li>String: CreationClassName
     * </ul>
     * @param result The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             Invalid data passed in the constructor resulting in an
     *             incomplete object
     */
    public VsVmHostLanDevice(final VsWbemResult result)
            throws VsObjectCreationException {
        LOG.enter();

        // A null result fails with NullPointerException at getString, which is caught below and
        // rewrapped.
        try {
            final String ccn = result.getString("CreationClassName");
            // The constant is on the left so a null class name counts as a mismatch instead of
            // throwing.
            if (!"HPVM_HostLanDevice".equals(ccn)) {
                // Logged here because the throw skips the LOG.exit at the end of the constructor.
                LOG.exit();
                // totally invalid class name
                // it cannot be used instead of the real thing
                throw new VsObjectCreationException();
            }
            myWbemData = result;
        } catch (VsInvalidPropertyTypeException e) {
            LOG.exception(e);
            throw new VsObjectCreationException(e);
        } catch (VsPropertyNotFoundException e) {
            LOG.log("couldn't find property: CreationClassName");
            throw new VsObjectCreationException(e);
        } catch (NullPointerException e) {
            LOG.exception(e);
            throw new VsObjectCreationException(e);
        }

        LOG.exit();
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostLanDevice#getDeviceNamePPA()
     */
    public String getDeviceNamePPA() {
        return myWbemData.getString("deviceNamePPA", "");
    }

    public boolean supportsAvio() {
        // ifaceType arrives as a decimal string; the default "0" parses to a value with no AVIO
        // bit.
        String typeStr = myWbemData.getString("ifaceType", "0");
        try {
            int ifaceType = Integer.parseInt(typeStr);
            // Bit 0x200 (512) marks AVIO: "514" (0x202) gives true, "2" gives false.
            return (ifaceType & AVIO_MASK) != 0;
        } catch (NumberFormatException ex) {
            // A non-numeric ifaceType counts as no AVIO.
            return false;
        }
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostLanDevice
     */
    private final VsWbemResult myWbemData;
    private static final int AVIO_MASK = 0x200; // Mask for AVIO in ifaceType
}
