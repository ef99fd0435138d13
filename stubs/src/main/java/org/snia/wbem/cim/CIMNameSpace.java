// Stand-in for the missing WBEM client library class CIMNameSpace: the server URL and namespace a client connects to.
package org.snia.wbem.cim;

/**
 * A server (given as a URL such as {@code http://host:5988}) and a namespace on it.
 */
public class CIMNameSpace {

    private final String hostUrl;
    private final String nameSpace;

    /** Creates the namespace {@code nameSpace} on the server at {@code hostUrl}. */
    public CIMNameSpace(String hostUrl, String nameSpace) {
        this.hostUrl = hostUrl;
        this.nameSpace = nameSpace;
    }

    /** Returns the namespace. */
    public String getNameSpace() {
        return nameSpace;
    }

    /** Returns the host part of the URL: no scheme, user, port or path. */
    public String getHost() {
        String h = hostUrl == null ? "" : hostUrl.trim();
        int i = h.indexOf("://");
        if (i >= 0) {
            h = h.substring(i + 3);
        }
        i = h.indexOf('/');
        if (i >= 0) {
            h = h.substring(0, i);
        }
        i = h.lastIndexOf('@');
        if (i >= 0) {
            h = h.substring(i + 1);
        }
        if (h.startsWith("[")) {
            i = h.indexOf(']');
            return i > 0 ? h.substring(1, i) : h.substring(1);
        }
        i = h.indexOf(':');
        if (i >= 0) {
            h = h.substring(0, i);
        }
        return h;
    }

    /** Returns {@code url/namespace}. */
    @Override
    public String toString() {
        return hostUrl + "/" + nameSpace;
    }
}
