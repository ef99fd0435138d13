/*
 * Parameters contract exposing a single map from string keys to string lists, through
 * GetIODeviceList.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

import java.util.ArrayList;
import java.util.HashMap;

public interface IODeviceTaskParameters extends Parameters {

	public HashMap<String,ArrayList<String>> GetIODeviceList();
}
