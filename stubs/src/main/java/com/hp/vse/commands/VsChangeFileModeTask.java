// Stand-in for the missing framework class VsChangeFileModeTask: sets a file's permission bits (like chmod).
package com.hp.vse.commands;

import com.hp.vse.exception.VsCommandException;
import com.hp.vse.util.commands.VsTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/** Sets the POSIX permission bits of a file or folder (e.g. 0700 = 448, 0600 = 384). */
public class VsChangeFileModeTask implements VsTask {

    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ,
    };

    private final String path;
    private final int mode;

    /** Creates the task for the given path and mode (the low nine bits are used). */
    public VsChangeFileModeTask(String path, int mode) {
        this.path = path;
        this.mode = mode;
    }

    /** Applies the mode; fails when the file is missing or the file system has no POSIX modes. */
    @Override
    public void run() throws VsCommandException {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (1 << i)) != 0) {
                perms.add(BITS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), perms);
        } catch (IOException e) {
            throw new VsCommandException("chmod " + Integer.toOctalString(mode) + " " + path + ": " + e, e);
        } catch (UnsupportedOperationException e) {
            throw new VsCommandException("chmod " + Integer.toOctalString(mode) + " " + path
                + ": file modes are not supported here", e);
        }
    }
}
