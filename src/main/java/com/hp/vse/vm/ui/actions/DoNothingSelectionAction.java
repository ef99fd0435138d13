/*
 * Selection action whose perform does nothing; it declares no selection types and allows both
 * multiple and disparate selections.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

import java.io.IOException;

public class DoNothingSelectionAction extends Action implements
		SelectionAction {

	public void perform(Context context, GlibSession session)
			throws IOException {
	}

	public String[] getSelectionTypes() {
		return new String[0];
	}

	public boolean isMultipleSelection() {
		return true;
	}

	public boolean isDisparateSelection() {
		return true;
	}

}
