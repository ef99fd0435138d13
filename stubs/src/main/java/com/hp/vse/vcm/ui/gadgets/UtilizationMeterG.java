// Stand-in for the missing framework class UtilizationMeterG: a utilization meter drawn as an HTML bar and value.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DynamicIconSource;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.vcm.ui.VcMeterData;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A utilization meter: a bar filled to value/maximum and the formatted value, read when the page is
 * drawn from the source registered under the source class name in
 * {@link DynamicIconSource#REGISTRY}. The extra argument ({@code key=value&key=value}) becomes the
 * source's parameter map. A disabled meter, or one whose source has no data, shows "n/a".
 */
public class UtilizationMeterG extends Gadget {

    /** Text shown when there is no value. */
    public static final String NOT_AVAILABLE = "n/a";

    private static final String BAR_COLOR = "#5b9bd5";

    private final VsWorkload workload;
    private final String meterType;
    private final String tooltip;
    private final Class sourceClass;
    private final int width;
    private final int height;
    private final boolean showValue;
    private final boolean compact;
    private final boolean hideLabel;
    private final int meterWidth;
    private final boolean enabled;
    private final String extraArg;
    private VcMeterData data;

    /**
     * Creates a meter.
     *
     * @param context the context
     * @param name the gadget name
     * @param workload the measured workload
     * @param meterType the kind of meter ("cpu", "memory", "network", "disk")
     * @param tooltip the hover text
     * @param sourceClass the class of the registered source
     * @param width the width of the gadget in pixels
     * @param height the height of the bar in pixels
     * @param showValue show the value text beside the bar
     * @param compact keep bar and value on one line
     * @param hideLabel leave out the source's label
     * @param link the meter is shown with a link to its history
     * @param meterWidth the width of the bar in pixels (0: the gadget width)
     * @param enabled false when the workload has no data to show (the meter shows "n/a")
     * @param extraArg the source parameters as {@code key=value&key=value}, or null
     */
    public UtilizationMeterG(Context context, String name, VsWorkload workload, String meterType, String tooltip,
            Class sourceClass, int width, int height, boolean showValue, boolean compact, boolean hideLabel,
            boolean link, int meterWidth, boolean enabled, String extraArg) {
        super(context, name);
        this.workload = workload;
        this.meterType = meterType;
        this.tooltip = tooltip;
        this.sourceClass = sourceClass;
        this.width = width;
        this.height = height;
        this.showValue = showValue;
        this.compact = compact;
        this.hideLabel = hideLabel;
        this.meterWidth = meterWidth;
        this.enabled = enabled;
        this.extraArg = extraArg;
    }

    /**
     * Creates a meter named after its workload and type.
     *
     * @see #UtilizationMeterG(Context, String, VsWorkload, String, String, Class, int, int, boolean,
     *      boolean, boolean, boolean, int, boolean, String)
     */
    public UtilizationMeterG(Context context, VsWorkload workload, String meterType, String tooltip,
            Class sourceClass, int width, int height, boolean showValue, boolean compact, boolean hideLabel,
            boolean link, int meterWidth, boolean enabled, String extraArg) {
        this(context, defaultName(workload, meterType), workload, meterType, tooltip, sourceClass, width, height,
            showValue, compact, hideLabel, link, meterWidth, enabled, extraArg);
    }

    /** Gadget name of an unnamed meter: the workload's full name and the meter type. */
    static String defaultName(VsWorkload workload, String meterType) {
        return (workload == null ? "workload" : workload.getFullName()) + "_" + meterType + "_meter";
    }

    /**
     * Wraps the meter in a link that shows and hides the meter's recent readings.
     *
     * @param expanded true to show the readings when the page loads
     * @return the wrapping gadget
     */
    public Gadget wrapInHistoryLink(boolean expanded) {
        return new HistoryLinkG(expanded);
    }

    /**
     * Wraps the meter in a hover box showing its label, value and maximum.
     *
     * @return the wrapping gadget
     */
    public UtilizationMeterPopupG wrapInPopup() {
        return new UtilizationMeterPopupG(getContext(), getName() + "_popup", this);
    }

    /** The hover text given at construction. */
    public String getTooltip() {
        return tooltip;
    }

    /** True when the value text is drawn beside the bar. */
    public boolean isShowingValue() {
        return showValue;
    }

    /** True when the meter is enabled. */
    public boolean isEnabled() {
        return enabled;
    }

    /** The source's parameters parsed from the extra argument (values as arrays). */
    public Map<String, String[]> getParameterMap() {
        return parseParameters(extraArg);
    }

    /** Parses {@code key=value&key=value}; a key given twice gets both values. */
    static Map<String, String[]> parseParameters(String arg) {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        if (arg == null || arg.length() == 0) {
            return map;
        }
        for (String part : arg.split("&")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            String[] old = map.get(key);
            String[] values;
            if (old == null) {
                values = new String[] {value};
            } else {
                values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[old.length] = value;
            }
            map.put(key, values);
        }
        return map;
    }

    /** The registered source of this meter, or null. */
    protected UtilizationMeterSource getSource() {
        if (sourceClass == null) {
            return null;
        }
        Object source = DynamicIconSource.REGISTRY.get(sourceClass.getName());
        return source instanceof UtilizationMeterSource ? (UtilizationMeterSource) source : null;
    }

    /** The session of the request, or null. */
    protected VsSession getVsSession() {
        GlibSession s = getContext() == null ? null : getContext().getSession();
        return s instanceof VsSession ? (VsSession) s : null;
    }

    /** The key of this meter in its source's cache. */
    protected String getCacheKey() {
        return (workload == null ? "" : workload.getFullName()) + "|" + meterType + "|"
            + (extraArg == null ? "" : extraArg);
    }

    /** The reading shown by this meter (taken once, when first asked). */
    public VcMeterData getData() {
        if (data == null) {
            data = readData();
        }
        return data;
    }

    private VcMeterData readData() {
        if (!enabled) {
            return VcMeterData.unavailable(null);
        }
        UtilizationMeterSource source = getSource();
        VsSession session = getVsSession();
        if (source == null || session == null || workload == null) {
            return VcMeterData.unavailable(null);
        }
        return source.read(session, workload.getFullName(), getParameterMap(), getCacheKey());
    }

    /** The source's label, or "" when there is none. */
    public String getLabel() {
        UtilizationMeterSource source = getSource();
        VsSession session = getVsSession();
        if (source == null || session == null) {
            return "";
        }
        try {
            String label = source.getLabel(session);
            return label == null ? "" : label;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The readings kept for this meter, oldest first. */
    public List<VcMeterData> getHistory() {
        UtilizationMeterSource source = getSource();
        VsSession session = getVsSession();
        UtilizationMeterSource.MeterCache cache = source == null || session == null ? null : source.getCache(session);
        if (cache == null) {
            return Collections.emptyList();
        }
        return cache.getHistory(getCacheKey());
    }

    /** The value text of a reading ("n/a" without data). */
    static String valueText(VcMeterData d) {
        return d.isAvailable() && d.getText() != null ? d.getText() : NOT_AVAILABLE;
    }

    /** Renders label, bar and value in a span with the gadget's id. */
    @Override
    public NodeList getNodeList(Document document) {
        VcMeterData d = getData();
        Element span = document.createElement("span");
        if (getName() != null) {
            span.setAttribute("id", getName());
        }
        span.setAttribute("class", "utilMeter");
        span.setAttribute("style", "white-space:nowrap;" + (width > 0 ? "min-width:" + width + "px;" : ""));
        String title = tooltip;
        if (!showValue) {
            title = (title == null || title.length() == 0 ? "" : title + ": ") + valueText(d);
        }
        if (title != null && title.length() > 0) {
            span.setAttribute("title", title);
        }
        if (!hideLabel) {
            String label = getLabel();
            if (label.length() > 0) {
                span.appendChild(document.createTextNode(label + "\u00A0"));
            }
        }
        int barWidth = meterWidth > 0 ? meterWidth : (width > 0 ? width : 100);
        int barHeight = height > 0 ? height : 10;
        Element bar = document.createElement("span");
        bar.setAttribute("class", "utilMeterBar");
        bar.setAttribute("style", "display:inline-block;vertical-align:middle;border:1px solid #808080;"
            + "background-color:#ffffff;width:" + barWidth + "px;height:" + barHeight + "px;");
        Element fill = document.createElement("span");
        fill.setAttribute("style", "display:block;height:100%;background-color:" + BAR_COLOR + ";width:"
            + d.getPercent() + "%;");
        bar.appendChild(fill);
        span.appendChild(bar);
        if (showValue || !d.isAvailable()) {
            if (!compact) {
                span.appendChild(document.createElement("br"));
            } else {
                span.appendChild(document.createTextNode("\u00A0"));
            }
            Element value = document.createElement("span");
            value.setAttribute("class", "utilMeterValue");
            value.appendChild(document.createTextNode(valueText(d)));
            span.appendChild(value);
        }
        GNodeList list = new GNodeList(document);
        list.add(span);
        return list;
    }

    /** The meter inside a link that shows and hides a list of the meter's recent readings. */
    private final class HistoryLinkG extends Gadget {
        private final boolean expanded;

        HistoryLinkG(boolean expanded) {
            super(UtilizationMeterG.this.getContext(), UtilizationMeterG.this.getName() + "_history");
            this.expanded = expanded;
        }

        @Override
        public NodeList getNodeList(Document document) {
            UtilizationMeterG meter = UtilizationMeterG.this;
            meter.getData();
            String listId = getName() + "_list";
            String js = "var e=document.getElementById('" + Javascript.encode(listId) + "');"
                + "if(e&&e.style.display=='none'){showElement('" + Javascript.encode(listId) + "');}"
                + "else{hideElement('" + Javascript.encode(listId) + "');}return false;";
            Element span = document.createElement("span");
            span.setAttribute("id", getName());
            Element a = document.createElement("a");
            a.setAttribute("href", "#");
            a.setAttribute("onclick", js);
            if (meter.getTooltip() != null) {
                a.setAttribute("title", meter.getTooltip());
            }
            appendChildren(a, meter.getNodeList(document));
            span.appendChild(a);
            Element box = document.createElement("div");
            box.setAttribute("id", listId);
            box.setAttribute("class", "utilMeterHistory");
            if (!expanded) {
                box.setAttribute("style", "display:none");
            }
            Element table = document.createElement("table");
            Element tbody = document.createElement("tbody");
            table.appendChild(tbody);
            DateFormat fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM, getContext().getLocale());
            List<VcMeterData> history = meter.getHistory();
            for (int i = history.size() - 1; i >= 0; i--) {
                VcMeterData d = history.get(i);
                Element tr = document.createElement("tr");
                Element t = document.createElement("td");
                t.appendChild(document.createTextNode(fmt.format(new Date(d.getTime()))));
                Element v = document.createElement("td");
                v.appendChild(document.createTextNode(valueText(d)));
                tr.appendChild(t);
                tr.appendChild(v);
                tbody.appendChild(tr);
            }
            box.appendChild(table);
            span.appendChild(box);
            GNodeList list = new GNodeList(document);
            list.add(span);
            return list;
        }
    }
}
