/*
 * Builds the storage tab: a connection table whose three columns show each guest's virtual storage
 * devices, the logical host resources they map to, and the host adapters and physical devices
 * behind them. The constructor reads meter sizes and the pman device-file maps, creates a check
 * box that submits the form, and then calls createStorageTable. createStorageTable runs
 * createDeviceGadgets once per guest, which builds the virtual gadgets and records PhysicalDevice
 * models in physDevices and physDeviceMap. It then runs createPhysicalGadgets to turn those models
 * into gadgets, and finally passes the accumulated associations to the table as connecting lines.
 * Color ids are keyed by host resource or volume group, so every line that reaches one resource
 * shares a color.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.SubmitFormNotifier;
import com.hp.vse.vcm.ui.gadgets.DeviceBoxG;
import com.hp.vse.vcm.ui.gadgets.DiskMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterPopupG;
import com.hp.vse.vm.datamgr.datacollector.VsAutochangerDevice;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;
import com.hp.vse.vm.datamgr.datacollector.VsTapeDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmLogicalVolume;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmTabbedViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actionviews.FocusActionView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * The whole table is built in the constructor, and createContents returns the same
 * ConnectionTableG each time, so the fields below describe a single build.
 */
public class StorageViewG extends BPViewBaseG
{
    /**
     * Used as the replacement when DEV_DIR is stripped from group names, and as the default result
     * of getVolumeGroup.
     */
    private static final String  EMPTY_STR      = "";
    /**
     * getVolumeGroup hard-codes index 5, which is the length of this prefix, so the two must stay
     * in step.
     */
    private static final String  DEV_DIR        = "/dev/";
    /**
     * The instance table and the static setFocus both use this name, so a focus set through the
     * static method reaches the table built here.
     */
    private static final String  CTABLE_NAME    = "sv_ctable";

    /** Name of ResourceBundle used for this class */
    private static final String  BUNDLE         = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    /**
     * Created in createStorageTable and handed out as the view's contents; the focus, grouping,
     * line ids and associations are all set on it.
     */
    private ConnectionTableG     ctable;
    /**
     * Its selection decides, in addStorageDevice and createPhysicalGadgets, whether a disk is
     * drawn under its adapters with mirror links or as a single directly attached device.
     */
    private CheckBoxG            hbaBox;

    // used when laying out gadgets
    private List<VmDeviceBoxG>   virtualGadgets;
    /**
     * Only gadgets whose guest or resource is visible are added to these column lists; hidden
     * gadgets are still built and kept in the maps so that their associations can be traced.
     */
    private List<VmDeviceBoxG>   logicalGadgets;
    /**
     * Filled only by createPhysicalGadget, after every guest has been processed.
     */
    private List<VmDeviceBoxG>   physicalGadgets;

    /**
     * Maps a source gadget to the gadgets it draws lines to; addAssociation never stores a pair
     * whose reverse is already present.
     */
    private Map<VmDeviceBoxG, List<VmDeviceBoxG>>     associations;

    /**
     * Holds adapters, agile device models, directly attached disks and not-found placeholders in
     * the order they were first discovered; createPhysicalGadgets walks this list, so that order
     * sets the row order of the adapter column.
     */
    private List<PhysicalDevice>                      physDevices;
    /**
     * The keys are of mixed kinds: device file paths for disks, agile paths, and card hardware
     * paths for adapters. A device reached from several guests therefore maps to one model.
     */
    private Map<String, PhysicalDevice>               physDeviceMap;
    /**
     * Keyed by host resource, so guest devices that share one host resource also share one logical
     * gadget.
     */
    private Map<String, VmDeviceBoxG>      logicalGadgetMap;
    /**
     * Filled in createPhysicalGadget and read by addMirrorAssociations, which must therefore run
     * after every gadget exists.
     */
    private Map<PhysicalDevice, VmDeviceBoxG> physicalGadgetMap;


    /**
     * These maps start empty so that the lookups in addDeviceFromPath return null when there is no
     * pman; the constructor replaces them when pman exists.
     */
    private Map<String, VsDiskDevice>          diskMap      = Collections.emptyMap();
    private Map<String, VsTapeDevice>          tapeMap      = Collections.emptyMap();
    private Map<String, VsAutochangerDevice>   chgrMap      = Collections.emptyMap();

    /**
     * These counters only ever increase; they give unique gadget names such as vm_sv_log0,
     * vm_sv_log1 and vm_sv_phys_0.
     */
    private int                  logicalId      = 0;
    private int                  physId         = 0;

    /**
     * May be null. The maps, pmanWorkload and getDevicesInLogicalVolume all check for that, and
     * the guest loop then sees an empty device list.
     */
    private PmanViewNode         pman;
    private VsWorkload           pmanWorkload;

    /**
     * Parsed from the resource bundle in the constructor and reused for every meter in the view.
     */
    private int                  meterWidth;
    private int                  meterHeight;

    /** When set, only this guest is displayed */
    private String               myVmGuest      = null;

    /**
     * colorIdMap maps a resource key to its color. colorIdSet holds every id handed out, including
     * mirror line ids, so the two allocators below skip ids already taken.
     */
    private HashMap<String, Integer> colorIdMap = new HashMap<String, Integer>();
    private TreeSet<Integer>         colorIdSet = new TreeSet<Integer>();
    /**
     * Adapters always get BASE_COLOR, so per-resource ids start at BASE_COLOR + 1, which is 2.
     */
    private static final int     BASE_COLOR     = 1;
    private int                  nextColorId    = BASE_COLOR + 1;

    private ResourceBundle       bundle;

    /**
     * Passing null as the guest name means every guest's devices are shown.
     */
    public StorageViewG(
        VmTabbedViewController controller, 
        String focus,
        boolean firstTime)
    {
        this(controller, focus, null, firstTime);
    }
 
    public StorageViewG(
        VmTabbedViewController controller,
        String         focus,
        String         vmName,
        boolean        firstTime)
    {
        // The base view must be set up first, because getContext and getName are used below.
        super("storage_view", controller, firstTime);

        myVmGuest      = vmName;
        bundle         = controller.getContext().getBundle(BUNDLE);
        // Integer.parseInt throws NumberFormatException if the bundle value is not a whole number,
        // so both size entries must hold plain integers.
        meterWidth     =
            Integer.parseInt(bundle.getString(
                "StorageTab.UtilizationMeter.width"));
        meterHeight    =
            Integer.parseInt(bundle.getString(
                "StorageTab.UtilizationMeter.height"));
        // Without pman, pmanWorkload stays null and the three device-file maps stay empty.
        pman           = controller.getPmanContainerViewNode();
        if(pman != null){
            pmanWorkload   = pman.getWorkload();
            diskMap        = pman.getDsfDiskMap();
            tapeMap        = pman.getDsfTapeMap();
            chgrMap        = pman.getDsfChangerMap();
        }
        String hbaLabel = bundle.getString("StorageTab.showHba.label");
        String hbaName  = getName() + "_hbaBox";
        // The check box starts unselected, so unless its state is changed, showHba returns false
        // and disks are attached directly.
        hbaBox = new CheckBoxG(getContext(), hbaName, hbaLabel, false);
        // The same notifier is used for select and deselect, so toggling the box either way
        // submits the form.
        Notifier submitNotifier = new SubmitFormNotifier();
        hbaBox.addSelectNotifier(submitNotifier);
        hbaBox.addDeselectNotifier(submitNotifier);

        // This must run after the maps, pman and hbaBox are set, because the build reads all of
        // them, including showHba.
        createStorageTable();

        // The focus can only be set once the table exists.
        if (focus != null)
        {
            ctable.setFocus(focus);
        }
    }

