package com.hp.vse.vm.containermgr;

import com.hp.vse.commands.VsChangeFileModeTask;
import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCommandException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.log.VsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Implement storage subsystem for WBEM credentials, using java.util.Properties and
 * private storage area.
 * 
 * The credentials manager can function in two modes:
 * <ul>
 * <li>load/store mode - Initialized by loading the credentials from the file (if
 *     they exist).  During its lifetime it should be able to retrieve credentials.
 * <li>Update/add/delete mode - Initialized by adding credentials, they can then be
 *     removed afterwards.
 * </ul>
 * 
 * Both types of users should attempt to store the credentials back out periodically
 * by calling the store method.
 */

public class VmCSWbemCredentialsManager extends Properties {
    private static final long serialVersionUID = 1L;	
	private static final VsLog LOG = VsLog.getInstance(VmCSWbemCredentialsManager.class);
    private Map<String, VsWbemUserPassword> credentials;

    private String username;

    private static final String ENCRYPTION_SCHEME = "DES";
    private static final String ENCRYPTION_SCHEME_FULL = "DES/ECB/PKCS5Padding";
    private static final String SMH_TGT_DIR_HPUX = "/opt/hpsmh/data/help/vmmgr";
    private static final String SMH_TGT_DIR_LINUX = "/opt/hpsmh/data/help/vmmgr";
    private static final String SMH_TGT_DIR_WINDOWS =
        "c:\\hp\\hpsmh\\data\\webapp-data\\vmmgr"; 
    private SecretKeyFactory keyFactory;
    private String filename;
    private static final String VMMGR_DOT_DIR = ".vmmgr";
    private static final String VMMGR_DOT_FILE_PREFIX = ".vmmgr_";
    private static final String userSuffix = "_user";
    private static final String passwdSuffix = "_passwd";
    private KeySpec keySpec;
    private SecretKey secKey;
    private File myFile;
    private boolean loaded = false;
    private boolean stored = false;
    private boolean noStoreSet = false;
    private long syncTime = 0;

    private static final byte[] key = {0,0,0,0,0,0,0,0};
    
    /**
     * A unique id used as a credential if the specific one isn't found.
     */
    public static final String GLOBAL_CRED = "*GLOBAL*";

    /**
     * Constructor, initializes key and load credentials if they exist.
     */
    public VmCSWbemCredentialsManager(String username) {
        LOG.enter();

        assert (null != username);
        this.username = username;

        filename = getFilename();
        if (filename != null) {
            File file = new File(filename);
            LOG.log("File name = " + file.getAbsolutePath());
            setFile(file);
        }

        credentials = new HashMap<String, VsWbemUserPassword>();

        try {
            // Create the keys from the DES spec.
            keySpec = new DESKeySpec(key);
            keyFactory = SecretKeyFactory.getInstance(ENCRYPTION_SCHEME);
            secKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException ikse) {
            LOG.exception(ikse);
        } catch (InvalidKeyException ike) {
            LOG.exception(ike);
        } catch (NoSuchAlgorithmException nsae) {
            LOG.exception(nsae);
        }

        load();
        
        LOG.exit();
    }

    /**
     * Set the file this class is working with.
     * 
     * @param file
     */
    protected void setFile(File file) {
        myFile = file;
    }
    
    /**
     * Loads the WBEM credentials stored in a file.
     */
    private void load() {
        LOG.enter();

        if (myFile == null) {
            LOG.log("Don't know what file to read.");
            return;
        }

        if (!myFile.exists()) {
            LOG.log("Can't find credentials file to load: " + myFile.getAbsolutePath());
            return;
        }


        InputStream in = null;
        Map<String, String> userMap = new HashMap<String, String>();
        Map<String, String> passMap = new HashMap<String, String>();
        
        try {
            loaded = false;
            credentials.clear();
            super.clear();

            // Create a Cipher for decrypting the data.
            Cipher c = Cipher.getInstance(ENCRYPTION_SCHEME_FULL);
            c.init(Cipher.DECRYPT_MODE, secKey);

            in = new CipherInputStream(new FileInputStream(myFile), c);
            super.load(in);
            
            Set keySet = super.keySet();
            Iterator iter = keySet.iterator();
            
            while (iter.hasNext()) {
                String thisKey = (String) iter.next();
                String thisVal = (String) get(thisKey);
                
                int pos = thisKey.lastIndexOf("_");
                String newKey = thisKey.substring(0, pos);
                if (thisKey.endsWith(userSuffix)) {
                    userMap.put(newKey, thisVal);
                } else if (thisKey.endsWith(passwdSuffix)) {
                    passMap.put(newKey, thisVal);
                }
            }

            Set<String> systems = userMap.keySet();
            Iterator iter1 = systems.iterator();
            
            while (iter1.hasNext()) {
                String systemKey = (String) iter1.next();

                credentials.put(systemKey, 
                        new VsWbemUserPassword(userMap.get(systemKey), passMap.get(systemKey)));
            }

            loaded = true;
        
            
        } catch (InvalidKeyException ike) {
            LOG.exception(ike);
            return;
        } catch (NoSuchAlgorithmException nsae) {
            LOG.exception(nsae);
            return;
        } catch (NoSuchPaddingException nspe) {
            LOG.exception(nspe);
            return;
        } catch (IOException ioe) {
            throw new SecurityException(ioe.getLocalizedMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                LOG.exception(e);
                LOG.log("Ignoring exception");
            }
            syncTime = myFile.lastModified();
            
            LOG.exit();
        }
    }

