// Stand-in for the missing framework class WizardG: a multi-step page with Back/Next/Finish/Cancel.
package com.hp.vse.ui.glib;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.ReturnAction;

/**
 * A page that shows one step of several. The current step's name is the state field
 * {@code <name>.step} (the first step when unset). Next validates the step (its
 * {@link WizardStepValidator}) and moves on, Back moves back, Finish validates and performs the
 * finish action, Cancel returns to the caller.
 */
public class WizardG extends PageG {

    /** One step: name, title, body gadget, help topic and optional validator. */
    public class StepG {
        private final String name;
        private final String title;
        private final Gadget layout;
        private final String helpTopicId;
        private WizardStepValidator validator;

        StepG(String name, String title, Gadget layout, String helpTopicId) {
            this.name = name;
            this.title = title;
            this.layout = layout;
            this.helpTopicId = helpTopicId;
        }

        /** Sets the validator consulted before the step is left forward. */
        public void setValidator(WizardStepValidator validator) {
            this.validator = validator;
        }

        /** The step name (the value of the state field step). */
        public String getName() {
            return name;
        }

        /** The step title. */
        public String getTitle() {
            return title;
        }

        /** The step body. */
        public Gadget getLayout() {
            return layout;
        }
    }

    /** Performs one of the wizard buttons. */
    private static final class NavAction extends Action {
        private final WizardG wizard;
        private final String command;

        NavAction(WizardG wizard, String command) {
            this.wizard = wizard;
            this.command = command;
        }

        @Override
        public void perform(Context context, GlibSession session) throws IOException {
            wizard.navigate(context, session, command);
        }
    }

    private final List<StepG> steps = new ArrayList<StepG>();
    private final Action finishAction;
    private String description;

    /**
     * Creates a wizard page.
     *
     * @param context the request context
     * @param name the page name (state fields are {@code <name>.<field>})
     * @param unused1 unused
     * @param unused2 unused
     * @param finishAction performed by Finish
     * @param applicationId the help application id
     */
    public WizardG(Context context, String name, String unused1, String unused2, Action finishAction,
            String applicationId) {
        super(context, name, null);
        this.finishAction = finishAction;
        if (applicationId != null) {
            context.setHelpApplicationID(applicationId);
        }
        makeForm();
    }

    /** Adds a step and returns it. */
    public StepG newStep(String name, String title, Gadget layout, String helpTopicId) {
        StepG step = new StepG(name, title, layout, helpTopicId);
        steps.add(step);
        return step;
    }

    /** Makes the first step the current one. */
    public void setToFirstStep() {
        if (!steps.isEmpty()) {
            set("step", steps.get(0).getName());
        }
    }

    /** Sets the text shown above the steps. */
    public void setDescription(String text) {
        description = text;
    }

