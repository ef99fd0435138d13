// Stand-in for the missing framework class DeviceBoxG: a device box (top row, child rows, bottom) of a connection view.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.notifiers.AddSelectionNotifier;
import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.RemoveSelectionNotifier;
import com.hp.vse.ui.notifiers.SelectHighlightNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One part of a device box drawn in a connection view: the top row of a box (or the whole box), a
 * child row under it, or the bottom that closes it. Each part is its own gadget, placed in a table
 * cell by the view; a colour stripe on the left ties the parts of a box and its connections together.
 * A row shows, left to right: stripe, selection checkbox, status icons, icon, label, subtype icon,
 * meters and command. A selectable row binds its checkbox to the row's object in the client-side
 * selection.
 */
public class DeviceBoxG extends LayoutG {

    /** Which part of a box a gadget draws. */
    public static final class PartType {
        /** The whole box in one row. */
        public static final PartType ALL = new PartType("all");
        /** The top row; child rows and a bottom follow. */
        public static final PartType TOP = new PartType("top");
        /** A child row under a top row. */
        public static final PartType CHILD = new PartType("child");
        /** The bottom closing a box. */
        public static final PartType BOTTOM = new PartType("bottom");

        private final String name;

        private PartType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Line colours by colour id (ids repeat round the list). */
    private static final String[] COLORS = {
        "#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd",
        "#8c564b", "#e377c2", "#7f7f7f", "#bcbd22", "#17becf"
    };
    private static final String GUEST_COLOR = "#4b6e9b";
    private static final String OTHER_COLOR = "#a0a0a0";
    private static final String BORDER = "1px solid #a0a0a0";

    /** Notifiers run whenever the row's selection may have changed (they update the highlight). */
    protected Collection selectionChangedNotifiers = new ArrayList();
    /** Run when the row's checkbox is checked. */
    protected CompoundNotifier selectNotifier = new CompoundNotifier();
    /** Run when the row's checkbox is cleared. */
    protected CompoundNotifier deselectNotifier = new CompoundNotifier();

    private final DeviceBoxG parent;
    private final String boxName;
    private final Object color;
    private final IconG[] status;
    private final Gadget label;
    private final Gadget icon;
    private final Gadget command;
    private final Gadget[] meters;
    private final Gadget typeIcon;
    private final PartType part;
    private final boolean selectable;
    private final VsContainer container;
    private boolean lastChild;
    private boolean wrap = true;
    private IconG subtypeIcon;
    private Gadget bottomContents;
    private boolean built;

    /**
     * Creates a child row of a box.
     *
     * @param parent the box's top part
     * @param name the row name (the gadget is named {@code parent.getChildName(name)})
     * @param color the colour id of the row's stripe
     * @param status status icons, may be null
     * @param label the label
     * @param icon the icon, may be null
     * @param command the command gadget, may be null
     * @param meters meters, may be null or hold nulls
     * @param isSelectable whether the row has a selection checkbox
     * @param isLastChild whether the row is the last of its box
     * @param container the row's object for the selection, may be null
     */
    public DeviceBoxG(DeviceBoxG parent, String name, int color, IconG[] status, Gadget label, Gadget icon,
            Gadget command, Gadget[] meters, boolean isSelectable, boolean isLastChild, VsContainer container) {
        super(parent.getContext(), parent.getChildName(name), 1);
        this.parent = parent;
        this.boxName = parent.getChildName(name);
        this.color = Integer.valueOf(color);
        this.status = status;
        this.label = label;
        this.icon = icon;
        this.command = command;
        this.meters = meters;
        this.typeIcon = null;
        this.part = PartType.CHILD;
        this.selectable = isSelectable;
        this.lastChild = isLastChild;
        this.container = container;
    }

