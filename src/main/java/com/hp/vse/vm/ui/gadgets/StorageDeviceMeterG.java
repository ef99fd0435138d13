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
 * Utilization meter for a disk device. Can optionally have an alternate
 * workload and hardware path for redundant paths.
 * 
 */
public class StorageDeviceMeterG extends UtilizationMeterG {

   /**
    * Common bundle resource name.
    */
   private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";

   /**
    * key for hwpath.
    */
   private static final String HWPATH_ARG = "hwpath";

   /**
    * Key for alternate workload.
    */
   private static final String ALTWORKLOAD_ARG = "altworkload";

   /**
    * Key for alternate disk device hardware path.
    */
   private static final String ALTHWPATH_ARG = "althwpath";

   /**
    * Map source to dynamic icon source.
    */
   static {
      // Runs once when the class loads. It registers a DynamicSource under the same class name
      // that both constructors pass as their source class.
      DynamicIconSource.REGISTRY.put(DynamicSource.class.getName(),
            new DynamicSource());
   }

   /**
    * Constructs a disk utilization meter.
    * 
    * @param context
    *           the context
    * @param name
    *           the gadget name
    * @param workload
    *           the workload whose disk device is measured
    * @param hwpath
    *           Hardware path of the disk device.
    * @param width
    *           width of the meter in pixels
    * @param height
    *           height of the meter in pixels
    * @param link
    *           true if a navigable link should be created, false otherwise
    * @param enabled
    *           true if enabled, false otherwise
    */
   public StorageDeviceMeterG(Context context, String name,
         VsWorkload workload, String hwpath, int width, int height,
         boolean link, boolean enabled) {
      // The parameter string is "hwpath=<path>", for example "hwpath=0/1/2". Source reads the path
      // back from its parameter map under this same HWPATH_ARG key.
      super(context, name, workload, "network",
            getToolTip(context, hwpath, link), DynamicSource.class, width,
            height, false, false, true, link, 0, enabled, HWPATH_ARG + "="
                  + hwpath);
   }

   /**
    * Constructs a disk utilization meter with an alternate disk device to
    * account for redundant path situations.
    * 
    * @param context
    *           the context
    * @param name
    *           the gadget name
    * @param workload
    *           the workload whose disk device is measured
    * @param hwpath
    *           Hardware path of the first disk device.
    * @param altworkload
    *           The workload associated with the alternative disk device.
    * @param altHwPath
    *           The alternative hardware path to be associated on the
    *           alternative workload
    * @param width
    *           width of the meter in pixels
    * @param height
    *           height of the meter in pixels
    * @param link
    *           true if a navigable link should be created, false otherwise
    * @param enabled
    *           true if enabled, false otherwise
    */
   public StorageDeviceMeterG(Context context, String name,
         VsWorkload workload, String hwpath, VsWorkload altworkload,
         String altHwPath, int width, int height, boolean link, boolean enabled) {
      // Null alternates are written as empty values, not left out. For example, path "A", a null
      // alternate workload and alternate path "B" give "hwpath=A&altworkload=&althwpath=B". An
      // empty alternate path later fails the path check in the fallback lookup and throws.
      super(
            context,
            name,
            workload,
            "network",
            getToolTip(context, hwpath, link),
            DynamicSource.class,
            width,
            height,
            false,
            false,
            true,
            link,
            0,
            enabled,
            HWPATH_ARG + "=" + hwpath
            + "&" + ALTWORKLOAD_ARG
            + "=" + ((altworkload != null) ? altworkload.getFullName() : "")
            + "&" + ALTHWPATH_ARG
            + "=" + ((altHwPath != null) ? altHwPath : ""));
   }

