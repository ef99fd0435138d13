/*
 * Base for guest migration tasks: it holds the guest, source host and target host names and UUIDs,
 * plus the session and UI context given to the full constructor. Subclasses add the command
 * arguments and supply the base command, path, preview text and delete flag. run() executes on the
 * host named by the session. After execution, getCompletionEvent and getJMSEvent report the result
 * and the migration details, and getTopicName gives the topic for the latter.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.exception.VsCommandException;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.actions.VmAction;
import com.hp.vse.vm.ui.tasks.event.VmMigrationTaskCompletionEvent;
import com.hp.vse.vm.ui.tasks.event.VmTaskCompletionEvent;
import com.hp.vse.vm.ui.tasks.event.jms.VmEvent;
import com.hp.vse.vm.ui.tasks.event.jms.VmMigrationEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public abstract class VmMigrateTask extends VmTask 
{
	public static final String MIGRATION_TOPIC = "topic/vmmgr.migration";
	
	protected VsSession session;
	
	protected Context context;
	
	protected String vmName;
	
	protected String pmanName;
	
	protected String pmanUUID;
	
	protected String guestUUID;
	
	protected String targetName;
	
	protected String targetUUID;
	
	protected boolean failed = false;
	
	
	public abstract boolean getDeleteFlag();
	
	public abstract String getBaseCommand();
	
	public abstract String getPreviewCommandForUI();
	
	public abstract String getCommandPath();
	
	/**
	 * Leaves session, context, UUIDs and host names null; subclasses using it set vmName
	 * themselves, so JMS events from such tasks carry null UUIDs and source host.
	 */
	public VmMigrateTask(){}
	
	public String getVmName()
	{
		return this.vmName;
	}
	public String getTargetName()
	{
		return targetName;
	}
	public void setTargetName(String name)
	{
		this.targetName = name;
	}
	public VmMigrateTask(String guestName,String guestUUID,String pmanName,String pmanUUID,
			String targetName,String targetUUID,VsSession session,Context context) 
	{
		
		this.session = session;
		this.context = context;
		this.vmName = guestName;
		this.pmanName = pmanName;
		this.pmanUUID = pmanUUID;
		this.guestUUID = guestUUID;
		this.targetName = targetName;
		this.targetUUID = targetUUID;
	}
	/**
	 * Joins the getSecureCommand tokens with single spaces and trims the end, e.g.
	 * ["run_hpvmmigrate","-o","g1","-h h2"] becomes "run_hpvmmigrate -o g1 -h h2"; a null or empty
	 * list gives "".
	 */
	public String getCommand()
	{
		ArrayList<String> command=getSecureCommand();
		StringBuffer buffer = new StringBuffer();
		if (command == null || command.isEmpty())
		{
			return buffer.toString().trim();
		}
		for( String s : command)
		{
			buffer.append(s);
			buffer.append(" ");
		}
		return buffer.toString().trim();
		
	}
	
	/**
	 * The host name comes from the session field, so a task built with the no-arg constructor
	 * passes a null session unless setSession was called first.
	 */
	public void run() throws VsCommandException 
	{
		super.run(VmAction.getPmanName(session), session);
	}
	
	public VsSession getSession() {
		return session;
	}

	public void setSession(VsSession session) {
		this.session = session;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	protected VmTaskCompletionEvent getCompletionEvent() 
	{
		// The subclass delete flag goes into the event so completion handling can tell whether -D
		// was requested.
		return new VmMigrationTaskCompletionEvent(this, getVmName(),getExitValue(), 
		getStderr(), getStdout(),getDeleteFlag());
	}
	protected VmEvent getJMSEvent() {
		
		VmMigrationEvent event = new VmMigrationEvent();
		event.setVmName(this.vmName);
		event.setVmUUID(guestUUID);
		event.setSourceHostname(this.pmanName);
		event.setSourceUUID(this.pmanUUID);
		event.setTargetHostname(this.targetName);
		event.setTargetUUID(this.targetUUID);

		// The cast assumes the default Calendar is Gregorian; any failure here, including that
		// cast or the datatype factory, is only logged, and the event is returned without a
		// timestamp.
		try
		{
			GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
			XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
			event.setTimestamp(calendar);
		}
		catch(Throwable e)
		{
			VsLog.getInstance(VmMigrateTask.class).exception(e);
		}
		
	    return event;
	}
	@Override
	protected String getTopicName() {
		return MIGRATION_TOPIC;
	}

}
