package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.DeleteIODeviceController;
import com.hp.vse.vm.ui.actions.IODeviceTaskParameters;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DeleteIODeviceLayoutG extends IODeviceTaskLayoutG {

    private static final String DELETE_IODEVICE_LAYOUT_NAME =
            "DeleteIODevice_layout";


    public DeleteIODeviceLayoutG(DeleteIODeviceController controller) {
        super(controller, DELETE_IODEVICE_LAYOUT_NAME);
        // Starts at -1 so the first ++row gives row 0.
        int row = -1;

        // retrieve selected Delete IO Device list
        ArrayList<String> deleteList = getSelectedList();
        // Reset the hidden name just before we rebuild context to
        // show page
        initialize(context);
        // Define header information
        if ((deleteList == null) || deleteList.isEmpty()) { 
            addInstructions(++row, "DeleteIODevice.instructions.noCmd.msg");
        } else {
            addInstructions(++row, "DeleteIODevice.instructions.msg");
        }
        addBlankLine(++row);

        // With a null or empty selection no commands are built, and addTable receives an empty
        // list.
        ArrayList<String> commands = getCommandsList(deleteList);
        addTable(++row, commands);
        addBlankLine(++row);
        // initialize cleared this hidden field's state above, so only the current selection is
        // written back.
        addHiddenDevices(++row, deleteList);
        addBlankLine(++row);

        ArrayList<String> vmNameList = getListOfStartedVM();
        if (!vmNameList.isEmpty()) {
            addNote(++row, "DeleteIODevice.RestartNote.msg", vmNameList);
        }
    }


    protected static ArrayList<String> getCommandsList(
            ArrayList<String> selectedDevices) {

        ArrayList<String> commands = new ArrayList<String>();
        // Fails only when assertions are enabled; otherwise a null list yields no commands.
        assert (selectedDevices != null);

        if (selectedDevices != null && selectedDevices.size() > 0) {
            HashMap<String, ArrayList<String>> selection =
                    new HashMap<String, ArrayList<String>>();

            for (int i = 0; i < selectedDevices.size(); i++) {
                // Each entry has the form "vmname#resource". An entry without '#' throws at index
                // 1, and any text after a second '#' is dropped.
                String IODevicesPair[] = selectedDevices.get(i).split("#");
                String vmname = IODevicesPair[0];
                String resource = IODevicesPair[1];
                // Groups resources per VM so one delete command is built per VM. For example,
                // "vm1#a", "vm1#b" and "vm2#c" give two commands.
                if (!selection.containsKey(vmname)) {
                    ArrayList<String> value = new ArrayList<String>();
                    value.add(resource);
                    selection.put(vmname, value);
                } else {
                    selection.get(vmname).add(resource);
                }
            }
            
            // HashMap iteration order is unspecified, so the command order may differ from the
            // selection order.
            Iterator<String> iter = selection.keySet().iterator();
            while (iter.hasNext()) {
                String vmname = iter.next();
                VmModifyTask task = VmModifyTask.newDeleteIODevice(vmname,
                        selection.get(vmname));
                commands.add(task.getCommand());
            }
        }
        return commands;
    }

    // Overides method in superclass.
    @Override
    protected String getNoCommandsMessage() {
        return tasksBundle.getString("DeleteIODevice.NoCmds.text");
    }

    
    /**
     * Retrieves the set of Delete IO Device task parameters that were in effect
     * for the last rendering for the given context.
     *
     * @param context The <code>Context</code> to be queried
     * for the Delete VM line parameters.
     * @return the task parameters for that context
     */
    public static IODeviceTaskParameters getParameters(Context context) {
        return new DeleteIODeviceParameters(context);
    }

    /**
     *  Allow clients to initialize hidden field names for next pass through
     *  servlet
     * @param context
     */
    public static void initialize(Context context) {
        Gadget.clearStateFor(context,
                DELETE_IODEVICE_LAYOUT_NAME + "_hiddenIODeviceName");
         
    }

    @Override
    protected String getTimeWarning() {
        // Delete tasks show no time warning.
        return null;
    }

    
    /**
     * Task parameters giving access to the IO devices selected for delete.
     */
    public static class DeleteIODeviceParameters
            extends TaskLayoutG.VmTaskLayoutParameters
            implements IODeviceTaskParameters {

        public DeleteIODeviceParameters(Context context) {
            super(context);
        }

        /**
         * return a list of selected IO Devices for delete
         */
        public HashMap<String, ArrayList<String>> GetIODeviceList() {
            // Parses the hidden values posted from the layout, using the same "vmname#resource"
            // form as getCommandsList. Returns an empty map when nothing was posted.
            HashMap<String, ArrayList<String>> selectedIODevices =
                    new HashMap<String, ArrayList<String>>();

            // retrieved selected Device List
            ArrayList<String> hiddenSelectedIODevice =
                    getHiddenValues(DELETE_IODEVICE_LAYOUT_NAME
                            + "_hiddenIODeviceName");
            if (null != hiddenSelectedIODevice) {
                for (int i = 0; i < hiddenSelectedIODevice.size(); i++) {
                    String item = hiddenSelectedIODevice.get(i);

                    String IODevicesPair[] = item.split("#");
                    String vmname = IODevicesPair[0];
                    String resource = IODevicesPair[1];
                    if (!selectedIODevices.containsKey(vmname)) {
                        ArrayList<String> value = new ArrayList<String>();
                        value.add(resource);
                        selectedIODevices.put(vmname, value);
                    } else {
                        selectedIODevices.get(vmname).add(resource);
                    }
                }
            }
            return selectedIODevices;
        }
    }

}
