/*
 * Shows a meter of the host's CPU use for a VM. The value is passed in by the caller, not
 * collected. The constructor encodes hostPercent as a "hostpercent=N" parameter string for the
 * UtilizationMeterG base. The nested Source, registered when the class loads, reads that parameter
 * back as the meter value against a fixed maximum of 100. The label and value format come from the
 * common bundle in the session's locale. The tooltip comes from a separate bundle through the
 * context.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterSource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class VmPhysicalCPUMeterG extends UtilizationMeterG {
    private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";
    private static final String BPV_BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    static {
        // The registry key is the same class name that the constructor hands to the base as
        // Source.class. The entry is put in place once, when the class is loaded.
        DynamicIconSource.REGISTRY.put(Source.class.getName(), new Source());
    }

    /**
     * The constructor writes this parameter name and Source.getValue reads it back, so both sides
     * must use this one constant.
     */
    protected final static String HOST_PERCENT = "hostpercent";

    public VmPhysicalCPUMeterG(Context context, VsWorkload workload,
                               int width, int height, boolean hasText, boolean hasBorder,
                               boolean enableLink, boolean showNA, int hostPercent) {
        // The gadget name is the workload's full name plus "_physcpu", so "vm1" gives
        // "vm1_physcpu". A hostPercent of 37 travels as the string "hostpercent=37".
        super(context, workload.getFullName() + "_physcpu", workload, "cpu",
              getToolTip(context, workload, enableLink), Source.class, width, height,
              true, hasText, hasBorder, enableLink, 0, showNA, HOST_PERCENT + "=" + hostPercent);
    }

    /**
     * Picks the link or no-link tooltip pattern by enableLink. It then fills placeholder {0} with
     * the workload's full name through MessageFormat.
     */
    private static String getToolTip(Context context, VsWorkload workload, boolean enableLink) {
        String fmt = "VmpCpuMeter.ToolTipFormat";
        if(enableLink == false)
            fmt = "VmpCpuMeter.ToolTipFormat.nolink";
        ResourceBundle b = context.getBundle(BPV_BUNDLE);
        String format = b.getString(fmt);
        Object[] args = new Object[] {workload.getFullName()};
        return MessageFormat.format(format, args);
    }


    public static class Source extends UtilizationMeterSource {
        /**
         * A single static cache, returned by getCache for every session, so all meters using this
         * source share it.
         */
        private static final MeterCache cache = new MeterFixedCache(127);
        private Source() {
        }

        /**
         * The parameter map holds String arrays, and only the first element is parsed. A missing
         * key gives a NullPointerException, and non-numeric text gives a NumberFormatException,
         * not a VsCollectionException.
         */
        public int getValue(VsSession session, String user, Map parameterMap) throws VsCollectionException {
            String[] i1 = (String[])parameterMap.get(HOST_PERCENT);
            int ipercent = Integer.parseInt(i1[0]);
            return ipercent;
        }

        public int getMaximum(VsSession session, String user, Map parameterMap) {
            // Fixed at 100, so the value passed in reads as a percentage.
            return 100;
        }

        public String getLabel(VsSession session) {
            Locale locale = session.getLocale();
            ResourceBundle b = ResourceBundle.getBundle(COMMON_BUNDLE, locale);
            return b.getString("CpuMeter.Label");
        }

        public String getValueFormat(VsSession session , Map parameterMap) {
            Locale locale = session.getLocale();
            ResourceBundle b = ResourceBundle.getBundle(COMMON_BUNDLE, locale);
            return b.getString("CpuMeter.ValueFormat");
        }

        public UtilizationMeterSource.MeterCache getCache(VsSession session) {
            return cache;
        }
    }
}
