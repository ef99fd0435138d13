// Stand-in for the missing framework class IsEmptyAddonListGTable: tests on the client whether an AddonListG has no rows.
package com.hp.vse.ui.conditions;

import com.hp.vse.ui.glib.AddonListG;
import com.hp.vse.ui.glib.Javascript;

/** True when the named AddonListG shows no rows (counts its row radio buttons). */
public class IsEmptyAddonListGTable implements Condition {
    private final String tableName;

    /** Tests the AddonListG named tableName. */
    public IsEmptyAddonListGTable(String tableName) {
        this.tableName = tableName;
    }

    /** Row count == 0. */
    public String emit() {
        return "(document.getElementsByName(" + Javascript.quote(AddonListG.getRBGName(tableName)) + ").length == 0)";
    }
}
