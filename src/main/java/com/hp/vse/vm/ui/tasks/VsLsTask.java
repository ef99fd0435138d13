package com.hp.vse.vm.ui.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ls -alL <path>
 * 
 * 
 */

public class VsLsTask extends VmTask {

    /**
     * Outside SMH the command name is bare "ls" and resolved through PATH. The /usr/bin path
     * applies only under SMH.
     */
    private static final String COMMAND = "ls";

    private static final String COMMAND_PATH = "/usr/bin/";

    /**
     * -a includes hidden entries and -L follows symbolic links. The option goes before the
     * directory argument.
     */
    private static final String LS_OPT = "-alL";

    public VsLsTask(String dirName) {
        addArgument(LS_OPT);
        addArgument(dirName);
    }

    /**
     * return the base command for the task.
     * 
     * @return base command for the task
     */
    @Override
    public String getBaseCommand() {
        return COMMAND;
    }

    /**
     * return the path of command binary.
     * 
     * @return the path
     */
    @Override
    protected String getCommandPath() {
        return COMMAND_PATH;
    }

    @Override
    public boolean requiresWriteAuthority() {
        return true;
    }

    /**
     * return the lines of the listing retrieved by this command, e.g.
     * total 16
     * -r--r--r--   1 root root  5 Jun 25 12:36 VMID
     * -r--r--r--   1 root root  5 Jun 25 12:36 cappedprocs
     * ...
     * 
     * @return the listing lines.
     */
	public List<String> getFiles() {
        return parse(getStdout());
    }
    
    /**
     * Unlike getFiles, no ".." line is added here, so list positions need not line up with
     * getFiles.
     */
    public List<String> getFilesSizes() {
    	return parseFilesSizes(getStdout());
    }

	
    /**
     * split stdout in lines and return them as a list.
     * @param stdout - full stdout of the command that needs to be parsed
     * @return list of files
     */
    protected static List<String> parse(String stdout) {
        // Null or empty output gives an immutable empty list, so callers must not add to it.
        if (stdout == null || stdout.length() == 0) {
            return Collections.emptyList();
        }     
        
        // create list from list
        String[] lines = stdout.split("\n");
        List<String> list = new ArrayList<String>(lines.length);
        list.addAll(Arrays.asList(lines));
        // If the listing has at most two lines, add a line with
        // the ".." - what the list command shows in this case.
        if (list.size() <= 2) {
            list.add(0, "dr-xr-xr-x  0  root root 0 -- -- -- ..");
        }

        return list;
    }
    
    /**
     * split stdout in lines and return the fifth whitespace-separated token
     * (the size) of each line that has at least five tokens.
     * @param stdout - full stdout of the command that needs to be parsed
     * @return list of file sizes
     */
    protected static List<String> parseFilesSizes(String stdout) {
        if (stdout == null || stdout.length() == 0) {
            // nothing to parse
            return Collections.emptyList();
        }        
        String[] lines = stdout.split("\n");
        List<String> list = new ArrayList<String>(lines.length);
        list.addAll(Arrays.asList(lines));
        
        List<String> sizes = new ArrayList<String>();
        for (String line : list) {
        	// For "-r--r--r--   1 root root  5 Jun 25 12:36 VMID" the tokens are mode, links,
        	// owner, group and size, so index 4 gives "5".
        	String[] words = line.split("\\s+");
        	// Lines with fewer than five tokens are skipped, such as "total 16".
        	if (words.length >= 5) {
        		sizes.add(words[4]);	
        	}
        }
        return sizes;
    }
}
