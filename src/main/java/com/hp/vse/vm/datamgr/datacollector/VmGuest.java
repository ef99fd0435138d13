/*
 * Extends the base guest view with extra properties read by name from the same WBEM result:
 * processor usage, dynamic memory settings and memory sizes. Getters that pass a default in the
 * call do not throw, while the size getters let a missing or mistyped property surface as an
 * exception. Each size has a separate unit code, which the two static helpers turn into megabytes
 * or into a byte multiplier.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.wbem.VsVmGuest;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

public class VmGuest extends VsVmGuest {

	private static final VsLog LOG = VsLog.getInstance(VmGuest.class);
	
   /**
    * This is the same result that was handed to the superclass, kept here so the getters below can
    * look up properties by name.
    */
   private final VsWbemResult myWbemData;

	public VmGuest(VsWbemResult result) throws VsObjectCreationException {
		super(result);
		myWbemData = result;
	}

	public double getAverageProcessorUsagePercent() {
		double val = 0.0;
		try {
			// A missing property gives 0.0 with no message, and a wrongly typed one prints a line
			// to standard output and also gives 0.0.
			val = myWbemData.getDouble("AverageProcessorUsagePercent");
		} catch (VsPropertyNotFoundException ex) {
			// property not available, keep going with the default
		} catch (VsInvalidPropertyTypeException ex) {
			System.out.println("AverageProcessorUsagePercent incorrect type");
		}
		return val;
	}
	
	public boolean getGuestMemoryControl() {
		return myWbemData.getBoolean("GuestMemoryControl", false);
	}
	
	public long getDynMemoryType() {
		return myWbemData.getLong("DynMemoryType", 0);
	}
	
   public long getDynMemMinSize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("DynMemMinSize");
   }

   public int getDynMemMinUnits(){
      // A missing unit code defaults to 4, which convertMemsizeToMB treats as megabytes, so the
      // size is left unchanged.
      return myWbemData.getInt("DynMemMinUnits", 4);
   }
   
   public long getDynMemMaxSize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("DynMemMaxSize");
   }

   public int getDynMemMaxUnits(){
      return myWbemData.getInt("DynMemMaxUnits", 4);
   }

   public long getDynMemTargetStartSize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("DynMemTargetStartSize");
   }

   public int getDynMemTargetStartUnits(){
      return myWbemData.getInt("DynMemTargetStartUnits", 4);
   }
   
   public long getMemoryCurrentSize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("MemoryCurrentSize");
   }

   public long getMemoryTargetSize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("MemoryTargetSize");
   }
   
   public long getMemoryComfySize() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
      return myWbemData.getUnsignedLong("MemoryComfySize");
   }
   
   // Converts the given value to be in MB, assumes this value is in the given units:
   public static long convertMemsizeToMB(long size, int units){
      // Integer division truncates, so 1536 with unit 3 gives 1 and 3145728 with unit 2 gives 3.
      // Code 4 and any unrecognised code return the size as is.
      switch(units){
         case 2: // Bytes
            size = size / (1024 * 1024);
            break;
         case 3: // KB
            size = size / 1024;
            break;
         case 5: // GB
            size = size * 1024;
            break;
         case 4: // MB
         default:
            break;   
      }
      return size;
   }
   
   // Converts a size unit index to the byte multiplier
   public static long convertUnitsToMultiplier(int unitIndex){
      // Starting at 1 means an unexpected code is logged and gives a multiplier of 1, the same as
      // bytes. For example, code 4 gives 1048576.
      long units = 1;
      switch (unitIndex) {
            case 2: // bytes
            units = 1;
            break;
         case 3:  // KiB
            units = 1024;
            break;
         case 4:  // MiB
            units = 1024 * 1024;
            break;
         case 5:  // GiB
            units = 1024 * 1024 * 1024;
             break;
         default:
             LOG.log("Unexpected memory size unit detected: " + unitIndex);
         break;
      }
      return units;
   }   
   
}