    /**
     * Stores out the WBEM credentials in a file.  If the directory for the credentials
     * files does not exist, then the call will attempt to create it.
     */
    protected void store() {
        LOG.enter();
       
        super.clear();
        OutputStream out = null;
        
        if (myFile == null) {
            LOG.error("Cannot save WBEM credentials file.");
            return;
        }

        try {
            // Create a Cipher for encrypting the data.
            Cipher c = Cipher.getInstance(ENCRYPTION_SCHEME_FULL);
            c.init(Cipher.ENCRYPT_MODE, secKey);
            
            Set<String> keySet = credentials.keySet();
            Iterator iter = keySet.iterator();
            
            while (iter.hasNext()) {
                String thisKey = (String) iter.next();
                String userKey = thisKey + userSuffix;
                String passKey = thisKey + passwdSuffix;
                VsWbemUserPassword userPass = credentials.get(thisKey);
                
                userPass = removeNulls(userPass);
                
                super.setProperty(userKey, userPass.getUser());
                super.setProperty(passKey, userPass.getPassword());
            }
            

            // If directory doesn't exist, create it (mode 0700).
            if (!myFile.getParentFile().exists()) {
                if (! myFile.getParentFile().mkdir()) {
                    LOG.log("Failed to make directory to store WBEM credentials.");
                    return;
                }
                VsChangeFileModeTask chmod = new VsChangeFileModeTask(myFile.getParentFile().getCanonicalPath(), 
                        448);
                chmod.run();
            }

            // If file doesn't exist, create it (mode 0600).
            if (!myFile.exists()) {
                myFile.createNewFile();
                VsChangeFileModeTask chmod = new VsChangeFileModeTask(myFile.getCanonicalPath(), 
                        384);
                chmod.run();
            }

            out = new CipherOutputStream(new FileOutputStream(myFile), c);
            super.store(out, null);
            
            syncTime = myFile.lastModified();
            stored = true;
        } catch (VsCommandException vce) {
            LOG.exception(vce);
        } catch (InvalidKeyException ike) {
            LOG.exception(ike);
        } catch (NoSuchAlgorithmException nsae) {
            LOG.exception(nsae);
        } catch (NoSuchPaddingException nspe) {
            LOG.exception(nspe);
        } catch (FileNotFoundException fnfe) {
            LOG.error("", fnfe);
            throw new SecurityException(fnfe.getLocalizedMessage());
        } catch (IOException ioe) {
            LOG.error("", ioe);
            throw new SecurityException(ioe.getLocalizedMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LOG.exception(e);
                LOG.log("Ignoring exception: " + e.getLocalizedMessage());
            }
            LOG.exit();
        }

    }

    /**
     * Build the path of the credentials file for the current logged in user, below
     * the platform's SMH data directory.
     * 
     * @return the filename, or null if the user is unknown.
     */
    protected String getFilename() {
        String basePath = null;
        if (isHPUX()) {
            basePath = SMH_TGT_DIR_HPUX;
        } else if (isWindows()) {
            basePath = SMH_TGT_DIR_WINDOWS;
        } else {
            assert isLinux() : "Unsupported platform" + getPlatformID();
            basePath = SMH_TGT_DIR_LINUX;
        }
        
        String filename = null;
        
        if (username.equals("unknown")) {
            LOG.error("Unable to determine logged in user's id.");
        } else {
            filename = basePath + "/" + VMMGR_DOT_DIR + "/" + VMMGR_DOT_FILE_PREFIX
                + username;
            LOG.log("Filename is " + filename);
        }

        return filename;
    }