    /**
     * Lays out one row: the base control, a show-all link only when some gadget has the focus, a
     * spacer, and the HBA check box. That makes 3 or 4 cells, which is why columns is 3 or 4.
     */
    protected Gadget createControls()
    {
        Gadget control = super.createControls();
        boolean needShowAll = ctable.getFocusGadget() != null;

        Context context = getContext();
        int columns     = needShowAll ? 4 : 3;
        String name    = this.getName() + "_controlWrapper";
        // Starts at -1 so that the first ++col places the base control in column 0.
        int    col     = -1;

        LayoutG layout = new LayoutG(context, name, columns, false);
        layout.addTableAttr("cellspacing", "0");
        layout.addTableAttr("cellpadding", "0");
        layout.addTableAttr("border",      "0");
        layout.setCell(0, ++col, control);

        if (needShowAll)
        {
            LinkG showAllLink = new LinkG(context, getName()+"_showall", 
                FocusActionView.createUnFocus(context));
            layout.setCell(0, ++col, showAllLink);
        }

        // Three non-breaking spaces keep a visible gap that HTML would otherwise collapse.
        String spacer = new StringBuilder("\u00A0")
            .append("\u00A0")
            .append("\u00A0").toString();
        layout.setCell(0, ++col, new StringG(context, null, spacer));

        // When the focus is on, disable the hbaBox so users don't 
        // think its got any effect.
        hbaBox.setDisabled(needShowAll);
        layout.setCell(0, ++col, hbaBox);

        return layout;
    }

    /**
     * Read during the build, so it reflects the box's state at construction time.
     */
    private boolean showHba()
    {
        return hbaBox.getSelected();
    }

    /**
     * Sets the focus by table name without needing an instance, relying on CTABLE_NAME being the
     * same for every instance.
     */
    public static void setFocus(Context context, String focusName)
    {
        ConnectionTableG.setFocus(context, CTABLE_NAME, focusName);
    }

    protected Gadget createContents()
    {
        return ctable;
    }

    /**
     * Resets the per-build collections and builds the table. Order matters: all guests are
     * processed first so that every PhysicalDevice model and its connections exist, then the
     * physical gadgets are created, then the columns are added, and only then are the associations
     * pushed to the table.
     */
    private Gadget createStorageTable()
    {
        virtualGadgets   = new ArrayList<VmDeviceBoxG>();
        logicalGadgets   = new ArrayList<VmDeviceBoxG>();
        physicalGadgets  = new ArrayList<VmDeviceBoxG>();
        associations     = new HashMap<VmDeviceBoxG, List<VmDeviceBoxG>>();

        logicalGadgetMap         = new HashMap<String, VmDeviceBoxG>();
        physicalGadgetMap        = new HashMap<PhysicalDevice, VmDeviceBoxG>();

        physDevices      = new ArrayList<PhysicalDevice>();
        physDeviceMap    = new HashMap<String, PhysicalDevice>();
        colorIdMap       = new HashMap<String, Integer>();

        // A fresh table replaces any earlier one; its name must match CTABLE_NAME for the static
        // setFocus to work.
        ctable         = new ConnectionTableG(getContext(), CTABLE_NAME);

        // there may be no vm nodes at all
        Collection<VmViewNode> vmViewNodes = getController().getVmContainerViewNodes();

        // When the controller returns null, the virtual and logical columns stay empty but are
        // still added below.
        if(vmViewNodes != null)
        {
            // Populate vm level gadgets
            for (VmViewNode vmNode : vmViewNodes)
            {
                // Each call adds to the shared lists and maps, so later guests reuse logical and
                // physical models created for earlier ones.
                createDeviceGadgets(vmNode);
            }
        }

        // Populate all the physical device gadgets
        createPhysicalGadgets();

        // Add these gadgets into the table
        ctable.addColumn(getResourceString("Storage.Virtual.column.label"), 
            virtualGadgets);
        // Only the logical column passes the extra true argument to addColumn.
        ctable.addColumn(getResourceString("Storage.Logical.column.label"), 
            logicalGadgets, true);
        ctable.addColumn(getResourceString("Storage.Adapter.column.label"), 
            physicalGadgets);

        // Each source is sent with its complete target list, so associations must be fully built
        // before this loop runs.
        Iterator<VmDeviceBoxG> iterator = associations.keySet().iterator();
        while(iterator.hasNext())
        {
            VmDeviceBoxG source = iterator.next();
            Collection<VmDeviceBoxG> sourceAssoc =
                associations.get(source);
            ctable.setAssociations(source, sourceAssoc);
        }

        return ctable;
    }

