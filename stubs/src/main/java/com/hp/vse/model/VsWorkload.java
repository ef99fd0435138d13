// Stand-in for the missing framework class VsWorkload: a workload (the work running in a container).
package com.hp.vse.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A workload with its full name, policies and optional shared resource domain page. */
public class VsWorkload extends VsObject {

    private volatile String fullName;
    private final List<VsPolicy> policies = new ArrayList<VsPolicy>();
    private volatile String srdPageURL;

    /** Creates a workload; its full name is its name. */
    public VsWorkload(String name) {
        this(name, name);
    }

    /** Creates a workload with a name and a full (qualified) name. */
    public VsWorkload(String name, String fullName) {
        super(name);
        this.fullName = fullName;
    }

    /** Returns the full name (the name when none was given). */
    public String getFullName() {
        return fullName != null ? fullName : getName();
    }

    /** Returns a copy of the workload's policies. */
    public Collection<VsPolicy> getPolicyList() {
        synchronized (policies) {
            return new ArrayList<VsPolicy>(policies);
        }
    }

    /** Returns the URL of the shared resource domain page, or null. */
    public String getSRDPageURL() {
        return srdPageURL;
    }
}
