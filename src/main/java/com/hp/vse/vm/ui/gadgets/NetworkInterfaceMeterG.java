package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.datamgr.wbem.VsDeviceUtilization;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;
import com.hp.vse.vcm.ui.gadgets.DynamicUtilizationMeterSource;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterSource;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Gadget for displaying network interface data.
 */
public class NetworkInterfaceMeterG extends UtilizationMeterG {

    private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";
    
    private static final String LAN_ARG = "lan";

    static {
        // Runs once, at class load, so the icon registry can find DynamicSource under the class
        // name passed to the superclass constructor.
        DynamicIconSource.REGISTRY.put(DynamicSource.class.getName(), new DynamicSource());
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the context
     * @param name
     *            the name of the gadget
     * @param workload
     *            the main workload
     * @param lanId
     *            the ID of the LAN device
     * @param width
     *            the width of the meter
     * @param height
     *            the height of the meter
     * @param link
     *            should the meter be a link
     * @param enabled
     *            is the meter enabled
     */
    public NetworkInterfaceMeterG(final Context context, final String name,
            VsWorkload workload, final String lanId, final int width,
            final int height, final boolean link, boolean enabled) {
        // The LAN id travels as the extra argument "lan=<id>" (e.g. "lan=lan0"), which
        // getLanUtilization later reads back from the parameter map.
        super(context, name, workload, "network", getToolTip(context,
                lanId, link), DynamicSource.class, width, height, false,
                false, true, link, 0, enabled, LAN_ARG + "=" + lanId);
    }

    /**
     * Get the tooltip based on the LAN ID.
     * 
     * @param context
     *            the context
     * @param lanId
     *            the device path for the LAN
     * @param link
     *            is a link desired
     * @return the localized tooltip
     */
    private static String getToolTip(Context context, String lanId, boolean link) {

        // The link flag only picks the format key; in both formats the LAN id fills {0}.
        String format;
        if (link) {
            format = context.getBundle(COMMON_BUNDLE).getString(
                    "NetworkMeter.ToolTipFormat");
        } else {
            format = context.getBundle(COMMON_BUNDLE).getString(
                    "NetworkMeter.ToolTipFormat.nolink");
        }
        Object[] arguments = { lanId };
        String message = MessageFormat.format(format, arguments);
        return message;
    }

    /**
     * Source class for the gadget.
     */
    public static class Source extends UtilizationMeterSource {
        /**
         * One static cache of 127 is shared by all Source and DynamicSource instances.
         */
        private static final MeterCache cache = new MeterFixedCache(127);

        /**
         * Constructor.
         */
        private Source() {
        }

        public int getValue(final VsSession session, final String workload,
                final Map<String, String[]> parameterMap)
                throws VsCollectionException {
            VsDeviceUtilization util = getLanUtilization(session, workload,
                    parameterMap);
            // Integer division truncates: a rate of 5000 gives 4, and anything under 1024 gives 0.
            return util.getRw() / 1024;
        }

        public int getMaximum(final VsSession session, final String workload,
                final Map<String, String[]> parameterMap)
                throws VsCollectionException {
            VsDeviceUtilization util = getLanUtilization(session, workload,
                    parameterMap);
            return util.getMaxRw() / 1024;
        }

        /**
         * The bundle is looked up by session locale because no Context is available here.
         */
        public String getLabel(final VsSession session) {
            Locale locale = session.getLocale();
            ResourceBundle bundle = ResourceBundle.getBundle(
                    NetworkInterfaceMeterG.COMMON_BUNDLE, locale);
            return bundle.getString("NetworkMeter.Label");
        }

        public String getValueFormat(final VsSession session,
                final Map<String, String[]> parameterMap) {
            Locale locale = session.getLocale();
            ResourceBundle bundle = ResourceBundle.getBundle(
                    COMMON_BUNDLE, locale);
            return bundle.getString("NetworkMeter.ValueFormat");
        }

        public MeterCache getCache(VsSession session) {
            return cache;
        }

        /**
         * Reads the first "lan" value; a null or empty value throws VsCollectionException.
         */
        public VsDeviceUtilization getLanUtilization(final VsSession session,
                final String workload, final Map<String, String[]> parameterMap)
                throws VsCollectionException {
            // Make sure a lan device was passed in
            String[] lans = parameterMap.get(LAN_ARG);
            String lan = lans[0];
            if (lan == null || lan.length() == 0) {
                throw new VsCollectionException();
            }

            // A "bus:" spec is matched as a prefix, e.g. "bus:0/1" matches ids starting with
            // "bus:0/1,desc:"; any other name must equal "/dev/" plus the name, e.g. "/dev/lan0".
            boolean isBusSpec = lan.startsWith("bus:");
            String id;
            if (isBusSpec) {
                id = lan + ",desc:";
            } else {
                id = "/dev/" + lan;
            }
            // Return if the device was found
            VsAttribute attribute = getWorkloadAttributeObject(session, workload,VsWorkloadAttribute_t.LAN_LIST);
            List<VsDeviceUtilization> devices = null;
            if (attribute != null) {
                // Extract the details for the device
                devices = getDeviceUtilizationListAttributeValue(attribute);
            }
            // The first matching device wins; a missing LAN_LIST attribute or no match throws
            // VsCollectionException.
            if (devices != null) {
                for (VsDeviceUtilization util : devices) {
                    String utilId = util.getId();
                    if (isBusSpec) {
                        if (utilId.startsWith(id)) {
                            return util;
                        }
                    } else if (utilId.equals(id)) {
                        return util;
                    }
                }
            }
            throw new VsCollectionException();
        }

        @SuppressWarnings("unchecked")
        private List<VsDeviceUtilization> getDeviceUtilizationListAttributeValue(VsAttribute attribute) {
            // Assumes the LAN_LIST attribute holds a List of VsDeviceUtilization.
            return (List<VsDeviceUtilization>) attribute.getAsObj();
        }
    }

    /**
     * Source class for the gadget. Gets data from the dynamic health monitor.
     */
    public static class DynamicSource extends Source {
        /**
         * Constructor.
         */
        public DynamicSource() {
        }

        /**
         * Only the attribute lookup is replaced, so value, maximum and matching logic are
         * inherited unchanged from Source.
         */
        @Override
        public VsAttribute getWorkloadAttributeObject(final VsSession session,
                final String workloadName, final VsAttribute_t attributeType)
                throws VsCollectionException
        {
            return DynamicUtilizationMeterSource.getWorkloadAttributeObject(session, workloadName, attributeType);
        }
    }

}