    /**
     * Builds one guest row and one child row for each storage device. The guest gadget and its
     * children are always created, because their logical and physical connections are needed even
     * when the guest is filtered out; guestVisible only decides whether they enter the virtual
     * column.
     */
    private void createDeviceGadgets(VmViewNode vmNode)
    {
        Context context = getContext();
        String guestName   = vmNode.getGuestName();
        // A null myVmGuest shows every guest; otherwise the names are compared without regard to
        // case.
        boolean guestVisible = myVmGuest == null || myVmGuest.equalsIgnoreCase( guestName );

        // Get devices
        List<VsVmIODevice> iodevices = null;
        // Without pman the device list is empty, so the guest still appears but has no child rows.
        if(pman != null){
          iodevices = pman.getIODevices(vmNode.getGuestUUID());
        }else{
          iodevices = new ArrayList<VsVmIODevice>(0);
        }
        List<VsVmIODevice> storageDevices = new ArrayList<VsVmIODevice>();
        // Only devices that pass isAStorageDevice get rows; the count decides the
        // hasChildren-style flag passed to createGuest below.
        for(VsVmIODevice deviceData : iodevices)
        {
            if(isAStorageDevice(deviceData))
            {
                storageDevices.add(deviceData);
            }
        }

        // Add the top level settings
        VsWorkload workload        = vmNode.getWorkload();
        // When the sim context is present, the meter is wrapped in a history link and the meter is
        // built with link set to true.
        boolean   link = context.isSimPresent();
        boolean   started = vmNode.isStarted(false);
        // The meter is active only when the guest is started and its OS state is not 4, the value
        // stored in inEFI.
        boolean   inEFI  = vmNode.getOSState(false)== 4;
        int          meterWidth    = this.meterWidth;
        int          meterHeight   = this.meterHeight;
        boolean      meterActive   = started && !inEFI;
        
        
        UtilizationMeterG diskUtil = new DiskMeterG(context, workload, 
            meterWidth, meterHeight, false, true, link, 0, 
            meterActive, true); 
        Gadget meterGadget = link? diskUtil.wrapInHistoryLink(false) : diskUtil;

        String remoteStatusString = null;
        // For a guest started remotely, the bundle pattern RemoteStatus.fmt is filled with the
        // hardware status string as {0} and the active host as {1}; otherwise null is passed.
        if(vmNode.isStartedRemotely()){

          Object args[] = new Object[]{vmNode.getHWStatusString(),vmNode.getActiveVmHost()};
          remoteStatusString = MessageFormat.format( bundle.getString( "RemoteStatus.fmt" ), args);
        }

        // The second-to-last flag is true only when the guest has storage devices, and the next
        // one only when every guest is shown.
        VmDeviceBoxG top = VmDeviceBoxG.createGuest(context, vmNode, 
            getController().getPmanName(), meterGadget, 
            !storageDevices.isEmpty(), myVmGuest == null,
            remoteStatusString );
        // Collects the guest gadget and all its child rows, so that setGrouping can tie them to
        // one truncator.
        List<Gadget> group = new ArrayList<Gadget>();
        group.add(top);

        if(guestVisible){
           virtualGadgets.add(top);
        }
        // The guest row sits at the bottom of its cell, and the truncator below sits at the top,
        // so the two close the group visually.
        ctable.setVerticalAlignment(top, Gadget.Alignment.BOTTOM);

        // Create the children rows
        Iterator<VsVmIODevice> iter = storageDevices.iterator();
        // An explicit iterator is used so that !iter.hasNext() can mark the last child row.
        while(iter.hasNext())
        {
            VsVmIODevice deviceData = iter.next();
            // For example, bus 1, device 2, function 0, target 3 and LUN 0 give "0/1/2/0.3.0";
            // this path feeds the child meter and the alternate meter of the physical devices.
            String guestHwPath = getGuestHwPath(deviceData);

            // Display the entry
            StringBuilder childName = new StringBuilder(EMPTY_STR);
            childName.setLength(0);
            childName.append((guestName.equals("?") ? vmNode.getGuestUUID(): guestName )).append(deviceData.getDeviceID());

            // This selectable name uses a colon separator, and every slash becomes a backslash;
            // for example, guest "g1" and device "a/b" give "g1:a\b".
            StringBuilder SelectedChildName = new StringBuilder(guestName.equals("?") ? vmNode.getGuestUUID(): guestName ).append(":").append(deviceData.getDeviceID());
            String SelectedChildNameWork = SelectedChildName.toString();
            SelectedChildNameWork = SelectedChildNameWork.replace('/','\\');

            // The first line is the adapter description, a non-breaking space and the device
            // description; the bus, dev and tgt string goes on the second line.
            StringG label = new StringG(context, null,
                new StringBuilder(getAdapterDescription(deviceData)).append("\u00A0")
                .append(getVirtDeviceDescription(deviceData)).toString());
            label.addLineBreak();
            String addr = getAdapterParameterString(deviceData);
            label.append(addr);
            IconG diskIcon = createVirtDeviceIcon(childName.toString(),
                deviceData);
            StringBuilder linkChildName = new StringBuilder(childName);
            linkChildName.append("_filter");
            // The focus action names the child through top.getChildName, so it targets the row
            // inside the guest gadget rather than the bare child name.
            LinkG commands = new LinkG(context, linkChildName.toString(),
                FocusActionView.createDeviceGadgetFocus(context, top.getChildName(childName.toString()),
                    deviceData.getDeviceID()));

            // Devices backed by the same host resource, or by logical volumes in one volume group,
            // get the same id, so their lines share a color.
            int colorId = getColorId(deviceData);

            StringBuilder meterLinkName = new StringBuilder(childName);
            meterLinkName.append("_meter");
            String meterName = meterLinkName.toString();
            int          childMeterWidth = this.meterWidth;
            int          childMeterHeight = this.meterHeight;
            boolean      childMeterActive = started && ! inEFI;
            // The child meter reads the guest's own workload at the guest hardware path, and it is
            // active under the same started and OS-state rule as the guest meter.
            UtilizationMeterG meter = new StorageDeviceMeterG(context, meterName,
                workload, guestHwPath,
                childMeterWidth, childMeterHeight, false, childMeterActive);
            // The popup is placed in the row only when it reports isNecessary; otherwise the bare
            // meter is used.
            UtilizationMeterPopupG popup = meter.wrapInPopup();
            VmDeviceBoxG childGadget = top.createSelectableChildRow(
                childName.toString(),
                colorId, null,
                label, diskIcon, commands,
                popup.isNecessary()? (
                  Gadget)popup : meter, true,
              VsContainer_t.GENERIC,
                SelectedChildNameWork , !iter.hasNext());
            group.add(childGadget);
            if(guestVisible){
               virtualGadgets.add(childGadget);
            }
            // The row's line id is set to the resource color, so every line drawn from this row
            // uses it.
            ctable.setLineID(childGadget, colorId);

            // Logical host resources go through a shared logical gadget that then reaches the
            // physical devices. All other devices connect straight to physical devices, with the
            // guest workload and hardware path passed as the alternate meter source.
            if(isALogicalDevice(deviceData))
            {
                addLogicalGadget(childGadget, 
                    deviceData, colorId, guestVisible);
            }
            else
            {
                addPhysicalDevices(childGadget, 
                    deviceData, colorId, guestVisible, workload, 
                    guestHwPath, 
                    started && !inEFI);
            }
        }
        // The truncator is created after every child row, so the grouping covers the complete
        // group.
        DeviceBoxG truncator = createTruncator(top);
        ctable.setGrouping(group, truncator);
        ctable.setVerticalAlignment(truncator,
            Gadget.Alignment.TOP);
    }


    /**
     * Keeps one logical gadget per host resource. On first sight it builds the gadget, adds the
     * physical devices behind it, and sets an unknown-style icon when they are not found. A later
     * visible guest that reaches a gadget first made for a hidden guest adds it to the column and
     * re-runs addPhysicalDevices, so the physical models are forced visible. The
     * virtual-to-logical association is always recorded.
     */
    private void addLogicalGadget(VmDeviceBoxG virtualGadget, 
        VsVmIODevice device, int colorId, boolean visible)
    {
        String hostResource = device.getHostResource();
        VmDeviceBoxG logicalGadget = logicalGadgetMap.get(hostResource);
        if(logicalGadget == null)
        {
            // The id is used and then incremented, so gadgets are named in order: vm_sv_log0,
            // vm_sv_log1, and so on.
            String childName = new StringBuilder("vm_sv_log").append(logicalId++).toString();
            Context     context         = getContext();
            // The label shows the short description for the host resource type on the first line
            // and the host resource string on the second.
            StringG     label           = new StringG(context, null,
                getKeyedString(physDeviceShortDescrKeys, 
                device.getHostResourceType()));
            label.addLineBreak();
            label.append(hostResource);
            LinkG       commands        = new LinkG(context, 
                childName + "_filter", 
                FocusActionView.createDeviceGadgetFocus(context, childName,
                hostResource));
            // The color comes from whichever guest device reached this resource first; later
            // devices with another color id reuse the gadget unchanged.
            logicalGadget         = new VmDeviceBoxG(context, childName, 
                colorId, (StatusIconG.StatusType)null, label, null, commands, (Gadget)null, null, false, null, null);
            logicalGadgetMap.put(hostResource, logicalGadget);

            if(visible){
                logicalGadgets.add(logicalGadget);
            }
            ctable.setLineID(logicalGadget, colorId);
            // No guest workload or hardware path is passed, and isStarted is true, because a
            // shared logical resource is not tied to one guest's meter.
            boolean foundResource = addPhysicalDevices(logicalGadget, device, colorId, visible, 
                null, null, true);
            // A false result from addPhysicalDevices selects the unknown icon, whose alt text
            // names the host resource.
            logicalGadget.setSubtypeIcon(createPhysDeviceIcon(
                childName, device, !foundResource));
        }
        else if(visible && !logicalGadgets.contains(logicalGadget))
        {
            // Forces the physical models behind this gadget visible now that a visible guest uses
            // the gadget.
            logicalGadgets.add(logicalGadget);
            addPhysicalDevices(logicalGadget, device, colorId, visible, null, null, true);
        }
        // Runs on every path, so each guest device gets its own line to the shared gadget.
        addAssociation(virtualGadget, logicalGadget);
    }

