// Stand-in for the missing framework class StatusIconG: a small status image (normal, warning, critical...).
package com.hp.vse.ui.glib;

/** A 13x13 status image from the image folder chosen by its {@link StatusType}. */
public class StatusIconG extends IconG {

    /** Status kinds; each names its image file in the image folder. */
    public static final class StatusType {
        /** Unknown status. */
        public static final StatusType UNKNOWN = new StatusType("UNKNOWN", "vm_status_unknown.gif");
        /** Normal. */
        public static final StatusType NORMAL = new StatusType("NORMAL", "status_normal.gif");
        /** Informational. */
        public static final StatusType INFO = new StatusType("INFO", "status_info.gif");
        /** Warning. */
        public static final StatusType WARNING = new StatusType("WARNING", "status_warning.gif");
        /** Minor problem. */
        public static final StatusType MINOR = new StatusType("MINOR", "status_minor.gif");
        /** Major problem. */
        public static final StatusType MAJOR = new StatusType("MAJOR", "status_major.gif");
        /** Critical problem. */
        public static final StatusType CRITICAL = new StatusType("CRITICAL", "status_critical.gif");
        /** Disabled. */
        public static final StatusType DISABLED = new StatusType("DISABLED", "status_disabled.gif");
        /** Not runnable. */
        public static final StatusType NOT_RUNNABLE = new StatusType("NOT_RUNNABLE", "status_disabled.gif");

        private final String name;
        private final String image;

        private StatusType(String name, String image) {
            this.name = name;
            this.image = image;
        }

        /** The image file name. */
        public String getImage() {
            return image;
        }

        /** The constant's name. */
        @Override
        public String toString() {
            return name;
        }
    }

    private static final int SIZE = 13;

    /** A status icon without alt text. */
    public StatusIconG(Context context, String name, StatusType type) {
        this(context, name, type, null);
    }

    /** A status icon with the status text as alt/title. */
    public StatusIconG(Context context, String name, StatusType type, String altText) {
        super(context, name, getImagePath(context, (type == null ? StatusType.UNKNOWN : type).getImage()), SIZE,
            SIZE, altText);
    }
}
