package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_InternalDataAcquisition;
import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;

import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * Generic WBEM CLI class <br />
 * Abstracts out invoking the WBEM CLI interfaces from the VSE libraries, via
 * the AcquireData method from HPVM_InternalDataAcquisition <br />
 * <br />Differs from WbemCLIResult <br />
 * This class is used exclusively for CLI method invocation. Such results
 * are returned as arrays of results.
 * 
 * 
 * 
 */
public class VsWbemHPVMInternalDataCollector  implements HPVM_InternalDataAcquisition
{

    private static final VsLog LOG = 
                VsLog.getInstance(VsWbemHPVMInternalDataCollector.class);
    
    private static final String ROOT_NAME_SPACE = "root/cimv2/hpvm";
    
    private static final String LINEBREAK = "%%%";
    
    public static final boolean OPTIONAL = false;
    
    public static final boolean REQUIRED = true;
    
    //
    // public method
    //
    
    /**
     * Will invoke a CLI command at the given host and return the output.
     * This will also log any errors to syslog.
     * @param address the host machine on which the WBEM server is running
     * @param wbemCredentials The wbem user password credentials for this WBEM
     *                          server
     * @param dataset the dataset id of the command to invoke
     * @param parameter the parameter passed to the command
     * @return the result of the invocation, or null if address is null
     * @throws VsCollectionException error reaching CLI command
     */
    public static VsWbemCLIResult invokeMethod(VsInet address, 
                                   VsWbemUserPassword wbemCredentials, 
                                   int dataset, 
                                   String parameter) 
                                    throws VsCollectionException
    {
        // Every return path below calls LOG.exit(), including the exception path.
        LOG.enter();
        // No remote call is made; callers must handle the null result.
        if (null == address)
        {
            LOG.exit();
            return null;
        }
        
        // [IN] set arguments
        Vector<CIMProperty> in = new Vector<CIMProperty>();
        
        // Dataset
        Integer[] methods = new Integer[1];
        // Exactly one dataset per call, so the result is read at index 0.
        methods[0] = dataset;
        
        in.add(new CIMProperty("DataSet", 
                new CIMValue(methods, new CIMDataType(CIMDataType.SINT32_ARRAY))));

        // Parameters
        if(null == parameter)
        {
            // A null parameter is sent as an empty string so the Parameters array always has one
            // element.
            parameter = "";
        }
        
        String[] args = new String[1]; 
        args[0] = parameter;
              
        in.add(new CIMProperty("Parameters", 
                new CIMValue(args,  new CIMDataType(CIMDataType.STRING_ARRAY))));
        
        // execute the WBEM command and log errors

        VsWbemResult out;
        try 
        {
            VsWbemConnection c = new VsWbemConnection(address,
                                                       wbemCredentials);
            try
            {

            // 5 minute timeout (300000 ms)
            c.setTimeout(300000);
            
            // The class and method names must match the provider's CIM schema in ROOT_NAME_SPACE.
            out = c.invokeMethod("HPVM_InternalDataAcquisition",
                 "AcquireData",
                 in,
                 ROOT_NAME_SPACE);
            }
            finally
            {
               c.close();
            }
        }
        catch (VsWbemException we) 
        {
           LOG.exception(we);
           
           LOG.exit();
           // WBEM errors are logged here and rethrown wrapped, so callers only see
           // VsCollectionException.
           throw new VsCollectionException(we);
        }
        
        // If the overall return value is not OK, this wrapper holds no data and reports ERROR for
        // every entry.
        VsWbemCLIResult result = new VsWbemCLIResult(out);
                
        LOG.exit();
        return result;
    }
    
    /**
     * Return the standard output from the CLI command, split into lines.  If
     * anything goes wrong, return an array with no lines (array.length == 0).
     */
    public static String[] getStdout(VsInet address, 
            VsWbemUserPassword wbemCredentials, 
            int dataset, 
            String parameter) throws VsCollectionException
    {
        LOG.enter();
        
        VsWbemCLIResult result = invokeMethod(address, wbemCredentials, dataset, parameter);
       
        if (null == result)
        {
            LOG.exit();
            return new String[0];
        }
        
        // Result tells whether the command ran at all; ReturnValue is the command's own exit code
        // and is checked only after that.
        if (VsWbemCLIResult.OK == result.getResultValue(0))
        {
            if (VsWbemCLIResult.OK == result.getReturnValue(0))
            {
                // An empty Stdout yields a one-element array holding an empty string, not a
                // zero-length array.
                String[] stdout = (result.getStdout(0).split(LINEBREAK));
               return stdout != null ? stdout : new String[0];  
            }
            else
            {
                String stderr = result.getStderr(0);
                LOG.log(getDatasetName(dataset) + " failed when executed, exit value: " +
                        result.getReturnValue(0) +
                        (stderr == null ? "" : ", stderr: " + stderr));
            }
        }
        else
        {
            LOG.log(getDatasetName(dataset) + " did not execute, error code: " +
                    result.getResultValue(0));
        }
        
        LOG.exit();
        return new String[0];
    }

    // list of CLI commands for debugging output
    private static final String[] datasetNames = {
        "lanscan -v",
        "ifconfig",
        "ioscan -kFC ext_bus",
        "ioscan -kFC lan",
        "disklist",
        "vxprint -AQv",
        "vxprint -AGQ",
        "vxprint -AQd",
        "ioscan -FunC disk",
        "find /dev -xdev -type c",
        "cat /var/opt/gwlm/RPmap",
        "vgdisplay -v",
        "df -n",
        "vxprint -AQx",
        "ioscan -FunC tape",
        "ioscan -FunC autoch",
        "netstat",
        "Lspci",
        "lanscan -q",
        "ioscan -m dsf",
        "ioscan -m hwpath",
    };
    
    // return a name for the CLI command invoked by a given datasetId
    private static String getDatasetName(int datasetId)
    {
        // Ids outside the table fall back to a generic label, e.g. 25 gives
        // "AcquireData(dataset=25)".
        return 0 <= datasetId && datasetId < datasetNames.length ?
                datasetNames[datasetId]
                : "AcquireData(dataset=" + datasetId + ")";
    }
}