    /**
     * Turns each recorded model into a gadget, then, only when adapters are shown, links mirrors.
     * Mirror lists are set only in the adapter branch of addStorageDevice, and
     * addMirrorAssociations needs physicalGadgetMap to be complete, hence this second pass.
     */
    private void createPhysicalGadgets(){
      for(PhysicalDevice device : physDevices){
            createPhysicalGadget(device);
          }

        if(showHba()){

          // link the mirrors of each device and of its children
           for(PhysicalDevice device : physDevices){
             addMirrorAssociations(device);
             List<PhysicalDevice> children = device.getChildren();
              // Devices that are not adapters may have no child list; they can still be mirrors,
              // handled by the call above.
              if (children == null)
                continue;

             for(PhysicalDevice child : children){
               addMirrorAssociations(child);
             }
          }
        }
      }

    /**
     * An adapter becomes a top gadget with one child row per child device, grouped under a
     * truncator. Any other device becomes a standalone gadget. Each gadget is stored in
     * physicalGadgetMap and given lines from the gadgets recorded as its connections.
     */
    private void createPhysicalGadget(PhysicalDevice device){
        if(device.isAdapter()){
            VmDeviceBoxG physGadget = createPhysicalAdapterGadget(device);
            if(device.isVisible()){
                physicalGadgets.add(physGadget);
            }
            physicalGadgetMap.put(device, physGadget);

            List<PhysicalDevice> children = device.getChildren();
            // The capacity counts the adapter row plus one row per child.
            List<Gadget> group = new ArrayList<Gadget>(children.size() + 1);
            group.add(physGadget);

            Iterator<PhysicalDevice> iter = children.iterator();
            while(iter.hasNext()){
                PhysicalDevice childDevice = iter.next();
                // The last-child flag comes from the iterator, matching how guest rows are closed.
                VmDeviceBoxG childGadget =
                    createPhysicalDeviceGadget(childDevice, physGadget, !iter.hasNext());
                    if(childDevice.isVisible()){
                        physicalGadgets.add(childGadget);
                    }
                physicalGadgetMap.put(childDevice, childGadget);
                ctable.setLineID(childGadget, childDevice.getColorId());
                group.add(childGadget);
                // Lines are drawn from each recorded connection, such as a logical or virtual
                // gadget, to this physical row.
                addAssociations(childGadget, childDevice);
            }
                // truncator gadget
            DeviceBoxG truncator = createTruncator(physGadget);
            ctable.setGrouping(group, truncator);
            ctable.setVerticalAlignment(truncator, 
                Gadget.Alignment.TOP);
            // The adapter row also gets lines from its own recorded connections, if any.
            addAssociations(physGadget, device);
        } else {
            VmDeviceBoxG gadget = 
                createPhysicalDeviceGadget(device, null, false);
                if(device.isVisible()){
                    physicalGadgets.add(gadget);
                 }
            physicalGadgetMap.put(device, gadget);
            ctable.setLineID(gadget, device.getColorId());
            addAssociations(gadget, device);
        }
    }

    /**
     * The gadget is named "vm_sv_padapt_" followed by the adapter id. Each entry of getLabels
     * becomes its own line, and the first entry also serves as the focus label, so the labels
     * array must not be empty.
     */
    private VmDeviceBoxG createPhysicalAdapterGadget(PhysicalDevice adapter){
        Context  context = getContext();
        StringBuilder childName = new StringBuilder("vm_sv_padapt_");
        childName.append(adapter.getId());

        StringBuilder childNameLayoutName = new StringBuilder(childName);
        childNameLayoutName.append("lbllo");
        StringBuilder childNameIconName = new StringBuilder(childName);
        childNameIconName.append("icon");

        String[] labelText    = adapter.getLabels();
        LayoutG labelLayout = new LayoutG(context, 
          childNameLayoutName.toString(), 1);
        StringG label = new StringG(context, null, labelText[0]);
        for (int i = 1; i < labelText.length; i++)
        {
           label.addLineBreak();
           label.append(labelText[i]);
        }
        labelLayout.setCell(0, 0, label);
        // nowrap keeps each label line on one row.
        labelLayout.addCellAttr(0, 0, "nowrap", "nowrap");
        IconG icon = new VmIconG(context, 
          childNameIconName.toString(), adapter.getIcon());

        // The focus target is built with VmDeviceBoxG.getTopName, matching the name the top gadget
        // gets from createTop.
        LinkG commands = new LinkG(context, 
          childName + "_filter",
          FocusActionView.createDeviceGadgetFocus(context,
          VmDeviceBoxG.getTopName(childName.toString()), labelText[0]));

        VmDeviceBoxG pAdapterGadget = VmDeviceBoxG.createTop(
            context, childName.toString(), adapter.getColorId(), null, 
            labelLayout, icon, commands, (Gadget)null, false, null, null);
        ctable.setVerticalAlignment(pAdapterGadget,
            Gadget.Alignment.BOTTOM);

        return pAdapterGadget;
    }

