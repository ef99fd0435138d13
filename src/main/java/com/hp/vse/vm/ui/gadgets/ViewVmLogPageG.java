package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.ViewVmLogController;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.tasks.VmStatusTask;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Page that runs a log task for one VM or for the host and shows its output in a scrollable table,
 * with an OK button that runs the return action.
 */
public class ViewVmLogPageG extends PageG
{

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String HOST_TOPIC_ID = "view-host-log";
    private static final String VM_TOPIC_ID = "view-vm-log";

    private VmViewController controller;
    private Action returnAction;
    /**
     * Set by formatLog when the log had to be cut, and read afterwards to decide whether to add
     * the note row.
     */
    private boolean hasNoteMessage = false;

    /**
     *  Constructor
     *
     * @param controller Controller attached to the viewLog page defn
     * @param returnAction Action to return to the calling page
     */

    public ViewVmLogPageG(ViewVmLogController controller,
                Action returnAction)
    {
        super(controller.getContext(), "viewVmLog", null);
        Context context = controller.getContext();
        this.controller = controller;
        this.returnAction = returnAction;
        this.bundle = context.getBundle(BUNDLE);

        if (!context.isSimPresent())
        {
            //
            //  Bundle not in the jar when running in Sim, so don't name it.
            //
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);

        addStyleSheet(context.getContextPath() + "/css/vm.css");

        //
        //  Set the title
        //
        String title = bundle.getString("ViewVmLog.title.str");
        setTitle(title);
        setBanner1(title);

        //
        //  Set the subtitle
        //  If there is a "vm" parameter, it means we are showing the VM log,
        //  else it means we are showing the host log
        //
        String vmName;
        String hostName = controller.getPmanName();
        if (hostName == null)
        {
            hostName = bundle.getString("Unknown.value");
        }
        String truncatedVmName = null;
        // The "vm" parameter only selects the mode; the name shown and passed to the task comes
        // from the controller.
        vmName = context.getParameter("vm");
        Object[] args;
        String fmt;
        if (vmName != null)
        {
            context.setHelpTopicID(VM_TOPIC_ID);
            vmName = controller.getSelectedVmName();
            // Cut to 70 characters for the subtitle and the header command; the task is built from
            // the full name.
            truncatedVmName = Gadget.getTruncatedString(vmName, 70);
            args = new Object[] { truncatedVmName, hostName };
            fmt = bundle.getString("ViewVmLog.vm.desc.format");
        }
        else
        {
            context.setHelpTopicID(HOST_TOPIC_ID);
            args = new Object[] { hostName };
            fmt = bundle.getString("ViewVmLog.vmhost.desc.format");

        }

        setBanner2(MessageFormat.format(fmt, args));

        makeForm();

        //
        //  Set the page contents
        //
        //
        //  The layout table has a single column.
        //
        final int COL1 = 0;

        int row = -1;
        String name = getName();
        LayoutG layout = new VmKeepAliveLayoutG(context, name + "_layout", 1);
        layout.addTableAttr("style", "margin:15px 15px 15px 15px");
        layout.addTableAttr("width", "90%");

        // vmName is null on the host path, so the task is built without a VM.
        VmStatusTask task = VmStatusTask.newVmLogTask(vmName);
        String cmdFmt = bundle.getString("ViewVmLog.header.format");
        // truncatedVmName is null for the host log, which leaves the -P option out of the header.
        Object[] cmdArgs = {getPreviewCommand(task.getPreviewCommand(),
            truncatedVmName)};

        StringG header = new StringG(context, null,
            MessageFormat.format(cmdFmt, cmdArgs));
            header.setBold(true);

            row++;
            layout.setCell(row, COL1, header);

        //
        //  Run the task, check for errors
        //
        String logText;
        try
        {
            // Uses the raw host name; the "Unknown.value" fallback above only affects the banner.
            task.run(controller.getPmanName(), controller.getVsSession());
            logText = task.getStdout();
            if (logText == null || logText.length() == 0)
            {
                logText = bundle.getString("ViewVmLog.noEntries.str");
            }
        } catch (Exception ex)
        {
            // The page still renders, with the error string in place of the log text.
            context.addError(ex.getLocalizedMessage());
            logText = bundle.getString("ViewVmLog.error.str");
        }

        // formatLog has to run before the hasNoteMessage check below, because it is what sets the
        // flag.
        ScrollableRegionG div = new ScrollableRegionG(context, name + "_div",
                                    formatLog(context, name, logText),
                                    300);
        div.setBorder(true);

        row++;
        layout.setCell(row, COL1, div);

        if (hasNoteMessage)
        {
            row++;
            addBlankLine(row, layout);

            StringG note = new StringG(context, "_note", bundle.getString("ViewVmLog.note.str"));
            note.setBold(true);
            row++;
            layout.setCell(row, COL1, note);
        }

        //
        //  A row of space
        //
        row++;
        addBlankLine(row, layout);
        //
        //  The row for the buttons
        //
        row++;
        layout.setCell(row, COL1, getButtonsLayout());

        setContents(layout);
    }

