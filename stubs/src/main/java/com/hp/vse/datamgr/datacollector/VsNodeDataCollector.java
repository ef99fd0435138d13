// Stand-in for the missing framework class VsNodeDataCollector: base of the data collectors the facade runs.
package com.hp.vse.datamgr.datacollector;

import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsCollectionEventListener;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidAttributeException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute_t;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of a data collector. The collector facade creates a subclass by class name (public no-arg
 * constructor), calls {@link #init} and {@link #addListener}, then {@link #collect()} once. The
 * subclass writes the values into the association's container and reports the outcome with
 * {@link #notifyListeners}.
 */
public abstract class VsNodeDataCollector {

    /** The association whose container is collected. */
    protected VsAssociation myAssociation;

    /** The session's data importer (gives the WBEM credentials). */
    protected VsDataImportFacade myDataImporter;

    private final List<VsAttribute_t> attributes = new ArrayList<VsAttribute_t>();
    private final List<VsCollectionEventListener> listeners = new ArrayList<VsCollectionEventListener>();

    /**
     * Sets what to collect.
     *
     * @param association the association whose container is collected
     * @param importer the session's data importer
     * @param attrs the requested attribute types this collector is responsible for
     */
    public void init(VsAssociation association, VsDataImportFacade importer, Collection<VsAttribute_t> attrs) {
        this.myAssociation = association;
        this.myDataImporter = importer;
        this.attributes.clear();
        this.attributes.addAll(attrs);
    }

    /** @param listener a listener told about the collection outcome */
    public void addListener(VsCollectionEventListener listener) {
        listeners.add(listener);
    }

    /** @return the requested attribute types */
    public Collection<VsAttribute_t> getAttributes() {
        return attributes;
    }

    /** @return the association being collected */
    public VsAssociation getAssociation() {
        return myAssociation;
    }

    /**
     * Tells every listener about the outcome.
     *
     * @param event the outcome event
     */
    protected void notifyListeners(VsCollectionEvent event) {
        for (VsCollectionEventListener listener : listeners) {
            listener.dataCollected(event);
        }
    }

    /**
     * Collects the requested attributes into the association's container.
     *
     * @throws VsInvalidAttributeException when none of the requested attributes is this collector's
     * @throws VsCollectionException when the data cannot be collected
     */
    public abstract void collect() throws VsInvalidAttributeException, VsCollectionException;
}
