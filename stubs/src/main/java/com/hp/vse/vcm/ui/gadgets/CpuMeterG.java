// Stand-in for the missing framework class CpuMeterG: the CPU meter of a workload.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Utilization meter of a workload's CPU, read from the workload's collected
 * {@code VsWorkloadAttribute_t.CPU} attribute.
 */
public class CpuMeterG extends UtilizationMeterG {

    private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";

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
        super(context, workload, "cpu", getToolTip(context, workload, link), Source.class, width, height,
            showValue, compact, hideLabel, link, meterWidth, enabled, null);
    }

    private static String getToolTip(Context context, VsWorkload workload, boolean link) {
        String key = link ? "CpuMeter.ToolTipFormat" : "CpuMeter.ToolTipFormat.nolink";
        String format = context.getBundle(COMMON_BUNDLE).getString(key);
        return MessageFormat.format(format, new Object[] {workload == null ? "" : workload.getFullName()});
    }

    /** The source of the meter's value. */
    public static class Source extends UtilizationMeterSource {

        private static final MeterCache CACHE = new MeterFixedCache(127);

        /** Creates the source (one instance is registered). */
        public Source() {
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

        /** {@inheritDoc} */
        public String getLabel(VsSession session) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString("CpuMeter.Label");
        }

        /** {@inheritDoc} */
        public String getValueFormat(VsSession session, Map<String, String[]> parameterMap) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString("CpuMeter.ValueFormat");
        }

        /** {@inheritDoc} */
        public MeterCache getCache(VsSession session) {
            return CACHE;
        }
    }
}