    /**
     * Creates the top part of a box (or a whole box).
     *
     * @param context the context
     * @param name the box name; a top part is named {@link #getTopName(String) getTopName(name)}
     * @param color an Integer colour id, or the VsContainer_t of the box's object
     * @param status status icons, may be null
     * @param label the label
     * @param icon the icon, may be null
     * @param command the command gadget, may be null
     * @param meters meters, may be null or hold nulls
     * @param typeIcon the icon of the box's type, may be null
     * @param columns the number of layout columns (rows grow as needed)
     * @param selectedPart {@link PartType#ALL} or {@link PartType#TOP}
     * @param isSelectable whether the box has a selection checkbox
     * @param container the box's object for the selection, may be null
     */
    public DeviceBoxG(Context context, String name, Object color, IconG[] status, Gadget label, Gadget icon,
            Gadget command, Gadget[] meters, Gadget typeIcon, int columns, PartType selectedPart,
            boolean isSelectable, VsContainer container) {
        super(context, selectedPart == PartType.TOP ? getTopName(name) : name, columns);
        this.parent = null;
        this.boxName = name;
        this.color = color;
        this.status = status;
        this.label = label;
        this.icon = icon;
        this.command = command;
        this.meters = meters;
        this.typeIcon = typeIcon;
        this.part = selectedPart == null ? PartType.ALL : selectedPart;
        this.selectable = isSelectable;
        this.lastChild = false;
        this.container = container;
    }

    /** Bottom part of a box. */
    private DeviceBoxG(DeviceBoxG top, Gadget contents) {
        super(top.getContext(), top.getChildName("bottom"), 1);
        this.parent = top;
        this.boxName = top.getChildName("bottom");
        this.color = top.color;
        this.status = null;
        this.label = null;
        this.icon = null;
        this.command = null;
        this.meters = null;
        this.typeIcon = null;
        this.part = PartType.BOTTOM;
        this.selectable = false;
        this.lastChild = true;
        this.container = null;
        this.bottomContents = contents;
    }

    /**
     * Gadget name of the top part of a box.
     *
     * @param boxName the box name
     * @return the top part's name
     */
    public static String getTopName(String boxName) {
        return boxName + "_top";
    }

    /**
     * Gadget name of a child row of this box.
     *
     * @param childName the row name
     * @return the row's gadget name
     */
    public String getChildName(String childName) {
        return boxName + "_" + childName;
    }

    /** Whether the label may wrap (default true). */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** Marks the row as the last of its box (it then closes the box). */
    public void setLastChild(boolean last) {
        this.lastChild = last;
    }

    /** Sets an icon drawn after the label. */
    public void setSubtypeIcon(IconG icon) {
        this.subtypeIcon = icon;
    }

    /**
     * Creates the bottom that closes this box, showing contents.
     *
     * @param contents what the bottom shows (e.g. an ellipsis for hidden rows)
     * @return the bottom part
     */
    public DeviceBoxG createBottom(Gadget contents) {
        return new DeviceBoxG(this, contents);
    }

    /**
     * The label of the row's object in the selection; by default the container name.
     *
     * @return the label, or null
     */
    protected String getLabelForSelection() {
        return container == null ? null : container.getName();
    }

    /**
     * Binds the row to its object in the client-side selection: checking the box adds the object,
     * clearing it removes it, and the row is highlighted while the object is selected. Rows without
     * a container object have nothing to bind.
     *
     * @param checkbox the row's checkbox, or null when the row is not selectable
     * @param columnName id of the element that is highlighted
     */
    protected void addSelection(CheckBoxG checkbox, String columnName) {
        if (container == null) {
            return;
        }
        String id = container.getName();
        Collection<String> types = new ArrayList<String>();
        for (VsContainer_t t : container.getTypes()) {
            types.add(t.toString());
        }
        String label = getLabelForSelection();
        if (label == null) {
            label = id;
        }
        selectionChangedNotifiers.add(new SelectHighlightNotifier(id, null, types, label,
            checkbox == null ? null : checkbox.getName(), columnName));
        if (checkbox != null) {
            selectNotifier.addNotifier(new AddSelectionNotifier(id, null, types, label));
            deselectNotifier.addNotifier(new RemoveSelectionNotifier(id, null, types, label));
            checkbox.addSelectNotifier(selectNotifier);
            checkbox.addDeselectNotifier(deselectNotifier);
        }
    }

