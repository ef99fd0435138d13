package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Modify the entitlement for a VM guest.
 * <p>
 * The action takes a VmCPUParameters object containing the new entitlement and
 * performs the operation.  If the parameters are invalid, the values are saved on
 * the parameter object.
 */
public class VmModifyEntitlementAction extends ParameterAction implements
		DoubleSelectionAction {

	/**
	 * Kept as a string because validatePercent compares it to the string form of the limit.
	 */
	private static final String MAX_PERCENT = "100";
	private static final VsLog LOG = VsLog.getInstance(VmModifyEntitlementAction.class.getName());
	
    /** resource bundle name for action messages */
    protected static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.Tasks";

    private ResourceBundle bundle;

    protected void setBundle(ResourceBundle resourceBundle) {
        this.bundle = resourceBundle;
    }

    //resource bundle common items
    protected static final String COMMON_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VMCommon";

    private ResourceBundle commonBundle;

    protected void setCommonBundle(ResourceBundle bundle) {
    	this.commonBundle = bundle;
    }

    /** the context of this call */
    private Context context;

    protected void setContext(Context context) {
        this.context = context;
    }

    private  static final String[] containerTypes =
    	new String[] {VsContainer_t.HPVMGUEST.toString()};

    /**
     * The secondary selection is the host of the selected guest.
     */
    private  static final String[] secondaryContainerTypes =
    	new String[] {VsContainer_t.HPVMHOST.toString()};

    private String pmanName = null;

	protected void setPmanName(String name) {
		pmanName = name;
	}

    /**
     * constructor
     */
    public VmModifyEntitlementAction() {
    }

    private Collection<SelectedObject> getSelections(VsSession session) {
        return session.getSelectionFor(this);
    }


    /* (non-Javadoc)
     * @see com.hp.vse.ui.glib.GlibAction#perform(com.hp.vse.ui.glib.Context, com.hp.vse.ui.glib.GlibSession)
     */
    public void perform(Context context, GlibSession session) {
        this.setContext(context);
        VsSession vsSession = (VsSession) session;
        Collection<SelectedObject> selections = getSelections(vsSession);

        // Return with no update if no selection
        if (selections.isEmpty()) {
            return;             // *** EARLY RETURN ***
        }

        // pmanName must be set before performModifyEntitlement, which passes it to the task.
        pmanName = VmAction.getPmanName(vsSession);
	    // Both bundles must be loaded before checkModifyEntitlement, since every error message is
	    // read from them.
	    this.setBundle(context.getBundle(VmModifyEntitlementAction.BUNDLE));
	    this.setCommonBundle(context.getBundle(VmModifyEntitlementAction.COMMON_BUNDLE));

		VmCPUParameters vmParms = (VmCPUParameters) context.getActionParameters();
		Iterator<SelectedObject> iter = selections.iterator();
		// isMultipleSelection is false, so only the first selected guest is used.
		assert(iter.hasNext());
		// just take the first one
		SelectedObject selection = iter.next();
		String containerName = selection.getId();
		VmViewNode vm = VmAction.getVmViewNode(vsSession, context, containerName);

	    String entitlement = vmParms.getVCPUEntitlement();
	    // "default" is replaced by the recommended minimum before validation, so the substituted
	    // value is checked like any other.
	    if (entitlement.equals("default")) {
			PmanViewNode pman = vm.getPmanViewNode();
		    entitlement = Integer.toString(pman.getRecommendedMinimumEntitlement());
		}
	    String units = vmParms.getVCPUEntitlementUnits();
	    String cap = vmParms.getVCPUEntitlementCap();
	    String capUnits = vmParms.getVCPUEntitlementCapUnits();
	    // Unchanged values bypass the soft-range checks in checkModifyEntitlement.
	    boolean ignoreSoftErrors = vmParms.entitlementIsUnchanged();
	    boolean ignoreSoftCapErrors = vmParms.entitlementCapIsUnchanged();
	    // An empty cap becomes null in both value and units. unitsMatch then passes, the cap
	    // checks are skipped, and no cap is sent.
	    if (cap != null && cap.length() == 0) {
	    	// an empty string means unlimited
	    	cap = null;
	    	capUnits = null;
	    }

	    // check for errors
		if(checkModifyEntitlement(vm, entitlement, units, ignoreSoftErrors, cap, capUnits, ignoreSoftCapErrors)) {
			performModifyEntitlement(vm.getGuestName(), entitlement, units, cap, capUnits, vsSession);
			// Guest data is refreshed after the command so the view shows the new entitlement.
			VmDiscovery.getInstance(vsSession).updateGuestData(vm, true);
		} else {
			// On validation failure, the entered values are kept so they can be re-presented with
			// the errors.
			vmParms.saveValues();
		}

    }

    /**
     * Determine whether a modify entitlement request can be performed
     * with the supplied values.
     * Add the error messages for the wrong values to the context to be used to
     * present the errors on a Java Alert dialog.
     * @param vm view node data for the modified object
     * @param cpuCyclesStr amount of the new entitlement
     * @param cpuCyclesUnits new entitlement units
     * @param deferIfModified don't check for error in soft range if value
     *                        was not modified
     * @param cpuCyclesCapStr value for the CPU cap  
     * @param cpuCyclesCapUnits units for the CPU cap value
     * @param deferIfCapModified don't check for error in soft range if cap
     *                        was not modified
     * @return true if the request is potentially valid, otherwise
     *         false with the error message in the action context
     */

    public boolean checkModifyEntitlement(VmViewNode vm, String cpuCyclesStr,
    	String cpuCyclesUnits, boolean deferIfModified,
    	String cpuCyclesCapStr, String cpuCyclesCapUnits, boolean deferIfCapModified) {

    	// Determine if the operation fails validation tests and
		// issue appropriate errors.

    	if (vm == null) {
    		return false;
    	}

    	boolean result = true;

    	// check for external manager first
	    PmanViewNode pman = vm.getPmanViewNode();
	    // This does not return early, so later errors are collected as well. A pman of null skips
	    // this check.
	    if ( (pman != null) && (pman.hasExternalManager()) ) {

			String manager = pman.getExternalManagerName();
			if (manager == null) {
				// The bundle text replaces a manager name that is not known.
				manager = bundle.getString("UnknownManager.str");
			}
	    	LOG.error("VM " + vm.getGuestName() +
	    		" is managed by " + manager + " and the entitlement cannot be changed");
			// VM manager exists; set an error on failure
	    	String msgFormat = bundle.getString("ModEntitlement.ExternalManager.format");
			Object args[] = new Object[] {vm.getGuestName(), manager};
			String errorMsg = MessageFormat.format(msgFormat, args);
			//don't return here since we want to report other problems before we bombout
			context.addError(errorMsg);  
			result = false;
	    }

	    if (!isValidUnits(cpuCyclesUnits)) {
			LOG.error("Invalid entitlement units");
			// entitlement units are not valid
			String msgFormat = bundle.getString("ModEntitlement.BadUnits.format");
			Object args[] = new Object[] {vm.getGuestName()};
			String errorMsg = MessageFormat.format(msgFormat, args);
			//don't return here so we can report other problems before we bombout
			context.addError(errorMsg);
			result = false;
	    }

    	// Cap units are checked only when a cap is present.
    	if (cpuCyclesCapUnits != null && !isValidUnits(cpuCyclesCapUnits)) {
			LOG.error("Invalid entitlement cap units");
			// cap units are not valid
			String msgFormat = bundle.getString("ModEntitlement.BadCapUnits.format");
			Object args[] = new Object[] {vm.getGuestName()};
			String errorMsg = MessageFormat.format(msgFormat, args);
			//don't return here so we can report other problems before we bombout
			context.addError(errorMsg);
			result = false; 
    	}

    	if (!VmCommandSyntax.isValidPositiveNumber(cpuCyclesStr)) {
			LOG.error("Invalid entitlement value");
			// cycle value is not valid - negative or non-numeric
			String msgFormat = bundle.getString("ModEntitlement.BadValue.format");
	    	Object args[] = new Object[] {vm.getGuestName()};
			String errorMsg = MessageFormat.format(msgFormat, args);
			//don't return here so we can report other problems before we bombout
			context.addError(errorMsg);
			result = false; 
    	}
    	
    	// A null cap means unlimited, so there is nothing to check.
    	if (cpuCyclesCapStr != null && !VmCommandSyntax.isValidPositiveNumber(cpuCyclesCapStr)) {
			LOG.error("Invalid entitlement cap value");
			// cycle value is not valid - negative or non-numeric
			String msgFormat = bundle.getString("ModEntitlement.BadValue.format");
	    	Object args[] = new Object[] {vm.getGuestName()};
			String errorMsg = MessageFormat.format(msgFormat, args);
			//don't return here so we can report other problems before we bombout
			context.addError(errorMsg);
			result = false;     	    		
    	}

    	// Stop here if any basic check failed. The range checks below call Integer.parseInt on
    	// these strings and compare units, so they would throw or give meaningless results on
    	// invalid input. All basic errors are already in the context by this point.
    	if (!result) {
    		return false; 
    	}

    	// A mixed percent/cycles pair makes the range checks meaningless, so this returns
    	// immediately.
    	if (!unitsMatch(cpuCyclesUnits, cpuCyclesCapUnits)) {
			LOG.error("Entitlement units do not match entitlement cap units.");
        	// units do not match
		    String msgFormat = bundle.getString("ModEntitlement.UnitMismatch.format");
	    	Object args[] = new Object[] {vm.getGuestName()};
		    String errorMsg = MessageFormat.format(msgFormat, args);
		    //no sense continuing
		    context.addError(errorMsg);
		    return false;
    	}

    	// Without a pman node there are no limits to check against, so the range checks are skipped.
    	if (pman == null) {
    		return result;
    	}

    	// The minimum is applied as a percent in both branches. In the cycles branch it is
    	// converted to MHz.
    	int minPercent  = pman.getMinimumEntitlement();

    	if ( "%".equals(cpuCyclesUnits) ) {

    		// When there is no cap, cpuCyclesCapStr is null. The entitlement is then limited by
    		// the VM's current cap percent.
    		if (!validatePercent(vm, 
    				minPercent, 
    				cpuCyclesCapStr, 
    				cpuCyclesStr, 
    				"ModEntitlement.Percent.minError.fmt",
    				"ModEntitlement.Percent.maxError.fmt",
    				"ModEntitlement.Percent.maxErrorCap.fmt")) {
    			result = false;
    		}
    		
    		if (cpuCyclesCapStr != null) {
    	    	// The cap percent is checked against MAX_PERCENT only. The entitlement is passed
    	    	// as the minimum but is never enforced, because minErrorKey is null. The same
    	    	// message is used whether or not the limit is 100.
    	    	if (!validatePercent(vm, 
    	    			Integer.parseInt(cpuCyclesStr),
    	    			MAX_PERCENT,
    	    			cpuCyclesCapStr,
    	    			null,
    	    			"ModEntitlement.CapPercent.maxError.fmt",
    	    			"ModEntitlement.CapPercent.maxError.fmt")) {
    	    		result = false;
    	    	}
    		}
    	} else {

    		// check to see if the cpu entitlement is out of range
   	        int physCpuSpeed = (int) pman.getCpuSpeed();
   	        // Integer math truncates the result. For example, 1599 * 5 / 100 gives 79, not 79.95.
   	        int minSpeed = (physCpuSpeed * minPercent) / 100;
   	        int cycles = Integer.parseInt(cpuCyclesStr);
   	        String softKey = null;
    		int cap;
    		String capUnits;

        	// With no cap, the physical speed in MHz serves as the cap. validateCycles then sees
        	// cap == cpuSpeed and applies only the soft check.
        	if (cpuCyclesCapStr == null) {
        		cap = physCpuSpeed;
        		capUnits = "M";
        	} else {
        		cap = Integer.parseInt(cpuCyclesCapStr);
        		capUnits = cpuCyclesCapUnits;
        	}

    		// The soft over-speed check applies only when the entitlement was changed. A running
    		// guest gets a different message.
    		if (!deferIfModified) {
    			if (vm.isStarted(true)) {
    				softKey = "ModEntitlement.Speed.softMaxErrorRun.fmt";
    			} else {
    				softKey =     "ModEntitlement.Speed.softMaxError.fmt";
    			}
    		}

    		if (!validateCycles(vm, 
    				minSpeed,
    				"M",   // min speed always in MHz
    				minPercent,
    				physCpuSpeed,
    				cycles,
    				cpuCyclesUnits,
    				cap,
    				capUnits,
    				"ModEntitlement.Speed.minError.fmt",
    				"ModEntitlement.Speed.maxError.fmt",
    				softKey)) {
    			result = false;
    		}    		

    		// now validate the cap
    		if (cpuCyclesCapStr != null) {
    			
            	// An unchanged cap skips the soft check. A null key disables both checks in the
            	// call below.
            	if (deferIfCapModified) {
        			softKey = null;
        		} else {
        			softKey =     "ModEntitlement.CapSpeed.maxError.fmt";
            	}
            	
	    		// This validates the cap rather than the entitlement. The cap is passed as cycles
	    		// and the physical speed as the cap in "M", so the cap == cpuSpeed branch applies.
	    		// The cap is then only flagged if it exceeds the physical speed. There is no
	    		// minimum check because minErrorKey is null.
	    		if (!validateCycles(vm, 
	    				cycles,
	    				cpuCyclesUnits,
	    				minPercent,
	    				physCpuSpeed,
	    				cap,
	    				capUnits,
	    				physCpuSpeed,
	    				"M",   // physical cpu speed always in MHz
	    				null,
	    				softKey,
	    				softKey)) {
	    			result = false;
	    		}    				
    		}
    	}

	    return result;
    }

    /**
     * Perform validation on a percentage-based entitlement
     * value.  It validates the minimum and maximum, and
     * if applicable, the cap value.
     * @param vm view node data for the modified object
     * @param minPercent minimum entitlement percent
     * @param maxPercentStr maximum percent.  If null
     *                   the entitlement cap value is used.
     * @param cpuCyclesStr percent value to validate
     * @param minErrorKey key in the resource bundle to be used if the
     *                       minimum entitlement is invalid.
     * @param capDefErrorKey key in the resource bundle for the error
     *                       message to be used if the maximum
     *                       entitlement is invalid and thecap value 
     *                       is the maximum
     * @param capErrorKey key in the resource bundle for the error
     *                       message to be used if the maximum
     *                       entitlement is invalid and thecap value 
     *                       is not 100 percent.
     * @return true if  valid, otherwise
     *         false with error added to the context
     */
    protected boolean validatePercent(VmViewNode vm, int minPercent, String maxPercentStr,
    		String cpuCyclesStr, String minErrorKey, 
    		String capDefErrorKey, String capErrorKey) {

    	assert(cpuCyclesStr != null) : "Null percent value to validate";
    	assert(capErrorKey != null);
    	
    	int cpuPercent = Integer.parseInt(cpuCyclesStr);
    	int maxPercent;
    	if (maxPercentStr == null) {
    		maxPercent = vm.getCpuEntitlementCapInPercent();
    	} else {
    		maxPercent = Integer.parseInt(maxPercentStr);
    	}

		boolean checkMin = (minErrorKey != null);

		// The minimum is checked only when a key is given. Returning at the first failure means a
		// minimum error hides a maximum error.
		if (checkMin && cpuPercent < minPercent) {
       		String msgFormat = bundle.getString(minErrorKey);
        	Object args[] = new Object[] {vm.getGuestName(),
        			Integer.toString(minPercent)};
        	String errorMsg = MessageFormat.format(msgFormat, args);
        	context.addError(errorMsg);   			
    		return false;
    	}

		if (cpuPercent > maxPercent) {
			maxPercentStr = Integer.toString(maxPercent);
			String key;
			// The limit is compared as a string. A maximum of exactly 100 selects capDefErrorKey,
			// and any other limit selects capErrorKey.
			if (MAX_PERCENT.equals(maxPercentStr)) {
				key = capDefErrorKey;
			} else {
				key = capErrorKey;
			}
			
       		String msgFormat = bundle.getString(key);
        	Object args[] = new Object[] {vm.getGuestName(), maxPercentStr};
        	String errorMsg = MessageFormat.format(msgFormat, args);
        	context.addError(errorMsg);
			return false;
    	}
		
		return true;
    }

    /**
     * Convert cpu cycles to MHz
     * @param val the cpu cycles
     * @param units the units description ("G", "M") 
     * @return the MHz value
     */
    public static int getMhz(int val, String units) {
    	if ("G".equals(units)) {
        	// Only "G" is scaled, so "M", "%" and null are returned unchanged. For example, 3 "G"
        	// gives 3000. The double-to-int cast saturates, so values above 2147483 become
        	// Integer.MAX_VALUE.
        	val = (int) (val * 1000.0);
    	}
    	
    	return val;
    }

    /**
     * Convert a cpu value to display units
     * @param speed  cpu speed in MHz
     * @param origUnit original unit, "M" if the physical CPU speed
     * @return converted value with units suffix  
     */
    protected String getDisplaySpeed(int speed, String origUnit) {
    	
    	String unit = "Units.GHz";
    	// "M" values are always shown in MHz. Other units show whole thousands divided down, so
    	// 3000 from "G" displays as 3 GHz.
    	if ("M".equals(origUnit)) {
    		unit = "Units.MHz";
    	} else if (speed % 1000 == 0) {
			//convert whole GHz values to GHz
			speed = speed / 1000;
		} 
    	
		return Integer.toString(speed) + " " + commonBundle.getString(unit);
    }

    /**
     * Perform entitlement validation on the entitlement and 
     * optional cap and return any errors.
     * @param vm view node for the VM being modified
     * @param minSpeed minimum allowable speed
     * @param minUnits units in which the minimum entitlement is displayed
     * @param minPercent minimum percent 
     * @param cpuSpeed current CPU speed
     * @param cycles cpu cycles used in the validation
     * @param cyclesUnits units that the cycles are specified in
     * @param cap max allowable cpu cycles (cap)
     * @param capUnits unist that the cap is specified in
     * @param minErrorKey key in the resource bundle for the error
     *                     message appropriate if the minimum entitlement
     *                     is not met.  Used only if not null.
     * @param capErrorKey key in the resource bundle for the error
     *                    message appropriate if the value is greater than the cap.
     *                    Used only when not null
     * @param softCapErrorKey key in the resource bundle for the error
     *                    message appropriate if the value is greater than the cpuSpeed.
     *                    Used only when not null
     * @return true if the value is valid
     */
    protected boolean validateCycles(VmViewNode vm, 
    		int minSpeed, String minUnits, int minPercent,
    		int cpuSpeed,
    		int cycles, String cyclesUnits, 
    		int cap, String capUnits,
    		String minErrorKey, String capErrorKey, String softCapErrorKey) {
       		
		boolean checkMin = (minErrorKey != null);
		boolean checkSoft = (softCapErrorKey != null);
		boolean checkCap = (capErrorKey != null);
				
    	// convert all speeds to MHz
		cycles = getMhz(cycles, cyclesUnits); 
		minSpeed = getMhz(minSpeed, minUnits); 
		// The cap is converted with its own units. The entitlement and the cap may use different
		// cycle units, such as "G" and "M".
		cap = getMhz(cap, capUnits);
				
		boolean result = true;
		
    	if (checkMin && minSpeed > cycles) {
    		String msgFormat = bundle.getString(minErrorKey);
        	Object args[] = new Object[] {vm.getGuestName(),
        			getDisplaySpeed(minSpeed, minUnits), Integer.toString(minPercent)};
        	String errorMsg = MessageFormat.format(msgFormat, args);
        	context.addError(errorMsg); 
        	result = false;
    	}

    	// validate against the cap if present
    	if (cap == cpuSpeed) {
    		if (checkSoft && cycles > cap) { 
    			// use the soft error as cap is cpuSpeed
        		// error if value > speed
        		String msgFormat = bundle.getString(softCapErrorKey);
            	Object args[] = new Object[] {
            			vm.getGuestName(),
            			getDisplaySpeed(cap, capUnits)};
            	String errorMsg = MessageFormat.format(msgFormat, args);
            	context.addError(errorMsg);
            	result = false;
    		}
    		
    	} else if (checkCap && cycles > cap) {
    		// error if value > cap
    		String msgFormat = bundle.getString(capErrorKey);
        	Object args[] = new Object[]  {
        			vm.getGuestName(),
        			getDisplaySpeed(cap, capUnits)};
        	String errorMsg = MessageFormat.format(msgFormat, args);
        	context.addError(errorMsg);
        	result = false;
    	} else if (checkSoft && cycles > cpuSpeed) {
    		// error if value > speed
    		String msgFormat = bundle.getString(softCapErrorKey);
        	Object args[] = new Object[] {
        			vm.getGuestName(),
        			getDisplaySpeed(cpuSpeed, "M")};
        	String errorMsg = MessageFormat.format(msgFormat, args);
        	context.addError(errorMsg);
        	result = false;    		
    	}

    	return result;    	
    }

    
    /**
     * Verify that the units specified are valid
     * @param units the units specified
     * @return true if valid
     *         false if not
     */

    protected boolean isValidUnits(String units) {
    	return "%".equals(units) || VmCommandSyntax.isValidUnitCode(units);
    }

    /**
     * Check to see if the entitlement units and cap units agree.
     * If the cap units are null, no cap will be set and this function
     * returns true.
     * @param units  originally specified units
     * @param capUnits the units entered for the cap 
     * @return true if they both are for percentages or for cycles,
     *         false if one is for percentages and the other is not
     */
    protected boolean unitsMatch(String units, String capUnits) {
        // A null cap unit means no cap, which matches any entitlement unit.
        if (capUnits == null) {
            return true;
        }
     	boolean isCapPercent = "%".equals(capUnits);
    	if ("%".equals(units)) {
    		return isCapPercent;
    	}
    	return !isCapPercent;
    }

    /**
     * Perform the modify entitlement operation by running the command and
     * processing the result message. 
     * @param vmName name of the VM to be modified
     * @param entitlement value of the new entitlement
     * @param units units code for the entitlement ("M"=MHz, "G"=GHz, 
     *               or "%"=percent)
     * @param cap value of the max entitlement cap or null if none
     * @param capUnits cap units code ("M"=MHz, "G"=GHz, "%"=percent)
     * @param session the session in which the work is performed .
     */
    public void performModifyEntitlement(String vmName, String entitlement, String units,
    		String cap, String capUnits, VsSession session) {

    	// A percentage is sent to the task with null units. Cap units are null whenever there is
    	// no cap or the cap is a percentage, so only non-"%" unit codes reach the task.
    	if ("%".equals(units)) {
    		units = null;
    	}

    	if (cap == null) {
    		capUnits = null;
    	} else if ("%".equals(capUnits)) {
    		capUnits = null;
    	}

    	// Create the error message to be used if processing fails.
		String msgFormat = bundle.getString("Failed.format");
		String taskName = bundle.getString("ModEntitlement.task.str");
		Object args[] = new Object[] {taskName, vmName};
		String msg = MessageFormat.format(msgFormat, args);
		
		// Failures while running the task are reported with msg.
		VmModifyTask modTask = new VmModifyTask(vmName, true);
		modTask.addEntitlement(entitlement, units, cap, capUnits);
		modTask.run(pmanName, session, context, msg);
    }

	/* (non-Javadoc)
	 * @see com.hp.vse.ui.actions.DoubleSelectionAction#getSelectionTypes()
	 */
	public String[] getSelectionTypes() {
		return VmModifyEntitlementAction.containerTypes;
	}

	/* (non-Javadoc)
	 * @see com.hp.vse.ui.actions.DoubleSelectionAction#getSecondarySelectionTypes()
	 */
	public String[] getSecondarySelectionTypes() {
		return VmModifyEntitlementAction.secondaryContainerTypes;
	}

	/* (non-Javadoc)
	 * @see com.hp.vse.ui.actions.DoubleSelectionAction#isMultipleSelection()
	 */
	public boolean isMultipleSelection() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.hp.vse.ui.actions.DoubleSelectionAction#isDisparateSelection()
	 */
	public boolean isDisparateSelection() {
		return true;
	}
}
