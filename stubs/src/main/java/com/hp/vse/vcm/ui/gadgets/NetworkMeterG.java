// Stand-in for the missing framework class NetworkMeterG: the network (LAN) meter of a workload.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;

/**
 * Utilization meter of a workload's network (LAN), read from the workload's collected
 * {@code VsWorkloadAttribute_t.LAN_LIST} attribute.
 */
public class NetworkMeterG extends WorkloadMeterG {

    static {
        DynamicIconSource.REGISTRY.put(Source.class.getName(), new Source());
    }

    /**
     * Creates the meter.
     *
     * @param context the context
     * @param workload the measured workload
     * @param width the width of the gadget in pixels
     * @param height the height of the bar in pixels
     * @param compact keep bar and value on one line
     * @param hideLabel leave out the label
     * @param link the meter is shown with a link to its history
     * @param meterWidth the width of the bar in pixels (0: the gadget width)
     * @param enabled false when the workload has no data to show
     * @param showValue show the value text beside the bar
     */
    public NetworkMeterG(Context context, VsWorkload workload, int width, int height, boolean compact, boolean hideLabel,
            boolean link, int meterWidth, boolean enabled, boolean showValue) {
        super(context, workload, "network", "NetworkMeter", Source.class, width, height, compact, hideLabel, link,
            meterWidth, enabled, showValue);
    }

    /** The source of the meter's value: the summed read and write rate of the workload's LAN devices, in KB/s. */
    public static class Source extends DeviceSumSource {

        /** Creates the source (one instance is registered). */
        public Source() {
            super("NetworkMeter", VsWorkloadAttribute_t.LAN_LIST, "LAN");
        }
    }
}
