/*
 * Extends the container view node with locale-aware text for memory sizes, CPU speeds and storage
 * sizes, and with typed reads of the node's container attributes. The constructor loads the
 * VmBPVResources bundle and a number format with at most one fraction digit for its locale. The
 * instance formatters pass these to private static workers. The public static overloads rebuild
 * both from a Locale on each call. Each formatter fills the bundle's Value.label.format pattern
 * with a number and a unit label, or returns Unknown.value when the amount is out of range. The
 * nested fetchers read one attribute and fall back to caller-given defaults when it is missing,
 * unreadable or null.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttributeSet;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vcm.ui.VcContainerViewNode;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ViewNode extends VcContainerViewNode
{
   /**
    * Per-instance logger; the nested AttributeFetcher reaches it through the node it is given, to
    * log conversion failures.
    */
   private VsLog LOG = VsLog.getInstance (ViewNode.class);

   /**
    * Unit selectors for formatMemSize; any other value falls back to megabytes.
    */
   public static final int MEMORY_UNITS_MB = 0;
   public static final int MEMORY_UNITS_GB = 1;

   /**
    * Unit selectors for formatCpuSpeed; any other value falls back to megahertz.
    */
   public static final int SPEED_UNITS_MHZ = 0;
   public static final int SPEED_UNITS_GHZ = 1;

   /**
    * Base name of the resource bundle holding the unit labels, the value pattern and the
    * unknown-value text.
    */
   private static final String BUNDLE =
      "com.hp.vse.vm.ui.gadgets.VmBPVResources";

   /**
    * Both are set once in the constructor from its locale and reused by every instance formatter.
    */
   private ResourceBundle bundle;
   private NumberFormat numFormat;

   public ViewNode(VsAssociation assoc, Locale locale)
   {
      super(assoc, locale);
      bundle = getResourceBundle(locale);
      numFormat = getNumberFormat(locale);
   }

   /**
    * Convenience routine to get the bundle passed in to the constructor.
    *
    * <p>In other words, you can save trips to getBundle().
    */
   public ResourceBundle getResourceBundle()
   {
      return bundle;
   }

   /**
    * convenience routine to return the string from the bundle passed in to the constructor.
    */
   public String getBPVString(String key)
   {
      // ResourceBundle.getString throws MissingResourceException when the key is absent rather
      // than returning null.
      return bundle.getString(key);
   }

   /**
    * convenience routine to return the string with arguments merges into it, from the bundle passed in to the constructor.
    */
   public String getBPVFormatedString(String key, String... argument)
   {
      // The cast makes the String array itself the argument list, so argument i fills placeholder
      // {i} of the bundle pattern.
      return MessageFormat.format(bundle.getString(key), (Object[]) argument);
   }

   /**
    * Format the memory size, returning a formatted string or a generic string if the size is unknown.
    */
   public String formatMemSize (int memSize, int units)
   {
      return formatMemSize(bundle, numFormat, memSize, units);
   }

   /**
    * Format the cpu speed, returning a formatted string or a generic string if the speed is unknown.
    */
   public String formatCpuSpeed (float cpuSpeed, int units)
   {
      return formatCpuSpeed (bundle, numFormat, cpuSpeed, units);
   }

   /**
    * Loads the bundle for the given locale; the constructor and the static formatters, which have
    * no instance, both use it.
    */
   public static ResourceBundle getResourceBundle(Locale locale)
   {
      return ResourceBundle.getBundle(BUNDLE, locale);
   }

   /**
    * Format the memory size, returning a formatted string or a generic string if the size is unknown.
    */
   public static String formatMemSize (Locale locale, int memSize, int units)
   {
      return formatMemSize(getResourceBundle(locale), getNumberFormat(locale), memSize, units);
   }

   /**
    * Format the memory size, returning a formatted string or a generic string if the size is unknown.
    */
   public static String formatMemSize (Locale locale, int memSize)
   {
      // Whole gigabytes are shown in GB and anything else in MB: 2048 gives 2 GB, while 1536 stays
      // 1536 MB. A size of 0 picks GB but is then reported as unknown.
      int units = (memSize % 1024) == 0 ? MEMORY_UNITS_GB : MEMORY_UNITS_MB;
      return formatMemSize(getResourceBundle(locale), getNumberFormat(locale), memSize, units);
   }

   /**
    * Return an appropriate number format, limited to 1 fractional digit.
    */
   private static NumberFormat getNumberFormat(Locale locale)
   {
      // One fraction digit at most, so 1536 MB shown in GB prints 1.5, and a whole value such as
      // 2.0 prints as 2.
      NumberFormat nf = NumberFormat.getInstance(locale);
      nf.setMaximumFractionDigits(1);
      return nf;
   }

   private static String formatMemSize (ResourceBundle bpvBundle, NumberFormat numFormat, int memSize, int units)
   {
      String memSizeStr;
      // Zero and negative sizes yield the Unknown.value text instead of a number.
      if (memSize > 0) {
         double adjustedMemSize;
         String label;
         switch (units) {
         case MEMORY_UNITS_GB:
            // The input is in MB, so dividing by 1024.0 gives GB in floating point; for example,
            // 3072 becomes 3.0.
            adjustedMemSize = memSize / 1024.0;
            label = bpvBundle.getString("GB.label");
            break;

         case MEMORY_UNITS_MB:
         default:
            adjustedMemSize = memSize;
            label = bpvBundle.getString("MB.label");
            break;
         }
         // Placeholder {0} of Value.label.format receives the formatted number and {1} receives
         // the unit label.
         Object[] unitsArgs = new Object[2];
         unitsArgs[0] = numFormat.format(adjustedMemSize);
         unitsArgs[1] = label;
         memSizeStr = MessageFormat.format(bpvBundle.getString("Value.label.format"), unitsArgs);
      } else {
         memSizeStr = bpvBundle.getString("Unknown.value");
      }
      return (memSizeStr);
   }

   private static String formatCpuSpeed (ResourceBundle bpvBundle, NumberFormat numFormat, float cpuSpeed, int units)
   {
      String cpuSpeedStr;
      // Zero, negative and NaN speeds all fail this test and yield Unknown.value.
      if (cpuSpeed > 0f) {
         double adjustedCpuSpeed;
         String label;
         switch (units) {
         case SPEED_UNITS_GHZ:
            // The input is in MHz; dividing by 1000 converts it to GHz, so 2400 becomes 2.4.
            adjustedCpuSpeed = cpuSpeed / 1000.0;
            label = bpvBundle.getString("GHz.label");
            break;

         case SPEED_UNITS_MHZ:
         default:
            adjustedCpuSpeed = cpuSpeed;
            label = bpvBundle.getString("MHz.label");
            break;
         }
         Object[] unitsArgs = new Object[2];
         unitsArgs[0] = numFormat.format(adjustedCpuSpeed);
         unitsArgs[1] = label;
         cpuSpeedStr = MessageFormat.format(bpvBundle.getString("Value.label.format"), unitsArgs);
      } else {
         cpuSpeedStr = bpvBundle.getString("Unknown.value");
      }
      return (cpuSpeedStr);
   }

   public String formatStorageDeviceSize(float size)
   {
      String sizeStr;
      // Unlike the memory formatter, zero is accepted here and prints as 0 MB; only negative sizes
      // are unknown.
      if (size >= 0) {
         // Size is in MB, convert to GB.
         double adjustedSize = size / 1024.0;
         String label;
         if (adjustedSize >= 1) {
            // We have at least 1 GB.
            label = bundle.getString("GB.label");
         } else {
            // adjustedSize is less than 1 GB.
            adjustedSize = size;
            label = bundle.getString("MB.label");
         }
         Object[] unitsArgs = new Object[2];
         unitsArgs[0] = numFormat.format(adjustedSize);
         unitsArgs[1] = label;
         sizeStr = MessageFormat.format(bundle.getString("Value.label.format"), unitsArgs);
      } else {
         sizeStr = bundle.getString("Unknown.value");
      }
      return sizeStr;
   }

   /**
    * Reads one attribute of the node's container. A missing attribute returns nullAttrDefault. A
    * null value, or an exception from getAsType (logged through the node's logger), returns
    * nullValueDefault. The cast to T is unchecked, so a value of another type passes through here
    * and fails only where the caller uses it as T.
    */
   protected static class AttributeFetcher<T> {
      public T get (ViewNode pman, VsAttribute_t attrName, T nullAttrDefault, T nullValueDefault) {
         VsContainer container = pman.getContainer();
         VsAttributeSet attrSet = container.getAttributeSet();
         VsAttribute attr = attrSet.getAttribute(attrName);
         if (attr == null) return nullAttrDefault;
         T val = null;
         try { val = (T) attr.getAsType(); } catch (Exception e) { pman.LOG.exception(e); }
         return val == null ? nullValueDefault : val;
      }
      /**
       * Uses one default both for a missing attribute and for a null or unreadable value.
       */
      public T get (ViewNode node, VsAttribute_t name, T defaultValue) {
         return get(node, name, defaultValue, defaultValue);
      }
   }

   /**
    * Defaults to the shared immutable empty list, so callers always get a non-null list but must
    * not add to it.
    */
   protected static class ListFetcher<T> extends AttributeFetcher<List<T>> {
      public List<T> get (ViewNode pman, VsAttribute_t name) {
         List<T> defaultValue = (List<T>) Collections.emptyList();
         return super.get(pman, name, defaultValue);
      }
   }

   /**
    * Works like ListFetcher, with the immutable empty map as the default.
    */
   protected static class MapFetcher<S,T> extends AttributeFetcher<Map<S,T>> {
      public Map<S,T> get (ViewNode pman, VsAttribute_t name) {
         Map<S,T> defaultValue = (Map<S,T>) Collections.emptyMap();
         return super.get(pman, name, defaultValue);
      }
   }

   /**
    * The fetchers keep no state, so one static instance of each serves every node. Each numeric
    * getter passes zero boxed as Integer, Long or Float, then converts whatever Number it reads;
    * for example, a stored long read through getIntAttribute is narrowed by intValue.
    */
   protected static final AttributeFetcher<Number> numberFetcher = new AttributeFetcher<Number>();
   protected int getIntAttribute (VsAttribute_t attrName) { return numberFetcher.get(this, attrName, 0).intValue(); }
   protected long getLongAttribute (VsAttribute_t attrName) { return numberFetcher.get(this, attrName, (long)0).longValue(); }
   protected float getFloatAttribute (VsAttribute_t attrName) { return numberFetcher.get(this, attrName, (float)0).floatValue(); }
   protected static final AttributeFetcher<String> stringFetcher = new AttributeFetcher<String>();
   protected String getStringAttribute (VsAttribute_t attrName) { return stringFetcher.get(this, attrName, ""); }
   protected static final AttributeFetcher<String[]> stringArrayFetcher = new AttributeFetcher<String[]>();
   protected static final AttributeFetcher<Boolean> boolFetcher = new AttributeFetcher<Boolean>();
   /**
    * A missing or unreadable boolean attribute reads as false.
    */
   protected boolean getBooleanAttribute (VsAttribute_t attrName) { return boolFetcher.get(this, attrName, false).booleanValue(); }
   protected static final ListFetcher<VsPciLanDevice> lanFetcher = new ListFetcher<VsPciLanDevice>();
}