    /**
     * Builds a physical row either standalone, when top is null, or as a child row of an adapter.
     * The label comes from getLabels, the icon is given alt text when the device has any, and the
     * meter reads the primary workload with the alternate as fallback data.
     */
    private VmDeviceBoxG createPhysicalDeviceGadget(PhysicalDevice device,
            VmDeviceBoxG top, boolean isLastChild)
    {
        Context             context         = getContext();
        StringBuilder childName = new StringBuilder();
        // physId is shared by standalone and child rows, so every physical row name is unique
        // across adapters.
        childName.append("vm_sv_phys_").append(physId++);

        String[]  labelText    = device.getLabels();

        StringBuilder layoutName = new StringBuilder(childName).append("lbllo");
        LayoutG labelLayout = new LayoutG(context, layoutName.toString(), 1);
        StringG label = new StringG(context, null, labelText[0]);
        for (int i = 1; i < labelText.length; i++)
        {
            label.addLineBreak();
            label.append(labelText[i]);
        }
        labelLayout.setCell(0, 0, label);
        labelLayout.addCellAttr(0, 0, "nowrap", "nowrap");

        String altText = device.getIconAltText();
        StringBuilder iconName = new StringBuilder(childName).append("icon");

        IconG iconGadget;
        // The two-argument VmIconG constructor is used when the device has no alt text.
        if(altText == null){
            iconGadget = new VmIconG(context, iconName.toString(), 
              device.getIcon());
        }else{
            iconGadget = new VmIconG(context, iconName.toString(), 
              device.getIcon(), altText);
        }

        // The meter gets both the primary source (usually the pman workload) and the alternate
        // (the guest workload, or null when the guest was not started), and it is enabled
        // according to the device's own flag.
        UtilizationMeterG meter = new StorageDeviceMeterG(context,
            new StringBuilder(childName.toString()).append("_meter_").toString(),
            device.getUtilizationWorkload(), device.getUtilizationHwpath(),
            device.getAltUtilizationWorkload(), device.getAltUtilizationHwpath(),
            meterWidth, meterHeight, false, device.isMeterEnabled());

        // For the common labels {description, path}, the flyover shows the path; a single-entry
        // label falls back to the description.
        String focusFlyoverLabel = labelText.length > 1 ? labelText[1] : labelText[0];

        VmDeviceBoxG physGadget;
        String filterName = new StringBuilder(childName)
            .append("_filter").toString();
        // Standalone rows get a plain name as their focus target; child rows must be addressed
        // through top.getChildName.
        if (top == null)
        {
            LinkG       commands        = new LinkG(context, filterName,
                FocusActionView.createDeviceGadgetFocus(context, childName.toString(),
                    focusFlyoverLabel));
            physGadget = new VmDeviceBoxG(
                context, childName.toString(), 
                device.getColorId(), null, labelLayout, null, 
                commands, meter, iconGadget, false, null, null);
        }
        else
        {
            LinkG       commands        = new LinkG(context, filterName,
                FocusActionView.createDeviceGadgetFocus(context, top.getChildName(childName.toString()),
	        focusFlyoverLabel));
            physGadget = top.createChildRow(childName.toString(),
                device.getColorId(),
                null, labelLayout, iconGadget, commands, meter, false, isLastChild);
        }
        return physGadget;
    }

    /**
     * Chains a device to its mirrors: device D with mirrors [M1, M2] gives the associations D to
     * M1 and M1 to M2. Every link uses one new color id derived from D's color. A mirror without a
     * gadget is skipped, and the chain continues from the last gadget found.
     */
    private void addMirrorAssociations(PhysicalDevice device){
        List<PhysicalDevice> mirrors = device.getMirrors();
        if(mirrors == null){
            return;
        }

        VmDeviceBoxG source = physicalGadgetMap.get(device);
        if (source == null)
          return;
        // One id is reserved for the whole chain, so all mirror lines of a device match.
        int colorId = getNextMatchingColorId(device.getColorId());
        Iterator<PhysicalDevice> iter = mirrors.iterator();
        while(iter.hasNext()){
            PhysicalDevice mirror = iter.next();
            VmDeviceBoxG target = physicalGadgetMap.get(mirror);
            if ( target == null )
              continue;
            addAssociation(source, target);
            ctable.setLineID(source, target, colorId);
            // Moving the source along gives a chain rather than a star of lines from D.
            source = target;
        }
    }

    /**
     * Each recorded connection of the model becomes a source whose line points at this gadget.
     */
    private void addAssociations(VmDeviceBoxG gadget, PhysicalDevice device){
        for(VmDeviceBoxG assoc : device.getConnections()){
            addAssociation(assoc, gadget);
        }
    }

    /**
     * Records src to target unless target to src is already present, so a pair reached from both
     * ends is drawn once. Only that reverse pair is checked, and the source's list is created even
     * when nothing is added.
     */
    private void addAssociation(VmDeviceBoxG src, VmDeviceBoxG target){
        List<VmDeviceBoxG> childAssociationsSource = 
           associations.get(src);
        List<VmDeviceBoxG> childAssociationsTarget = 
           associations.get(target);
        boolean found = false;
        if( childAssociationsTarget!= null){
           found = childAssociationsTarget.contains(src);
        }

        if(childAssociationsSource == null)
        {
            // Most gadgets have one or two targets, hence the small initial capacity.
            childAssociationsSource = new ArrayList<VmDeviceBoxG>(2);
            associations.put(src, childAssociationsSource);
        }
        if(!found)
        {
           childAssociationsSource.add(target);
        }

    }

    // Add the host devices behind a gadget.  visible is whether to
    // display them or not.  Returns false when the host resource
    // could not be found.
    private boolean addPhysicalDevices(VmDeviceBoxG gadget,
                   VsVmIODevice device,
                   int colorId,
                   boolean visible,
                   VsWorkload workload,
                   String guestHwpath,
                   boolean isStarted)
    {
        // Host resource types not listed in the switch add nothing and still report true.
        boolean foundResource = true;
        // Add physical hardware, as possible, underneath
        switch(device.getHostResourceType())
        {
            // These types resolve a device file and look it up among the host's disks, tapes and
            // changers.
            case 2 :
            case 3 :
            case 4 :
            case 14 :
            case 17 :
                foundResource = addDeviceFromPath(gadget, device, workload, guestHwpath , colorId, visible, isStarted);
                break;

            // logical volume
            case 6 :
                // A null result means neither volume manager knows the volume, so the logical
                // gadget is marked as not found.
                Collection<VsDiskDevice> diskDevices = 
                  getDevicesInLogicalVolume(device.getHostResource());
                if(diskDevices != null){
                    addStorageDevices(gadget, 
                        diskDevices, colorId, visible);
                }else{
                    foundResource = false;
                }
                break;
        }
        return foundResource;
    }

    /**
     * Each disk of the volume group is added with no path, no guest workload, the disk icon and
     * isStarted set to true, so no guest meter becomes the alternate.
     */
    private void addStorageDevices(VmDeviceBoxG logicalGadget, 
                                   Collection<VsDiskDevice> diskDevices, 
                                   int colorId,
                                   boolean visible){
        for (VsDiskDevice disk : diskDevices)
        {
            addStorageDevice(logicalGadget, disk,  null, null , null,  
              VmIconG.Type.DISK, colorId, visible, true);
        }
      }

