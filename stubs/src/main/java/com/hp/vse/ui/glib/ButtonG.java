// Stand-in for the missing framework class ButtonG: a push button whose behaviour comes from click notifiers.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * {@code <input type="button">} (name = id = gadget name). Clicking runs the click notifiers in the order they
 * were appended. A SUBMIT button without notifiers submits the page form.
 */
public class ButtonG extends Gadget {

    /** Button kinds. */
    public static final class Type {
        /** A plain button: only its notifiers act. */
        public static final Type GENERIC = new Type("generic");
        /** A submit button: submits the form when no notifier is attached. */
        public static final Type SUBMIT = new Type("submit");

        private final String name;

        private Type(String name) {
            this.name = name;
        }

        /** The kind's name. */
        @Override
        public String toString() {
            return name;
        }
    }

    /** Button sizes (CSS classes primaryButton / secondaryButton). */
    public static final class Size {
        /** A main button. */
        public static final Size PRIMARY = new Size("primaryButton");
        /** A smaller secondary button. */
        public static final Size SECONDARY = new Size("secondaryButton");

        private final String cssClass;

        private Size(String cssClass) {
            this.cssClass = cssClass;
        }

        /** The CSS class. */
        @Override
        public String toString() {
            return cssClass;
        }
    }

    private final Type type;
    private final String label;
    private final Size size;
    private final List<Notifier> clickNotifiers = new ArrayList<Notifier>();
    private boolean disabled;

    /**
     * A button.
     *
     * @param type GENERIC or SUBMIT
     * @param unused not used (always null in callers)
     * @param label the button text
     */
    public ButtonG(Context context, String name, Type type, String unused, String label) {
        this(context, name, type, unused, label, Size.PRIMARY);
    }

    /** A button of the given size. */
    public ButtonG(Context context, String name, Type type, String unused, String label, Size size) {
        super(context, name);
        this.type = type == null ? Type.GENERIC : type;
        this.label = label;
        this.size = size == null ? Size.PRIMARY : size;
    }

    /** Appends a notifier run on click (notifiers run in append order). */
    public void appendClickNotifier(Notifier notifier) {
        if (notifier != null) {
            clickNotifiers.add(notifier);
        }
    }

    /** Disables or enables the button. */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** The script run on click. */
    public String getOnclick() {
        CompoundNotifier all = new CompoundNotifier();
        for (Notifier n : clickNotifiers) {
            all.addNotifier(n);
        }
        String js = all.emit();
        if (js.length() == 0 && type == Type.SUBMIT) {
            js = PageG.getFormSubmitCommand();
        }
        return js;
    }

    /** Renders the input. */
    @Override
    public NodeList getNodeList(Document document) {
        Element b = WidgetDom.input(document, "button", getName(), getName(), label == null ? "" : label);
        b.setAttribute("class", size.toString());
        String js = getOnclick();
        if (js.length() > 0) {
            b.setAttribute("onclick", js);
        }
        if (disabled) {
            b.setAttribute("disabled", "disabled");
        }
        return WidgetDom.single(document, b);
    }
}
