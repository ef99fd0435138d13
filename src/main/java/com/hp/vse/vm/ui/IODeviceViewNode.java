/*
 * Pairs one guest I/O device with the name of its guest for display. It turns the device's numeric
 * type fields and other values into a single resource specification string through
 * VmCommandSyntax.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

/**
 * View node wrapper for a guest (VM) I/O device.
 *
 */
public class IODeviceViewNode {
    private VsVmIODevice iodevice;
    private String vmname;


    public IODeviceViewNode(String vmname, VsVmIODevice iodevice) {
        // The assert runs only when assertions are enabled. Otherwise a null device is stored, and
        // every getter that reads it later throws NullPointerException.
        assert iodevice != null;
        this.iodevice = iodevice;
        this.vmname = vmname;
    }

    public String getDeviceID() {
        return iodevice.getDeviceID();
    }

    @SuppressWarnings("boxing")
    public String getResource() {
        // VmCommandSyntax maps the three type codes to strings, which are lowercased. They are
        // then passed with the host resource, bus and guest device ID as the first six arguments.
        // The seventh argument depends on the device type.
        String Resource = VmCommandSyntax.getIoResourceSpec
            (
                VmCommandSyntax.getGuestDeviceType_String
                    (iodevice.getGuestDeviceType()).toLowerCase(),
                VmCommandSyntax.getGuestAdapterType_String
                    (iodevice.getGuestAdapterType()).toLowerCase(),
                VmCommandSyntax.getBackingDeviceType_String
                    (iodevice.getHostResourceType()).toLowerCase(),
                iodevice.getHostResource(),
                iodevice.getGuestBus(),
                iodevice.getGuestDeviceID(),
                (iodevice.getGuestDeviceType() == 6) ?

                    // Guest device type 6 uses the device address parameters,
                    // all other types use the guest target
                    iodevice.getGuestDeviceAddressParameters()      :

                    iodevice.getGuestTarget()

            );
        return Resource;
    }

    public String getVMName() {
        return vmname;
    }

}