    private int currentIndex(Context context) {
        String current = context.getProperty(getName() + ".step");
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getName().equals(current)) {
                return i;
            }
        }
        return 0;
    }

    private boolean validate(Context context, StepG step) {
        if (step.validator == null) {
            return true;
        }
        List<String> errors = step.validator.getValidationErrors();
        if (errors == null || errors.isEmpty()) {
            return true;
        }
        for (String e : errors) {
            context.addError(e);
        }
        return false;
    }

    private void navigate(Context context, GlibSession session, String command) throws IOException {
        if ("cancel".equals(command)) {
            new ReturnAction().perform(context, session);
            return;
        }
        if (steps.isEmpty()) {
            return;
        }
        int i = currentIndex(context);
        StepG step = steps.get(i);
        if ("back".equals(command)) {
            if (i > 0) {
                context.setProperty(getName() + ".step", steps.get(i - 1).getName());
            }
        } else if ("next".equals(command)) {
            if (validate(context, step) && i + 1 < steps.size()) {
                context.setProperty(getName() + ".step", steps.get(i + 1).getName());
            }
        } else if ("finish".equals(command)) {
            if (validate(context, step) && finishAction != null) {
                finishAction.perform(context, session);
            }
        }
    }

    /** The wizard body: description, step list, current step and the buttons. */
    @Override
    protected Gadget getContents() {
        Gadget own = super.getContents();
        if (own != null) {
            return own;
        }
        return new BodyG(getContext(), getName() + "_body");
    }

    /** Renders the body of the current request's step. */
    private final class BodyG extends Gadget {
        BodyG(Context context, String name) {
            super(context, name);
        }

        @Override
        public NodeList getNodeList(Document document) {
            Context ctx = getContext();
            Element table = document.createElement("table");
            table.setAttribute("id", getName());
            table.setAttribute("class", "wizard");
            Element tbody = document.createElement("tbody");
            table.appendChild(tbody);
            if (description != null) {
                Element tr = document.createElement("tr");
                Element td = document.createElement("td");
                td.setAttribute("colspan", "2");
                td.setAttribute("class", "wizardDescription");
                td.setTextContent(description);
                tr.appendChild(td);
                tbody.appendChild(tr);
            }
            int index = steps.isEmpty() ? -1 : currentIndex(ctx);
            Element tr = document.createElement("tr");
            tr.setAttribute("valign", "top");
            Element list = document.createElement("td");
            list.setAttribute("class", "wizardSteps");
            Element ol = document.createElement("ol");
            for (int i = 0; i < steps.size(); i++) {
                Element li = document.createElement("li");
                if (i == index) {
                    Element b = document.createElement("b");
                    b.setTextContent(steps.get(i).getTitle());
                    li.appendChild(b);
                } else {
                    li.setTextContent(steps.get(i).getTitle());
                }
                ol.appendChild(li);
            }
            list.appendChild(ol);
            tr.appendChild(list);
            Element main = document.createElement("td");
            main.setAttribute("class", "wizardStep");
            if (index >= 0) {
                StepG step = steps.get(index);
                if (step.helpTopicId != null) {
                    ctx.setHelpTopicID(step.helpTopicId);
                }
                Element h = document.createElement("h3");
                h.setTextContent(MessageFormat.format(ctx.getResource("WizardStepFormat"),
                        Integer.valueOf(index + 1), Integer.valueOf(steps.size()), step.getTitle()));
                main.appendChild(h);
                if (step.getLayout() != null) {
                    appendChildren(main, step.getLayout().getNodeList(document));
                }
            }
            tr.appendChild(main);
            tbody.appendChild(tr);

            Element buttons = document.createElement("tr");
            Element btd = document.createElement("td");
            btd.setAttribute("colspan", "2");
            btd.setAttribute("align", "right");
            btd.setAttribute("class", "wizardButtons");
            if (index > 0) {
                btd.appendChild(button(document, ctx, "back", "ButtonBackLabel"));
            }
            if (index >= 0 && index + 1 < steps.size()) {
                btd.appendChild(button(document, ctx, "next", "ButtonNextLabel"));
            }
            if (index + 1 == steps.size()) {
                btd.appendChild(button(document, ctx, "finish", "ButtonFinishLabel"));
            }
            btd.appendChild(button(document, ctx, "cancel", "ButtonCancelLabel"));
            buttons.appendChild(btd);
            tbody.appendChild(buttons);

            GNodeList nodes = new GNodeList(document);
            nodes.add(table);
            return nodes;
        }

        private Element button(Document document, Context ctx, String command, String labelKey) {
            Element b = document.createElement("input");
            b.setAttribute("type", "button");
            b.setAttribute("name", WizardG.this.getName() + "_" + command);
            b.setAttribute("id", WizardG.this.getName() + "_" + command);
            b.setAttribute("value", ctx.getResource(labelKey));
            String id = ctx.registerAction(new NavAction(WizardG.this, command));
            b.setAttribute("onclick", "glibAction('" + Javascript.encode(id) + "');");
            return b;
        }
    }
}