    /**
     * With adapter cards and the HBA box selected, the disk is drawn as a child of each of its
     * cards, plus an agile model when it has agile files. One representation is chosen as
     * connected, and the rest become its mirrors. Otherwise a single model keyed by the device
     * path is connected directly. A null path means no specific device file was requested.
     */
    private void addStorageDevice(VmDeviceBoxG logicalGadget, 
                                  VsDiskDevice device, 
                                  String path,
                                  VsWorkload guestWorkload,
                                  String guestUtilHwpath,
                                  VmIconG.Type icon, 
                                  int colorId, 
                                  boolean visible,
                                  boolean isStarted){

        // cards must not be null; an empty list also selects the direct branch.
        List<VsPciStorageDevice> cards = device.getAdaptors();

        if(!cards.isEmpty() && showHba())
        {
            // connect to the physical storage device
            boolean first = true;
            // Collects every representation of this disk other than the connected one; they are
            // attached to it at the end.
            ArrayList<PhysicalDevice> mirrors = new ArrayList<PhysicalDevice>();
            PhysicalDevice connected = null;

            // Indexed in step with cards, so the array needs at least as many entries as there are
            // cards.
            String[] diskHwPaths = device.getHwPaths();

            // The agile model uses the passthrough agile file when path is a passthrough device
            // file, and the character agile file otherwise. It is keyed by that path, so all
            // guests share it, and its meter uses the pman workload at the LUN hardware path.
            if(device.containsAgileDeviceFiles()){
                String agilePath = VsDiskDevice.isPassthroughDsf(path) ? 
                     device.getAgilePassthroughDeviceFile(): 
                     device.getAgileCharDeviceFile();
                PhysicalDevice physDevice = physDeviceMap.get(agilePath);
                if(physDevice == null){
                    physDevice = new PhysicalDevice(device, agilePath, colorId,
                        pmanWorkload, device.getLunHwPath(), true);
                    // the agile device is set up
                    // to always use the pman workload

                    VsWorkload altWorkload = guestWorkload;
                    String     altUtilHwpath = guestUtilHwpath;
                    // A guest that is not started gives no alternate meter source.
                    if(! isStarted)
                    {
                       altWorkload = null;
                       altUtilHwpath = null;
                    }
                    physDevice.setAltUtilizationWorkload(altWorkload);
                    physDevice.setAltUtilizationHwpath(altUtilHwpath);

                    physDevice.forceVisible(visible);
                    physDevices.add(physDevice);
                    physDeviceMap.put(agilePath, physDevice);
                }
                // When the guest asked for a different file, the agile model becomes a mirror.
                // When path is null or equal to the agile path, the agile model is connected, and
                // first is cleared so that no card is auto-connected below.
                if(path != null && ! path.equals(agilePath)){
                    mirrors.add(physDevice);
                }else{
                    connected = physDevice;
                    physDevice.addConnection(logicalGadget);
                    first = false;
                }
            }

            int cardIndex = 0;
            for(VsPciStorageDevice card : cards){
                String diskHwPath = diskHwPaths[cardIndex];
                // find the device adapter
                String cardHwPath = card.getHwPath();
                // Adapters are keyed by card hardware path and always get BASE_COLOR, so every
                // disk on a card shares one adapter row.
                PhysicalDevice physAdapter = physDeviceMap.get(cardHwPath);
                if(physAdapter == null){
                    physAdapter = new PhysicalDevice(card);
                    physAdapter.setColorId(BASE_COLOR);
                    physDeviceMap.put(cardHwPath, physAdapter);
                    physDevices.add(physAdapter);
                }
                // even if it was visible before, force reset as may be different
                physAdapter.forceVisible(visible);
                String pathForThisCard = null;
                boolean connectIt = false;

                // With a path, a card is connected when its cdsf or ptsf matches the path, or when
                // the path ends in "/" plus the card's device file; for example, device file "d1"
                // matches "/dev/rdsk/d1". With no path, only the first card connects, and only if
                // the agile model has not already been connected.
                if (path != null)
                {
                    if(device.containsCdsf(card.getHwPath(), path) || device.containsPtsf(card.getHwPath(), path) ) {
                        pathForThisCard = path;
                        connectIt = true;
                    } else {
                        String dsf = device.getDsf(cardHwPath);
                        if (null != dsf && path.endsWith("/" + dsf)) {
                            pathForThisCard = path;
                            connectIt = true;
                        }
                    }
                }
                else if (first)
                {
                    connectIt = true;
                    first = false;
                }
                // As for the agile model, a guest that is not started gives no alternate meter
                // source.
                VsWorkload altWorkload = guestWorkload;
                String     altUtilHwpath = guestUtilHwpath;
                if(! isStarted)
                  {
                     altWorkload = null;
                     altUtilHwpath = null;
                  }
                // addChild returns the per-card model. These models live under their adapter and
                // are not added to physDevices themselves.
                PhysicalDevice physDisk = physAdapter.addChild(
                    device, pathForThisCard, icon, 
                    colorId, pmanWorkload, diskHwPath,
                    altWorkload, altUtilHwpath, visible, true);
                // The first connected card model becomes the connected device, unless the agile
                // model already took that role; later connected cards still get a line but are
                // counted as mirrors.
                if(connectIt)
                {
                    if (connected == null)
                      connected = physDisk;
                    physDisk.addConnection(logicalGadget);
                }
                if(physDisk != connected)
                {
                    mirrors.add(physDisk);
                }
                cardIndex++;
            }
            // When no representation was connected, for example when a path matched no card, the
            // mirrors are dropped.
            if ( connected != null )
              connected.setMirrors(mirrors);
        }
        else
        {
            // connect directly to the disk
            if(path == null){
                // With no specific file requested, the disk's first character device file is used
                // as its key and label.
                path = device.getFirstCharDsf();
            }
            // The model is created once per path, with the pman workload at the first hardware
            // path as its meter source. The guest alternate is set only when the first caller's
            // guest was started. Visibility is forced and a connection is added on every call.
            PhysicalDevice physDevice = physDeviceMap.get(path);
            if(physDevice==null){
                String[] labels =
                { device.getDescription(), path };
                physDevice = new PhysicalDevice(path, labels,
                        icon, colorId );

                // meter uses the pman workload; the guest workload
                // is the alternative
                physDevice.setUtilizationWorkload(pmanWorkload);
                physDevice.setUtilizationHwpath(device.getFirstHwPath());

                if (isStarted)
                {
                    physDevice.setAltUtilizationWorkload(guestWorkload);
                    physDevice.setAltUtilizationHwpath(guestUtilHwpath);
                }
                physDeviceMap.put(path, physDevice);
                physDevices.add(physDevice);
            }
            physDevice.forceVisible(visible);
            physDevice.addConnection(logicalGadget);
        }
    }

    /**
     * Requires a non-null pman; getDevicesInLogicalVolume checks this before it calls here.
     * Returns null for an unknown group.
     */
    private Set<VsDiskDevice> getDevicesInVolumeGroup(String vgname) {
        Map<String, Set<VsDiskDevice>> disks = pman.getVgDiskMap();
        return disks.get(vgname);
    }

