package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_InternalDataAcquisition;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

/**
 * VsWbemCLIResult is a helper class for retrieving data results from the
 * method invocations of the class HPVM_InternalDataAcquisition
 * 
 * The data access is not from static data but rather dynamic CLI execution
 * by the method AcquireData. Therefore this class is also responsible for
 * parsing the executable return value from the input.
 * 
 * There are four resulting property arrays, [Result, Stdout, Stderr, ReturnValue].
 * Result denotes the execution success. Stdout is the result of the 
 * execution. Stderr is the result that is returned to the standard
 * err output stream, and the return value is the execution return 
 * from the CLI. There is an indexing implied in the data structure,
 * so that multiple execution's are returned in the same structure.
 * This object helps clarify the output to simple setters and getters.
 * 
 *
 */
public class VsWbemCLIResult implements HPVM_InternalDataAcquisition
{

    /// syslog presence
    private static final VsLog LOG = 
                        VsLog.getInstance(VsWbemCLIResult.class);
    
    /// success return value
    public static final int OK = 0;
    
    /// error return value
    protected static final int ERROR = 1;
    

    /**
     * Null whenever the invocation failed; every getter then falls back to its default.
     */
    private VsWbemResult myWbemData = null;
    
    /**
     * parameterized constructor
     * @param result the data
     */
    public VsWbemCLIResult(VsWbemResult result)
    {
        try
        {
            // A result is kept only when the overall WBEM return value is OK, so per-entry data
            // from a failed call is never read.
            if( (null != result) && 
                (OK == result.getIntReturnValue()) )
            {
                myWbemData = result;
            }
        }
        catch (Exception e)
        {
            // Any failure while reading the return value leaves the object without data rather
            // than propagating.
            myWbemData = null;
        }
    }
             
    //
    // private getters
    //
        
    /**
     * Retrieve the property value from the index-th entry <br />
     * <br />Front-end method <br />
     * @param index - index-th entry in the array
     * @param propertyName the property name to retrieve from the result
     * @return Stdout the property from the indexed structure 
     *          empty string if data is invalid, no more data (index)
     */
    private String getString(int index, String propertyName)
    {
        // Returned unchanged for a negative index, an index past the array end, missing data or an
        // unreadable property.
        String val = "";
        
        try
        {
            if( (null != myWbemData) &&
                (0 <= index) )
            {
                String[] values = myWbemData.getStringArray(propertyName);
                
                if(index < values.length)
                {
                    // The array element itself may be null, so callers can still receive null
                    // here.
                    val = values[index];
                }
            }
            
            // note that there is no exception thrown if the specified index is
            // out of bounds!
        }
        catch (Exception e)
        {
            // The exception is only logged; the caller gets the empty string.
            LOG.log("Invalid property in VsWbemCLIResult.getString " + propertyName);
        }
        
        return val;
    }
    
    /**
     * Retrieve the property value from the index-th entry  <br />
     * <br />Front-end method <br />
     * @param index - index-th entry in the array
     * @param propertyName the property name to retrieve from the result
     * @param defaultValue the value returned if no value can be retrieved
     * @return the property from the indexed structure
     *          or defaultValue if data is invalid, no more data (index) 
     */
    private int getInteger(int index, String propertyName, int defaultValue)
    {
        // Returned unchanged for a negative index, an index past the array end, missing data or an
        // unreadable property.
        int val = defaultValue;
        
        try
        {
            if( (null != myWbemData) &&
                (0 <= index) )
            {
                int[] values = myWbemData.getIntArray(propertyName);
                
                if(index < values.length)
                {
                    val = values[index];
                }
            }
            
            // note that there is no exception thrown if the specified index is
            // out of bounds!
        }
        catch (Exception e)
        {
            LOG.log("Invalid property in VsWbemCLIResult.getInteger " + propertyName);
        }
        
        return val;
    }

    //
    // public method
    //    
    
