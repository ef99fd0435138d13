// Stand-in for the missing WBEM client library class CIMClient: serves a VM host's CIM data from files in the host data folder.
package org.snia.wbem.client;

import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * A client of a host's CIM server. This stand-in reads the host's data from the folder
 * {@code <VM_HOSTS_DIR>/<host>/}:
 * <ul>
 * <li>{@code host.properties}: {@code user} and {@code password} the server accepts;</li>
 * <li>{@code <namespace with / as _>/<Class>.txt}: the instances of a class, separated by blank
 * lines, one property a line as {@code Name:type=value} or {@code Name:type:key=value}
 * (type words as in {@link CIMDataType#parseTypeName}, arrays {@code type[]} with elements
 * separated by {@code |}, lines starting with {@code #} ignored);</li>
 * <li>{@code root_cimv2_hpvm/HPVM_Host.GetDeviceInformation.txt}: one instance per char DSF
 * ({@code CDSF}, {@code HasData}, {@code WWID}, {@code WWIDType}, {@code HostResourceType},
 * {@code GuestDeviceType});</li>
 * <li>{@code root_cimv2_hpvm/HPVM_InternalDataAcquisition.AcquireData/<id>.txt}: the command
 * output of data set {@code id}.</li>
 * </ul>
 * The guests of {@code localhost} also follow its commands: the instances in {@code <Class>.txt} of the
 * folder of the setting VM_STATE_DIR (created guests and their vNICs) are added to those of the
 * {@code root/cimv2/hpvm} namespace, and the guests named in its {@code removed-guests} left out.
 * The host is the one named in the namespace's URL, by folder name or by address
 * (127.0.0.1 is {@code localhost}).
 */
public class CIMClient {

    private static final String HPVM_HOST = "HPVM_Host";
    private static final String DATA_ACQUISITION = "HPVM_InternalDataAcquisition";
    private static final String GUEST = "HPVM_Guest";

    private final CIMNameSpace nameSpace;
    private final File hostDir;

    /**
     * Connects to the server named by the namespace's URL and signs in.
     *
     * @throws CIMException CIM_ERR_FAILED when the host is unknown, CIM_ERR_ACCESS_DENIED when the
     *             user or password is refused
     */
    public CIMClient(CIMNameSpace nameSpace, String user, String password) throws CIMException {
        this.nameSpace = nameSpace;
        String host = nameSpace.getHost();
        this.hostDir = findHostDir(new File(VsServerProperty_t.VM_HOSTS_DIR.getValue()), host);
        Properties settings = new Properties();
        File f = new File(hostDir, "host.properties");
        if (f.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                settings.load(r);
            } catch (IOException e) {
                throw new CIMException(CIMException.CIM_ERR_FAILED, "cannot read " + f + ": " + e.getMessage());
            }
        }
        String wantUser = settings.getProperty("user");
        if (wantUser != null
                && !(wantUser.equals(user) && settings.getProperty("password", "").equals(password))) {
            throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED, "user " + user + " refused by " + host);
        }
    }

    /**
     * Returns the instances of the path's class.
     *
     * @throws CIMException CIM_ERR_NOT_FOUND for an unknown namespace, CIM_ERR_INVALID_CLASS for a
     *             class the host does not hold
     */
    public Enumeration<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return new Vector<CIMInstance>(readInstances(path)).elements();
    }

    /** Returns the paths (class, namespace and key values) of the instances of the path's class. */
    public Enumeration<CIMObjectPath> enumerateInstanceNames(CIMObjectPath path) throws CIMException {
        Vector<CIMObjectPath> names = new Vector<CIMObjectPath>();
        for (CIMInstance inst : readInstances(path)) {
            CIMObjectPath p = new CIMObjectPath(inst.getName(), nameSpaceOf(path));
            for (CIMProperty prop : inst.getProperties()) {
                if (prop.isKey()) {
                    p.addKey(prop.getName(), prop.getValue());
                }
            }
            names.add(p);
        }
        return names.elements();
    }

    /**
     * Returns the instance whose properties match every key value of the path.
     *
     * @throws CIMException CIM_ERR_NOT_FOUND when there is no such instance
     */
    public CIMInstance getInstance(CIMObjectPath path) throws CIMException {
        for (CIMInstance inst : readInstances(path)) {
            boolean match = true;
            for (CIMProperty key : path.getKeys()) {
                CIMProperty p = inst.getProperty(key.getName());
                Object want = key.getValue() == null ? null : key.getValue().getValue();
                Object have = p == null || p.getValue() == null ? null : p.getValue().getValue();
                if (p == null || !String.valueOf(have).equals(String.valueOf(want))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return inst;
            }
        }
        throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path.toString());
    }

    /**
     * Invokes a method: HPVM_Host.GetGuestList, HPVM_Host.GetDeviceInformation or
     * HPVM_InternalDataAcquisition.AcquireData. Fills {@code out} with the out parameters and
     * returns the method's return value.
     */
    public CIMValue invokeMethod(CIMObjectPath path, String method, Vector<CIMProperty> in,
            Vector<CIMProperty> out) throws CIMException {
        String cls = path.getObjectName();
        File nsDir = nameSpaceDir(nameSpaceOf(path));
        if (HPVM_HOST.equalsIgnoreCase(cls)) {
            List<CIMInstance> hosts = readInstances(path);
            if (hosts.isEmpty()) {
                throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "no instance of " + cls);
            }
            if ("GetGuestList".equalsIgnoreCase(method)) {
                getGuestList(nsDir, out);
                return new CIMValue(Long.valueOf(0), new CIMDataType(CIMDataType.UINT32));
            }
            if ("GetDeviceInformation".equalsIgnoreCase(method)) {
                getDeviceInformation(nsDir, in, out);
                return new CIMValue(Long.valueOf(0), new CIMDataType(CIMDataType.UINT32));
            }
        } else if (DATA_ACQUISITION.equalsIgnoreCase(cls)) {
            File dir = findEntry(nsDir, DATA_ACQUISITION + ".AcquireData");
            if (dir == null || !dir.isDirectory()) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, cls);
            }
            if ("AcquireData".equalsIgnoreCase(method)) {
                acquireData(dir, in, out);
                return new CIMValue(Long.valueOf(0), new CIMDataType(CIMDataType.UINT32));
            }
        } else {
            readInstances(path);
        }
        throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, cls + "." + method);
    }

    /** Closes the connection. */
    public void close() {
    }

    // ---- methods ----

    /** Parallel arrays over the stored HPVM_Guest instances. */
    private void getGuestList(File nsDir, Vector<CIMProperty> out) throws CIMException {
        List<CIMInstance> guests = readClassFile(nsDir, GUEST);
        int n = guests.size();
        String[] names = new String[n];
        String[] uuids = new String[n];
        Integer[] states = new Integer[n];
        String[] flags = { "NeedsAttention", "IsOn", "IsStartedOnRemoteHost", "IsInitializing", "IsInEFI",
            "IsInOS", "IsDistributed" };
        Boolean[][] flagValues = new Boolean[flags.length][n];
        for (int i = 0; i < n; i++) {
            CIMInstance g = guests.get(i);
            names[i] = String.valueOf(valueOf(g, "ElementName", ""));
            uuids[i] = String.valueOf(valueOf(g, "Name", ""));
            states[i] = Integer.valueOf(((Number) valueOf(g, "State", Integer.valueOf(0))).intValue());
            for (int f = 0; f < flags.length; f++) {
                flagValues[f][i] = (Boolean) valueOf(g, flags[f], Boolean.FALSE);
            }
        }
        out.add(new CIMProperty("Name", new CIMValue(names, new CIMDataType(CIMDataType.STRING_ARRAY))));
        out.add(new CIMProperty("UUID", new CIMValue(uuids, new CIMDataType(CIMDataType.STRING_ARRAY))));
        out.add(new CIMProperty("State", new CIMValue(states, new CIMDataType(CIMDataType.UINT16_ARRAY))));
        for (int f = 0; f < flags.length; f++) {
            out.add(new CIMProperty(flags[f],
                new CIMValue(flagValues[f], new CIMDataType(CIMDataType.BOOLEAN_ARRAY))));
        }
    }

    /** Parallel arrays, in input order, from the stored device data of each char DSF. */
    private void getDeviceInformation(File nsDir, Vector<CIMProperty> in, Vector<CIMProperty> out)
            throws CIMException {
        Vector<?> cdsfs = arrayParam(in, "CDSF");
        File f = findEntry(nsDir, HPVM_HOST + ".GetDeviceInformation.txt");
        List<CIMInstance> devices = f == null ? new ArrayList<CIMInstance>() : parseFile(f, HPVM_HOST);
        int n = cdsfs.size();
        Boolean[] hasData = new Boolean[n];
        String[] wwids = new String[n];
        Integer[] wwidTypes = new Integer[n];
        Integer[] hostTypes = new Integer[n];
        Integer[] guestTypes = new Integer[n];
        for (int i = 0; i < n; i++) {
            CIMInstance dev = null;
            for (CIMInstance d : devices) {
                if (String.valueOf(cdsfs.get(i)).equals(valueOf(d, "CDSF", null))) {
                    dev = d;
                    break;
                }
            }
            hasData[i] = dev == null ? Boolean.FALSE : (Boolean) valueOf(dev, "HasData", Boolean.FALSE);
            wwids[i] = dev == null ? "" : String.valueOf(valueOf(dev, "WWID", ""));
            wwidTypes[i] = intOf(dev, "WWIDType");
            hostTypes[i] = intOf(dev, "HostResourceType");
            guestTypes[i] = intOf(dev, "GuestDeviceType");
        }
        out.add(new CIMProperty("HasData", new CIMValue(hasData, new CIMDataType(CIMDataType.BOOLEAN_ARRAY))));
        out.add(new CIMProperty("WWID", new CIMValue(wwids, new CIMDataType(CIMDataType.STRING_ARRAY))));
        out.add(new CIMProperty("WWIDType", new CIMValue(wwidTypes, new CIMDataType(CIMDataType.UINT16_ARRAY))));
        out.add(new CIMProperty("HostResourceType",
            new CIMValue(hostTypes, new CIMDataType(CIMDataType.UINT16_ARRAY))));
        out.add(new CIMProperty("GuestDeviceType",
            new CIMValue(guestTypes, new CIMDataType(CIMDataType.UINT16_ARRAY))));
    }

    /** For each data set asked for, the stored command output (lines joined by %%%). */
    private void acquireData(File dir, Vector<CIMProperty> in, Vector<CIMProperty> out) throws CIMException {
        Vector<?> sets = arrayParam(in, "DataSet");
        int n = sets.size();
        Integer[] results = new Integer[n];
        String[] stdout = new String[n];
        String[] stderr = new String[n];
        Integer[] returnValues = new Integer[n];
        for (int i = 0; i < n; i++) {
            String id = String.valueOf(sets.get(i));
            File f = new File(dir, id + ".txt");
            if (f.isFile()) {
                StringBuilder sb = new StringBuilder();
                for (String line : readLines(f)) {
                    if (sb.length() > 0) {
                        sb.append("%%%");
                    }
                    sb.append(line);
                }
                results[i] = Integer.valueOf(0);
                stdout[i] = sb.toString();
                stderr[i] = "";
                returnValues[i] = Integer.valueOf(0);
            } else {
                results[i] = Integer.valueOf(1);
                stdout[i] = "";
                stderr[i] = "unknown data set " + id;
                returnValues[i] = Integer.valueOf(1);
            }
        }
        out.add(new CIMProperty("Result", new CIMValue(results, new CIMDataType(CIMDataType.UINT32_ARRAY))));
        out.add(new CIMProperty("Stdout", new CIMValue(stdout, new CIMDataType(CIMDataType.STRING_ARRAY))));
        out.add(new CIMProperty("Stderr", new CIMValue(stderr, new CIMDataType(CIMDataType.STRING_ARRAY))));
        out.add(new CIMProperty("ReturnValue", new CIMValue(returnValues, new CIMDataType(CIMDataType.SINT32_ARRAY))));
    }

    private static Vector<?> arrayParam(Vector<CIMProperty> in, String name) throws CIMException {
        if (in != null) {
            for (CIMProperty p : in) {
                if (p.getName().equalsIgnoreCase(name) && p.getValue() != null
                        && p.getValue().getValue() instanceof Vector) {
                    return (Vector<?>) p.getValue().getValue();
                }
            }
        }
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, name);
    }

    private static Object valueOf(CIMInstance inst, String name, Object dflt) {
        CIMProperty p = inst.getProperty(name);
        if (p == null || p.getValue() == null || p.getValue().getValue() == null) {
            return dflt;
        }
        return p.getValue().getValue();
    }

    private static Integer intOf(CIMInstance inst, String name) {
        if (inst == null) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf(((Number) valueOf(inst, name, Integer.valueOf(0))).intValue());
    }

    // ---- host data files ----

    private String nameSpaceOf(CIMObjectPath path) {
        String ns = path.getNameSpace();
        return ns == null || ns.length() == 0 ? nameSpace.getNameSpace() : ns;
    }

    private File nameSpaceDir(String ns) throws CIMException {
        String dirName = ns == null ? "" : ns.replaceAll("^/+|/+$", "").replace('/', '_');
        File d = findEntry(hostDir, dirName);
        if (d == null || !d.isDirectory()) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "namespace " + ns);
        }
        return d;
    }

    private List<CIMInstance> readInstances(CIMObjectPath path) throws CIMException {
        return readClassFile(nameSpaceDir(nameSpaceOf(path)), path.getObjectName());
    }

    private List<CIMInstance> readClassFile(File nsDir, String cls) throws CIMException {
        File f = findEntry(nsDir, cls + ".txt");
        if (f == null || !f.isFile()) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, cls);
        }
        String name = f.getName().substring(0, f.getName().length() - 4);
        List<CIMInstance> result = parseFile(f, name);
        if ("localhost".equalsIgnoreCase(hostDir.getName()) && "root_cimv2_hpvm".equalsIgnoreCase(nsDir.getName())) {
            File state = new File(VsServerProperty_t.VM_STATE_DIR.getValue());
            File created = findEntry(state, cls + ".txt");
            if (created != null && created.isFile()) {
                result.addAll(parseFile(created, name));
            }
            File removed = new File(state, "removed-guests");
            if (GUEST.equalsIgnoreCase(cls) && removed.isFile()) {
                List<String> names = readLines(removed);
                for (Iterator<CIMInstance> it = result.iterator(); it.hasNext();) {
                    if (names.contains(String.valueOf(valueOf(it.next(), "ElementName", "")))) {
                        it.remove();
                    }
                }
            }
        }
        return result;
    }

    /** Parses instance blocks: lines {@code Name:type[:key]=value}, blocks separated by blank lines. */
    private static List<CIMInstance> parseFile(File f, String cls) throws CIMException {
        List<CIMInstance> result = new ArrayList<CIMInstance>();
        Vector<CIMProperty> props = new Vector<CIMProperty>();
        int lineNo = 0;
        for (String line : readLines(f)) {
            lineNo++;
            if (line.trim().length() == 0) {
                if (!props.isEmpty()) {
                    result.add(new CIMInstance(cls, props));
                    props = new Vector<CIMProperty>();
                }
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            String[] head = (eq < 0 ? line : line.substring(0, eq)).split(":");
            int type = head.length < 2 ? -1 : CIMDataType.parseTypeName(head[1]);
            if (type < 0) {
                throw new CIMException(CIMException.CIM_ERR_FAILED, f + ":" + lineNo + ": bad line: " + line);
            }
            CIMDataType dt = new CIMDataType(type);
            Object value = null;
            if (eq >= 0) {
                try {
                    value = parseValue(line.substring(eq + 1), dt);
                } catch (RuntimeException e) {
                    throw new CIMException(CIMException.CIM_ERR_FAILED, f + ":" + lineNo + ": bad value: " + line);
                }
            }
            CIMProperty p = new CIMProperty(head[0].trim(), new CIMValue(value, dt));
            p.setKey(head.length > 2 && "key".equalsIgnoreCase(head[2].trim()));
            props.add(p);
        }
        if (!props.isEmpty()) {
            result.add(new CIMInstance(cls, props));
        }
        return result;
    }

    private static Object parseValue(String text, CIMDataType dt) {
        if (!dt.isArrayType()) {
            return parseScalar(text, dt.getType());
        }
        Vector<Object> v = new Vector<Object>();
        if (text.length() > 0) {
            for (String e : text.split("\\|", -1)) {
                v.add(parseScalar(e, dt.getElementType()));
            }
        }
        return v;
    }

    private static Object parseScalar(String s, int type) {
        switch (type) {
            case CIMDataType.UINT8:
            case CIMDataType.SINT8:
            case CIMDataType.UINT16:
            case CIMDataType.SINT16:
            case CIMDataType.SINT32:
                return Integer.valueOf(s.trim());
            case CIMDataType.UINT32:
            case CIMDataType.UINT64:
            case CIMDataType.SINT64:
                return Long.valueOf(s.trim());
            case CIMDataType.REAL32:
                return Float.valueOf(s.trim());
            case CIMDataType.REAL64:
                return Double.valueOf(s.trim());
            case CIMDataType.BOOLEAN:
                return Boolean.valueOf(s.trim());
            case CIMDataType.CHAR16:
                return Character.valueOf(s.charAt(0));
            default:
                return s;
        }
    }

    private static List<String> readLines(File f) throws CIMException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, "cannot read " + f + ": " + e.getMessage());
        }
        return lines;
    }

    /** The entry of a folder with the given name, ignoring case, or null. */
    private static File findEntry(File dir, String name) {
        File exact = new File(dir, name);
        if (exact.exists()) {
            return exact;
        }
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                if (n.equalsIgnoreCase(name)) {
                    return new File(dir, n);
                }
            }
        }
        return null;
    }

    /**
     * The host's data folder: the folder named as given, else the one named by its address,
     * {@code localhost} for 127.0.0.1, else the one named by the address's host name.
     */
    private static File findHostDir(File base, String host) throws CIMException {
        if (host.length() > 0) {
            File d = findEntry(base, host);
            if (d != null && d.isDirectory()) {
                return d;
            }
            try {
                InetAddress a = InetAddress.getByName(host);
                String addr = a.getHostAddress();
                d = findEntry(base, addr);
                if ((d == null || !d.isDirectory()) && a.isLoopbackAddress()
                        && ("127.0.0.1".equals(addr) || "0:0:0:0:0:0:0:1".equals(addr))) {
                    d = findEntry(base, "localhost");
                }
                if (d == null || !d.isDirectory()) {
                    d = findEntry(base, a.getHostName());
                }
                if (d != null && d.isDirectory()) {
                    return d;
                }
            } catch (UnknownHostException e) {
                // falls through to the connection failure below
            }
        }
        throw new CIMException(CIMException.CIM_ERR_FAILED, "cannot connect to " + host);
    }
}
