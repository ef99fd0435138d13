package com.hp.vse.vm.datamgr.datacollector;

/**
 * Represents a PCI storage card (host bus adaptor, class "ext_bus"). Disks,
 * tapes and autochangers are attached to it by hardware path.
 */
public class VsPciStorageDevice extends VsPciIODevice {

    /**
     * Constructor
     * 
     * @param description
     *            The device description
     * @param driver
     *            The Driver Name
     * @param deviceID
     *            Device deviceID, e.g. ext_bus1
     * @param deviceClass
     *            The class of device
     * @param hwPath
     *            The Hardware Path name
     */
    public VsPciStorageDevice(final String description, final String driver,
            final String deviceID, final String deviceClass, final String hwPath) {
        super(description, driver, deviceID, deviceClass, hwPath);
    }
}
