package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddStorageLayoutG;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmCreateFileTask;
import com.hp.vse.vm.ui.tasks.VmModifyTask;
import com.hp.vse.vm.ui.tasks.VsLsTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class VmModifyAddStorageAction extends ParameterAction implements 
		DoubleSelectionAction {

	protected static final String BUNDLE =
	        "com.hp.vse.vm.ui.gadgets.Tasks"; //$NON-NLS-1$
	private static final String CM_WIZARD_BUNDLE
        = "com.hp.vse.vm.ui.gadgets.CMWizard"; //$NON-NLS-1$
	private ResourceBundle bundle;
	private ResourceBundle cmWizardBundle;

    //lists for validating the entire stroage device input set
    private HashSet <String> validatedPhyDevs = new HashSet <String>();
    /**
     * Both sets live as long as this instance and nothing here clears them, so every device
     * validated through the same instance is checked against all earlier ones; validating the same
     * input twice reports it as a duplicate.
     */
    private HashSet <String> validatedAdapterArgs = new HashSet <String>();
 
    private static final String[] containerTypes =
        new String [] { VsContainer_t.HPVMGUEST.toString() };
    private static final String[] secondaryContainerTypes =
        new String [] { VsContainer_t.HPVMHOST.toString() };
    private Context context;
    // This is derived from the destination pman
    private String pmanName;
    private PmanViewNode pman;
    private boolean isWindows;
    
    private VsSession vsSession;
    
	/**
	 * Constructor called if class is invoked by GLIB as Application.
	 */
	public VmModifyAddStorageAction() {
	}
	
	/**
	 * Constructor with context and session required to be called from Popup Menu actions
	 * as a secondary action within a parent action.
	 * @param session
	 * @param context
	 */
	public VmModifyAddStorageAction (GlibSession session, Context context, boolean isWindows) {
		// This constructor does not set pmanName, so setPmanName must be called before
		// performModifyAddStorage.
		this.isWindows = isWindows;
		setContext (context);
		setBundle (context.getBundle (BUNDLE));
		cmWizardBundle = context.getBundle (CM_WIZARD_BUNDLE);
		this.vsSession = (VsSession) session;

        VmDiscovery discovery = VmDiscovery.getInstance(vsSession);
        this.pman = discovery.getPmanContainerViewNode();
	}
	
    protected void setBundle (ResourceBundle bundle) {
        this.bundle = bundle;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

	protected void setPmanName (String pmanName) {
		this.pmanName = pmanName;
	}


	/**
	 * GLIB Function to perform action.
	 */
	public void perform(Context context, GlibSession session) {
        setContext (context);
		this.vsSession = (VsSession) session;

        VmDiscovery discovery = VmDiscovery.getInstance(vsSession);
        this.pman = discovery.getPmanContainerViewNode();
        
        Collection<SelectedObject> selections = vsSession.getSelectionFor(this);

        if (selections.isEmpty()) {
            return;
        }
        
        setPmanName (VmAction.getPmanName(vsSession));
        setBundle (context.getBundle (BUNDLE));
        cmWizardBundle = context.getBundle (CM_WIZARD_BUNDLE);

        Iterator <SelectedObject> iter = selections.iterator();
        // The emptiness test above guarantees one element, and only the first selection is used
        // because multiple selection is off.
        assert iter.hasNext();
        SelectedObject selection = iter.next();
        String containerName = selection.getId();
        VmViewNode vm = VmAction.getVmViewNode (vsSession, context, containerName);
        // isWindows must be set before validation, because it changes the maximum PCI bus number
        // and the ioresource check.
        isWindows = vm.isOsWindows();

        VmAddStorageParameters param = (VmAddStorageParameters) context.getActionParameters();
        // Errors are already added to the context by checkModifyAddStorage, so invalid input just
        // skips the modify.
        if (checkModifyAddStorage(param)) {
        	try {
        		performModifyAddStorage ( vm, param, vsSession);
        	} finally {
        		//always want to refresh the VmCollector cache
        		VmDiscovery.getInstance(vsSession).updatePmanVmCollectorData( false );
        	}
        }
    }
    
    /* Begin Implementation of DoubleSelectionAction Interface */
    
    public String [] getSelectionTypes() {
        // A clone keeps callers from changing the shared static arrays.
        return containerTypes == null ? null : containerTypes.clone();
    }

    public String [] getSecondarySelectionTypes() {
        return secondaryContainerTypes == null ? null : secondaryContainerTypes.clone();
    }

    public boolean isMultipleSelection() {
        return false;
    }

    public boolean isDisparateSelection() {
        return true;
    }

    /* End Implementation of DoubleSelectionActions */
    
    public boolean checkModifyAddStorage(VmAddStorageParameters param) {
    	
    	ArrayList<String> devErrors = validateStorageDevice(param);
    	Iterator<String> i = devErrors.iterator();
    	while (i.hasNext()) {
    		context.addError(i.next());
    	}
    	return devErrors.isEmpty();
    }

    /*
     * Validates the storage device input params from the modify add storage dialog
     * Returns the list of error messages; an empty list means the input is valid
     */
    public ArrayList<String> validateStorageDevice (VmAddStorageParameters param) {

        //fill in the params for testing
        String busNum = param.getBusNumber();
        String devNum = param.getDeviceNumber();
        String tgtNum = param.getTargetNumber();
        // A null backing device becomes "" and others are trimmed, so the checks and the duplicate
        // set never see surrounding blanks.
        String backDev = (param.getBackingDevice() == null)? "" : (param.getBackingDevice()).trim();
        String backType = param.getBackingType();
        String virtType = param.getVirtualType();
        String adapter = param.getAdapterType();
        boolean createFile = param.getCheckboxCreateBackingDeviceFile();
        String createFileSize = param.getSize();
        
        return validateStorageDevice (adapter, virtType, backType, backDev, busNum, devNum, tgtNum,
        			createFile, createFileSize);
    }
    
    public boolean getIsAlreadyExistingFile(String backDev) {
    	return isAlreadyExistingFile(backDev);
    }
    
    private boolean isAlreadyExistingFile(String backDev) {
    	// Returns true whenever the listing runs without throwing, even if it lists no sizes.
    	VsLsTask lsTask = new VsLsTask(backDev);
    	try {
    		lsTask.run(pman.getName(), vsSession);
    		if (!lsTask.getFilesSizes().isEmpty()) {
    			// when modifying an already existing file, set the default value = backing device file
    	    	Float size = Float.parseFloat(lsTask.getFilesSizes().get(0)) / (1024 * 1024);
    	    	Integer displaySize = size.intValue();    		
        		HiddenInputG.set(context, VmCreateModifyAddStorageLayoutG.getHiddenDevSizeName(VmCreateModifyAddStorageLayoutG.getHiddenName(context)), displaySize.toString());    			
    		}
    		// An existing file clears the create-file hidden input.
    		HiddenInputG.set(context, VmCreateModifyAddStorageLayoutG.getHiddenBackDevCreateFileName(VmCreateModifyAddStorageLayoutG.getHiddenName(context)), "");
    		return true;
    	} catch (Exception ex) {
    		return false;
    	}
    }

    public boolean getIsValidFileSize(String createFileSize) {
    	return isValidFileSize(createFileSize);
    }

    private boolean isValidFileSize(String createFileSize) {
    	try {
    		// Any int passes, including "0" and "-5", while "1.5", "" and null fail.
    		Integer.parseInt(createFileSize);
    	} catch (Exception e) {
    		return false;
    	}
		return true;
    }

    public ArrayList<String> validateStorageDevice(String adapter,
    		String virtType, String backType, String backDev, String busNum,
    		String devNum, String tgtNum, boolean createFile, String createFileSize) {

    	ArrayList<String> errors = new ArrayList<String>();

    	// The backing type is normalized before it is compared with the literal strings "file" and
    	// "null".
    	backType = VmCommandSyntax.getStorageBackingType(backType);

    	//if our UI defaults display value instead of null for default PCI bus/device/target
    	String displayBusNum = getDisplayValue (busNum);
    	String displayDevNum = getDisplayValue (devNum);
    	String displayTgtNum = getDisplayValue (tgtNum);

    	int maxPciBus = VmCommandSyntax.getMaxPciBusNumber( isWindows );
    	int maxPciSlot = VmCommandSyntax.getMaxPciDeviceNumber();
    	int maxPciTgt = VmCommandSyntax.getMaxPciTargetNumber(adapter);


    	Object [] adapterArgs = new Object[] { displayBusNum, displayDevNum, displayTgtNum,
    			Integer.toString(maxPciBus), Integer.toString(maxPciSlot),
    			Integer.toString(maxPciTgt), backDev };

    	Object [] backingDeviceArgument = new Object[] { backDev };

    	if ("file".equals(backType)) {
    		if (VmCommandSyntax.isEmpty(backDev)) {
    			addErrorToList(errors, "CreateVm.MissingStorageFileName.format", adapterArgs); //$NON-NLS-1$
    		} else if (!VmCommandSyntax.isValidFileName(backDev)) {
    			addErrorToList(errors, "CreateVm.InvalidStorageFileName.format", backingDeviceArgument); //$NON-NLS-1$
    		} else if (pman.isRestrictedStorageDevice(backDev)) {
    			addErrorToList(errors, "CreateVm.RestrictedFile.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    		// a valid file must exist, when we are not creating a new file
    		else if ( !isAlreadyExistingFile(backDev) && !createFile) {
    			addErrorToList(errors, "CreateVm.FileDoesNotExist.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    		// a valid file size must be entered, when we are creating a new file
    		else if ( !isAlreadyExistingFile(backDev) && !isValidFileSize(createFileSize) ) {
    			addErrorToList(errors, "CreateVm.InvalidFileSize.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    		// when modifying an already existing file, a new file cannot be created
    		else if ( isAlreadyExistingFile(backDev) && createFile ) {
    			addErrorToList(errors, "CreateVm.FileAlreadyExist.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    	}

    	// "null" is a backing type string naming a directory device, not a missing value.
    	if ("null".equals(backType)) {
    		if (VmCommandSyntax.isEmpty(backDev)) {
    			addErrorToList(errors, "CreateVm.MissingStorageDirName.format", adapterArgs); //$NON-NLS-1$
    		} else if (!VmCommandSyntax.isValidDirectoryName(backDev)) {
    			addErrorToList(errors, "CreateVm.InvalidStorageDirName.format", backingDeviceArgument); //$NON-NLS-1$
    		} else if (pman.isRestrictedStorageDevice(backDev)) {
    			addErrorToList(errors, "CreateVm.RestrictedDir.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    	}
    	if (!("null".equals(backType))) {
    		// Only non-directory backing devices are recorded, and they are recorded even when an
    		// earlier check already failed, so a later device with the same path is reported as a
    		// duplicate.
    		boolean devAdded = validatedPhyDevs.add(backDev);
    		if (!devAdded) {  //check for duplicate backing devices
    			addErrorToList(errors, "CreateVm.DupStorageDevice.format", backingDeviceArgument); //$NON-NLS-1$
    		}
    	}

    	//check to make sure bus/dev/tgt num are given correctly
    	boolean isEmptyBus = VmCommandSyntax.isEmpty(busNum);
    	boolean isEmptySlot = VmCommandSyntax.isEmpty(devNum);

    	boolean isEmptyTgt = VmCommandSyntax.isEmpty(tgtNum);

    	//remove the below if all PCI args are optional for any adapter type
    	if (isEmptyBus && isEmptySlot && isEmptyTgt) {
    		return errors;
    	}

    	//if one or more required args are missing
    	if (isEmptyBus || isEmptySlot || isEmptyTgt) {
    		addErrorToList(errors, "CreateVm.MissingStorageAdapterArg.format", adapterArgs); //$NON-NLS-1$
    	}
    	//if one or more PCI args are invalid
    	boolean isInvalidBus = !isEmptyBus && !VmCommandSyntax.isInUnsignedRange(busNum, maxPciBus);
    	boolean isInvalidSlot = !isEmptySlot && !VmCommandSyntax.isInUnsignedRange(devNum, maxPciSlot);
    	boolean isInvalidTgt= !isEmptyTgt && !VmCommandSyntax.isInUnsignedRange(tgtNum, maxPciTgt);
    	if (isInvalidBus || isInvalidSlot || isInvalidTgt) {
    		addErrorToList(errors, "CreateVm.InvalidStorageAdapterArg.format", adapterArgs); //$NON-NLS-1$
    	}


    	// The key is built from the raw values, not the display values, e.g. "0,1,2". The
    	// all-empty case has already returned, so no empty key is ever stored.
    	String devKey = busNum + "," + devNum + "," + tgtNum; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	boolean devAdded = validatedAdapterArgs.add (devKey);
    	if (!devAdded) {  //check for duplicate adapter arguments
    		addErrorToList(errors, "CreateVm.DupStorageAdapterArgs.format", adapterArgs); //$NON-NLS-1$
    	}

    	// verifies the ioresource spec in case the above individual arg check was passed
    	if (errors.size() == 0) {
    		if (!VmCommandSyntax.isIoResourceValid(virtType, adapter, backType, backDev, busNum, devNum, tgtNum,
    				isWindows, pman.getSupportedAvioStorageBackingDeviceTypes()) ) {
    			addErrorToList(errors, "CreateVm.InvalidStorageSpecification.format", //$NON-NLS-1$
    					new String [] { VmCommandSyntax.getIoResourceSpec(virtType, adapter, backType, backDev, busNum, devNum, tgtNum)} );
    		}
    	}

    	return errors;

    }
    
    
    
    /**
     * 
     * Creates the backing device file if requested and then
     * invokes 'vmmodify' to add the storage device.
     * 
     * @param vm - the VM to modify.
     * @param param - storage device parameters
     * @param session - session used by the modify task
     */
    public void performModifyAddStorage ( VmViewNode vm, VmAddStorageParameters param, VsSession session ) {
        String fmt = bundle.getString( "Failed.format" ); //$NON-NLS-1$
        String taskName = bundle.getString( "ModAddStorage.task.str" ); //$NON-NLS-1$
        String vmName = vm.getGuestName();
        Object args[] = { taskName, vmName };
        String failMsg = MessageFormat.format( fmt, args );
        
        // read the create-file parameters from the hidden inputs
        VmCreateModifyAddStorageLayoutG.VmCreateModifyAddDeviceParameters parameters 
        						= (VmCreateModifyAddStorageLayoutG.VmCreateModifyAddDeviceParameters) VmCreateModifyAddStorageLayoutG.getModifyParameters(context);
        
        if (parameters.getCheckboxCreateBackingDeviceFile()) {
        	  String filename = parameters.getModifyFileName();
        	  // The size comes from the hidden input, not the validated parameter, and is parsed
        	  // as a Float.
        	  Float filesize = Float.valueOf(parameters.getModifyFileSize());
        	  VmCreateFileTask createFileTask = VmCreateFileTask.newCreateFileTask(filename, filesize );
        	  // this will create the backing device file and save the created device name
        	  // all errors are shown here so the caller does not need to worry about error messages.
        	  boolean ok = createFileTask.run(pmanName, vsSession, context, 
        	         cmWizardBundle.getString( "CreateVM.CreateBackDevFailed.format") ); //$NON-NLS-1$
        	  // On failure the device is not attached, and createFileTask has already reported the
        	  // error.
        	  if (!ok) {
        		  // do not proceed with attaching the device
        		  return;
        	  }
        }

        // The file, when requested, has to exist before vmmodify attaches it, which is why
        // creation comes first.
        VmModifyTask modVmTask = new VmModifyTask( vmName, true);
        modVmTask.addStorageDevice(param);
        modVmTask.run( pmanName, session, context, failMsg );
        
    }
    
    /**
     * If the value (required elsewhere to be non-null) is null,
     * we want to display the default value instead.
     * @param fldData
     * @return the default label value, otherwise the original value.
     */
    private String getDisplayValue (String fldData) {
        // Empty or null fields show the localized default label in messages.
        String label = null;
        if (VmCommandSyntax.isEmpty(fldData)) {
        	label = cmWizardBundle.getString( "General.Default.label" ); //$NON-NLS-1$
        } else {
        	label = fldData;
        }
        return label;
    }

    /*
     * Adds a given error message to a given List
     * this message can be plain text or created
     * from a parameterized string that uses an
     * array of objects to represent the parameters
     */
    private void addErrorToList( List<String> errors,
                                 String errorKey,
                                 Object [] errorArgs ) {

        assert errorKey != null : "Missing key for error message"; //$NON-NLS-1$
        assert errors != null : "Missing list for error messages"; //$NON-NLS-1$

        String errorMsg;
        // Without arguments the bundle text is used as it is, so it does not go through
        // MessageFormat quoting.
        if ( errorArgs == null ) {
            errorMsg = bundle.getString(errorKey);
        } else {
            String msgFormat = bundle.getString( errorKey );
            errorMsg = MessageFormat.format( msgFormat, errorArgs );
        }

        errors.add(errorMsg);

    }

}
