package com.hp.vse.vm.containermgr;

import com.hp.mof.hpvm.HPVM_Host;

/**
 * This class holds in-memory state for a guest, keyed by name.  The UUID of the
 * guest is kept as well, in lower case.
 */
public class VmGuestInfo implements HPVM_Host, Comparable<VmGuestInfo> {

    // Display names of the guest states, indexed by state value.
    private static final String STATES[] = {
        "Unknown", "Other", "Invalid",
        "Up", "Down", "Boot", "Crash",
        "Shutdown", "Hung"
    };
    
    private String name;
    private String uuid;
    private int state;
    private Boolean needsAttention;
    private Boolean on;
    private Boolean startedRemotely;
    private Boolean initializing;
    private Boolean inEFI;
    private Boolean inOS;
    private Boolean distributed;
   
    
    /**
     * Create an instance of guest info.  The uuid is stored in lower case.
     * 
     * @param name
     * @param uuid
     * @param state
     */
    public VmGuestInfo(String name, String uuid, int state) {
        this.name = name;
        this.uuid = uuid != null ? uuid.toLowerCase() : null;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    /**
     * The id of the guest.
     * 
     * @return uuid id
     */
    public String getUuid() {
        return uuid;
    }

    public int getState() {
        return state;
    }

    public Boolean needsAttention() {
        return needsAttention;
    }
    
    protected void setNeedsAttention(boolean value) {
        this.needsAttention = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isOn() {
        return on;
    }
    
    protected void setOn(boolean value) {
        this.on = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isStartedRemotely() {
        return startedRemotely;
    }
    
    protected void setStartedRemotely(boolean value) {
        this.startedRemotely = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isInitializing() {
        return initializing;
    }
    
    protected void setInitializing(boolean value) {
        this.initializing = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isInEFI() {
        return inEFI;
    }
    
    protected void setInEFI(boolean value) {
        this.inEFI = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isInOS() {
        return inOS;
    }
    
    protected void setInOS(boolean value) {
        this.inOS = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isDistributed() {
        return distributed;
    }
    
    protected void setDistributed(boolean value) {
        this.distributed = value ? Boolean.TRUE : Boolean.FALSE;
    }


    @Override
    public String toString() {
        return "Guest " + name + " uuid=" + uuid + " state=" + getState(state);
    }

    public static String getState(int state) {
        try {
            return STATES[state];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return Integer.toString(state);
        }
    }

    /**
     * Compare two VmGuestInfo, based upon the container name.
     * 
     * @param o object to compare to.
     * @return negative, positive or zero depending upon the lexicographical ordering
     * 			of the container names.
     */
    public int compareTo(VmGuestInfo o) {
        return name.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        return compareTo((VmGuestInfo) o) == 0;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