    /**
     * If the credential file exists, return true, else false.
     * 
     * @return true if exists, else false.
     */
    public boolean credFileExists() {
        if (null == myFile) {
            return false;
        } else {
        	return myFile.exists();
        }
    }
    
    /**
     * Remove null pointers, and upgrade them to zero length strings.
     * 
     * @param cred
     */
    protected VsWbemUserPassword removeNulls(VsWbemUserPassword cred) {
        if (cred == null) {
            return new VsWbemUserPassword("", "");
        }
        
        boolean changed = false;
        String user = cred.getUser();
        if (user == null) {
            user = "";
            changed = true;
        }
        String password = cred.getPassword();
        if (password == null) {
            password = "";
            changed = true;
        }

        if (changed) {
            return new VsWbemUserPassword(user, password);
        } 
        return cred;
    }
    
    /**
     * Retrieve a Credential based upon VsAssociation.
     * 
     * @param association
     * @return cred
     */
    public synchronized VsWbemUserPassword getWbemCredentials(VsAssociation association) {
        return getWbemCredentialsByName(association.getName());
    }
    
    /**
     * Retrieve a Credential based upon hostname, IP address.
     * 
     * @param name
     */
    public synchronized VsWbemUserPassword getWbemCredentialsByName(String name) {
        VsWbemUserPassword creds = credentials.get(name);
        creds = removeNulls(creds);

        // If both are empty strings, then try a get of the global creds.
        if (creds.getUser().length() == 0 && creds.getPassword().length() == 0) {
            creds = getRawWbemCredentialsByName(GLOBAL_CRED);
            
        } else if (creds.getUser().length() == 0) {

            // Only the user is empty, but the password is not.  So use the
            // username from the global credentials, and the password from
            // the create credentials.  If no global credentials, then up to
            // the calling app to put in some sort of value.
            VsWbemUserPassword globalCreds = getRawWbemCredentialsByName(GLOBAL_CRED);
            VsWbemUserPassword newCreds = new VsWbemUserPassword(globalCreds.getUser(),
                    creds.getPassword());
            
            creds = newCreds;
        }
        return creds;
    }

    /**
     * Get a credentials object, without doing any checks.
     * 
     * @param name
     */
    public synchronized VsWbemUserPassword getRawWbemCredentialsByName(String name) {
        VsWbemUserPassword creds = credentials.get(name);
        creds = removeNulls(creds);
        return creds;
    }
   
    /**
     * Add one credential to the list.
     * 
     * param name - name under which to key this credential.
     * param cred - Username and password for WBEM connection types.
     * 
     */
    public synchronized void addCredential(String name, VsWbemUserPassword cred) {
    	assert (name != null && cred != null);
        credentials.put(name, cred);
    }

    /**
     * Remove one credential from list of credentials.
     * 
     * @param name of credential to remove.
     */
    public synchronized void removeCredential(String name) {
        assert (name != null);
        if (credentials.remove(name) != null && (loaded || stored) && (!noStoreSet)) {
            store();
        }
    }

    
    /**
     * Add all the passed in credentials.
     * 
     * @param namesList
     * @param usersList
     * @param passwdsList
     * @param store true means store out the new credentials, false means
     *              don't.
     */
    public synchronized void addCredentials(List<String> namesList, 
            List<String> usersList, List<String> passwdsList, boolean store) {
        LOG.enter();
        
        assert (namesList != null && usersList != null && passwdsList != null);
        String[] names = namesList.toArray(new String[0]);
        String[] users = usersList.toArray(new String[0]);
        String[] passwds = passwdsList.toArray(new String[0]);

        assert (names.length == users.length && names.length == passwds.length);

        for (int i = 0; i < names.length; i++) {
            addCredential(names[i], new VsWbemUserPassword(users[i], passwds[i]));
        }

        noStoreSet = !store;
        if (store) {
            store();
        }
        LOG.exit();
    }

    /**
     * Reload the credentials if the file was modified since the last sync.
     * 
     * Once a load has been done, a store from this instance will set the
     * syncTime as well.
     */
    public synchronized void update() {
        if (myFile != null) {
            long modTime = myFile.lastModified();
            if (syncTime < modTime) {
                load();
            }
        } 
    }
    /**
     * Platform checks.
     */
    
    protected boolean isWindows() {
        return VsPlatformConfig.isWindows();
    }
    
    protected boolean isHPUX() {
        return VsPlatformConfig.isHPUX();
    }
    
    protected boolean isLinux() {
        return VsPlatformConfig.isLinux();
    }
    
    protected String getPlatformID() {
        return VsPlatformConfig.getPlatformID();
    }
}
