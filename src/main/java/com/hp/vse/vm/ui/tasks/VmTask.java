package com.hp.vse.vm.ui.tasks;

import com.hp.vse.exception.VsAuthorizationCheckException;
import com.hp.vse.exception.VsCommandException;
import com.hp.vse.session.VsSession;
import com.hp.vse.session.VsSmhSessionData;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.util.commands.VsTask;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.tasks.event.VmTaskCompletionEvent;
import com.hp.vse.vm.ui.tasks.event.VmTaskEventsDispatcher;
import com.hp.vse.vm.ui.tasks.event.jms.VmEvent;

/**
 * Base for all command tasks. The constructor puts the command name first, and subclass
 * constructors then append arguments after it.
 */
public abstract class VmTask
    extends VmTaskEventsDispatcher
    implements VsTask
{
    /* Log stuff */
    private static final String LOG_NAME = VmTask.class.getName();
    private static final VsLog LOG = VsLog.getInstance(LOG_NAME);
    
    /** The hpvm commands path  for HP-UX */
    private static final String HPUX_PATH = "/opt/hpvm/bin/";

    /** ROOT user for HP-UX */
    private static final String HPUX_ROOT = "root";

    /**
     * 1000 * 30 = 30,000, in the same unit as the 5 * 60 * 1000 timeouts in the subclasses.
     */
    private static final int DEFAULT_HPVM_TIMEOUT = 1000 * 30;

    public static final int ERROR = 1;

    /** Argument value for forcing a task. */
    public static final String FORCE_OPT = "-F";

    /** Argument value for VM Name. */
    public static final String VMNAME_OPT = "-P";

    /** Get the path for HP VM

     *  @return the path
     */
    protected String getCommandPath()
    {
        return HPUX_PATH;
    }

    /** Get the user name for Administrator

     *   @return the user name
     */
    private String getAdminUser()
    {
        return HPUX_ROOT;
    }

    /** Get the base command name.
     *
     *  @return base command name
     */
    public abstract String getBaseCommand();

    /* Some tasks that do not make changes on the vm managers can be run with Read Authority.
    * The code that runs the command, verify the authority before running it.
    * E.g., hpvmstatus .
    */
    public boolean requiresWriteAuthority()
    {
        return true;
    }

    /** return the command name to be displayed on the command preview.
     * It returns the command as built if running on the SMH,
     * or path + command otherwise.
     */
    public String getPreviewCommand() {
        String cmd = getCommandName();
        // Under SMH the constructor has already put the path into the command name, so only
        // outside SMH is it added here for display.
        return runningInSMH() ? cmd : getCommandPath() + cmd;
    }

    /** Constructor */
    protected VmTask()
    {
        // The constructor calls the overridable getCommandPath and getBaseCommand before any
        // subclass constructor runs. Overrides must therefore return constants and never read
        // instance fields.
        String hpvmPath ="";
        //if not running local
        if (runningInSMH()) {
            hpvmPath = getCommandPath();
            setUser(getAdminUser());
        }
        setTimeout(DEFAULT_HPVM_TIMEOUT);
        // Clearing first ensures the command name is argument zero. Subclass arguments are
        // appended after it.
        clearCommand();
        addArgument(hpvmPath + getBaseCommand());
    }


    /** Run this task.  Used when VSE is running locally on the node.
     *
     *  @see VsTask#run
     *
     *  @exception VsCommandException
     */
    @Override
    public void run()
        throws VsCommandException
    {
        //outside smh, we have no user information, so the user should not run
        // commands without a user object.
        throw new VsCommandException(
            "Attempt to run command without user authentication data.");
    }

    /** Run this task and give it the name of the node on whch it will
     * run when running under smh and the user information from smh
     * of the user requesting the operation.
     * @param nodeName is the name of the node on which the command will run.
     * @param session has the user authentication data under smh.
     * @throws com.hp.vse.exception.VsCommandException
     * if the exit code from the command was not 0.
     */
    public void run(
            String nodeName,  //on which node to run (under smh)
            VsSession session
        )
        throws VsCommandException
    {
            // The target node is set before the authorization check, so it is already known even
            // when the check fails.
            setTargetNode(nodeName, session.getCollectorFacade());
     try {

          //check if we are under smh.
        if (runningInSMH())  {
                // Access is refused if there is no SMH data. It is also refused if the user lacks
                // write authority and either the task needs write or the user also lacks read. A
                // read-only user can therefore run only tasks that return false from
                // requiresWriteAuthority.
                VsSmhSessionData smhData =
                     VsSmhSessionData.getSmhSessionData(session);
                if (smhData == null
                    || !smhData.userHasWriteAuthority()
                && (requiresWriteAuthority()
                        || !smhData.userHasReadAuthority())
                ) {
                        VsAuthorizationCheckException ex =
                            new VsAuthorizationCheckException(nodeName);
                    String message = ex.getLocalizedMessage();
                    // Exit value, stderr and stdout are set before throwing so callers reading
                    // them see the same failure as a failed command.
                    setExitValue(1);
                    setStderrText(message);
                    setStdoutText(null);
                    throw new VsCommandException(message);
                } // else -- authorization is ok
                // The SMH environment is replaced first and /usr/sbin appended after, so the
                // addition is not overwritten.
                setEnvironment(smhData.getSmhrunEnvironment());
                String [] path = { "PATH=$PATH:/usr/sbin" };
                addEnvironment(path);
                super.run();
                VmTaskCompletionEvent event = getCompletionEvent();
                fireTaskCompletionEvent(event);

        }
        else {
                 super.run();
                VmTaskCompletionEvent event = getCompletionEvent();
                fireTaskCompletionEvent(event);
                // A JMS event is fired only outside SMH.
                VmEvent jmsEvent = getJMSEvent();
                fireJMSEvent(jmsEvent, getTopicName());

        }

        } catch (VsCommandException vs) {
            //We need to fire the completion event also if exception were thrown..
            VmTaskCompletionEvent event = getCompletionEvent();
            // This also runs for the authorization failure above, because it is thrown inside the
            // try.
            fireTaskCompletionEvent(event);
            throw vs;


        } //rethrow VsCommandExceptions.
         //do not continue if the task failed.
         //On success we must go on in case we need standard error.
         String stderr = getStderr();
        // Reached only on success. A successful command can still write to stderr, so its output
        // is logged.
        if (!VmCommandSyntax.isEmpty(stderr)) {
            LOG.info(stderr);
        }


    } //run.

        /**
         * Runs this task; on failure adds the error message followed by the
         * exception message to the given context.
         *
         * @return true if the task succeeded, false otherwise
        */
        public boolean run(
                String nodeName,
                VsSession session,
                Context errorContext,
                String errorMessage
                 )
        {

                try
                {
                        run(nodeName, session);
                        return true;
                } catch ( VsCommandException ce) {
                        // errorMessage must not be null, since StringBuffer rejects a null initial
                        // string. The added text is the message, a newline, then the exception
                        // message.
                        StringBuffer errorMsg = new StringBuffer(errorMessage);
                        errorMsg.append("\n");
                        errorMsg.append(ce.getMessage());
                        errorContext.addError(errorMsg.toString());
                        return false;
                }

        }


    /** Add the Force argument to the task, making it non-interactive. */
    protected void addForce()
    {
        addArgument(FORCE_OPT);
    }

    /** Add the Vm Name argument to the task.
     *
     *  @param vmName VM Name
     */
        protected void addVmName(
        String vmName)
    {
        addArgument(VMNAME_OPT);
        addArgument(vmName);
    }

        /** Get the command used to run this task as the given user;
         * on Windows it is run through ssh on the target node.
         */
        @Override
        public String[] getRunasCommand(String user)
    {
        String[] cmd = super.getRunasCommand(user);
        // The command is replaced by an ssh login only when user and target node are both set.
        // Otherwise the inherited command is kept.
        if (runningOnWindows() && user != null && getTargetNode() != null) {
                cmd = new String[] {
                    "c:\\cygwin\\bin\\ssh"
                    , "-l", user, getTargetNode()
                };
        }
        return cmd;
    }


        /**
         * Default hook: no completion event.
         */
        protected VmTaskCompletionEvent getCompletionEvent() {
                return null;
        }

        /**
         * Default hook: no JMS event.
         */
        protected VmEvent getJMSEvent() {
                return null;
        }

        protected String getTopicName() {
                return null;
        }

}
