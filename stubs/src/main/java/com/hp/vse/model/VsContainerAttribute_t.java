// Stand-in for the missing framework class VsContainerAttribute_t: attribute types of containers.
package com.hp.vse.model;

/** Attribute types held in a container's attribute set. */
public class VsContainerAttribute_t extends VsAttribute_t {

    private static final long serialVersionUID = 1L;

    /** Lower-case name of the VM host a guest belongs to (String). */
    public static final VsAttribute_t HPVM_HOST =
        new VsContainerAttribute_t("HPVM_Host", null, String.class, true);
    /** UUID of a VM guest or host (String). */
    public static final VsAttribute_t HPVM_UUID =
        new VsContainerAttribute_t("HPVM_UUID", null, String.class, true);
    /** Name of a VM guest (String). */
    public static final VsAttribute_t HPVM_GUEST_NAME =
        new VsContainerAttribute_t("HPVM_Guest_Name", null, String.class, true);
    /** Number of processors (Integer). */
    public static final VsAttribute_t CPU_COUNT =
        new VsContainerAttribute_t("CPU_Count", null, Integer.class, true);
    /** Processor speed (Float). */
    public static final VsAttribute_t CPU_SPEED =
        new VsContainerAttribute_t("CPU_Speed", null, Float.class, true);
    /** Memory size (Long). */
    public static final VsAttribute_t MEM_SIZE =
        new VsContainerAttribute_t("Mem_Size", null, Long.class, true);
    /** Marker: the container takes part in utilization data collection (no value). */
    public static final VsAttribute_t CN_UTILIZATION_DATA =
        new VsContainerAttribute_t("CN_Utilization_Data", null, null, true);
    /** Operating system type (a {@code VsPlatformId_t}). */
    public static final VsAttribute_t OS_TYPE =
        new VsContainerAttribute_t("OS_Type", null, Object.class, true);
    /** Operating system version (String). */
    public static final VsAttribute_t OS_VERSION =
        new VsContainerAttribute_t("OS_Version", null, String.class, true);
    /** Operating system name string (String). */
    public static final VsAttribute_t OS_NAMESTR =
        new VsContainerAttribute_t("OS_NameStr", null, String.class, true);
    /** Operating system description text (String). */
    public static final VsAttribute_t OPERATING_SYSTEM =
        new VsContainerAttribute_t("Operating_System", null, String.class, true);

    /**
     * Creates a container attribute type.
     *
     * @param name the attribute name
     * @param strategy the strategy class (may be null)
     * @param valueType the class of the values
     * @param cacheable whether collected values are kept in the container's set
     */
    protected VsContainerAttribute_t(String name, Class strategy, Class valueType, boolean cacheable) {
        super(name, strategy, valueType);
    }
}
