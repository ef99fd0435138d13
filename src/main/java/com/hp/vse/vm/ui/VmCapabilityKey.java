/*
 * Checks a capability key against a host name and a capability name. A key must be four groups of
 * four upper-case letters or digits joined by hyphens, such as AB12-CD34-EF56-GH78. Such a key is
 * valid when the 8-bit checksum of its characters without hyphens equals that of the host name
 * followed by the capability.
 */
package com.hp.vse.vm.ui;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

class VmCapabilityKey
{
   static final String VERSION_CAPABILITY = "vmmgr 2.0";
   
   static final int GROUP_SIZE = 4;
   
   static final int NUM_GROUPS = 4;
   
   private static final String GROUP_RE = "[A-Z0-9]{" + GROUP_SIZE + "}+";
   
   private static final String KEY_RE = "(" + GROUP_RE + "-){" + (NUM_GROUPS-1) + "}" + GROUP_RE;
   
   private String keyText;
   
   VmCapabilityKey(String key) {
      keyText = key;
   }
   
   boolean isValid (String capability) throws UnknownHostException {
      return isValid (keyText, null, capability);
   }
   
   static boolean isValid (String key, String hostname, String capability) throws UnknownHostException {
      
      if (!key.matches(KEY_RE)) return false;
      
      // Instance checks pass null here, so the local host's canonical name is used.
      if (hostname == null) hostname = InetAddress.getLocalHost().getCanonicalHostName();
      String src = hostname + capability;
      
      try {
        short srcSum = checksum(src.getBytes("US-ASCII")); 
        short keySum = checksum(key.replaceAll("-","").getBytes("US-ASCII"));
        return keySum == srcSum;
      }
      catch (UnsupportedEncodingException ex) {
          throw new RuntimeException (ex);
      }
   }
   
   /**
    * Adds each byte and keeps only the low eight bits, so the result is 0 to 255; for example,
    * bytes 0x7A, 0x7A and 0x30 sum to 0x124, which is kept as 0x24.
    */
   static short checksum (byte[] b) {
      short sum=0;
      for(int i=0; i<b.length; i++){
         sum += b[i];
         sum &= 0xff;
      }
      return sum;
   }

   @Override
   public String toString()
   {
      return keyText;
   }   
}
