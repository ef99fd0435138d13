// Stand-in for the missing framework class UtilizationMeterSource: the data source of a utilization meter.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.vcm.ui.VcMeterData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Data source of a utilization meter. Sources register one instance in
 * {@link com.hp.vse.ui.glib.DynamicIconSource#REGISTRY} under their class name; a meter looks its
 * source up there and asks it for the value of a workload, with the parameters of the meter's extra
 * {@code key=value} argument (values as String arrays).
 */
public abstract class UtilizationMeterSource {

    /** Recent readings of meters, by meter key (workload and parameters). */
    public abstract static class MeterCache {

        /** How long a reading is reused before the source is asked again. */
        public static final long MAX_AGE_MILLIS = 10000L;

        /**
         * The latest reading for key if it is younger than {@link #MAX_AGE_MILLIS}, else null.
         *
         * @param key the meter key
         * @return the reading or null
         */
        public VcMeterData get(String key) {
            List<VcMeterData> history = getHistory(key);
            if (history.isEmpty()) {
                return null;
            }
            VcMeterData last = history.get(history.size() - 1);
            return System.currentTimeMillis() - last.getTime() <= MAX_AGE_MILLIS ? last : null;
        }

        /**
         * Stores a new reading for key.
         *
         * @param key the meter key
         * @param data the reading
         */
        public abstract void put(String key, VcMeterData data);

        /**
         * The kept readings for key, oldest first (empty when none).
         *
         * @param key the meter key
         * @return the readings
         */
        public abstract List<VcMeterData> getHistory(String key);
    }

    /** A cache of a fixed number of meters, each with its last few readings; the least recently used meter goes first. */
    public static class MeterFixedCache extends MeterCache {

        /** Readings kept per meter. */
        public static final int READINGS_PER_METER = 10;

        private final Map<String, LinkedList<VcMeterData>> entries;

        /**
         * Creates a cache.
         *
         * @param size the number of meters kept
         */
        public MeterFixedCache(final int size) {
            entries = new LinkedHashMap<String, LinkedList<VcMeterData>>(16, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, LinkedList<VcMeterData>> eldest) {
                    return size() > size;
                }
            };
        }

        /** {@inheritDoc} */
        public synchronized void put(String key, VcMeterData data) {
            LinkedList<VcMeterData> list = entries.get(key);
            if (list == null) {
                list = new LinkedList<VcMeterData>();
                entries.put(key, list);
            }
            list.addLast(data);
            while (list.size() > READINGS_PER_METER) {
                list.removeFirst();
            }
        }

        /** {@inheritDoc} */
        public synchronized List<VcMeterData> getHistory(String key) {
            LinkedList<VcMeterData> list = entries.get(key);
            if (list == null) {
                return Collections.emptyList();
            }
            return new ArrayList<VcMeterData>(list);
        }
    }

    /** Creates a source. */
    public UtilizationMeterSource() {
    }

    /**
     * The current value for the workload.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param parameterMap the meter's parameters
     * @return the value
     * @throws VsCollectionException when there is no data
     */
    public abstract int getValue(VsSession session, String workload, Map<String, String[]> parameterMap)
        throws VsCollectionException;

    /**
     * The top of the meter's scale for the workload.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param parameterMap the meter's parameters
     * @return the maximum
     * @throws VsCollectionException when there is no data
     */
    public abstract int getMaximum(VsSession session, String workload, Map<String, String[]> parameterMap)
        throws VsCollectionException;

    /**
     * The meter's label.
     *
     * @param session the user's session
     * @return the label
     */
    public abstract String getLabel(VsSession session);

    /**
     * The MessageFormat pattern of the value text ({0} is the value).
     *
     * @param session the user's session
     * @param parameterMap the meter's parameters
     * @return the pattern
     */
    public abstract String getValueFormat(VsSession session, Map<String, String[]> parameterMap);

    /**
     * The cache of this source's readings.
     *
     * @param session the user's session
     * @return the cache
     */
    public abstract MeterCache getCache(VsSession session);

    /**
     * Formats the value with the pattern from {@link #getValueFormat}.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param value the value
     * @param format the pattern
     * @return the value text
     * @throws VsCollectionException when data needed for the text is missing
     */
    protected String formatValue(VsSession session, String workload, int value, String format)
        throws VsCollectionException {
        return MessageFormat.format(format, new Object[] {String.valueOf(value)});
    }

    /**
     * A workload attribute as an int.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param attr the attribute type
     * @return the value
     * @throws VsCollectionException when the attribute has no value
     */
    protected int getWorkloadAttribute(VsSession session, String workload, VsAttribute_t attr)
        throws VsCollectionException {
        return DynamicUtilizationMeterSource.toInt(getWorkloadAttributeObject(session, workload, attr), workload);
    }

    /**
     * A workload attribute, read from the model of the session.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param attr the attribute type
     * @return the attribute, or null when it was not collected
     * @throws VsCollectionException when the workload is unknown
     */
    public VsAttribute getWorkloadAttributeObject(VsSession session, String workload, VsAttribute_t attr)
        throws VsCollectionException {
        return DynamicUtilizationMeterSource.getWorkloadAttributeObject(session, workload, attr);
    }

    /**
     * A container attribute of the workload's container, as an int.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param attr the attribute type
     * @return the value
     * @throws VsCollectionException when the attribute has no value
     */
    protected int getContainerAttribute(VsSession session, String workload, VsAttribute_t attr)
        throws VsCollectionException {
        return DynamicUtilizationMeterSource.getContainerAttribute(session, workload, attr);
    }

    /**
     * Takes a reading: the cached one when recent, else value, maximum and text from this source
     * (stored in the cache). A source without data gives an unavailable reading.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param parameterMap the meter's parameters
     * @param key the meter key in the cache
     * @return the reading
     */
    public VcMeterData read(VsSession session, String workload, Map<String, String[]> parameterMap, String key) {
        MeterCache cache = getCache(session);
        VcMeterData data = cache == null ? null : cache.get(key);
        if (data != null) {
            return data;
        }
        try {
            int value = getValue(session, workload, parameterMap);
            int max = getMaximum(session, workload, parameterMap);
            String text = formatValue(session, workload, value, getValueFormat(session, parameterMap));
            data = new VcMeterData(value, max, text);
        } catch (VsCollectionException e) {
            data = VcMeterData.unavailable(e.getMessage());
        } catch (RuntimeException e) {
            // Sources index the parameter arrays directly; a missing parameter is a missing value.
            data = VcMeterData.unavailable(e.toString());
        }
        if (cache != null) {
            cache.put(key, data);
        }
        return data;
    }
}
