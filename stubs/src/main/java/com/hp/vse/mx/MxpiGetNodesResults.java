// Stand-in for the missing framework class MxpiGetNodesResults: the nodes answered by a getNodes call.
package com.hp.vse.mx;

import java.util.List;

/** The nodes answered by {@link VsHpsim#getNodes(String[])}, in the order asked for. */
public class MxpiGetNodesResults {

    /** One node with its attributes. */
    public static class Node {
        private final MxpiAttribute[] attributes;

        /**
         * Creates a node.
         *
         * @param name the node name
         * @param attributes its attributes
         */
        public Node(String name, MxpiAttribute[] attributes) {
            this.attributes = attributes.clone();
        }

        /** The node's attributes. */
        public MxpiAttribute[] getAttributes() {
            return attributes.clone();
        }
    }

    private final Node[] nodes;

    /**
     * Creates the results.
     *
     * @param nodes the nodes
     */
    public MxpiGetNodesResults(List<Node> nodes) {
        this.nodes = nodes.toArray(new Node[nodes.size()]);
    }

    /** The nodes. */
    public Node[] getNodes() {
        return nodes.clone();
    }
}