    /**
     * Builds the command text shown in the header. For example, cmd "status" with vmName "vm1"
     * gives "status -e -P vm1", and a null vmName gives "status -e".
     */
    private String getPreviewCommand(String cmd, String vmName)
    {
        final String BLANK = " ";
        StringBuffer buffer = new StringBuffer(100);

        buffer.append(cmd);
        buffer.append(BLANK);
        buffer.append("-e");

        if (vmName != null)
        {
            buffer.append(BLANK);
            buffer.append("-P");
            buffer.append(BLANK);
            buffer.append(vmName);
        }
        return buffer.toString();
    }

    /**
     *  Add a blank row to the layout table
     *
     * @param row Row index in the layout
     * @param layout Layout
     */

    protected void addBlankLine(int row, LayoutG layout)
    {
        StringG blank = new StringG(getContext(),     // Context
            null,    // Gadget name
            "\u00A0");
        layout.setCell(row, 0, blank);
    }

    /**
     *  Build the bottom of the display containing the buttons.
     */

    private LayoutG getButtonsLayout()
    {
        //
        //  return the button area layout
        //
        Context context = getContext();
        String name = getName() + "_buttonslayout";
        LayoutG buttonsLayout = new LayoutG(context, name,
            1);

        //
        //  Navigation buttons row
        //
        ButtonGroupG navButtons = new ButtonGroupG(context, name + "_navbuttons");
        navButtons.addButton(new OKButtonG(context, this.returnAction));

        navButtons.setAlign(Gadget.Alignment.RIGHT);

        buttonsLayout.setCell(0, 0, navButtons);
        buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());

        return buttonsLayout;
    }

    /**
     * Line 0 becomes a plain heading, and lines 1, 2 and the log body go into a four-column table.
     * With fewer than three lines only the heading is returned and no table is added.
     */
    private LayoutG formatLog(Context context, String name,
            String text)
    {

        assert text != null : "null output from hpvmstatus -e";

        final int COLUMNS = 4;

        LayoutG result = new LayoutG(context, name + "_table", 1);
        int row = -1;
        String[] lines = text.split("\\n");
        row++;
        result.setCell(row, 0, new StringG(context, null, lines[0]));

        LayoutG table = new LayoutG(context, name + "_cmdResult", COLUMNS);

        if (lines.length < 3)
        {
            return result;
        }

        formatLine(table, 1, lines[1], COLUMNS);
        formatLine(table, 2, lines[2], COLUMNS);

        int r = 3;
        final int MAXLOGLINES = 1000;
        // Past 1000 lines only the tail is kept. For 2500 lines, i starts at 2500 - 1000 + 3 =
        // 1503, so lines 1503..2499 (997 rows) follow the two header rows.
        int offset = lines.length;
        if (lines.length > MAXLOGLINES)
        {
            offset = MAXLOGLINES;
            hasNoteMessage = true;
        }
        for (int  i = lines.length - offset + 3; i < lines.length; i++)
        {
            formatLine(table, r, lines[i], COLUMNS);
            r++;
        }

        row++;
        result.setCell(row, 0, table);

        return result;
    }

    /**
     *  Split a log line into whitespace-separated fields and put them
     *  into one row of the table.
     *
     * @param table The table
     * @param r The row index
     * @param line The log line
     * @param columns The maximum number of fields
     */
    private void formatLine(LayoutG table, int r, String line, int columns)
    {
        // The split limit keeps any remaining text in the last field, so "a b c d e" gives "a",
        // "b", "c", "d e". Leading whitespace yields an empty first field.
        String[] fields = line.split("\\s+", columns);
        for (int j = 0; j < fields.length && j < columns; j++)
        {
            // Two non-breaking spaces pad each cell so that adjacent columns do not run together.
            String field = fields[j] + '\u00A0'+ '\u00A0' ;
            table.setCell(r, j,
                new StringG(table.getContext(), null, field));
        }
    }
}
