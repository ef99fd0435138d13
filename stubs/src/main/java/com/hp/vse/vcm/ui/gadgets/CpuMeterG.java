// Stand-in for the missing framework class CpuMeterG: the CPU meter of a workload.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;

import java.util.Map;

/**
 * Utilization meter of a workload's CPU, read from the workload's collected
 * {@code VsWorkloadAttribute_t.CPU} attribute.
 */
public class CpuMeterG extends WorkloadMeterG {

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
    public CpuMeterG(Context context, VsWorkload workload, int width, int height, boolean compact, boolean hideLabel,
            boolean link, int meterWidth, boolean enabled, boolean showValue) {
        super(context, workload, "cpu", "CpuMeter", Source.class, width, height, compact, hideLabel, link,
            meterWidth, enabled, showValue);
    }

    /** The source of the meter's value. */
    public static class Source extends CommonSource {

        /** Creates the source (one instance is registered). */
        public Source() {
            super("CpuMeter");
        }

        /** The CPU utilization in percent. */
        public int getValue(VsSession session, String workload, Map<String, String[]> parameterMap)
            throws VsCollectionException {
            return getWorkloadAttribute(session, workload, VsWorkloadAttribute_t.CPU);
        }

        /** Percent: the scale is 0 to 100. */
        public int getMaximum(VsSession session, String workload, Map<String, String[]> parameterMap) {
            return 100;
        }
    }
}
