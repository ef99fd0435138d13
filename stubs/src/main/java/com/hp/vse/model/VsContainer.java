// Stand-in for the missing framework class VsContainer: a system (host or guest) of the in-memory model.
package com.hp.vse.model;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A container: a named system with types, an attribute set, an address and a GUID. */
public class VsContainer extends VsObject {

    private final Set<VsContainer_t> types =
        Collections.synchronizedSet(new LinkedHashSet<VsContainer_t>());
    private volatile VsContainerAttributeSet attributeSet = new VsContainerAttributeSet();
    private volatile VsInet address;
    private volatile String hostname;
    private volatile String guid;
    private volatile boolean generatedGuid;

    /** Creates a container with the given types. */
    public VsContainer(String name, Set<VsContainer_t> types) {
        super(name);
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /** Creates a container of one type. */
    public VsContainer(String name, VsContainer_t type) {
        super(name);
        if (type != null) {
            this.types.add(type);
        }
    }

    /** Returns the container's attribute set (never null). */
    public VsContainerAttributeSet getAttributeSet() {
        return attributeSet;
    }

    /** Replaces the container's attribute set. */
    public void setAttributeSet(VsContainerAttributeSet set) {
        this.attributeSet = set != null ? set : new VsContainerAttributeSet();
    }

    /** Returns the container's network address, or null when unknown. */
    public VsInet getAddress() {
        return address;
    }

    /** Sets the container's network address. */
    public void setAddress(VsInet address) {
        this.address = address;
    }

    /** Returns the host name (falls back to the address's host name, then to the container's name). */
    public String getHostname() {
        if (hostname == null && address != null && address.getHostname() != null) {
            return address.getHostname();
        }
        return hostname != null ? hostname : getName();
    }

    /** Sets the host name. */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /** True when the container has the given type. */
    public boolean isA(VsContainer_t type) {
        return types.contains(type);
    }

    /** Adds a type. */
    public void addType(VsContainer_t type) {
        if (type != null) {
            types.add(type);
        }
    }

    /** Returns a copy of the container's types. */
    public Collection<VsContainer_t> getTypes() {
        synchronized (types) {
            return new LinkedHashSet<VsContainer_t>(types);
        }
    }

    /** Sets the GUID the management server knows this container by. */
    public void setGUID(String guid) {
        this.guid = guid;
        this.generatedGuid = false;
    }

    /**
     * Returns the container's GUID. When none was set, one is generated from the name (see
     * {@link #hasGeneratedGUID()}).
     */
    public String getGUID() {
        if (guid == null) {
            String seed = getName() != null ? getName() : "";
            guid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            generatedGuid = true;
        }
        return guid;
    }

    /** True when the GUID was generated here rather than set from the management server. */
    public boolean hasGeneratedGUID() {
        getGUID();
        return generatedGuid;
    }
}