    /**
     * Resolves the device file for the guest device, then looks it up in the disk, tape and
     * changer maps in that order. A match goes through addStorageDevice; no match creates or
     * reuses a placeholder model with an unknown icon and returns false.
     */
    private boolean addDeviceFromPath(VmDeviceBoxG gadget,
                   VsVmIODevice  device,
                   VsWorkload guestWorkload,
                   String guestUtilHwpath,
                   int colorId,
                   boolean visible,
                   boolean isStarted)
    {
        String dsf = "";

        // the host resource is an alias; resolve its agile device file
        if(device.getHostResourceType() == 17){

           String alias = device.getHostResource();
           // For this type, the agile device file reported by pman replaces the host resource as
           // the lookup key.
           dsf = pman.getDeviceAgileDSF(alias);
        }else{

          dsf = device.getHostResource();
        }
        boolean foundResource = true;

        VsDiskDevice storageDevice = null;

        // The tape and changer maps are assigned to a VsDiskDevice variable, so their value types
        // are subtypes of VsDiskDevice; the first map that holds the key wins.
        if (pman != null)
        {
            storageDevice = diskMap.get(dsf);
            if ( storageDevice == null )
            {
                storageDevice = tapeMap.get(dsf);
            }
            if ( storageDevice == null )
            {
                storageDevice = chgrMap.get(dsf);
            }
        }
        if ( storageDevice != null )
        {
            // The resolved file is passed as the path, so addStorageDevice connects the card or
            // agile representation that matches it.
            addStorageDevice(gadget, storageDevice,
                dsf, guestWorkload, guestUtilHwpath, 
                getPhysDeviceIcon(device, storageDevice, false), 
                    colorId, visible, isStarted);
        }
        else
        {
            PhysicalDevice physDevice = physDeviceMap.get(dsf);
            // The placeholder meters the guest workload only while the guest is started, and its
            // icon alt text names the host resource that could not be found.
            if(physDevice==null)
            {
                String[] labels =
                { getPhysDeviceDescription(device), dsf };
                physDevice = new PhysicalDevice(dsf, labels,
                    getPhysDeviceIcon(device, true), colorId);
                physDevice.setUtilizationWorkload(guestWorkload);

                physDevice.setUtilizationHwpath(guestUtilHwpath);
                physDevice.setMeterEnabled(isStarted);
                physDevice.setIconAltText(MessageFormat.format(
                    bundle.getString("Storage.NoDeviceIcon.fmt"),
                    device.getHostResource()));
                physDeviceMap.put(dsf, physDevice);
                physDevices.add(physDevice);
            }
            physDevice.forceVisible(visible);
            physDevice.addConnection(gadget);

            // the device was not found on the host
           foundResource = false;
        }
        return foundResource;
    }


