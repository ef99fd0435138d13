// Stand-in for the missing framework class VsInet: a host name with an optional IP address.
package com.hp.vse.model;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** A host name together with its address (textual IP, may be null). */
public class VsInet {

    private final String hostname;
    private final String address;
    private volatile boolean doResolve = true;

    /** Creates an address from a host name and a textual IP address (may be null). */
    public VsInet(String hostname, String address) {
        this.hostname = hostname;
        this.address = address;
    }

    /** Returns the host name. */
    public String getHostname() {
        return hostname;
    }

    /** Returns the textual IP address, or null when not known. */
    public String getAddress() {
        return address;
    }

    /** Sets whether the host name may be resolved when no address is known. */
    public void setDoResolve(boolean doResolve) {
        this.doResolve = doResolve;
    }

    /**
     * Returns the InetAddress: from the known IP address (carrying the host name), or, when
     * there is none and resolving is allowed, by resolving the host name.
     */
    public InetAddress getInetAddress() throws UnknownHostException {
        if (address != null && address.length() > 0) {
            InetAddress ip = InetAddress.getByName(address);
            if (hostname != null && hostname.length() > 0) {
                return InetAddress.getByAddress(hostname, ip.getAddress());
            }
            return ip;
        }
        if (hostname == null || !doResolve) {
            throw new UnknownHostException("No address known for " + hostname);
        }
        return InetAddress.getByName(hostname);
    }

    @Override
    public String toString() {
        return hostname + (address != null ? "/" + address : "");
    }
}
