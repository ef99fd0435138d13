// Stand-in helper of the missing framework: the part the stand-ins CpuMeterG, DiskMeterG and NetworkMeterG share.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.datamgr.wbem.VsDeviceUtilization;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A meter of one workload whose texts are the Common bundle's {@code <prefix>.ToolTipFormat},
 * {@code <prefix>.ToolTipFormat.nolink}, {@code <prefix>.Label} and {@code <prefix>.ValueFormat}.
 */
abstract class WorkloadMeterG extends UtilizationMeterG {

    static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";

    WorkloadMeterG(Context context, VsWorkload workload, String meterType, String prefix, Class sourceClass,
            int width, int height, boolean compact, boolean hideLabel, boolean link, int meterWidth,
            boolean enabled, boolean showValue) {
        super(context, workload, meterType, getToolTip(context, workload, prefix, link), sourceClass, width, height,
            showValue, compact, hideLabel, link, meterWidth, enabled, null);
    }

    private static String getToolTip(Context context, VsWorkload workload, String prefix, boolean link) {
        String key = link ? prefix + ".ToolTipFormat" : prefix + ".ToolTipFormat.nolink";
        String format = context.getBundle(COMMON_BUNDLE).getString(key);
        return MessageFormat.format(format, new Object[] {workload == null ? "" : workload.getFullName()});
    }

    /** A source labelled from the Common bundle, keeping the readings of 127 meters. */
    abstract static class CommonSource extends UtilizationMeterSource {

        private final MeterCache cache = new MeterFixedCache(127);
        private final String prefix;

        CommonSource(String prefix) {
            this.prefix = prefix;
        }

        /** {@inheritDoc} */
        public String getLabel(VsSession session) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString(prefix + ".Label");
        }

        /** {@inheritDoc} */
        public String getValueFormat(VsSession session, Map<String, String[]> parameterMap) {
            return ResourceBundle.getBundle(COMMON_BUNDLE, session.getLocale()).getString(prefix + ".ValueFormat");
        }

        /** {@inheritDoc} */
        public MeterCache getCache(VsSession session) {
            return cache;
        }
    }

    /** A source summing the rates of the devices listed in a workload attribute (each id once), in KB/s. */
    abstract static class DeviceSumSource extends CommonSource {

        private final VsAttribute_t listAttribute;
        private final String kind;

        DeviceSumSource(String prefix, VsAttribute_t listAttribute, String kind) {
            super(prefix);
            this.listAttribute = listAttribute;
            this.kind = kind;
        }

        /** The summed read and write rate of all the workload's devices, in KB/s. */
        public int getValue(VsSession session, String workload, Map<String, String[]> parameterMap)
            throws VsCollectionException {
            return sum(session, workload, false);
        }

        /** The summed maximum read and write rate of the devices, in KB/s. */
        public int getMaximum(VsSession session, String workload, Map<String, String[]> parameterMap)
            throws VsCollectionException {
            return sum(session, workload, true);
        }

        /** The devices' summed (maximum) read and write rate, in KB/s. */
        @SuppressWarnings("unchecked")
        private int sum(VsSession session, String workload, boolean maximum) throws VsCollectionException {
            VsAttribute attribute = getWorkloadAttributeObject(session, workload, listAttribute);
            Object value = attribute == null ? null : attribute.getAsObj();
            if (!(value instanceof List) || ((List<?>) value).isEmpty()) {
                throw new VsCollectionException("No " + kind + " data for " + workload);
            }
            long sum = 0;
            Set<String> ids = new HashSet<String>();
            for (VsDeviceUtilization u : (List<VsDeviceUtilization>) value) {
                if (ids.add(u.getId())) {
                    sum += maximum ? u.getMaxRw() : u.getRw();
                }
            }
            return (int) (sum / 1024);
        }
    }
}
