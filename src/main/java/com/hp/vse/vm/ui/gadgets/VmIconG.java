/*
 * Icon gadget whose image file, size and alt text all come from a fixed set of Type constants. The
 * image URL is the context's image directory, a slash and the type's file name, which
 * Type.toString returns. The three-argument constructor looks up the type's alt text key in the
 * VmBPVResources bundle and delegates to the four-argument one. The four-argument constructor
 * takes the alt text ready-made and centres the icon.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;

public class VmIconG extends IconG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    /**
     * A type of vm icon. Each type is associated with an appropriate image resource file
     * and alt text.
     */
    public static class Type {

        /**
         * Each device kind has a normal constant and an _UNKNOWN constant that share width, height
         * and alt text key and differ only in image file.
         */
        public final static Type ADAPTER = new Type("vm_adapter.gif", 29, 14, "Icon.Adapter.text");
        public final static Type ADAPTER_UNKNOWN = new Type("vm_adapter_unknown.gif", 29, 14,
            "Icon.Adapter.text");
        public final static Type DIR = new Type("vm_dir.gif", 20, 15, "Icon.Dir.text");
        public final static Type DIR_UNKNOWN = new Type("vm_dir_unknown.gif", 20, 15,
            "Icon.Dir.text");
        public final static Type DISK = new Type("vm_disk.gif", 26, 16, "Icon.Disk.text");
        public final static Type DISK_UNKNOWN = new Type("vm_disk_unknown.gif", 26, 16,
            "Icon.Disk.text");
        public final static Type DVD = new Type("vm_dvd.gif", 28, 15, "Icon.DVD.text");
        public final static Type DVD_UNKNOWN = new Type("vm_dvd_unknown.gif", 28, 15, "Icon.DVD.text");
        public final static Type FILE = new Type("vm_file.gif", 24, 15, "Icon.File.text");
        public final static Type FILE_UNKNOWN = new Type("vm_file_unknown.gif", 24, 15,
            "Icon.File.text");
        public final static Type TAPE = new Type("vm_tape.gif", 24, 15, "Icon.Tape.text");
        public final static Type TAPE_UNKNOWN = new Type("vm_tape_unknown.gif", 24, 15,
            "Icon.Tape.text");
        public final static Type CHANGER = new Type("vm_changer.gif", 26, 15, "Icon.Changer.text");
        public final static Type CHANGER_UNKNOWN = new Type("vm_changer_unknown.gif", 26, 15,
            "Icon.Changer.text");
        public final static Type BURNER = new Type("vm_burner.gif", 28, 15, "Icon.Burner.text");
        public final static Type BURNER_UNKNOWN = new Type("vm_burner_unknown.gif", 28, 15,
            "Icon.Burner.text");
        public final static Type VSWITCH = new Type("vm_vswitch.gif", 24, 12, "Icon.Vswitch.text");
        public final static Type VSWITCH_UNKNOWN = new Type("vm_vswitch_unknown.gif", 24, 12,
            "Icon.Vswitch.text");
        public final static Type PORT = new Type("vm_port.gif", 24, 11, "Icon.Port.text");
        public final static Type PORT_UNKNOWN = new Type("vm_port_unknown.gif", 24, 11,
            "Icon.Port.text");
        public final static Type VLAN = new Type("vm_vlan.gif", 22, 15, "Icon.Vlan.text");
        public final static Type VLAN_UNKNOWN = new Type("vm_vlan_unknown.gif", 22, 15,
            "Icon.Vlan.text");
        /**
         * These icons have no _UNKNOWN variant.
         */
        public final static Type VELLIPSIS = new Type("vellipsis.gif", 7, 16, "Icon.vellipsis.text");
        public final static Type REMOTE = new Type("remote.gif", 13, 13, "Icon.remote.text");
        public final static Type TRASH = new Type("trash.gif", 15, 15, "Icon.trash.text");
        public final static Type SG = new Type("package16.gif", 15, 15, "Icon.sg.text");
        public final static Type WAITING = new Type("hourglass.gif", 15, 15, "Icon.hourglass.text");
        /**
         * The migration icons use Status.* alt text keys and the 13 by 13 size shared by the VM
         * state icons below.
         */
        public final static Type MIGRATION_SOURCE = new Type("status_migration_source.gif", 13, 13,
            "Status.MigrationSource.text");
        public final static Type MIGRATION_TARGET = new Type("status_migration_target.gif", 13, 13,
            "Status.MigrationTarget.text");
        
        /**
         * VM not runnable
         */
        public final static Type NOT_RUNNABLE = new Type("status_disabled.gif", 13, 13, "Status.NotRunnable.text");

        /**
         * The VM is disabled.
         */
        public final static Type DISABLED = new Type("status_disabled.gif", 13, 13, "Status.NotRunnable.text");

        /**
         * The VM is in the normal state.
         */
        public final static Type NORMAL = new Type("status_normal.gif", 13, 13, "Status.Normal.text");
        
        /**
         * The VM is in an unknown state.
         */
        public final static Type UNKNOWN = new Type("vm_status_unknown.gif", 13, 13, "Status.Unknown.text");
        
        /**
         * The VM is in the warning state.
         */
        public final static Type WARNING = new Type("status_warning.gif", 13, 13, "Status.Warning.text");

        /**
         * Set once in the private constructor, so each constant is immutable. Because the
         * constructor is private, only the constants declared above can exist.
         */
        private final String image;
        private final int width, height;
        private final String altTextKey;

        private Type(String aImage, int aWidth, int aHeight, String aAltTextKey) {
            image = aImage;
            width = aWidth;
            height = aHeight;
            altTextKey = aAltTextKey;
        }

        @Override
        public String toString() {
            // The outer constructor concatenates the Type into the image path, so this return
            // value is the file name that ends up in the URL; changing it changes every icon URL.
            return image;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * This is private, but the enclosing class can still call it because Type is a nested
         * class.
         */
        private String getAltTextKey() {
            return altTextKey;
        }
    }

    public VmIconG(Context aContext, String aGname, VmIconG.Type type, String aAltText) {
        // Height is passed before width. For example, ADAPTER yields the image directory plus
        // "/vm_adapter.gif", with height 14 and width 29.
        super(aContext, aGname, getImagePath(aContext) + "/" + type, type.getHeight(),
            type.getWidth(), aAltText);
        setAlignText(Gadget.Alignment.CENTER);
    }

    public VmIconG(Context aContext, String aGname, VmIconG.Type type) {
        // Alt text comes from the type's key in VmBPVResources. NOT_RUNNABLE and DISABLED share
        // both image and key, so they render identically, yet they are distinct objects.
        this(aContext, aGname, type, aContext.getBundle(BUNDLE).getString(type.getAltTextKey()));
    }
}
