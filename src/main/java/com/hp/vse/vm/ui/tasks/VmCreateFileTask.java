package com.hp.vse.vm.ui.tasks;

import com.hp.vse.vm.ui.gadgets.MainPageG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds an hpvmdevmgmt command that creates a backing file of a given size in megabytes.
 */
public class VmCreateFileTask extends VmTask {
	private static final String COMMAND = "hpvmdevmgmt";
	private static final String PATH = "/opt/hpvm/bin/";
	
	private static final String FILE_SIZE_OPT = "-S";
	
	public VmCreateFileTask() { 
		// Empty file create helper class constructor
	}
	
	protected VmCreateFileTask(String filename, Float fileSize) {
		String hpvmVersionStr = MainPageG.getPmanViewNodeInstance().getHpvmVersion();
		// "-A" is placed before "-S" only when the reported major version is 4 or higher.
		if ( isHpvm4(hpvmVersionStr) ) {
			addArgument("-A");
		}
		addArgument(FILE_SIZE_OPT);
		
	    String UNIT;
	    // Sizes above 1023 MB switch to gigabytes only when they are whole gigabytes: 2048 becomes "2G",
	    // 1536 stays "1536M", and 1023.9 stays "1023M". A null size throws on unboxing.
	    if ( fileSize > 1023.0f && fileSize % 1024.0f == 0.0f)
	    {
	        fileSize = fileSize / 1024.0f;
	        UNIT = "G"; // Size given in gigabytes
	    }
	    else
	    {
	        UNIT = "M"; // Size given in megabytes
	    }
	    
	    //make string of new disk size
	    String size = new String((fileSize.intValue()) + UNIT);
		if ( filename != null ) {
			filename = filename.trim();
		}

		//add all arguments to cmd line
		addArgument(size);
		addArgument(filename);
	}
	
	public static VmCreateFileTask newCreateFileTask(String filename, Float fileSize ) {
		
		VmCreateFileTask task = new VmCreateFileTask(filename, fileSize);
		return task;
	}

	@Override
	public String getBaseCommand() {
		return COMMAND;
	}
	
	@Override
	public String getCommandPath() {
		return PATH;
	}      
	
	/**
	 * Check for hpvm 4 or better.
     * @param hpvmVersionStr
     * @return hpvm major version >= 4
     */
	public boolean isHpvm4(String hpvmVersionStr ) {
		// "A*[0-9][0-9]*": pattern to match the hpvm version number and
		// get the numeric part of version string.
		Pattern p = Pattern.compile("A*[0-9][0-9]*");                         
		// The first run of digits is taken as the major version; for example "4.2" gives 4.
		Matcher m = p.matcher(hpvmVersionStr);
		if (m.find()) {
			int major = Integer.parseInt(m.group(0));
			if (major >= 4) {
				return true;
			}
		}
		return false;
	}
}