    /** Colour of the stripe. */
    private String getColor() {
        if (color instanceof Integer) {
            int id = ((Integer) color).intValue();
            return id < 0 ? "transparent" : COLORS[id % COLORS.length];
        }
        if (color == VsContainer_t.HPVMGUEST) {
            return GUEST_COLOR;
        }
        return color == null ? "transparent" : OTHER_COLOR;
    }

    /** Lays out the cells of the part (once). */
    private void build() {
        if (built) {
            return;
        }
        built = true;
        Context ctx = getContext();
        List<Gadget> cells = new ArrayList<Gadget>();
        List<String> styles = new ArrayList<String>();
        cells.add(new TextG(ctx, "\u00A0"));
        styles.add("width:6px;background-color:" + getColor() + ";");
        if (part == PartType.BOTTOM) {
            cells.add(bottomContents);
            styles.add("text-align:center;");
        } else {
            CheckBoxG checkbox = null;
            if (selectable) {
                checkbox = new CheckBoxG(ctx, getName() + "_select", "");
                cells.add(checkbox);
                styles.add("");
            }
            addSelection(checkbox, getName());
            for (Object n : selectionChangedNotifiers) {
                selectNotifier.addNotifier((Notifier) n);
                deselectNotifier.addNotifier((Notifier) n);
                ctx.getPageLoadNotifier().addNotifier((Notifier) n);
            }
            if (status != null && status.length > 0) {
                cells.add(new GroupG(ctx, status));
                styles.add("");
            }
            Gadget shownIcon = icon != null ? icon : typeIcon;
            if (shownIcon != null) {
                cells.add(shownIcon);
                styles.add("");
            }
            cells.add(label);
            styles.add("width:100%;" + (wrap ? "" : "white-space:nowrap;"));
            if (subtypeIcon != null) {
                cells.add(subtypeIcon);
                styles.add("");
            }
            if (meters != null) {
                cells.add(new GroupG(ctx, meters));
                styles.add("white-space:nowrap;");
            }
            if (command != null) {
                cells.add(command);
                styles.add("white-space:nowrap;");
            }
        }
        boolean top = part == PartType.ALL || part == PartType.TOP;
        boolean bottom = part == PartType.ALL || part == PartType.BOTTOM || (part == PartType.CHILD && lastChild);
        int last = cells.size() - 1;
        for (int c = 0; c <= last; c++) {
            StringBuilder style = new StringBuilder(styles.get(c));
            style.append("padding:2px;vertical-align:middle;");
            if (top) {
                style.append("border-top:").append(BORDER).append(';');
            }
            if (bottom) {
                style.append("border-bottom:").append(BORDER).append(';');
            }
            if (c == 0) {
                style.append("border-left:").append(BORDER).append(';');
            }
            if (c == last) {
                style.append("border-right:").append(BORDER).append(';');
            }
            setCell(0, c, cells.get(c));
            addCellAttr(0, c, "style", style.toString());
        }
        addTableAttr("class", "deviceBox deviceBox_" + part);
        addTableAttr("width", "100%");
    }

    /** Renders the part; the highlight of a bound row is set when the page has loaded. */
    @Override
    public NodeList getNodeList(Document document) {
        build();
        return super.getNodeList(document);
    }

    /** Plain text cell content. */
    private static final class TextG extends Gadget {
        private final String text;

        TextG(Context context, String text) {
            super(context, null);
            this.text = text;
        }

        @Override
        public NodeList getNodeList(Document document) {
            GNodeList list = new GNodeList(document);
            list.add(document.createTextNode(text));
            return list;
        }
    }

    /** Several gadgets side by side in one cell. */
    private static final class GroupG extends Gadget {
        private final Gadget[] items;

        GroupG(Context context, Gadget[] items) {
            super(context, null);
            this.items = items;
        }

        @Override
        public NodeList getNodeList(Document document) {
            GNodeList list = new GNodeList(document);
            Element span = document.createElement("span");
            span.setAttribute("style", "white-space:nowrap;");
            for (Gadget g : items) {
                if (g != null) {
                    appendChildren(span, g.getNodeList(document));
                }
            }
            list.add(span);
            return list;
        }
    }
}
