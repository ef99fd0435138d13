package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.VmCreateController;
import com.hp.vse.vm.ui.VmDiscovery;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Action redirecting to the createsrd page with the host and the given
 * guest explicitly selected.
 */
public class ApplyPolicyAction extends LocalCallDoubleSelectionAction {

	/**
	 * The constructor logs here when the guest cannot be selected, and the wizard still opens.
	 */
	private static final VsLog LOG = VsLog
			.getInstance(ApplyPolicyAction.class.getName());

	private static final String[] selectionTypes = { VsContainer_t.HPVMGUEST
			.toString() };
	private static final String[] secondTypes = { VsContainer_t.HPVMHOST
			.toString() };
	private static final String url = "/createsrd?reset&add";

	public ApplyPolicyAction() {
	}

	public ApplyPolicyAction(VmCreateController controller, PageG page,
			String vmName) {
		super(url, selectionTypes, secondTypes, false, true);

		// The host is selected before the guest refresh, so the host stays selected even if the
		// guest lookup below throws.
		controller.addExplicitSelection(controller.getPmanContainerViewNode(),
				page);
		try {
			VmDiscovery.getInstance(controller.getVsSession())
					.updateGuestInfo();
			controller
					.addExplicitSelection(controller.getVmViewNodeByName(vmName), page);
		} catch (Exception e) {
			// if exception update guest info or getVmViewNodeByName fails, we
			// will launch the wizard but the vm won't be selected
			LOG.exception(e);
		}
	}

	/**
	 * @inheritDoc
	 */
	public void perform(Context context, GlibSession session) throws IOException {

		String returnUrl = context.getProperty("returnUrlField"); 
        // returnUrlField must be present, because URLEncoder.encode throws on null. Encoding keeps
        // any '&' or '?' in the value from splitting the createsrd query.
        String encodedUrl = URLEncoder.encode(returnUrl, "utf-8");
        
        // The page URL already has a query ("?reset&add"), so the return URL is added with '&'.
        setUrl(context.getContextPath()+getUrl()+ "&" +"returnUrlField" + "=" 
        		+ encodedUrl);
		context.redirect(getUrl());
	}
}
