/*
 * Builds the task page for deleting selected I/O devices: it gathers the distinct VM names of the
 * selected devices, puts up to three of them in the banner, clears the hidden device-name state,
 * then adds the delete layout as the page contents.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.DeleteIODeviceController;
import com.hp.vse.vm.ui.IODeviceViewNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeleteIODevicePageG extends TaskPageG {
    /** Help topic id */
    private static final String HELP_TOPIC_ID = "deleteIO";
    
    public DeleteIODevicePageG(DeleteIODeviceController controller, Action action) {

        super(controller, "delete_io_device_page", HELP_TOPIC_ID, action);
        ArrayList<IODeviceViewNode> devices = controller.getSelectedIODeviceViewNodes();
        // The LinkedHashSet drops repeated VM names but keeps first-seen order, so a VM with two
        // devices is listed once.
        Set<String> nodes = new LinkedHashSet<String>();
        // A null device list leaves the banner with an empty name string.
        if (devices!= null) {
            for (IODeviceViewNode device : devices) {
                nodes.add(device.getVMName());
            }
        }
        // List at most three VM names in the banner.
        Iterator<String> i = nodes.iterator();
        // For example, with VMs A, B, C and D, the banner reads "A, B, C...".
        int n = 0;
        StringBuilder str = new StringBuilder();
        str.setLength(0);
        while (i.hasNext()) {
            String name = i.next();
            if (str.length() == 0) {
                str.append(name);
            } else {
                str.append(", ").append(name);
            }
            // At most three names are listed; after the third, "..." is appended if more names
            // remain and the loop stops.
            if (n == 2) {
                if (i.hasNext()) {
                    str.append("...");
                }
                break;
            }
            n++;
        }
        createPageBanner("DeleteIODevice.title.str",
            "DeleteIODevice.desc.format", str.toString());


        DeleteIODeviceLayoutG.initialize(controller.getContext());
        TaskLayoutG deleteIODeviceLayout = new DeleteIODeviceLayoutG(controller);
        createPageContents(deleteIODeviceLayout);
    }

}
