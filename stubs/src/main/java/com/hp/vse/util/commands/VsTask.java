// Stand-in for the missing framework interface VsTask: a task that can be run.
package com.hp.vse.util.commands;

import com.hp.vse.exception.VsCommandException;

/** A runnable task that reports failure with a {@link VsCommandException}. */
public interface VsTask {

    /** Runs the task. */
    void run() throws VsCommandException;
}
