/*
 * Declares the VM attribute constants, each an instance of this class built by the private
 * constructor from a name, a null strategy, a value class and an optional collector. Building a
 * constant registers its collector in VsAttributeCollectorMap when one is given, and appends the
 * constant to a static list, so loading the class fills that list in declaration order.
 * getVmAttributes hands out that list. Because static initializers run top to bottom, the list
 * must be created before the first constant is declared.
 */
package com.hp.vse.vm.datamgr;

import com.hp.vse.datamgr.datacollector.VsAttributeCollectorMap;
import com.hp.vse.datamgr.datacollector.VsCollector_t;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.vm.datamgr.datacollector.VmCollector_t;

import java.util.ArrayList;
import java.util.Collection;

public class VmContainerAttribute_t extends VsContainerAttribute_t {
    /**
     * A fixed serialVersionUID keeps serialized forms of these attributes readable after the class
     * changes, as long as this value is left alone.
     */
    private static final long serialVersionUID = 3217220538623418490L;

    /**
     * This field must stay above every constant: each constructor call appends to it, and if it
     * were declared lower it would still be null when the first constant is built, and class
     * loading would fail. The 80 is only the starting capacity; the ArrayList grows if more
     * constants are added. Only this class can call the private constructor, so after class
     * initialization the list holds exactly the constants declared here.
     */
    private static Collection<VmContainerAttribute_t> attrs = new ArrayList<>(80);

    /*
     * Memory Attributes
     */
    public static final VsAttribute_t RESERVED_MEM_SIZE = new VmContainerAttribute_t("Reserved_Mem_Size",
            null, Integer.class, null);
    /**
     * Unlike RESERVED_MEM_SIZE just above, which passes a null collector and so is never entered
     * into VsAttributeCollectorMap, this one is bound to the VM collector; both still land in the
     * attrs list.
     */
    public static final VsAttribute_t MEM_AVAIL = new VmContainerAttribute_t("Mem_Avail", null,
            Long.class, VmCollector_t.VM);

