// Stand-in for the missing framework class VsPropertyFile: a properties file with default values.
package com.hp.vse.util.prop;

import com.hp.vse.util.log.VsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/** A properties file at a fixed path; values missing from the file come from the defaults. */
public class VsPropertyFile {

    private static final VsLog LOG = VsLog.getInstance(VsPropertyFile.class);

    private final String path;
    private final Properties defaults = new Properties();
    private Properties values = new Properties(defaults);

    /** Creates the property file for the given path (nothing is read until {@link #load()}). */
    public VsPropertyFile(String path) {
        this.path = path;
    }

    /** Sets the default values. */
    protected synchronized void setDefaults(Map<String, String> defaultValues) {
        defaults.clear();
        if (defaultValues != null) {
            defaults.putAll(defaultValues);
        }
    }

    /** Reads the file; a missing or unreadable file leaves only the defaults. */
    public synchronized void load() {
        Properties p = new Properties(defaults);
        File f = new File(path);
        if (f.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                p.load(in);
            } catch (IOException e) {
                LOG.error("Cannot read " + path, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
        values = p;
    }

    /** Returns the value of the key, or its default, or null. */
    public synchronized String getProperty(String key) {
        return values.getProperty(key);
    }
}