   /**
    * Gets the tool tip to use with the meter.
    * 
    * @param context
    *           the context
    * @param lanId
    *           the disk device hardware path
    * @param link
    *           true for a link, false for no link
    * @return tool tip string
    */
   private static String getToolTip(Context context, String lanId,
         boolean link) {
      // Linked and unlinked meters use different tool tip formats. Both take the hardware path as
      // argument {0}.
      String toolTipFormat;
      if (link) {
         toolTipFormat = context.getBundle(COMMON_BUNDLE).getString(
               "DiskMeter.ToolTipFormat");
      } else {
         toolTipFormat = context.getBundle(COMMON_BUNDLE).getString(
               "DiskMeter.ToolTipFormat.nolink");
      }
      Object[] args = { lanId };
      // MessageFormat treats single quotes as escapes, so a literal apostrophe in the bundle text
      // must be doubled.
      String toolTip = MessageFormat.format(toolTipFormat, args);
      return toolTip;
   }

   /**
    * Source for the meter data.
    */
   public static class Source extends UtilizationMeterSource {

      /**
       * Shared cache for fixed meter entry without any parameter.
       */
      private static final MeterCache cache = new MeterFixedCache(127);

      /**
       * Constructs the meter data source.
       */
      private Source() {
      }

      /**
       * Gets the disk utilization value(read +write) for the meter.
       * 
       * @param session
       *           the current session
       * @param name
       *           the workload name
       * @param parameters
       *           the parameter map
       * @return the disk utilization value (read + write)
       */
      public int getValue(VsSession session, String name,
            Map<String, String[]> parameters)
         throws VsCollectionException {
         // The raw read+write value is integer-divided by 1024. For example, 2047 shows as 1 and
         // anything below 1024 as 0.
         VsDeviceUtilization diskUtilization = getDiskUtilization(session,
               name, parameters);
         // Scale the value down by 1024.
         return diskUtilization.getRw() / 1024;
      }

      /**
       * Gets the total BW (max BW) of the disk Device(read + write).
       * 
       * @param session
       *           the session to use to access the data source
       * @param workload
       *           unique logical name of the source workload object
       * @param parameters
       *           the parameters for getting and displaying the data source
       * @return the maximum aggregated bandwidth
       */
      public int getMaximum(VsSession session, String workload,
            Map<String, String[]> parameters) throws VsCollectionException {
         // return the maximum read + write bandwidth
         VsDeviceUtilization diskUtilization = getDiskUtilization(session,
               workload, parameters);
         // Uses the same 1024 divisor as getValue, so the value and the maximum stay in one unit.
         return diskUtilization.getMaxRw() / 1024;
      }

      /**
       * Gets the label for the meter.
       * 
       * @param session
       *           the current session
       * @return the label
       */
      public String getLabel(VsSession session) {
         // Source holds no Context, so the bundle is looked up from the session locale on every
         // call.
         Locale locale = session.getLocale();
         ResourceBundle bundle = ResourceBundle.getBundle(COMMON_BUNDLE,
               locale);
         return bundle.getString("DiskMeter.Label");
      }

      /**
       * Gets the format on tool tip.
       * 
       * @param session
       *           the current session
       * @param parameters
       *           the parameters for getting and displaying the data source
       * @return the format on tool tip
       */
      public String getValueFormat(VsSession session,
            Map<String, String[]> parameters) {
         Locale locale = session.getLocale();
         ResourceBundle bundle = ResourceBundle.getBundle(COMMON_BUNDLE,
               locale);
         return bundle.getString("DiskMeter.ValueFormat");
      }

      /**
       * Gets the cache used by this data source.
       * 
       * @param session
       *           the current session
       * @return the cache
       */
      public MeterCache getCache(VsSession session) {
         // The static field means one cache, built with 127, is shared by every Source and
         // DynamicSource instance.
         return cache;
      }

