// Stand-in for the missing framework class VcMeterData: one reading of a utilization meter.
package com.hp.vse.vcm.ui;

/**
 * One reading of a utilization meter: the value, the maximum of its scale, the formatted value text
 * and the time it was taken. A reading without data ({@link #isAvailable()} false) carries the reason.
 */
public class VcMeterData {
    private final boolean available;
    private final int value;
    private final int maximum;
    private final String text;
    private final long time;

    /**
     * Creates a reading with data.
     *
     * @param value the value
     * @param maximum the top of the scale
     * @param text the formatted value
     */
    public VcMeterData(int value, int maximum, String text) {
        this(true, value, maximum, text);
    }

    private VcMeterData(boolean available, int value, int maximum, String text) {
        this.available = available;
        this.value = value;
        this.maximum = maximum;
        this.text = text;
        this.time = System.currentTimeMillis();
    }

    /**
     * Creates a reading without data.
     *
     * @param reason why there is no data (shown as the tooltip), may be null
     * @return the reading
     */
    public static VcMeterData unavailable(String reason) {
        return new VcMeterData(false, 0, 0, reason);
    }

    /** True when the reading has data. */
    public boolean isAvailable() {
        return available;
    }

    /** The filled part of the bar in percent (0 to 100). */
    public int getPercent() {
        if (!available || maximum <= 0) {
            return 0;
        }
        long p = Math.round(value * 100.0 / maximum);
        return (int) Math.max(0, Math.min(100, p));
    }

    /** The formatted value, or the reason when there is no data. */
    public String getText() {
        return text;
    }

    /** When the reading was taken (milliseconds since the epoch). */
    public long getTime() {
        return time;
    }
}
