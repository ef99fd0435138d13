/*
 * Builds links that reload the current script with a focus query parameter plus norefresh=true.
 * The three static factories read the label and description from the VmBPVResources bundle and
 * call the private constructor.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.ui.actions.GoToAction;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Focus action for Guest and Device summary gadgets **/
public class FocusActionView extends ActionView {

	/**
	 * Private, so instances come only from the factories; with script "/vm" and focus "G1", for
	 * example, the target is "/vm?focus=G1&norefresh=true".
	 */
	private FocusActionView(final Context context, final String label,
			final String desc, final String focus) {
		super(label, desc, new GoToAction(context.getScriptName() + "?focus="
				+ focus + "&norefresh=true"));
	}

	public static FocusActionView createUnFocus(Context context) {
		ResourceBundle bundle = context
				.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources");
		String label = bundle.getString("ShowAllLink.label");
		String desc = bundle.getString("ShowAllLink.desc");
		// An empty focus yields "?focus=&norefresh=true", which the label presents as showing all.
		return new FocusActionView(context, label, desc, "");
	}

	public static FocusActionView createGuestGadgetFocus(Context context,
			String gadgetName, String guestName) {
		ResourceBundle bundle = context
				.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources");
		String label = bundle.getString("FocusLink.label");
		String descFormat = bundle.getString("FocusGuestLink.desc.format");
		// The description pattern receives the guest name as argument {0}; the device factory
		// below does the same with the device ID.
		MessageFormat fmt = new MessageFormat(descFormat);
		Object[] args = { guestName };
		return new FocusActionView(context, label, fmt.format(args),
				gadgetName);
	}

	public static FocusActionView createDeviceGadgetFocus(Context context,
			String gadgetName, String deviceId) {
		ResourceBundle bundle = context
				.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources");
		String label = bundle.getString("FocusLink.label");
		String descFormat = bundle.getString("FocusDeviceLink.desc.format");
		MessageFormat fmt = new MessageFormat(descFormat);
		Object[] args = { deviceId };
		return new FocusActionView(context, label, fmt.format(args),
				gadgetName);
	}
}