      /**
       * Gets the disk utilization data source.
       * 
       * @param session
       *           the current session
       * @param workload
       *           the workload name
       * @param parameters
       *           the map containing the parameters
       * @return disk utilization data source
       * @exception VsCollectionException
       *               if disk information is not available
       */
      public VsDeviceUtilization getDiskUtilization(VsSession session,
            String workload, Map<String, String[]> parameters)
         throws VsCollectionException {

         // Grab the required hwpath information.
         // Nothing to retrieve without these.
         String[] hwPathArg = parameters.get(HWPATH_ARG);
         // Only the first value of the parameter is used; any further values are ignored.
         String hwpath = hwPathArg[0];

         // Any VsCollectionException from the primary lookup triggers the fallback. That includes
         // an empty path and a disk with no matching entry.
         try {
            // Attempt to get the utilization from the first workload.
            return getDiskUtilization(session, workload, hwpath);
         } catch (VsCollectionException e) {
            // Fall back to the alternate workload when one was given.
            String[] altWorkloads = parameters.get(ALTWORKLOAD_ARG);
            String[] altHwPathArg = parameters.get(ALTHWPATH_ARG);
            // Unless both alternate keys are present, the primary failure is replaced by a new
            // VsCollectionException without a message.
            if (altWorkloads == null || altHwPathArg == null) {
               throw new VsCollectionException();
            }
            String altWorkload = altWorkloads[0];
            String altHwPath = altHwPathArg[0];
            // A failure here propagates as is; there is no further fallback.
            return getDiskUtilization(session, altWorkload, altHwPath);
         }
      }

      /**
       * Gets the disk utilization data source.
       * 
       * @param session
       *           the current session
       * @param workload
       *           the workload name
       * @param hwPath
       *           Device Hardware path for the disk device to be searched for.
       * @return disk utilization data source
       * @exception VsCollectionException
       *               if disk information is not available
       */
      public VsDeviceUtilization getDiskUtilization(VsSession session,
            String workload, String hwPath)
         throws VsCollectionException {

         // Grab the required hwpath information.
         // Nothing to retrieve without these.
         if ((hwPath == null) || (hwPath.length() == 0)) {
            throw new VsCollectionException();
         }

         // Get the required workload object.
         VsAttribute attribute = getWorkloadAttributeObject(session, workload,
               VsWorkloadAttribute_t.DISK_LIST);
         // A null attribute and a null list both end in the same VsCollectionException as a list
         // with no matching path.
         List<VsDeviceUtilization> diskUtilizations = null;
         if (attribute != null) {
            diskUtilizations = getDeviceAttributeValues(attribute);
         }
         if (diskUtilizations != null) {
            for (VsDeviceUtilization diskUtilization : diskUtilizations) {
               // The match is an exact, case-sensitive String.equals, and the first matching entry
               // wins.
               if (diskUtilization.getHwPath().equals(hwPath)) {
                  return diskUtilization;
               }
            }
         }
         throw new VsCollectionException();
      }

      /**
       * Returns the disk device data from the attribute.
       * 
       * @param attribute
       *           the attribute object.
       * @return the list of disk device utilizations.
       */
      @SuppressWarnings("unchecked")
      private List<VsDeviceUtilization> getDeviceAttributeValues(
            VsAttribute attribute) {
         // The cast is unchecked because of erasure. A list holding other element types fails only
         // later, when an element is used as VsDeviceUtilization.
         List<VsDeviceUtilization> diskDeviceUtilizationList = (List<VsDeviceUtilization>) attribute
               .getAsObj();
         return diskDeviceUtilizationList;
      }
   }

   /**
    * Source for the Device meter data, using dynamic attribute access.
    */
   public static class DynamicSource extends Source {

      /**
       * Constructs a dynamic load meter data source.
       */
      public DynamicSource() {
      }

      /**
       * Gets the workload attribute object using node access.
       * 
       * @param session
       *           the session to use to access the data source
       * @param workload
       *           the fully-qualified name of the source workload object
       * @param attributeName
       *           the name of the dynamic attribute to retrieve
       * @return the dynamic attribute, or null if there is no value for the
       *         dynamic attribute
       * @exception VsCollectionException
       *               if there is no available data source for the dynamic
       *               attribute
       */
      @Override
      public VsAttribute getWorkloadAttributeObject(VsSession session,
            String workload, VsAttribute_t attributeName)
         throws VsCollectionException {
         // Replaces the inherited attribute lookup with dynamic attribute access. This is the
         // class the meter constructors pass and register.
         return DynamicUtilizationMeterSource.getWorkloadAttributeObject(
               session, workload, attributeName);
      }
   }
}
