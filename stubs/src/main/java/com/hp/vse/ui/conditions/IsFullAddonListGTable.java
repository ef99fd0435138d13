// Stand-in for the missing framework class IsFullAddonListGTable: tests on the client whether an AddonListG is full.
package com.hp.vse.ui.conditions;

import com.hp.vse.ui.glib.AddonListG;
import com.hp.vse.ui.glib.Javascript;

/** True when the named AddonListG shows at least maxRows rows. */
public class IsFullAddonListGTable implements Condition {
    private final String tableName;
    private final int maxRows;

    /** Tests the AddonListG named tableName against maxRows. */
    public IsFullAddonListGTable(String tableName, int maxRows) {
        this.tableName = tableName;
        this.maxRows = maxRows;
    }

    /** Row count >= maxRows. */
    public String emit() {
        return "(document.getElementsByName(" + Javascript.quote(AddonListG.getRBGName(tableName)) + ").length >= "
            + maxRows + ")";
    }
}
