// Stand-in for the missing framework class VsLoggedCommandExecutor: runs a command as a local process and logs it.
package com.hp.vse.commands;

import com.hp.vse.datamgr.VsCollectorFacadeable;
import com.hp.vse.exception.VsCommandException;
import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.commands.VsTask;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a command, given as an argument list, as a local process and keeps its exit value,
 * standard output and standard error.
 * <p>
 * The process inherits the server's environment, overlaid with the entries given through
 * {@link #setEnvironment(String[])} and {@link #addEnvironment(String[])} ({@code NAME=value};
 * {@code $NAME} and {@code ${NAME}} in a value are replaced by the variable's current value).
 * A timeout of zero or less means no limit; on timeout the process is killed.
 * When argument 0 names a program file that does not exist and the folder of the setting
 * VM_BIN_DIR holds a program of the same base name, that program runs instead (the host tools
 * are stood in for by the scripts in that folder). The variable VM_STATE_DIR is set to the
 * setting of that name, where those scripts record the guests they create and remove.
 * Switching to another user is not possible here: the user is recorded and logged, and the
 * command runs as the server's own user.
 */
public class VsLoggedCommandExecutor implements VsTask {

    private static final VsLog LOG = VsLog.getInstance(VsLoggedCommandExecutor.class);
    private static final Pattern VAR = Pattern.compile("\\$(\\{([A-Za-z_][A-Za-z0-9_]*)\\}|([A-Za-z_][A-Za-z0-9_]*))");

    private final List<String> arguments = new ArrayList<String>();
    private final List<String> environment = new ArrayList<String>();
    private volatile String user;
    private volatile int timeout;
    private volatile String targetNode;
    private volatile int exitValue;
    private volatile String stdout;
    private volatile String stderr;

    /** Creates an executor with an empty command. */
    public VsLoggedCommandExecutor() {
    }

    /** Removes all arguments. */
    public void clearCommand() {
        synchronized (arguments) {
            arguments.clear();
        }
    }

    /** Appends an argument (argument 0 is the program). */
    public void addArgument(String argument) {
        synchronized (arguments) {
            arguments.add(argument);
        }
    }

    /** Returns argument 0, the program, or null when the command is empty. */
    public String getCommandName() {
        synchronized (arguments) {
            return arguments.isEmpty() ? null : arguments.get(0);
        }
    }

    /** Returns the command as one line: the arguments separated by spaces, quoted where needed. */
    public String getCommand() {
        StringBuilder b = new StringBuilder();
        for (String a : getParsedCommand()) {
            if (b.length() > 0) {
                b.append(' ');
            }
            if (a == null || a.length() == 0 || a.matches(".*[\\s\"'].*")) {
                b.append('"').append(a == null ? "" : a.replace("\"", "\\\"")).append('"');
            } else {
                b.append(a);
            }
        }
        return b.toString();
    }

    /** Returns a copy of the argument list, as it will be run. */
    public ArrayList<String> getParsedCommand() {
        synchronized (arguments) {
            return new ArrayList<String>(arguments);
        }
    }

    /** Returns a copy of the argument list for display (the commands here carry no secrets). */
    public ArrayList<String> getSecureCommand() {
        return getParsedCommand();
    }

    /** Sets the user the command is meant to run as (null = the server's user). */
    public void setUser(String user) {
        this.user = user;
    }

    /** Sets the timeout in milliseconds; zero or less means no limit. */
    public void setTimeout(int ms) {
        this.timeout = ms;
    }

    /** Sets the node the command is meant for and the facade that knows it. */
    public void setTargetNode(String node, VsCollectorFacadeable facade) {
        this.targetNode = node;
    }

    /** Returns the node the command is meant for. */
    public String getTargetNode() {
        return targetNode;
    }

    /** True when the server runs as the management-homepage plug-in (MANAGEMENT_APPLICATION is Cleansweep). */
    public boolean runningInSMH() {
        return "Cleansweep".equalsIgnoreCase(VsServerProperty_t.MANAGEMENT_APPLICATION.getValue());
    }

    /** True when the server runs on Windows. */
    public boolean runningOnWindows() {
        return VsPlatformConfig.isWindows();
    }

    /** Replaces the extra environment entries ({@code NAME=value}). */
    public void setEnvironment(String[] env) {
        synchronized (environment) {
            environment.clear();
            addEnv(env);
        }
    }

    /** Appends extra environment entries ({@code NAME=value}). */
    public void addEnvironment(String[] env) {
        synchronized (environment) {
            addEnv(env);
        }
    }

    private void addEnv(String[] env) {
        if (env != null) {
            for (String e : env) {
                if (e != null) {
                    environment.add(e);
                }
            }
        }
    }

    /**
     * Returns the command prefix that runs the command as the given user. No switch is possible
     * here, so it is empty.
     */
    public String[] getRunasCommand(String user) {
        return new String[0];
    }

    /** Sets the exit value. */
    public void setExitValue(int value) {
        this.exitValue = value;
    }

    /** Returns the exit value of the last run. */
    public int getExitValue() {
        return exitValue;
    }

    /** Sets the standard error text. */
    public void setStderrText(String text) {
        this.stderr = text;
    }

    /** Sets the standard output text (may be null). */
    public void setStdoutText(String text) {
        this.stdout = text;
    }

    /** Returns the standard error of the last run. */
    public String getStderr() {
        return stderr;
    }

    /** Returns the standard output of the last run. */
    public String getStdout() {
        return stdout;
    }

    /**
     * Runs the command and waits for it. A command that cannot start, times out or exits with a
     * non-zero value throws a VsCommandException naming the command and its standard error.
     */
    @Override
    public void run() throws VsCommandException {
        List<String> args = getParsedCommand();
        if (args.isEmpty()) {
            throw new VsCommandException("No command to run");
        }
        args.set(0, mapProgram(args.get(0)));
        String runAs = user;
        String[] prefix = getRunasCommand(runAs);
        List<String> argv = new ArrayList<String>();
        if (prefix != null) {
            for (String p : prefix) {
                argv.add(p);
            }
        }
        argv.addAll(args);

        String command = getCommand();
        String self = System.getProperty("user.name");
        if (runAs != null && !runAs.equals(self)) {
            LOG.info("Cannot switch to user " + runAs + "; running as " + self + ": " + command);
        }
        LOG.info("Running on " + (targetNode != null ? targetNode : "local host")
            + (timeout > 0 ? " (timeout " + timeout + " ms)" : "") + ": " + argv);

        ProcessBuilder pb = new ProcessBuilder(argv);
        pb.environment().put("VM_STATE_DIR", new File(VsServerProperty_t.VM_STATE_DIR.getValue()).getAbsolutePath());
        applyEnvironment(pb.environment());
        setExitValue(-1);
        setStdoutText(null);
        setStderrText(null);
        Process process;
        try {
            process = pb.start();
        } catch (IOException e) {
            setStderrText(e.getMessage());
            LOG.error("Cannot run " + command, e);
            throw new VsCommandException("Cannot run " + command + ": " + e.getMessage(), e);
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            // the process does not read its input
        }
        StreamReader out = new StreamReader(process.getInputStream());
        StreamReader err = new StreamReader(process.getErrorStream());
        out.start();
        err.start();
        boolean finished;
        try {
            if (timeout > 0) {
                finished = process.waitFor(timeout, TimeUnit.MILLISECONDS);
            } else {
                process.waitFor();
                finished = true;
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new VsCommandException("Interrupted while running " + command, e);
        }
        if (!finished) {
            process.destroyForcibly();
        }
        setStdoutText(out.text());
        setStderrText(err.text());
        if (!finished) {
            LOG.error("Timed out after " + timeout + " ms: " + command);
            throw new VsCommandException("Command timed out after " + timeout + " ms: " + command
                + errorSuffix());
        }
        setExitValue(process.exitValue());
        LOG.info("Exit value " + getExitValue() + ": " + command);
        if (getExitValue() != 0) {
            throw new VsCommandException("Command failed with exit value " + getExitValue() + ": "
                + command + errorSuffix());
        }
    }

    private String errorSuffix() {
        String e = getStderr();
        return e != null && e.trim().length() > 0 ? "\n" + e.trim() : "";
    }

    /** Maps a missing host program onto the folder of the setting VM_BIN_DIR. */
    private static String mapProgram(String program) {
        if (program == null || new File(program).isFile()) {
            return program;
        }
        String dir = VsServerProperty_t.VM_BIN_DIR.getValue();
        if (dir == null || dir.length() == 0) {
            return program;
        }
        String base = program;
        int slash = Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\'));
        if (slash >= 0) {
            base = base.substring(slash + 1);
        }
        File mapped = new File(dir, base);
        if (mapped.isFile()) {
            return mapped.getAbsolutePath();
        }
        return program;
    }

    private void applyEnvironment(Map<String, String> env) {
        List<String> entries;
        synchronized (environment) {
            entries = new ArrayList<String>(environment);
        }
        Map<String, String> extra = new LinkedHashMap<String, String>();
        for (String entry : entries) {
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = entry.substring(0, eq);
            String value = expand(entry.substring(eq + 1), env);
            env.put(name, value);
            extra.put(name, value);
        }
        if (!extra.isEmpty()) {
            LOG.debug("Environment additions: " + extra);
        }
    }

    private static String expand(String value, Map<String, String> env) {
        Matcher m = VAR.matcher(value);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String name = m.group(2) != null ? m.group(2) : m.group(3);
            String v = env.get(name);
            m.appendReplacement(b, Matcher.quoteReplacement(v != null ? v : ""));
        }
        m.appendTail(b);
        return b.toString();
    }

    /** Reads a process stream fully on its own thread. */
    private static final class StreamReader extends Thread {
        private final InputStream in;
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        StreamReader(InputStream in) {
            this.in = in;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] b = new byte[4096];
            try {
                int n;
                while ((n = in.read(b)) >= 0) {
                    synchronized (buf) {
                        buf.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // stream closed (process ended or killed)
            }
        }

        String text() {
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (buf) {
                return new String(buf.toByteArray(), Charset.defaultCharset());
            }
        }
    }
}
