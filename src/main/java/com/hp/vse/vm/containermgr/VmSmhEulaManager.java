package com.hp.vse.vm.containermgr;

import com.hp.vse.commands.VsChangeFileModeTask;
import com.hp.vse.exception.VsCommandException;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.log.VsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

/**
 * Determine if user has seen and accepted eula.  Acceptance is recorded by the file
 * .eula_vmmgr in the hidden directory .vmmgr below the SMH data directory of the
 * platform.
 *
 */
public class VmSmhEulaManager {
	
	private static final VsLog LOG = VsLog.getInstance(VmSmhEulaManager.class);
	private static final String SMH_TGT_DIR_HPUX = "/opt/hpsmh/data/help/vmmgr";
    private static final String SMH_TGT_DIR_LINUX = "/opt/hpsmh/data/help/vmmgr";
	private static final String SMH_TGT_DIR_WINDOWS =
        "c:\\hp\\hpsmh\\data\\webapp-data\\vmmgr"; 
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    private static final String SMH_EULA_HPUX = "/opt/vmmgr/src/README";
	private static final String VMMGR_DOT_DIR = ".vmmgr";
    private static final String VMMGR_DOT_EULA_FILE = ".eula_vmmgr";
	private static String filename;
	protected static File myFile;
	public static boolean accepted;
		
	static {
		String basePath = null;
        if (VsPlatformConfig.isHPUX()) {
			basePath = SMH_TGT_DIR_HPUX;
		} else if (VsPlatformConfig.isWindows()) {
			basePath = SMH_TGT_DIR_WINDOWS;
		} else {
            assert VsPlatformConfig.isLinux() : "Unsupported platform" + VsPlatformConfig.getPlatformID();
            basePath = SMH_TGT_DIR_LINUX;
        }

		if (basePath == null) {
			LOG.error("Unsupported platform.");
		} else {
			filename = basePath + "/" + VMMGR_DOT_DIR + "/" + VMMGR_DOT_EULA_FILE;
			LOG.log("Filename is " + filename);
		}

		if (filename != null) {
			myFile = new File(filename);
		}	
		accepted = false;
	}
	
	/**
     * Check if user has accepted eula.
     * 
     * @return true if has, else false.
     */
    public static boolean isEulaAccepted() {
    	// Don't need to go to the file if we've already checked and found
    	// the file exists.
    	
    	if (accepted) {
    		return true;
    	}
    	
        if (filename != null) {
            File file = new File(filename);

            if (file != null) {
                accepted = file.exists();
                return accepted;
            }
        }
        return false;
    }

    /**
     * Remove the eula file.
     * 
     */
    protected static void removeEulaFile() {
        myFile.delete();
        setAccepted(false);
    }
    
    /**
     * Set the file to tell vmmgr that EULA has been accepted.
     */
    public static void setEulaAccepted() {
        LOG.enter();

        if (accepted) {
            LOG.exit();
            return;
        }
        
        if (myFile != null) {
    
            try {
                // If directory doesn't exist, create it (mode 0700).
                if (!myFile.getParentFile().exists()) {
                    if (! myFile.getParentFile().mkdir()) {
                        LOG.error("Failed to make directory to store vmmgr data.");
                        return;
                    }
                    VsChangeFileModeTask chmod 
                            = new VsChangeFileModeTask(myFile.getParentFile().getCanonicalPath(),
                            448);
                    chmod.run();
                }
    
                // If file doesn't exist, create it (mode 0400).
                if (!myFile.exists()) {
                    myFile.createNewFile();
                    VsChangeFileModeTask chmod = new VsChangeFileModeTask(myFile.getCanonicalPath(), 
                            256);
                    chmod.run();
                }

                accepted = true;
            } catch (VsCommandException vce) {
                LOG.exception(vce);
            } catch (FileNotFoundException fnfe) {
                LOG.error("", fnfe);
                throw new SecurityException(fnfe.getLocalizedMessage());
            } catch (IOException ioe) {
                LOG.error("", ioe);
                throw new SecurityException(ioe.getLocalizedMessage());
            } finally {
                LOG.log("Failed writing EULA file, accepting for session");
                accepted = true;
                LOG.exit();
            }       
        }
    }
    
	public static void setAccepted(boolean value) {
		accepted = value;
	}

	/**
	 * Retrieve the HP SMH EULA text, having it dumped out to the GUI.
	 * 
	 * @param context
	 * @param name
	 */
	public static StringG getEULA(Context context, String name) {
        StringG eula = new StringG(context, name, "");
        
        FileInputStream fstream = null;
        BufferedReader in = null;
        String strLine;
        
        try {
            //Open the file
            fstream = new FileInputStream(SMH_EULA_HPUX);
            
            //Convert our input stream to a BufferedReader
            in = new BufferedReader(new InputStreamReader(fstream));
            
            //Read File Line By Line
            strLine = in.readLine();
            while (strLine != null) {
                eula.append(strLine);
                eula.addLineBreak();
                
                strLine = in.readLine();
            }
            
        } catch (Exception x) {
            StringG error = new StringG(context, name + "_error", "");
            error.setError(true);
            error.setBold(true);
            ResourceBundle bundle = context.getBundle(BUNDLE);
            error.append(bundle.getString("SmhEulaReadError.str"));
            error.addLineBreak();
            error.append(x.getLocalizedMessage());
            eula.append(error);
            LOG.exception(x);
        }
        
        if (in != null) {
            try {
                in.close();
            } catch (Exception x) {
                // do nothing.
            }
        }
        if (fstream != null) {
            try {
                fstream.close();
            } catch (Exception x) {
                // do nothing.
            }
        }
        return eula;
    }


}
