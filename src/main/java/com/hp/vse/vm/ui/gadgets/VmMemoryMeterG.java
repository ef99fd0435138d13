/*
 * Utilization meter for a VSE workload's memory. Loading the class registers a DynamicSource in
 * DynamicIconSource.REGISTRY under its class name, and the constructor hands that same class to
 * the superclass. Source supplies the workload's MEM attribute as the value, a fixed maximum of
 * 100, an empty label, and a value format from the VMCommon bundle. It formats the value together
 * with the container memory size shown in GB. DynamicSource keeps that behaviour but routes its
 * workload and container attribute lookups through DynamicUtilizationMeterSource.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;
import com.hp.vse.vcm.ui.gadgets.DynamicUtilizationMeterSource;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterSource;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

// Summary:
// A meter for displaying a VSE workload memory utilization.
public class VmMemoryMeterG extends UtilizationMeterG {

    private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";
    private static final String VM_COMMON_BUNDLE = "com.hp.vse.vm.ui.gadgets.VMCommon";

    /**
     * Registers the dynamic source in the DynamicIconSource registry.
     */
    static {
        // Runs once, when the class is initialized. The key is the same class name that the
        // constructor passes to the superclass.
        DynamicIconSource.REGISTRY.put(DynamicSource.class.getName(), new DynamicSource());
    }

    // aWorkload is the VsWorkload object for the meter
    // aContext is the context for the meter
    // aCompact, aHideLabel - select the compressed layout and hide the textual label
    public VmMemoryMeterG(Context aContext, VsWorkload aWorkload, int aWidth, int aHeight,
        boolean aCompact, boolean aHideLabel, boolean aLink, int aMeterWidth,
        boolean aEnabled) {

        // The tooltip comes from a static helper because it must be ready before the superclass
        // constructor runs.
        super(aContext, aWorkload, "memory", getToolTip(aContext, aWorkload, aLink), DynamicSource.class, aWidth, aHeight, true, aCompact, aHideLabel,
            aLink, aMeterWidth, aEnabled, null);

    }

    /**
     * Picks the linked or the nolink tooltip format from the Common bundle and fills placeholder
     * {0} with the workload's full name. The empty initial value is always overwritten.
     */
    private static String getToolTip(Context aContext, VsWorkload aWorkload, boolean aLinked) {
        String format = "";
        if (aLinked) {
            format = aContext.getBundle(COMMON_BUNDLE).getString("MemoryMeter.ToolTipFormat");
        } else {
            format = aContext.getBundle(COMMON_BUNDLE).getString("MemoryMeter.ToolTipFormat.nolink");
        }
        Object[] arguments = {aWorkload.getFullName()};
        String message = MessageFormat.format(format, arguments);
        return message;
    }

    public static class Source extends UtilizationMeterSource {

        /**
         * Static, so every Source and DynamicSource instance shares one cache, built with a
         * capacity argument of 127.
         */
        private static final UtilizationMeterSource.MeterCache cache = new UtilizationMeterSource.MeterFixedCache(
            127);

        /**
         * Private, so only code nested in VmMemoryMeterG can subclass or create it; DynamicSource
         * does so.
         */
        private Source() {
        }

        // Returns the workload's memory value to be set as the meter value.
        public int getValue(VsSession aSession, String aWorkId,
            Map<String, String[]> aLastInput)
            throws VsCollectionException {
            return getWorkloadAttribute(aSession, aWorkId, VsWorkloadAttribute_t.MEM);
        }

        public int getMaximum(VsSession aSession, String aWorkId,
            Map<String, String[]> aLastInput) {
            // The maximum does not depend on the workload or the input.
            return 100;
        }

        public String getLabel(VsSession aSession) {
            return "";
        }

        // Return the format to be used to present the value of the meter.
        public String getValueFormat(VsSession aSession, Map<String, String[]> aLastInput) {
            Locale locale = aSession.getLocale();
            // Resolved on each call with the session's locale, not the Context used by the gadget.
            ResourceBundle bundle = ResourceBundle.getBundle(VM_COMMON_BUNDLE, locale);
            return bundle.getString("VmMemoryMeter.ValueFormat");
        }

        // Return the cache to be used with the meter.
        public UtilizationMeterSource.MeterCache getCache(VsSession aSession) {
            return cache;
        }

        protected String formatValue(VsSession aSession, String aWorkId, int aValue,
            String aFormat)
            throws VsCollectionException {
            Locale locale = aSession.getLocale();
            ResourceBundle bundle = ResourceBundle.getBundle(VM_COMMON_BUNDLE, locale);
            NumberFormat numFormat = NumberFormat.getInstance(locale);
            // Sizes show at most one fraction digit.
            numFormat.setMaximumFractionDigits(1);
            int memSize;
            // Dividing by 1024.0 and labelling the result GB treats the container size as
            // megabytes.
            memSize = getContainerAttribute(aSession, aWorkId, VsContainerAttribute_t.MEM_SIZE);
            String units = bundle.getString("Units.GB");
            Object[] unitsArgs = {
            String.valueOf(aValue), numFormat.format(memSize / 1024.0), units};
            String valueString = MessageFormat.format(aFormat, unitsArgs);
            return valueString;
        }
    }

    public static class DynamicSource extends Source {

        /**
         * Public no-argument constructor, used by the static registration above.
         */
        public DynamicSource() {
        }

        @Override
        public VsAttribute getWorkloadAttributeObject(VsSession aSession, String aWorkId,
            VsAttribute_t aAttr)
            throws VsCollectionException {
            return DynamicUtilizationMeterSource.getWorkloadAttributeObject(aSession, aWorkId, aAttr);
        }

        @Override
        protected int getContainerAttribute(VsSession aSession, String aWorkId,
            VsAttribute_t aAttr)
            throws VsCollectionException {
            // Container attributes, such as the MEM_SIZE used in formatValue, also go through
            // DynamicUtilizationMeterSource.
            return DynamicUtilizationMeterSource.getContainerAttribute(aSession, aWorkId, aAttr);
        }
    }
}
