/*
 * Base for tabbed views whose selections persist across requests. Data is refreshed at most once
 * between calls to update. The session's selections are then checked against VM discovery, split
 * into virtual machines and vswitches, and filtered by what the current tab allows. Switching tabs
 * drops every selection, and subclasses supply the tabs gadget name, the default tab and the
 * per-tab rules.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.PersistentSelection;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.ui.glib.TabG;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class VmTabbedViewController
    extends VmViewController
    implements PersistentSelection {

    /**
     * update resets this flag and updateImpl sets it, so the refresh work runs once per update
     * however often updateImpl is called.
     */
    private boolean updateDone;

    public VmTabbedViewController() {
        super();
        updateDone = false;
    }

    private void performUpdate() {
        Context context = getContext();
        boolean noRefresh = false;
        String noRefreshStr = context.getParameter("norefresh");
        if (noRefreshStr != null) {
            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" still
            // lead to a full update.
            noRefresh = Boolean.valueOf(noRefreshStr);
        }
        // get vm status
        if (noRefresh) {
            updateImplicitSelections();
        }
        else {
            updateAll();
        }
    }

    @Override
    public void update(Context context, VsSession session) {
        super.update(context, session);
        // Reset after the superclass update so that the next updateImpl refreshes for this
        // request's context.
        updateDone = false;
    }

    @Override
    public void updateImpl() {
        if (!updateDone) {
            performUpdate();
            updateDone = true;
        }
    }

    public abstract boolean allowsVswitchSelections(String string);

    public abstract boolean allowsVmSelections(String string);

    public abstract String getTabsGadgetName();

    public abstract String getDefaultTabName();

    private void partitionSelections(GlibSession session,
                                   Collection validatedVmSelections,
                                   Collection validatedVswitchSelections) {
        // get the list of currently selected items in this tab
        Collection selections = session.getTypedSelection();
        // Both outputs are cleared first, so the callers see only what this call found, which is
        // nothing when no item is selected.
        validatedVmSelections.clear();
        validatedVswitchSelections.clear();
        if (selections.size() == 0) {
            return;
        }
        // this call optimizes to return cheaply after the first call
        updateImpl();
        // When didRefreshOnly reports false, both collections stay empty and nothing is validated.
        if (!didRefreshOnly()) {
            return;
        }
        VmDiscovery d = VmDiscovery.getInstance(getVsSession());
        for (Iterator iter = selections.iterator(); iter.hasNext();) {
            SelectedObject selection = (SelectedObject) iter.next();
            String containerName = selection.getId();
            // Each id is tried as a VM container name first. Only ids that are not VMs are looked
            // up as vswitches on the pman node, and ids that match neither are dropped; the
            // contains checks skip duplicates.
            VmViewNode vm = d.getVmViewNodeByContainerName(containerName);
            if (vm != null) {
                if (!validatedVmSelections.contains(selection)) {
                    validatedVmSelections.add(selection);
                }
            }
            else {
                // not a virtual machine, is it a vswitch?
                PmanViewNode pman = d.getPmanContainerViewNode();
                VsVmSwitch vswitch = pman.getVSwitch(containerName);
                if (vswitch != null) {
                    if (!validatedVswitchSelections.contains(selection)) {
                        validatedVswitchSelections.add(selection);
                    }
                }
            }
        }
    }

    public Collection validateSelection(Context context, GlibSession session) {
        Collection result = new ArrayList();
        // selections are only validated while the tab stays the same
        String currentTab = getNewlySelectedTab(context);
        String previousTab = getSelectedTab(context);
        // The new tab is never null because the default fills in. A null or different previous tab
        // returns the empty list, so switching from the general tab to the network tab clears the
        // selection.
        if (!currentTab.equals(previousTab)) {
            return result;
        }
        Collection vmSelections = new ArrayList();
        Collection vswitchSelections = new ArrayList();
        partitionSelections(session, vmSelections, vswitchSelections);
        // The VM and vswitch groups are added separately, so a tab can accept one kind, both or
        // neither.
        if (allowsVmSelections(currentTab)) {
            result.addAll(vmSelections);
        }
        if (allowsVswitchSelections(currentTab)) {
            result.addAll(vswitchSelections);
        }
        return result;
    }

    public String getNewlySelectedTab(Context context) {
        // if something is clicked the parameter is set
        String currentTab = TabG.getNewlySelectedTab(context, getTabsGadgetName());
        if (currentTab == null) {
            // otherwise, the first tab is the default
            currentTab = getDefaultTabName();
        }
        return currentTab;
    }

    public String getSelectedTab(Context context) {
        String oldTab = TabG.getSelectedTab(context, getTabsGadgetName());
        return oldTab;
    }

}
