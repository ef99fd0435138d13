// Stand-in for the missing framework class VsServerProperty_t: the server settings.
package com.hp.vse.util.prop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A server setting. Its value comes from the Java system property of the same name when set,
 * else from the classpath resource {@code vmmgr-server.properties}, else from the built-in default.
 */
public final class VsServerProperty_t {

    /** Classpath resource holding the settings. */
    public static final String RESOURCE = "vmmgr-server.properties";

    private static final Properties FILE = loadResource();

    /** The management application; "Cleansweep" runs the SMH path, any other value the SIM path. */
    public static final VsServerProperty_t MANAGEMENT_APPLICATION =
        new VsServerProperty_t("MANAGEMENT_APPLICATION", "Cleansweep");
    /** Folder of the application's log files; always ends with a separator and is created when missing. */
    public static final VsServerProperty_t APPLICATION_LOG_DIR =
        new VsServerProperty_t("APPLICATION_LOG_DIR", "target/vmmgr-logs/");
    /** Name of the management-server tool a user must be authorized for to view a host. */
    public static final VsServerProperty_t VIEW_TOOL_NAME =
        new VsServerProperty_t("VIEW_TOOL_NAME", "vmmgr_view");
    /** Folder of the stand-in VM host data. */
    public static final VsServerProperty_t VM_HOSTS_DIR =
        new VsServerProperty_t("VM_HOSTS_DIR", "stubs/hosts");
    /** Folder of the stand-in VM host commands; host tool paths are mapped onto it. */
    public static final VsServerProperty_t VM_BIN_DIR =
        new VsServerProperty_t("VM_BIN_DIR", "stubs/bin");
    /** Folder where the stand-in host commands record the guests created and removed on localhost. */
    public static final VsServerProperty_t VM_STATE_DIR =
        new VsServerProperty_t("VM_STATE_DIR", "target/vmhost-state");
    /** The signed-in management-homepage user. */
    public static final VsServerProperty_t SMH_USER =
        new VsServerProperty_t("SMH_USER", "administrator");
    /** The signed-in user's authority level: administrator, operator or user. */
    public static final VsServerProperty_t SMH_AUTHORITY =
        new VsServerProperty_t("SMH_AUTHORITY", "administrator");
    /** File listing the nodes the stand-in central management server knows. */
    public static final VsServerProperty_t SIM_NODES_FILE =
        new VsServerProperty_t("SIM_NODES_FILE", "stubs/hosts/sim-nodes.properties");
    /** Localhost TCP address where the JMS broker serves other programs (SIM mode). */
    public static final VsServerProperty_t JMS_BROKER_URL =
        new VsServerProperty_t("JMS_BROKER_URL", "tcp://localhost:61616");
    /** "true" turns on debug lines in the application log. */
    public static final VsServerProperty_t LOG_DEBUG =
        new VsServerProperty_t("LOG_DEBUG", "false");
    /** Install folder of the server software on Windows. */
    public static final VsServerProperty_t VSE_WIN_INSTALL_PATH =
        new VsServerProperty_t("VSE_WIN_INSTALL_PATH", "C:\\VSE");

    private final String name;
    private final String defaultValue;

    private VsServerProperty_t(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    private static Properties loadResource() {
        Properties p = new Properties();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = VsServerProperty_t.class.getClassLoader();
        }
        InputStream in = cl != null ? cl.getResourceAsStream(RESOURCE) : null;
        if (in == null) {
            in = VsServerProperty_t.class.getResourceAsStream("/" + RESOURCE);
        }
        if (in != null) {
            try {
                p.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read " + RESOURCE + ": " + e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return p;
    }

    /** Returns the setting's value (system property, then resource file, then default). */
    public String getValue() {
        String v = System.getProperty(name);
        if (v == null) {
            v = FILE.getProperty(name);
        }
        if (v == null) {
            v = defaultValue;
        }
        v = v.trim();
        if (this == APPLICATION_LOG_DIR) {
            if (!v.endsWith("/") && !v.endsWith(File.separator)) {
                v = v + File.separator;
            }
            File dir = new File(v);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return v;
    }

    @Override
    public String toString() {
        return name;
    }
}
