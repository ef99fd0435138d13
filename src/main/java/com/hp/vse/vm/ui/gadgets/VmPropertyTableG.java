/*
 * Builds the main identity-and-state table of a VM's property page from the selected VM node, its
 * host node and the controller. The constructor stores these in fields. It then adds rows in fixed
 * order: name, network identity, hosting hosts, description, VM status, OS, OS status and boot
 * attributes. These are followed by an optional graceful-stop timeout, online-migration
 * eligibility and, for a guest marked not runnable, who set that and why. Private helpers build
 * the composite cells from the stored fields, so they depend on the constructor having set them
 * first.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.SpacerG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.datamgr.datacollector.VsVmDistributedHost;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class VmPropertyTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;
    private ResourceBundle bundle;
    private final PmanViewNode pman;
    /**
     * Read once from the controller. When true, remote distributed hosts are shown as plain text
     * with no authority check or link.
     */
    private final boolean inSMH;
    /**
     * Kept so getHostGadget can ask, for each remote host, whether the user may view it.
     */
    private final VmPropertyViewController controller;

    public VmPropertyTableG(Context context, VmPropertyViewController controller) {
        super(context, "vm_prop_table");
        this.controller = controller;

        node = controller.getSelectedVmContainerViewNode();

        bundle = context.getBundle(BUNDLE);

        pman = controller.getPmanContainerViewNode();

        inSMH = controller.inSMH();

        String label = bundle.getString("VmPropertyTable.label");
        setCaption(label);

        // A container for the name cell. An optional icon, a spacer and the guest name are
        // appended to it so that all three render in one cell.
        StringG namevalue = new StringG(context, "strPropIcons_" + node.getName(),"");

        // The icon is added only when isServiceGuarded returns 1 and the package name is not
        // empty. A guarded VM with a blank package gets no icon.
        if((node.isServiceGuarded() == 1) && (!node.getServiceGuardPackage().equalsIgnoreCase(""))) {
            StringBuilder strBuilder = new StringBuilder("sgPropIcon_");
            strBuilder.append(node.getGuestName());

            VmIconG sgIcon = new VmIconG(context,
                                         strBuilder.toString(),
                                         VmIconG.Type.SG);
            namevalue.append(sgIcon);
            namevalue.append(new SpacerG(context, "spacer_sg" + node.getName(), 1, 4));
        }

        BreakableStringG vmname = new BreakableStringG(context,
                                                       getName() + "_vmname", node.getGuestName(),
                                                       "._-", 50);
        namevalue.append(vmname);
        addRow(bundle.getString("VmName.label"), namevalue);

        addRow(bundle.getString("VmNetIdent.label"), node.getDisplayNetIdentity());

        addRow(bundle.getString("VmHostedBy.label"), getHostGadget());

        String descr = node.getDescription();

        // When VmCommandSyntax.isEmpty judges the description empty, the localized "None" string
        // is shown instead of a blank cell.
        addRow(bundle.getString("VmDescription.label"),
               VmCommandSyntax.isEmpty(descr) ? bundle.getString("None.str") : descr);

        // Add VM status
        addRow(bundle.getString("VmStatus.label"), getStatusGadget());

        // Add OS
        addRow(bundle.getString("VmOS.label"), getOsInfo());

        // Add OS status
        addRow(bundle.getString("VmOSStatus.label"), getOSStatusGadget());

        // Add boot attributes
        addRow(bundle.getString("VmBootAttr.label"), node.getDisplayBootType());

        // Add graceful timeout
        if(pman.supportsGracefulStopTimeout()) {
            // Left out entirely on hosts that do not support a graceful-stop timeout.
            addRow(bundle.getString("VmGracefulTimeout.label"),node.getDisplayGracefulStopTimeout());
        }
        addRow(bundle.getString("guest.ogm.enable.label"),
               getGuestMigratableStatus());

        // guest is marked not runnable
        if (node.getRunnableState() == 0)  {
            // The value's key is "GuestHWState.not.runnable.set.by.str." followed by
            // getNotRunnableSetBy's result. For example, "admin" looks up
            // "GuestHWState.not.runnable.set.by.str.admin". Each possible setter value therefore
            // needs its own bundle entry, or ResourceBundle.getString throws
            // MissingResourceException.
            addRow(bundle.getString("GuestHWState.not.runnable.set.by.str") ,
                   bundle.getString("GuestHWState.not.runnable.set.by.str.".concat(node.getNotRunnableSetBy())));
            addRow(bundle.getString("GuestHWState.not.runnable.reason") ,
                   node.getNotRunnableReason());
        }
    }

    private String getOsInfo() {
        // The OS data's description is returned as is, with no fallback text.
        String osString = node.getOsData().getDescription();
        return osString;
    }

    /**
     * The status cell is an icon plus the status text. For a VM started remotely it also gets ";
     * ", a remote icon and the RemoteHost.fmt message with the active host name in placeholder
     * {0}.
     */
    private StringG getStatusGadget() {
        String statusStr     = node.getHWStatusString();

        StatusIconG statusIcon = new StatusIconG(getContext(), "vm_status_icon",
                                                 node.getHWStatusIconName(), statusStr);
        statusIcon.setAlignText(Gadget.Alignment.TOP);

        StringG statusGadget = new StringG(getContext(), "vm_status", statusIcon);
        statusGadget.append(" " + statusStr);

        if (node.isStartedRemotely()) {
            Context context  = getContext();
            String hostName  = node.getActiveVmHost();
            Object[] argures = new Object[] { hostName };
            String remote    = MessageFormat.format(bundle.getString("RemoteHost.fmt"), argures);

            VmIconG remoteIcon = new VmIconG(context, getName() + "_remote",
                                               VmIconG.Type.REMOTE, remote);

            remoteIcon.setAlignText(Gadget.Alignment.TOP);
            statusGadget.append("; ");
            statusGadget.append(remoteIcon);
            statusGadget.append(" ");
            statusGadget.append(remote);
        }
        return statusGadget;
    }

    private StringG getOSStatusGadget() {

        // One status code drives both the icon name and the text, so the two always describe the
        // same state.
        int myStatus = node.getOSState(true);
        String statusStr = node.convertOSStatusToString(myStatus);

        VmIconG statusIcon = new VmIconG(getContext(), "vm_osstatus_icon",
                                         node.convertOSStatusToIcon(myStatus), statusStr);
        statusIcon.setAlignText(Gadget.Alignment.TOP);

        StringG statusGadget = new StringG(getContext(), "vm_osstatus", statusIcon);
        statusGadget.append(" " + statusStr);
        return statusGadget;
    }

    /**
     * The host cell always starts with the host-name gadget. For a node whose isDistributed
     * returns 1, each non-local entry of the host's distributed-host map is appended after ", ".
     * Local entries are skipped, and a null map adds nothing.
     */
    private StringG getHostGadget() {
        Context context = getContext();

        StringG s = new StringG(context, "_hostList", "");

        PmanHostnameG pmanHostname = new PmanHostnameG(context, getName() + "_pman", pman, true);
        s.append(pmanHostname);

        if (node.isDistributed()==1) {
            Map<Integer,VsVmDistributedHost> hostMap = pman.getDistributedHosts();
            if (hostMap != null) {
                Iterator<VsVmDistributedHost> iter = hostMap.values().iterator();
                while (iter.hasNext()) {
                    VsVmDistributedHost distHost = iter.next();
                    String host = distHost.getHostName();
                    if (!distHost.isLocal()) {
                        s.append(", ");
                        // When inSMH is true, remote hosts are listed as plain names. Otherwise a
                        // host becomes a link only when getHostViewAuthority returns 1, and any
                        // other value leaves plain text.
                        if (inSMH) {
                            s.append(host);
                        } else {
                            // link to the host view only when the user may view that host
                            if (controller.getHostViewAuthority(host)==1) {
                                // The link opens that host's view with the VMs tab selected. For
                                // example, host "h1" gives
                                // "view?vmhost=h1&vmbpvtabs.sel=vms_tab&focus=".
                                LinkG pmanURL = new LinkG(context,
                                                            "pman_link_"+host,
                                                            "view?vmhost=" + host +
                                                                    "&vmbpvtabs.sel=" + "vms_tab" + "&focus=" ,
                                                                host);
                                s.append(pmanURL);
                            } else {
                                s.append(host);
                            }
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Host checks come first. A host not enabled, or not licensed, for online migration overrides
     * the guest's own value. Only then is the guest status mapped: 2 means enabled, 3 means
     * disabled, and anything else reads unknown. Example: an enabled, licensed host with guest
     * status 3 shows the disabled label.
     */
    private String getGuestMigratableStatus() {
        String status;

        if (this.pman.isHostEnabledForOnlineMigration() == false)
            status = this.bundle.getString("guest.not.enabled.ogm");
        else if (this.pman.isHostLicensedForOnlineMigration() == false)
            status = this.bundle.getString("guest.not.licensed.ogm");
        else {
            switch (this.node.getGuestMigratableStatus()) {
                case 2:
                    status = this.bundle.getString("status.enabled.label");
                    break;
                case 3:
                    status = this.bundle.getString("status.disabled.label");
                    break;
                default:
                    status = this.bundle.getString("status.unknown.label");
            }
        }

        return status;
    }
}
