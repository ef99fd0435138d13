package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VsWbemHPVMInternalDataCollector;

/**
 * VsInternalDataCommand executes the VSE-supplied CLI commands and returns the
 * results in the specified Data format.
 *
 * @param <Data> The type of the returned object
 */
public abstract class VsInternalDataCommand<Data> {

    private static final VsLog LOG = VsLog.getInstance(VsInternalDataCommand.class);
    protected static final String BAD_FIELD_COUNT = "incorrect number of fields";
    protected static final String WHITESPACE = "\\s+";
    /**
     * Subclasses may hide this with their own separator, as GWLMPolicyMappingCommand does.
     */
    protected static final String FIELDBREAK = ":";

    private VsInet                     inet;
    private VsWbemUserPassword         wbemCredentials;

    VsInternalDataCommand(VsInet inet, VsWbemUserPassword creds) {
        this.inet = inet;
        this.wbemCredentials = creds;
    }

    /**
     * Only logs; the caller decides whether to skip the line. lineNumber is the array index the
     * caller passes.
     */
    protected void parseError(String descr, int lineNumber, String reason, String line) {
        LOG.error(descr + ". Skipping line " + lineNumber + " for " + reason + ": " + line);
    }

    // executes the supplied script and parses the result
    // returns null if this command failed for any reason
    // param is an optional parameter in case the command
    // needs one
    public Data getData(String param) throws VsCollectionException {

        // The dataset id picks what the collector runs. Each subclass returns its own constant, so
        // reusing one would return another command's output.
        String stdout[] = VsWbemHPVMInternalDataCollector.getStdout(inet, wbemCredentials,
                getDatasetId(), param);
        // When there is no output, null is returned and parse is skipped, so callers must handle
        // null as well as exceptions.
        return (stdout == null) ? null : parse(stdout);
    }

    // executes the script and parses the result
    // returns null if this command failed for any reason
    public Data getData() throws VsCollectionException {
        return getData(null);

    }

    /**
     * Must be unique among subclasses.
     */
    protected abstract int getDatasetId();
    // parses the output from the command executed above
    protected abstract Data parse(String[] lines);
}
