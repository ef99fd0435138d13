package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * An implementation of StringG to display a list of VM names.
 * This class takes a short- or zero-length list and creates
 * "n VMs" or "n VM" followed by an info icon listing the names,
 * or the zero-length message if the list is empty.
 */
public class VmShortListStringG extends StringG {

    private static final String DEFAULT_SEPARATOR = ", ";
    private static final String DEFAULT_ZERO_SIZE_KEY = "Unused.str";
    private static final String DEFAULT_PREFIX_KEY = "UsedBy.str";


    /**
     * Constructor for the StringG.
     *
     * @param context    The Context that this object belongs to
     * @param gadgetName The name of this gadget
     * @param names <code>List</code> of names of VMs.
     * @param separator The separator of the list of names
     * @param zeroLengthListMessageKey The key to the message to be used if 
     *        the list is of length zero
     * @param prefixString the key of the string to be prepended to the
     *        name list.
     */
    public VmShortListStringG(Context context, String gadgetName, 
                              List names, String separator, 
                              String zeroLengthListMessageKey, 
                              String prefixString) {
        // The non-breaking space is only a placeholder; both branches below replace it with
        // setStr.
        super(context, gadgetName, "\u00a0");
        assert zeroLengthListMessageKey != null;
        assert prefixString != null;
        // A null list is treated as empty and gets the zero-length message.
        int val = names == null ? 0 : names.size();
        ResourceBundle bundle = context.getBundle("com.hp.vse.vm.ui." +
                                                  "gadgets.Tasks");
        if (val == 0) {
            setStr(bundle.getString(zeroLengthListMessageKey));
            // Zero is stored as "00" so it has the same two-digit form as the padded counts below.
            setCellValue("00");
        } else {
            setStr(Integer.toString(val) + "\u00A0");
            // The singular key is used only when there is exactly one VM.
            append(bundle.getString(val > 1 ? "VMs.str" : "VM.str") + 
                   "\u00A0");
            StatusIconG icon = new StatusIconG(context, 
                                               getName() + "_icon", 
                                     StatusIconG.StatusType.INFO, 
                                     bundle.getString(prefixString) + 
                                     getDisplayList(names, separator));
            icon.setAlignText(Gadget.Alignment.TOP);
            append(icon);
            // Pad single digit counts with a leading zero.
            String value = Integer.toString(val);
            // Counts 1 to 9 are padded to two digits, so 7 becomes "07" and 12 stays "12".
            if (val < 10) {
                value = "0" + value;
            }
            setCellValue(value);
        }
    }

    /** 
     * The abbreviated constructor for this class.
     * Just sets the minimum required information for the UI objects
     * as DEFAULT_SEPARATOR, DEFAULT_ZERO_SIZE_KEY, DEFAULT_PREFIX_KEY.
     *
     * @param context    The Context that this object belongs to
     * @param gadgetName The name of this gadget
     * @param names <code>List</code> of names of VMs.
     */
    public VmShortListStringG(Context context, String gadgetName, 
                              List names) {
        this(context, gadgetName, names, DEFAULT_SEPARATOR, 
             DEFAULT_ZERO_SIZE_KEY, DEFAULT_PREFIX_KEY);
    }

    /**
     * Joins the names with the separator between them and none at the end, using each element's
     * toString. For example, ["a", "b"] with ", " gives "a, b". A null or empty list gives "". A
     * null element fails on toString.
     */
    public static String getDisplayList(List names, String separator) {
        if (names == null || names.size() == 0) {
            return "";
        }
        Iterator i = names.iterator();
        StringBuffer result = new StringBuffer(i.next().toString());
        while (i.hasNext()) {
            result.append(separator);
            result.append(i.next().toString());
        }
        return result.toString();
    }

}
