/*
 * Shows the selected guest's last migration errors in a captioned detail table, beside a link that
 * runs the delete-error-file action. The stored error text is split into one line per message,
 * with alternate lines shaded, inside a scrollable region. The guest node lives in a static field
 * that the constructor sets and the static accessors read or replace, so every instance shares it.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmDeleteErrorFileAction;

/**
 * Table showing the last migration errors of the selected guest.
 */
public class VmMigrationErrorTableG extends DetailTableG {

    private static VmViewNode node = null;
    private static final String BUNDLE="com.hp.vse.vm.ui.gadgets.VmBPVResources";

    /**
     * Constructor.
     *
     * @param context an instance of Context
     *
     * @param controller controller providing the selected guest
     *
     */
    public VmMigrationErrorTableG(Context context,VmViewController controller) {

        super(context,"migrationErrorTable");
        // Written through this, but the field is static, so each new table replaces the node that
        // getCurrentVmViewNode returns.
        this.node = controller.getSelectedVmContainerViewNode();
        setCaption(context.getBundle(BUNDLE)
                .getString("VmAlertTable.label"));
        VmDeleteErrorFileAction deleteFileAction = new VmDeleteErrorFileAction();
        VmIconG icon = new VmIconG(context,"trashIcon", VmIconG.Type.TRASH);
        LinkG clearLink = new LinkG(context,"clearLink",
                new ActionView("clearMsg", "clean messages", deleteFileAction),
                icon);

        LayoutG msgTable = new LayoutG(context, "errorTable", 3);
        msgTable.addTableAttr("width", "500px;");
        // The node and its error text must be non-null, since the text is split.
        msgTable.setCell(0, 0, this.getErrorMsgs(context,node.getLastMigrationErrors() ));
        msgTable.setCell(0, 2,  clearLink); //link to clear the error messages
        msgTable.addColAttr(2, "style", "vertical-align: top;");
        this.addRow("Error", msgTable);
        this.addColAttr(0, "style", "vertical-align: top;");

    }

    public static VmViewNode getCurrentVmViewNode() {
        return node;
    }
    public static void setCurrentVmViewNode(VmViewNode _node) {
        node = _node;
    }

    private Gadget getErrorMsgs(Context context, String msg){
        LayoutG msgTable = new LayoutG(context, "msgTable", 1);
        msgTable.addTableAttr("cellpadding", "3");

        // For example, "a##b##c" yields three rows, and text without "##" yields one row.
        String[] msgs = msg.split("##");
        StringG msgG;

        int row = -1;

        for(int i=0;i<msgs.length;++i){
            msgG = new StringG(context, "msgError_"+i, msgs[i]);

            msgTable.setCell(++row, 0, msgG);

            // Rows 0, 2 and 4 and so on get the grey background, so the first message is shaded.
            if(row%2==0){
                msgTable.addCellAttr(row, 0, "style", "background-color: #EEEEEE");
            }
        }

        ScrollableRegionG region = new ScrollableRegionG(context, "scroll", msgTable, 150);

        return region;
    }
}
