package com.hp.vse.vm.ui.gadgets;

/**
 * A horizontal visual element that may be part of a vertical grouping
 * of elements (such as a column of a column). These grouped table
 * elements can be informed when they are the last element in the
 * group so that they can display themselves in the correct fashion.
 */
public interface ConnectionTableMember {
    
    /**
     * Constant indicating we are no longer the last element in the group.
     */
    public static final int NO_LONGER_LAST_IN_GROUP = 0;
    
    /**
     * Constant indicating we are the last element in the group.
     */
    public static final int LAST_IN_GROUP = 1;
    
    /**
     * Notifies this element that its place in a grouping has changed.
     * 
     * @param groupingPosition The new place this element has in the
     * grouping as given by one of the constants of this interface.
     */
    public void notifyGroupingChange(int groupingPosition);
}    // ConnectionTableMember
