// Stand-in for the missing framework class NetworkMeterG: the network (LAN) meter of a workload.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.datamgr.wbem.VsDeviceUtilization;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Utilization meter of a workload's network (LAN), read from the workload's collected
 * {@code VsWorkloadAttribute_t.LAN_LIST} attribute.
 */
public class NetworkMeterG extends UtilizationMeterG {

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
    public NetworkMeterG(Context context, VsWorkload workload, int width, int height, boolean compact, boolean hideLabel,
            boolean link, int meterWidth, boolean enabled, boolean showValue) {
        super(context, workload, "network", getToolTip(context, workload, link), Source.class, width, height,
            showValue, compact, hideLabel, link, meterWidth, enabled, null);
    }

    private static String getToolTip(Context context, VsWorkload workload, boolean link) {
        String key = link ? "NetworkMeter.ToolTipFormat" : "NetworkMeter.ToolTipFormat.nolink";
        String format = context.getBundle(COMMON_BUNDLE).getString(key);
        return MessageFormat.format(format, new Object[] {workload == null ? "" : workload.getFullName()});
    }

    /** The source of the meter's value. */
    public static class Source extends UtilizationMeterSource {

        private static final MeterCache CACHE = new MeterFixedCache(127);

        /** Creates the source (one instance is registered). */
        public Source() {
        }

        /** The summed read and write rate of all the workload's LAN devices, in KB/s. */
        public int getValue(VsSession session, String workload, Map<String, String[]> parameterMap)
            throws VsCollectionException {
            long sum = 0;
            for (VsDeviceUtilization u : getDevices(session, workload)) {
                sum += u.getRw();
            }
            return (int) (sum / 1024);
        }

        /** The summed maximum read and write rate of the devices, in KB/s. */
        public int getMaximum(VsSession session, String workload, Map<String, String[]> parameterMap)
            throws VsCollectionException {
            long sum = 0;
            for (VsDeviceUtilization u : getDevices(session, workload)) {
                sum += u.getMaxRw();
            }
            return (int) (sum / 1024);
        }

        @SuppressWarnings("unchecked")
        private List<VsDeviceUtilization> getDevices(VsSession session, String workload)
            throws VsCollectionException {
            VsAttribute attribute = getWorkloadAttributeObject(session, workload, VsWorkloadAttribute_t.LAN_LIST);
            Object value = attribute == null ? null : attribute.getAsObj();
            if (!(value instanceof List)) {
                throw new VsCollectionException("No LAN data for " + workload);
            }
            return (List<VsDeviceUtilization>) value;
        }
        /** {@inheritDoc} */
        public String getLabel(VsSession session) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString("NetworkMeter.Label");
        }

        /** {@inheritDoc} */
        public String getValueFormat(VsSession session, Map<String, String[]> parameterMap) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString("NetworkMeter.ValueFormat");
        }

        /** {@inheritDoc} */
        public MeterCache getCache(VsSession session) {
            return CACHE;
        }
    }
}
