// Stand-in for the missing framework interface VsHpsim: the central management server's admin interface.
package com.hp.vse.mx;

/** Administrator interface of the central management server. */
public interface VsHpsim {

    /**
     * The named managed nodes with their attributes (Name, Address, Type, UniqueIdentifier).
     *
     * @param nodeNames node names or addresses
     * @return the nodes, in the order asked for
     * @throws Exception when a name is not a managed node
     */
    MxpiGetNodesResults getNodes(String[] nodeNames) throws Exception;
}