    /**
     * Retrieve the index-th entry of the Stdout structure
     * @param index - index-th entry in the array
     * @return Stdout the output from the indexed structure
     *          or empty string if no more data (index)
     */
    public String getStdout(int index)
    {
        return getString(index, "Stdout");
    }
    
    /**
     * Retrieve the index-th entry of the Stderr structure
     * @param index - index-th entry in the array
     * @return Stderr the stderr from the indexed structure
     *          or empty string if no more data (index)
     */
    public String getStderr(int index)
    {
        return getString(index, "Stderr");
    }
    
    
    /**
     * Retrieve the index-th entry of the Stdout as Lines structure
     * Stdout is split into lines. If the CLI failed and Stdout is empty,
     * Stderr is used instead.
     * @param index - index-th entry in the array
     * @return the output lines from the indexed structure
     */
    public String[] getOutputLines(int index)
    {  
        // Stderr is used only when the CLI reported a non-OK return value and Stdout is empty.
        String rawOutput = getStdout(index);  
        
        // calculate the buffer to parse        
        if(getReturnValue(index) != OK && 
           (rawOutput == null || rawOutput.length() == 0))
        {
           rawOutput = getStderr(index); 
        }   
        
        // Guards against a null array element coming back from getString.
        if(rawOutput == null)
        {
            rawOutput = "";
        }
        
        // Lines are delimited by "%%%", the same marker the collector splits on. An empty buffer
        // gives one empty string, not an empty array, and trailing empty lines are dropped, e.g.
        // "a%%%b%%%" gives ["a", "b"].
        return rawOutput.split("%%%");
    }
    
    /**
     * Retrieve the return value from the executable for the index-th entry
     * The return value, if unsuccessful, is 1.
     * <br />Front-end method <br />
     * @param index - index determines the execution of which return value.
     * @return the return value from the input or 1.
     */
    public int getReturnValue(int index)
    {
        // ReturnValue is read only for entries whose Result is OK; otherwise ERROR is returned
        // without looking at it.
        return didCLIExecute(index) == true ? 
                    getInteger(index, "ReturnValue", ERROR) : 
                        ERROR;
    }
    
    /**
     * Did the CLI execute? <br />
     * To be successful, the result needs to have a result value <br />
     * of 0. <br />
     * This method does not do any CLI-specific argument checking. 
     * @param index - index for the execution.
     * @return true if the CLI executed, false otherwise
     */
    public boolean didCLIExecute(int index)
    {
        return getResultValue(index) == OK;
    }
    
    /**
     * Retrieve the result value from the data for the index-th entry
     * The result, if unsuccessful, is 1.
     * @param index - index determines which result from the set
     * @return the result value from the input or 1.
     */
    public int getResultValue(int index)
    {
        // ERROR is the default, so an index with no data is reported as not executed.
        return getInteger(index, "Result", ERROR);
    }
    
    /**
     * Returns a string based dump of the WbemCLIResult
     * @return a string
     */
    public String dump()
    {
        StringBuffer b = new StringBuffer();
        
        if(null == myWbemData)
        {
            return "";
        }
        
        try
        {
            // Only the two property exceptions below are caught.
            int[] result = myWbemData.getIntArray("Result");
            String[] stdout = myWbemData.getStringArray("Stdout");
            String[] stderr = myWbemData.getStringArray("Stderr");
            int[] rv = myWbemData.getIntArray("ReturnValue");
            
            // Iterates by the Result array's length, so the other three arrays must be at least as
            // long.
            for(int i = 0; i < result.length; i++)
            {
                b.append("Result [" + i + "]:");
                b.append("       Result = " + result[i] );
                b.append("       Stdout = " + stdout[i] );
                b.append("       Stderr = " + stderr[i] );
                b.append("       ReturnValue = "  + rv[i]);
            }
            
            return b.toString();
        }
        catch (VsPropertyNotFoundException pnfe)
        {
            return "";
        }
        catch (VsInvalidPropertyTypeException ipte)
        {
            return "";
        }
    }
}
