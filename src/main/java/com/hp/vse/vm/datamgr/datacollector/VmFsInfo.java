package com.hp.vse.vm.datamgr.datacollector;

import java.util.Collections;
import java.util.List;

/**
 * This represents a wrapper around the typical answer to "show filesystem name". It
 * contains the list of filesystems and supports several queries of these filesystems
 * that simplify disk management for VMs.
 */
public class VmFsInfo {

   private List<String> mountPoints;
   private static final char SEP = '/';
   private static final String ROOT = SEP + "";
   private static final List<String> emptyList = Collections.emptyList();
   
   /**
    *  Creates a representation of the filesystems.
    * @param mountPoints represents mount points. Should all begin with "/".
    */
   public VmFsInfo(List<String> mountPoints) {
      // Null or empty input maps to one shared empty list. Otherwise an unmodifiable view of the
      // caller's list is kept, so later changes to that list still show through here.
      this.mountPoints =
         mountPoints != null && mountPoints.size() != 0 ?
         Collections.unmodifiableList(mountPoints) : emptyList;
   }
   
   /**
    * Return the list of mount points. This should all begin with "/".
    * @return the list of mount points.
    */
   public List<String> getMountPoints() {
      return mountPoints;
   }
   
   /**
    * Determines if there are no mount points.
    * @return <code>true</code> when the list of mount points is empty.
    */
   public boolean isEmpty() {
      return mountPoints.size() == 0;
   }
   
   /**
    * Return the mount point that contains the given file name. File name must start with "/".
    * @param filename file name to look up.
    * @return a String representing the mount point.
    */
   public String getMountPoint(String filename) {
      // Starts at "/" so a file under no listed mount point falls back to root. The longest match
      // wins: for "/var/log/x" with "/var" and "/var/log" listed, the result is "/var/log".
      String result = ROOT;
      for (String mountPoint : mountPoints) {
         if (isUnderDirectory(mountPoint, filename) &&
               mountPoint.length() > result.length()) {
            result = mountPoint;
         }
      }
      return result;
   }

   /**
    * Determines if two file names would be part of the same mount point.
    * This may not be true in cases where a user has bound one filesystem
    * to be part of another one (Fake out the OS and put a regular
    * filesystem under any binding of /dev or similar). However an error
    * would only occur if it had a different mount point to start with.
    */
   public boolean inSameFileSystem(String file1, String file2) {
      final String mount1 = getMountPoint(file1);
      final String mount2 = getMountPoint(file2);
      return mount1.equals(mount2);
   }
   
   /**
    * Drops one trailing '/', so "/" becomes "". An empty string throws
    * StringIndexOutOfBoundsException.
    */
   protected static String chopSeparator(String s) {
      final int last = s.length() - 1;
      return s.charAt(last) == SEP ? s.substring(0, last) : s;
   }
   
   /**
    * Determines if a name is underneath a directory.
    */
   public static boolean isUnderDirectory(String dir, String name) {
      if (dir == null || name == null) {
         return false;
      }
      // Both must be absolute paths. An empty string throws here on charAt(0).
      if (name.charAt(0) != '/' || dir.charAt(0) != '/') {
         return false;
      }
      dir = chopSeparator(dir);
      name = chopSeparator(name);
      // The separator check keeps "/var" from matching "/variable". An equal path counts as under.
      // A dir of "/" is chopped to "", so it contains every absolute name.
      return name.startsWith(dir) && (name.length() == dir.length() || name.charAt(dir.length()) == SEP);
   }
}
