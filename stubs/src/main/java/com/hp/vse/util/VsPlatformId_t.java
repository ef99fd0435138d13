// Stand-in for the missing framework class VsPlatformId_t: operating system platform identifiers.
package com.hp.vse.util;

/** Operating system platforms; {@code toString()} gives the platform's display name. */
public enum VsPlatformId_t {
    /** The hpux platform. */
    HPUX("HP-UX"),
    /** Linux. */
    LINUX("Linux"),
    /** Windows. */
    WINDOWS("Windows"),
    /** Any other platform. */
    UNKNOWN("Unknown");

    private final String label;

    VsPlatformId_t(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
