// Stand-in for the missing framework class VsCriterionForVmmgr: the VM manager's model query.
package com.hp.vse.datamgr.criterion;

/**
 * The VM manager's criterion: the model reloads the VM host named by the collection name and its
 * guests.
 */
public class VsCriterionForVmmgr extends VsCriterion {
}
