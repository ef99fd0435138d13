// Stand-in for the missing framework class VsSmhPreferences: the user preferences kept for the management homepage.
package com.hp.vse.datamgr.prop;

import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Preferences kept in the properties file {@code smh-preferences.properties} in the folder named by
 * the setting APPLICATION_LOG_DIR. Every change is written to the file at once.
 */
public class VsSmhPreferences {

    /** The preferences file name. */
    static final String FILE_NAME = "smh-preferences.properties";

    private final File file = new File(VsServerProperty_t.APPLICATION_LOG_DIR.getValue(), FILE_NAME);
    private final Properties props = new Properties();

    /**
     * Reads the preferences file; a missing file gives no preferences.
     *
     * @throws IOException when the file exists but cannot be read
     */
    public synchronized void load() throws IOException {
        props.clear();
        if (!file.exists()) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * @param name a preference name
     * @return true when the preference is "true" (ignoring case); false when unset
     */
    public synchronized boolean getBoolProperty(String name) {
        return Boolean.parseBoolean(props.getProperty(name));
    }

    /**
     * Sets a preference and writes the file.
     *
     * @param name the preference name
     * @param value its value
     * @throws IOException when the file cannot be written
     */
    public synchronized void setProperty(String name, String value) throws IOException {
        props.setProperty(name, value);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, "preferences");
        } finally {
            out.close();
        }
    }
}
