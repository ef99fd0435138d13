package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.GWLMPolicyMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * GWLMPolicyMappingCommand parses the CLI output of tool that retrieves UUID to
 * GWLM Policy Mappings.
 *
 */
public class GWLMPolicyMappingCommand
        extends VsInternalDataCommand<List<GWLMPolicyMapping>> {

    /**
     * Output whose first-line version is 2.0 or higher yields an empty list; only versions below
     * 2.0 are parsed.
     */
    private static final float INVALID_GWLM_FORMAT_VERSION = 2.0f;
    private static final int FIELD_COUNT = 5;
    private static final int UUID_MAX_LENGTH = 256;
    private static final int POLICY_MAX_LENGTH = 80;
    private static final int POLICY_INDEX = 4;
    private static final int UUID_INDEX = 3;
    private static final String HPVM = "HPVM";
    /**
     * The asterisk is escaped because split takes a regex, where a bare * is a quantifier.
     */
    private static final String FIELDBREAK = "\\*";

    public GWLMPolicyMappingCommand(VsInet inet,
                                              VsWbemUserPassword creds) {
        super(inet, creds);
    }

    /**
     * Returns a list of GWLMPolicyMapping objects collected from the CLI parsing
     * of GWLM script.
     * @param inet Standard VSE InetAddress object.
     * @param creds User authentication credentials.
     * @return List of GWLMPolicyMapping objects.
     * @throws VsCollectionException 
     */
    public static List<GWLMPolicyMapping>
                                      getGWLMPolicyMappings(VsInet inet, 
                                                            VsWbemUserPassword creds)
                                        throws VsCollectionException {
        GWLMPolicyMappingCommand command = new GWLMPolicyMappingCommand(inet,
                                                                        creds);
        
        return command.getData();
    }
    /** Returns unique identifier for this CLI command. */
    @Override
    protected int getDatasetId() {
        return 10;
    }
    
    /** CLI parsing method. */
    @Override
    protected List<GWLMPolicyMapping> parse(String[] lines) {
        List<GWLMPolicyMapping> mapping = new ArrayList<GWLMPolicyMapping>();
        // The first line must be a number: a non-numeric line throws NumberFormatException, and an
        // empty array throws ArrayIndexOutOfBoundsException.
        float version = Float.parseFloat(lines[0]);
        
        if (version >= INVALID_GWLM_FORMAT_VERSION) {
            return mapping;
        }
        
        // Line 1 is never read; entries start at index 2.
        for (int i = 2; i < lines.length; i++) {
            String[] fields = lines[i].split(FIELDBREAK);

            if (fields.length < FIELD_COUNT) {
                parseError("GWLM Policy", i, BAD_FIELD_COUNT, lines[i]);
            } else {
                // Lines with enough fields but another first field are dropped without logging.
                if (fields[0].equals(HPVM)) {
                    String uuid = fields[UUID_INDEX];
                    String policy = fields[POLICY_INDEX];
                    
                    /* Make sure that the size of uuid and
                        policy is less than 256 and 80. */
                    if (uuid.length() < UUID_MAX_LENGTH
                         && policy.length() < POLICY_MAX_LENGTH) {
                        GWLMPolicyMapping m =
                                new GWLMPolicyMapping(uuid, policy);
                        mapping.add(m);
                    }
                }
            }
        }

        return mapping;
    }
}
