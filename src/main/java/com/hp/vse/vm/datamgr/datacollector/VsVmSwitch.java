/*
 * Wraps a WBEM result for an HPVM_Switch instance and exposes its properties as typed getters. The
 * constructor checks that CreationClassName is exactly "HPVM_Switch" and throws
 * VsObjectCreationException otherwise, so every getter can assume the wrapped data describes a
 * switch. Most getters absorb missing or mistyped properties and return a fallback ("" or an empty
 * or {0} array). The port and VLAN getters pass those exceptions to the caller instead. The static
 * _String helpers turn numeric codes into text through PropertyStrings and fall back to the number
 * itself, and toString combines them.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.Mof_t;
import com.hp.mof.PropertyStrings;
import com.hp.mof.hpvm.HPVM_Switch;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

public class VsVmSwitch implements HPVM_Switch
{
    private final static VsLog LOG = VsLog.getInstance( VsVmSwitch.class );
    private final VsWbemResult myWbemData;

    public VsVmSwitch(VsWbemResult result)
        throws VsObjectCreationException
    {
        LOG.enter();
        // A null result is rejected before any property is read, so myWbemData is never null once
        // construction succeeds.
        if(null == result)
        {
            throw new VsObjectCreationException();
        }
        else
        {
            try
            {
                // If getString yields null, the equals call below throws NullPointerException,
                // which the last catch turns into VsObjectCreationException.
                String creationClass = result.getString("CreationClassName");
                // The match is exact and case-sensitive, and myWbemData is assigned only on this
                // path; any other class name fails construction.
                if(creationClass.equals("HPVM_Switch"))
                    myWbemData = result;
                else
                    throw new VsObjectCreationException();
            }
            catch(VsInvalidPropertyTypeException e)
            {
                throw new VsObjectCreationException(e);
            }
            catch(VsPropertyNotFoundException e)
            {
                LOG.log("couldn't find property: CreationClassName");
                throw new VsObjectCreationException(e);
            }
            catch(NullPointerException e)
            {
                throw new VsObjectCreationException(e);
            }
            // This is reached only when construction succeeds, because every failure path leaves
            // by throwing first.
            LOG.exit();
        }
    }

    /** Get the element name of the switch; note, this string is a non-locale-specific
     * name.
     * @return name of the switch
     */
    public String getElementName()
    {
        // A missing or mistyped ElementName yields "" rather than an exception, so toString can
        // always print it.
        try {
            return myWbemData.getString("ElementName");
        }
        catch (final VsPropertyNotFoundException ex) {
            return "";
        }
        catch (final VsInvalidPropertyTypeException ex) {
            return "";
        }

    }

    public String getName() {
        try {
            return myWbemData.getString("Name");
        }
        catch (final VsPropertyNotFoundException ex) {
            return "";
        }
        catch (final VsInvalidPropertyTypeException ex) {
            return "";
        }
    }

    public String getHostResource() {
        return myWbemData.getString("HostResource", "");
    }

    public int getMode() {
        return myWbemData.getInt("Mode", 0);
    }

    /**
     * If PropertyStrings has no entry for the code, the raw number is used; for example, an
     * unmapped mode 7 prints as "7".
     */
    public static String getMode_String(final int mode) {
        String val;
        try {
            val = PropertyStrings.get(Mof_t.HPVM, "HPVM_Switch", "Mode", mode);
        }
        catch (final MissingResourceException ex) {
            val = Integer.toString(mode);
        }
        return val;
    }

    public int[] getOperationalStatus() {
        try {
            return myWbemData.getIntArray("OperationalStatus");
        }
        catch (final VsPropertyNotFoundException ex) {
            // A missing status is reported as one element {0} rather than an empty array, so the
            // joined text still has one entry.
            return new int[] { 0 };
        }
        catch (final VsInvalidPropertyTypeException ex) {
            return new int[] { 0 };
        }
    }

    /**
     * Entries are joined with bare commas: {2, 3} becomes the text for 2, a comma, then the text
     * for 3. An empty array yields "".
     */
    public static String getOperationalStatus_String(final int[] status) {
        final StringBuffer val = new StringBuffer();
        for (int i = 0; i < status.length; i++) {
            if (i != 0)
                val.append(",");

            val.append(getOperationalStatus_String(status[i]));
        }
        return val.toString();
    }

    public static String getOperationalStatus_String(final int status) {
        String val;
        try {
            val = PropertyStrings.get(Mof_t.HPVM, "HPVM_Switch", "OperationalStatus", status);
        }
        catch (final MissingResourceException ex) {
            val = Integer.toString(status);
        }
        return val;
    }

    public String[] getGuestNames() {
        try {
            return myWbemData.getStringArray( "GuestNames" );
        }
        catch (final VsPropertyNotFoundException ex) {
            return new String[0];
        }
        catch (final VsInvalidPropertyTypeException ex) {
            return new String[0];
        }
    }

    /**
     * The TreeSet removes duplicates and sorts in natural string order; for example, {"b", "a",
     * "b"} becomes {"a", "b"}.
     */
    public String[] getUniqueGuestNames() {
        final String[] names = getGuestNames();
        final Set<String> uniqueNames = new TreeSet<String>();
        for (int i = 0; i < names.length; i++) {
            uniqueNames.add( names[i] );
        }
        return uniqueNames.toArray( new String[uniqueNames.size()] );
    }

    /**
     * Unlike the getters above, the port and VLAN accessors let missing or mistyped property
     * exceptions reach the caller.
     */
    public int[] getPortIDs() throws VsPropertyNotFoundException,
                                     VsInvalidPropertyTypeException
    {
        return (int[])myWbemData.getIntArray("PortIDs");
    }

    public boolean[] getIsPortConnectedToAGuest() throws VsPropertyNotFoundException,
                                                         VsInvalidPropertyTypeException
    {
        return (boolean[])myWbemData.getBooleanArray("IsPortConnectedToAGuest");
    }

    public String[] getConnectedGuests() throws VsPropertyNotFoundException,
                                                VsInvalidPropertyTypeException
    {
        return (String[])myWbemData.getStringArray("ConnectedGuests");
    }

    public boolean[] getHasVirtualLAN() throws VsPropertyNotFoundException,
                                               VsInvalidPropertyTypeException
    {
        return (boolean[])myWbemData.getBooleanArray("HasVirtualLAN");
    }

    public int[] getVirtualLANIDs() throws VsPropertyNotFoundException,
                                           VsInvalidPropertyTypeException
    {
        return (int[])myWbemData.getIntArray("VirtualLANIDs");
    }

    /**
     * Only the defaulting getters are used here, so building the text cannot raise the checked
     * property exceptions.
     */
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( "[\n" );
        buf.append( "ElementName:        " ).append( getElementName() ).append( '\n');
        buf.append( "Name:               " ).append( getName() ).append( '\n');
        buf.append( "Host Resource:      " ).append( getHostResource() ).append( '\n');
        buf.append( "Mode:               " ).append( getMode_String( getMode() ) ).append( '\n');
        // No newline is added after the status, so the closing bracket follows it on the same
        // line.
        buf.append( "Operational Status: " ).append( getOperationalStatus_String(getOperationalStatus()) );
        buf.append( "]" );
        return buf.toString();
    }
}
