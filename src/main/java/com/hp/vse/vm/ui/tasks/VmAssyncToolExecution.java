/*
 * Runs queued migrate tasks one at a time on a background thread. Callers reach the shared queue
 * through the singleton and add tasks to it, and execute() starts the worker. run() then loops
 * forever, blocking until a task arrives and running it. getCurrentTask reports the task in
 * progress, and findVmTaskOnQueue searches only the tasks still waiting.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.exception.VsCommandException;
import com.hp.vse.util.log.VsLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class VmAssyncToolExecution implements Runnable {
    private static final VsLog LOG = VsLog.getInstance(VmAssyncToolExecution.class);
	private static final VmAssyncToolExecution instance = new VmAssyncToolExecution();
	private static BlockingQueue<VmMigrateTask> queue = new LinkedBlockingQueue<VmMigrateTask>();
	private ExecutorService executor = null;
	/**
	 * Volatile because the worker thread writes it while other threads read it.
	 */
	private volatile VmMigrateTask currentTask = null;
	
	
	private VmAssyncToolExecution(){
		
	}
	
	public static VmAssyncToolExecution getInstance(){
		return instance;
	}
	
	public void addTask(VmMigrateTask task){
		queue.add(task);
	}
	
	public VmMigrateTask getCurrentTask(){
		return currentTask;
	}
	
	public void run(){
		while(true){
			try{
				// Clears the current task only when nothing is pending, so the finished task stays
				// visible until the next take returns.
				if ( queue.size() == 0 ) {
				    currentTask = null;
				}
				currentTask = queue.take();
				// Overrides whatever timeout the task was created with before running it.
				currentTask.setTimeout(-1);
				currentTask.run();
                
			} catch(InterruptedException e){
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                e.printStackTrace(pw);
                pw.flush();
                sw.flush();
                LOG.info("VmAssyncToolExecution exception: " + sw.toString());
            } catch (VsCommandException vse) {
                LOG.info("VsCommandException: ", vse);
            } catch (Throwable t) {
                LOG.info("VmAssyncToolExecution  Throwable exception: ", t);
            }
		}
		
	}
	
	public VmMigrateTask findVmTaskOnQueue(String vmName){
		// Tasks already taken by the worker are no longer in the queue, so the running task is
		// never found here.
		for (VmMigrateTask task: queue)
			if( task.getVmName().equalsIgnoreCase(vmName) )
				return task;
		return null;
	}
	
	public void execute(){
		// Creates the executor only on the first call, so later calls do not start a second
		// worker.
		if (executor == null ){
			executor = Executors.newSingleThreadExecutor();; //<<<< single threaded executor
			executor.execute(instance);
		}
		
	}
	
	

}