    /**
     * This Boolean and the three String attributes after it describe the external controller, and
     * all come from the VM collector.
     */
    public static final VsAttribute_t HPVM_HAS_EXTERNAL_CONTROLLER = new VmContainerAttribute_t("HasExternalController", null,
        Boolean.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_EXTERNAL_CONTROLLER_NAME = new VmContainerAttribute_t("ExternalControllerName", null,
        String.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_EXTERNAL_CONTROLLER_HOSTNAME = new VmContainerAttribute_t("ExternalControllerHostname", null,
        String.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_EXTERNAL_CONTROLLER_URL = new VmContainerAttribute_t("ExternalControllerURL", null,
        String.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_VERSION = new VmContainerAttribute_t("HpvmVersion", null,
            String.class, VmCollector_t.VM);
    
    /*
     * VSE Attribute to represent the provider version used to collect the data
     */
    public static final VsAttribute_t HPVM_PROVIDER_VERSION = new VmContainerAttribute_t("HpvmProviderVersion", null,
            String.class, VmCollector_t.VM);
    
    
    /**
     * Object.class is passed as the type here and for the other structured values below, so the
     * declaration does not say which concrete class the stored value has.
     */
    public static final VsAttribute_t HPVM_MSE_SERVER = new VmContainerAttribute_t("HpvmMseServer", null,
    		Object.class, VmCollector_t.VM);

    /* 
     * List of hosts in a Distributed Guest
     */
	public static final VsAttribute_t HPVM_DISTRIBUTED_HOSTS = 
		new VmContainerAttribute_t("HpvmDistributedHosts", null,
				Object.class, VmCollector_t.VM);		
	   
    /*
     * Host Capabilities 
     */
    public static final VsAttribute_t HPVM_HOST_CAPABILITIES = new VmContainerAttribute_t("HpvmHostCapabilities", null,
            Object.class, VmCollector_t.VM);
    
    /**
     * The three entitlement values here are declared Integer, while the processor entitlement
     * constants further down are Float.
     */
    public static final VsAttribute_t HPVM_ENTITLEMENT_DELTA = new VmContainerAttribute_t("EntitlementDelta", null,
                    Integer.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_MINIMUM_ENTITLEMENT = new VmContainerAttribute_t("MinimumEntitlement", null,
                    Integer.class, VmCollector_t.VM);

    public static final VsAttribute_t HPVM_RECOMMENDED_MINIMUM_ENTITLEMENT = new VmContainerAttribute_t(
                    "RecommendedMinimumEntitlement", null, Integer.class, VmCollector_t.VM);
    
    /*
     * Guest Status Attributes
     */
    public static final VsAttribute_t HPVM_GUEST_CAPABILITIES = new VmContainerAttribute_t("GuestCapabilities", null,
            Object.class, VmCollector_t.VM);
    /**
     * Recommended memory is declared Integer, but the HPVM_MEMORY_SIZE family below is Long, so
     * code that compares them has to handle two boxed types.
     */
    public static final VsAttribute_t HPVM_REC_MEMORY_SIZE = new VmContainerAttribute_t("RecommendedMemory", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_GUEST_STATE = new VmContainerAttribute_t("HPVM_Guest_State", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_ADMIN_ADDRESS = new VmContainerAttribute_t("HPVM_Admin_Address", null,
            String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_GUEST_DESC = new VmContainerAttribute_t("HPVM_Guest_Desc", null,
            String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_STARTABLE = new VmContainerAttribute_t("IsStartable", null,
            Boolean.class, VmCollector_t.VM);
    /**
     * The admin and operator users and groups are each a single String attribute; how several
     * names are packed into one value is not defined in this class.
     */
    public static final VsAttribute_t HPVM_ADMIN_USERS = new VmContainerAttribute_t("HPVM_Admin_Users", null,
            String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_ADMIN_GROUPS = new VmContainerAttribute_t("HPVM_Admin_Groups", null,
            String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_OPERATOR_USERS = new VmContainerAttribute_t("HPVM_Operator_Users", null,
            String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_OPERATOR_GROUPS = new VmContainerAttribute_t("HPVM_Operator_Groups", null,
            String.class, VmCollector_t.VM);
    /**
     * Boot type and expected OS are Integer codes; this class does not define what the numbers
     * mean.
     */
    public static final VsAttribute_t HPVM_BOOT_TYPE = new VmContainerAttribute_t("HPVM_Boot_Type", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_EXPECTED_OS = new VmContainerAttribute_t("HPVM_Expected_OS", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_STARTED = new VmContainerAttribute_t("HPVM_Is_Started", null,
            Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_STARTED_REMOTELY = new VmContainerAttribute_t("HPVM_Is_Started_Remotely", null,
    		Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_IN_OS = new VmContainerAttribute_t("HPVM_Is_In_OS", null,
            Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_IN_EFI = new VmContainerAttribute_t("HPVM_Is_In_EFI", null,
            Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_INITIALIZING = new VmContainerAttribute_t("HPVM_Is_Initializing",
            null, Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_NEEDS_ATTENTION = new VmContainerAttribute_t("HPVM_Needs_Attention",
            null, Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_DISTRIBUTED = new VmContainerAttribute_t("HPVM_Is_Distributed", null,
    		Boolean.class, VmCollector_t.VM);
    /**
     * The value class of every constant is fixed only by the class literal passed here, so a
     * change to one of them alters what the attribute is declared to hold.
     */
    public static final VsAttribute_t HPVM_GRACEFUL_STOP_TIMEOUT = new VmContainerAttribute_t("HPVM_GRACEFUL_STOP_TIMEOUT", null,
    		Boolean.class, VmCollector_t.VM);
    /**
     * The active host is identified by an Integer, not by a host name.
     */
    public static final VsAttribute_t HPVM_ACTIVE_HOST_ID = new VmContainerAttribute_t("HPVM_Active_Host_Id", null, 
    		Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IS_SERVICE_GUARDED = new VmContainerAttribute_t("HPVM_Is_Service_Guarded", null,
    		Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_SERVICE_GUARD_PACKAGE = new VmContainerAttribute_t("HPVM_Service_Guard_Package", null,
    		String.class, VmCollector_t.VM);

    /*
     * Processor Attributes
     */
    public static final VsAttribute_t HPVM_PROCESSOR_COUNT = new VmContainerAttribute_t("HPVM_Processor_Count",
            null, Integer.class, VmCollector_t.VM);
    /**
     * The max and min processor counts are separate Integer attributes beside
     * HPVM_PROCESSOR_COUNT; nothing in this class checks that min ≤ count ≤ max.
     */
    public static final VsAttribute_t HPVM_MAX_PROCESSOR_COUNT = new VmContainerAttribute_t("HPVM_MAX_Processor_Count",
            null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIN_PROCESSOR_COUNT = new VmContainerAttribute_t("HPVM_MIN_Processor_Count",
            null, Integer.class, VmCollector_t.VM);
    /**
     * The entitlement is declared as a Float, with its units and sub-units held in the two Integer
     * attributes that follow; this class does not relate the three values to one another.
     */
    public static final VsAttribute_t HPVM_PROCESSOR_ENTITLEMENT = new VmContainerAttribute_t(
            "HPVM_Processor_Entitlement", null, Float.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_PROCESSOR_ENTITLEMENT_UNITS = new VmContainerAttribute_t(
            "HPVM_Processor_Entitlement_Units", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_PROCESSOR_ENTITLEMENT_SUBUNITS = new VmContainerAttribute_t(
            "HPVM_Processor_Entitlement_SubUnits", null, Integer.class, VmCollector_t.VM);
    /**
     * The maximum entitlement repeats the same Float, units and sub-units pattern as the
     * entitlement above.
     */
    public static final VsAttribute_t HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT = new VmContainerAttribute_t(
            "HPVM_Maximum_Processor_Entitlement", null, Float.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_UNITS = new VmContainerAttribute_t(
            "HPVM_Maximum_Processor_Entitlement_Units", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_SUBUNITS = new VmContainerAttribute_t(
            "HPVM_Maximum_Processor_Entitlement_SubUnits", null, Integer.class, VmCollector_t.VM);
    
    public static final VsAttribute_t HPVM_PROCESSOR_SPEED = new VmContainerAttribute_t("HPVM_Processor_Speed",
            null, Float.class, VmCollector_t.VM);

    /**
     * VCPU usage is declared Float, like processor speed; this class does not fix its range.
     */
    public static final VsAttribute_t HPVM_VCPU_PERCENT_USAGE = new VmContainerAttribute_t("HPVM_VCPU_Percent_Usage",
            null, Float.class, VmCollector_t.VM);


    /*
     * Memory Size Attributes
     */
    public static final VsAttribute_t HPVM_MEMORY_SIZE = new VmContainerAttribute_t("HPVM_Memory_Size", null,
            Long.class, VmCollector_t.VM);
    /**
     * Each memory size (current, max, min) is a Long, with its unit held in a matching Integer
     * *_UNITS attribute, so a reader needs both values to interpret a size.
     */
    public static final VsAttribute_t HPVM_MAX_MEMORY_SIZE = new VmContainerAttribute_t("HPVM_Max_Memory_Size", null,
            Long.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIN_MEMORY_SIZE = new VmContainerAttribute_t("HPVM_Min_Memory_Size", null,
            Long.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MEMORY_SIZE_UNITS = new VmContainerAttribute_t("HPVM_Memory_Size_Units", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MAX_MEMORY_SIZE_UNITS = new VmContainerAttribute_t("HPVM_Max_Memory_Size_Units", null,
            Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIN_MEMORY_SIZE_UNITS = new VmContainerAttribute_t("HPVM_Min_Memory_Size_Units", null,
            Integer.class, VmCollector_t.VM);

    /*
     * Guest Attributes
     */
    public static final VsAttribute_t HPVM_GUEST = new VmContainerAttribute_t("HPVM_Guest", null, Object.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IO_DEVICES = new VmContainerAttribute_t("HPVM_IO_Devices", null, Object.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_HOST_LAN_DEVICES = new VmContainerAttribute_t("HPVM_Host_Lan_Devices", null, Object.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_SWITCHES = new VmContainerAttribute_t("HPVM_IO_Switches", null, Object.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_IO_DEVICE_DB = new VmContainerAttribute_t("HPVM_IO_Device_DB", null, Object.class, VmCollector_t.VM);
    /**
     * The collector is null here, so the constructor skips VsAttributeCollectorMap for this
     * attribute, yet it is still added to attrs and returned by getVmAttributes.
     */
    public static final VsAttribute_t HPVM_IO_DEVICE_TYPE = new VmContainerAttribute_t("HPVM_IO_Device_Type", null, Object.class, null);

    /*
     * LVM Attributes
     */
    public static final VsAttribute_t LVM_LOGICAL_VOLUMES = new VmContainerAttribute_t("LVM_LogicalVolumes", null, Object.class, VmCollector_t.LVM);
    /**
     * The LVM volume and group attributes are bound to the LVM collector, apart from the VM data
     * above.
     */
    public static final VsAttribute_t LVM_PHYSICAL_VOLUMES = new VmContainerAttribute_t("LVM_PhysicalVolumes", null, Object.class, VmCollector_t.LVM);
    public static final VsAttribute_t LVM_VOLUME_GROUPS = new VmContainerAttribute_t("LVM_VolumeGroups", null, Object.class, VmCollector_t.LVM);

    /*
     * VXVM Attributes
     */
    public static final VsAttribute_t VXVM_LOGICAL_VOLUMES = new VmContainerAttribute_t("VXVM_LogicalVolumes", null, Object.class, VmCollector_t.VXVM);
    /**
     * The VXVM attributes use their own VXVM collector, in parallel with the LVM set.
     */
    public static final VsAttribute_t VXVM_PHYSICAL_DISKS = new VmContainerAttribute_t("VXVM_PhysicalDisks", null, Object.class, VmCollector_t.VXVM);
    public static final VsAttribute_t VXVM_DISK_GROUPS = new VmContainerAttribute_t("VXVM_DiskGroups", null, Object.class, VmCollector_t.VXVM);

    /*
     * GWLM Attributes
     */
    public static final VsAttribute_t GWLM_POLICY_MAPPINGS = new VmContainerAttribute_t("GWLM_PolicyMappings", null, Object.class, VmCollector_t.GWLM);

    /*
     * PCI Attributes
     */
    public static final VsAttribute_t PCI_LAN_DEVICES = new VmContainerAttribute_t("PCI_LAN_DEVICES", null, Object.class, VmCollector_t.LAN);
    /**
     * The PCI storage devices go to the STORAGE collector, while the PCI LAN devices above go to
     * the LAN collector, so the two PCI attributes are gathered by different collectors.
     */
    public static final VsAttribute_t PCI_STORAGE_DEVICES = new VmContainerAttribute_t("PCI_STORAGE_DEVICES", null, Object.class, VmCollector_t.STORAGE);

    /*
     * Storage Devices Attributes
     */
    public static final VsAttribute_t DISK_DEVICES = new VmContainerAttribute_t("DISK_DEVICES", null, Object.class, VmCollector_t.STORAGE);
    /**
     * Every device list and DSF, LUN, volume group and logical volume map from here down is bound
     * to the STORAGE collector, even VXVM_LV_MAP and LVM_LV_MAP, which are separate from the LVM
     * and VXVM collector attributes above.
     */
    public static final VsAttribute_t TAPE_DEVICES = new VmContainerAttribute_t("TAPE_DEVICES", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t AUTOCHANGER_DEVICES = new VmContainerAttribute_t("AUTOCHANGER_DEVICES", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t LEGACY_AGILE_DSF_MAP = new VmContainerAttribute_t("LEGACY_AGILE_DSF_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t AGILE_LEGACY_DSF_MAP = new VmContainerAttribute_t("AGILE_LEGACY_DSF_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t LEGACY_LUNPATH_HWPATH_MAP = new VmContainerAttribute_t("LEGACY_LUNPATH_HWPATH_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t LEGACY_LUN_HWPATH_MAP = new VmContainerAttribute_t("LEGACY_LUN_HWPATH_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t DSF_DISK_MAP = new VmContainerAttribute_t("DSF_DISK_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t DSF_TAPE_MAP = new VmContainerAttribute_t("DSF_TAPE_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t DSF_CHANGER_MAP = new VmContainerAttribute_t("DSF_CHANGER_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t VG_DISK_MAP = new VmContainerAttribute_t("VG_DISK_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t VXVM_LV_MAP = new VmContainerAttribute_t("VXVM_LV_MAP", null, Object.class, VmCollector_t.STORAGE);
    public static final VsAttribute_t LVM_LV_MAP = new VmContainerAttribute_t("LVM_LV_MAP", null, Object.class, VmCollector_t.STORAGE);

    /*
     * OS
     */
    public static final VsAttribute_t OS_INFO = new VmContainerAttribute_t("OS_INFO", null, Object.class, VmCollector_t.OS);
    /**
     * File system info has its own FS collector, apart from OS_INFO's OS collector.
     */
    public static final VsAttribute_t FS_INFO = new VmContainerAttribute_t("FS_INFO", null, Object.class, VmCollector_t.FS);

    /*
     * Online Migration attributes
     */
    public static final VsAttribute_t HPVM_ONLINE_MIGRATING = new VmContainerAttribute_t("HPVM_ONLINE_MIGRATING", null, Boolean.class, VmCollector_t.VM);
    /**
     * The migration flags are Boolean, the source and target aliases are String, and the phase and
     * its percent done are Integer; all come from the VM collector.
     */
    public static final VsAttribute_t HPVM_MIGRATION_SOURCE = new VmContainerAttribute_t("HPVM_MIGRATION_SOURCE", null, Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIGRATION_TARGET = new VmContainerAttribute_t("HPVM_MIGRATION_TARGET", null, Boolean.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIGRATION_SOURCE_ALIAS = new VmContainerAttribute_t("HPVM_MIGRATION_SOURCE_ALIAS", null, String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIGRATION_TARGET_ALIAS = new VmContainerAttribute_t("HPVM_MIGRATION_TARGET_ALIAS", null, String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIGRATION_PHASE = new VmContainerAttribute_t("HPVM_MIGRATION_PHASE", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_MIGRATION_PHASE_PERCENT_DONE = new VmContainerAttribute_t("HPVM_MIGRATION_PHASE_PERCENT_DONE", null, Integer.class, VmCollector_t.VM);
    
    
    /*
     * Guest Migratable Attributes for Migration eligibility
     */
    
    public static final VsAttribute_t HPVM_RUNNABLE_STATE = new VmContainerAttribute_t("HPVM_RUNNABLE_STATE", null, Integer.class, VmCollector_t.VM);
    /**
     * The runnable, migratable, licensed and enabled values are declared Integer, not Boolean, so
     * readers get a number even for yes/no states.
     */
    public static final VsAttribute_t HPVM_NOT_RUNNABLE_SET_BY = new VmContainerAttribute_t("HPVM_NOT_RUNNABLE_SET_BY", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_NOT_RUNNABLE_REASON = new VmContainerAttribute_t("HPVM_NOT_RUNNABLE_REASON", null, String.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_GUEST_MIGRATABLE = new VmContainerAttribute_t("HPVM_GUEST_MIGRATABLE", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_HOST_OGM_LICENSED = new VmContainerAttribute_t("HPVM_HOST_OGM_LICENSED", null, Integer.class, VmCollector_t.VM);
    public static final VsAttribute_t HPVM_HOST_OGM_ENABLED = new VmContainerAttribute_t("HPVM_HOST_OGM_ENABLED", null, Integer.class, VmCollector_t.VM);
    
    
    /*
     * List of guest IO devices
     */
    public static final VsAttribute_t HPVM_GUEST_IO_DEVICE_DB = new VmContainerAttribute_t("HPVMGuestIODeviceDB", null, Object.class, VmCollector_t.VM);
            
    /**
     * Every constant in this class passes null for strategy; a null collector only skips the
     * collector registration.
     */
    private VmContainerAttribute_t(String name, Class<?> strategy, Class<?> type, VsCollector_t collector) {
        // The raw Class casts drop the wildcard to match the superclass constructor; the last
        // argument is passed as true for every attribute built here.
        super(name, (Class) strategy, (Class) type, true);
        if (collector != null) {
            // The empty string is the second argument for every registration done here, and the
            // collector is looked up under this attribute.
            VsAttributeCollectorMap.setCollector(this, "", collector);
        }
        // The append comes last, so any attribute in the list has already been passed to the
        // superclass and, when it has a collector, already registered.
        attrs.add(this);
    }

    /**
     * This returns the live static list itself, in declaration order, so a caller that changes it
     * changes what every later caller sees. The list is filled during class initialization, which
     * the JVM runs once.
     */
    public static Collection<VmContainerAttribute_t> getVmAttributes() {
        return attrs;
    }
}