    /**
     * Guest device type 2 counts as storage only on adapter types 2 to 8. Types 3, 4, 5, 8 and 9
     * always count, and any other type does not.
     */
    private boolean isAStorageDevice(VsVmIODevice device)
    {
        boolean result = false;

        switch(device.getGuestDeviceType())
        {
            case 2:
                // only a storage device on one of these adapter types
                switch(device.getGuestAdapterType()){
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        result = true;
                        break;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:

                result = true;
                break;
        }

        return result;
    }

    /**
     * Host resource types 6, 8 and 13 go through addLogicalGadget; every other type connects
     * straight to physical devices.
     */
    private boolean isALogicalDevice(VsVmIODevice device)
    {
        boolean result = false;

        switch(device.getHostResourceType())
        {
            case 6 :
            case 8 :
            case 13 :
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Picks the icon by host resource type; useUnknown selects the matching unknown variant. For
     * type 2, a disk with SCSI type 5 gets DVD and any other disk gets DISK, while no disk data
     * falls back to the guest device icon. Types 14 and 17 also use the guest device icon, and
     * unlisted types get DISK.
     */
    protected static VmIconG.Type getPhysDeviceIcon(VsVmIODevice device, VsDiskDevice disk, boolean useUnknown)
    {
        VmIconG.Type icon;

        switch(device.getHostResourceType())
        {
            case 2 :
                if(disk != null)
                {
                    if(disk.getScsiType() == 5)
                    {
                        icon = (useUnknown ? VmIconG.Type.DVD_UNKNOWN
                            : VmIconG.Type.DVD);
                    }
                    else
                    {
                        icon = (useUnknown ? VmIconG.Type.DISK_UNKNOWN
                            : VmIconG.Type.DISK);
                    }
                }
                else
                {
                    // no host disk data; use the guest device type
                    icon = getVirtDeviceIcon(device, useUnknown);
                }
                break;
            case 4 :
                icon = (useUnknown ? VmIconG.Type.TAPE_UNKNOWN 
                    : VmIconG.Type.TAPE);
                break;
            case 3 :
                icon = (useUnknown ? VmIconG.Type.DVD_UNKNOWN
                    : VmIconG.Type.DVD);
                break;
            case 17 :
                // get device info from the guest device type
                icon = getVirtDeviceIcon(device, useUnknown);
                break;
            case 14 :
                // get device info from the guest device type
                icon = getVirtDeviceIcon(device, useUnknown);
                break;
            case 8 :
                icon = (useUnknown ? VmIconG.Type.FILE_UNKNOWN 
                    : VmIconG.Type.FILE);
                break;
            case 13 :
                icon = (useUnknown ? VmIconG.Type.DIR_UNKNOWN 
                    : VmIconG.Type.DIR);
                break;
            default :
                icon = (useUnknown ? VmIconG.Type.DISK_UNKNOWN
                    : VmIconG.Type.DISK);
                break;
        }
        return icon;
    }

    /**
     * Passes no disk data, so host type 2 falls back to the guest device icon.
     */
    private static VmIconG.Type getPhysDeviceIcon(VsVmIODevice device, boolean useUnknownVersion)
    {
        return getPhysDeviceIcon(device, null, useUnknownVersion);
    }

    /**
     * Host types 14 and 17 use the guest device description; every other type uses the text keyed
     * by the host type.
     */
    private String getPhysDeviceDescription(VsVmIODevice device){

        int physType = device.getHostResourceType();
        String result;
        switch(physType){
            // get more descriptive info
            case 14:
            case 17:

            result = getVirtDeviceDescription(device);
            break;

            default:
             result = getKeyedString(physDeviceDescrKeys, physType);
        }
        return result;
    }

    /**
     * The unknown variant's alt text is the NoDeviceIcon message with the host resource inserted;
     * otherwise it is the physical description. The name adds "_type" to the child name.
     */
    private IconG createPhysDeviceIcon(String childName, VsVmIODevice device, boolean useUnknownVersion)
    {
        Context context = getContext();
        String altText;
        if( useUnknownVersion){
          Object[] args = {device.getHostResource()};
          altText = MessageFormat.format( bundle.getString( "Storage.NoDeviceIcon.fmt" ), args);
        }else{

          altText = getPhysDeviceDescription(device);
        }
        IconG diskIcon = new VmIconG(context, new StringBuilder(childName).append("_type").toString(),
            getPhysDeviceIcon(device, useUnknownVersion), altText);
        return diskIcon;
    }

    /**
     * Guest device types 4, 9, 5 and 8 get their own icons, and every other type gets DISK; the
     * flag selects the unknown variants.
     */
    private static VmIconG.Type getVirtDeviceIcon(VsVmIODevice device, boolean useUnknownVersion)
    {
        VmIconG.Type icon;
        switch(device.getGuestDeviceType())
        {
            case 4 :
                icon = (useUnknownVersion ? VmIconG.Type.TAPE_UNKNOWN
                    : VmIconG.Type.TAPE);
                break;
            case 9 :
                icon = (useUnknownVersion ? VmIconG.Type.CHANGER_UNKNOWN
                    : VmIconG.Type.CHANGER);
                break;
            case 5 :
                icon = (useUnknownVersion ? VmIconG.Type.DVD_UNKNOWN
                    : VmIconG.Type.DVD);
                break;
            case 8 :
                icon = (useUnknownVersion ? VmIconG.Type.BURNER_UNKNOWN
                    : VmIconG.Type.BURNER);
                break;
         default : // disk icon catches multiple cases
                icon = (useUnknownVersion ? VmIconG.Type.DISK_UNKNOWN
                    : VmIconG.Type.DISK);
                break;
         }
        return icon;
    }

    private String getVirtDeviceDescription(VsVmIODevice device)
    {
        int virtType = device.getGuestDeviceType();
        return getKeyedString(virtDeviceDescrKeys, virtType);
    }

    private String getAdapterDescription(VsVmIODevice device)
    {
        int virtType = device.getGuestAdapterType();
        return getKeyedString(adapterDescrKeys, virtType);
    }

    /**
     * For example, bus 0, device 3 and target 1 give "bus 0, dev 3, tgt 1", with non-breaking
     * spaces so that the string does not wrap.
     */
    private String getAdapterParameterString(VsVmIODevice device){

      StringBuilder addr = new StringBuilder("bus");
      addr.append("\u00A0");
      addr.append(device.getGuestBus());
      addr.append(",");
      addr.append("\u00A0");
      addr.append("dev");
      addr.append("\u00A0");
      addr.append(device.getGuestDeviceID());
      addr.append(",");
      addr.append("\u00A0");
      addr.append("tgt");
      addr.append("\u00A0");
      addr.append(device.getGuestTarget());

      return addr.toString();
    }

    private IconG createVirtDeviceIcon(String childName,
                                       VsVmIODevice device)
    {
        IconG diskIcon = new VmIconG(getContext(),
             new StringBuilder(childName).append("_type").toString(),
            getVirtDeviceIcon(device, false), getVirtDeviceDescription(device));
        return diskIcon;
    }

    /**
     * Host type 6 is keyed by volume group, so "/dev/vg01/lvol1" and "/dev/vg01/lvol2" both use
     * key "vg01" and share a color; every other type is keyed by its host resource string.
     */
    private int getColorId(VsVmIODevice device)
    {
        String key;

        switch(device.getHostResourceType())
        {
            // logical volumes share the color of their volume group
            case 6 :
                key = getVolumeGroup(device.getHostResource());
                break;
            default :
                key = device.getHostResource();
                break;
        }

        return getColorId( key );
    }

    /**
     * A new key takes the next free id, skipping any already reserved. For example, the first key
     * gets 2 and the next 3; if 4 was already taken for a mirror chain, the third key gets 5. A
     * known key returns its stored id.
     */
    private int getColorId( String key )
    {
        Integer colorId = colorIdMap.get(key);
        if(colorId == null){
            do {
                colorId = Integer.valueOf(nextColorId++);
            } while (colorIdSet.contains(colorId));
            colorIdSet.add(colorId);
            colorIdMap.put(key,colorId);
        }
        return colorId;
    }

    /**
     * Asks the table for the next line id that matches lineId, repeating until the id is not in
     * colorIdSet, and reserves the result. The local nextColorId shadows the field, so the field
     * counter is unchanged.
     */
    private int getNextMatchingColorId(int lineId){
       int nextColorId = lineId;
       Integer colorId;
       do {
            nextColorId = ConnectionTableG.getNextMatchingLineId(nextColorId);
            colorId = Integer.valueOf(nextColorId);
        } while (colorIdSet.contains(colorId));
            colorIdSet.add(colorId);
       return nextColorId;
     }


     /**
      * Built on first use and then reused. It maps each logical volume's character device file to
      * its disk group name with "/dev/" removed, for example "/dev/dg1" to "dg1".
      */
     private Map<String, String> vxvmLvMap = null;
     private String getVxvmVgForDeviceFile(String dsf){
        if(vxvmLvMap == null){
            List<VsVxvmLogicalVolume> lvols = pman.getVxvmLogicalVolumes();
            // Sized at twice the volume count so that the default load factor does not force a
            // resize.
            vxvmLvMap = new HashMap<String, String>(2 * lvols.size());
            for(VsVxvmLogicalVolume lvol: lvols){
                String vgname = lvol.getDiskGroupName().replace(DEV_DIR, EMPTY_STR);
                String cdsf = lvol.getCharDeviceFile();
                vxvmLvMap.put(cdsf, vgname);
             }
         }
         return vxvmLvMap.get(dsf);
     }

     /**
      * Built in the same way as vxvmLvMap, but from pman's LVM logical volumes and their volume
      * group names.
      */
     private Map<String, String> lvmLvMap = null;
     private String getLvmVgForDeviceFile(String dsf){
        if(lvmLvMap == null){
            List<VsLogicalVolume> lvols = pman.getLvmLogicalVolumes();
            lvmLvMap = new HashMap<String, String>(2 * lvols.size());
            for(VsLogicalVolume lvol: lvols){
                String vgname = lvol.getVolumeGroupName().replace(DEV_DIR, EMPTY_STR);
                String cdsf = lvol.getCharDeviceFile();
                lvmLvMap.put(cdsf, vgname);
             }
         }
         return lvmLvMap.get(dsf);
     }

     /**
      * Treats null and "" alike, so a missing group and an empty group name both count as no
      * group.
      */
     protected boolean isEmpty(String s){
        return s == null || s.length() == 0;
    }

    /**
     * Tries the vxvm disk groups first and falls back to LVM volume groups, then returns that
     * group's disks. Returns null when the path or pman is null or when neither manager knows the
     * volume.
     */
    protected Collection<VsDiskDevice> getDevicesInLogicalVolume(String lvolPath)
    {
        if (lvolPath == null || pman == null)
        {
            return null;
        }

        // assume we're in vxvm terms and vg means vxvm disk group
        // get lv path for this device
        String vgname = getVxvmVgForDeviceFile(lvolPath);

        if (vgname == null)
        {
            // assume we're in lvm terms and vg means lvm volume group
            // get lv path for this device
            vgname = getLvmVgForDeviceFile(lvolPath);
        }

        if (! isEmpty(vgname))
        {
            //get devices for disk group
            return getDevicesInVolumeGroup(vgname);
        }
        else
        {
            // no volume group found
            return null;
        }
    }

    /**
     * Returns the segment after "/dev/"; for example, "/dev/vg01/lvol1" gives "vg01". A path
     * without the prefix, or no longer than 5 characters, gives the empty string.
     */
    protected String getVolumeGroup(String path)
    {
        String vg = EMPTY_STR;

        // expects a path of the form /dev/<vg>/<lvol>
        if (path.startsWith(DEV_DIR) && path.length() > 5)
        {
            vg = path.substring(5, path.indexOf('/', 5));
        }
        return vg;
    }
  /**
   * Builds a string of the form "0/bus/device/function.target.lun"; the same string is passed to
   * the child meter and as the alternate hardware path of the physical devices.
   */
  protected String getGuestHwPath(VsVmIODevice device){

        StringBuilder hwPath = new StringBuilder("0");
        hwPath.append("/").append(device.getGuestBus())
              .append("/")
              .append(device.getGuestDeviceID())
              .append("/").append(device.getGuestFunction())
              .append(".").append(device.getGuestTarget())
              .append(".").append(device.getGuestLUN());
        return hwPath.toString();
    }

    /**
     * The ellipsis icon is named after the gadget with "_ellipsis" appended, and createBottom on
     * the gadget yields the closing row that setGrouping ties to the group.
     */
    private DeviceBoxG createTruncator(VmDeviceBoxG gadget)
    {
        VmIconG contents = new VmIconG(getContext(),
            new StringBuilder(gadget.getName()).append("_ellipsis").toString(),
            VmIconG.Type.VELLIPSIS);
        return gadget.createBottom(contents);
    }
}
