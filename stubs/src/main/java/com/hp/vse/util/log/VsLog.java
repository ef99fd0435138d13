// Stand-in for the missing framework class VsLog: a logger that writes to the application log.
package com.hp.vse.util.log;

import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A named logger. Lines carry the time, level, thread and logger name and go to
 * {@code <APPLICATION_LOG_DIR>vmmgr.log}. ERROR and INFO lines are always written; DEBUG lines
 * ({@link #debug}, {@link #log}, {@link #enter}, {@link #exit}, {@link #visit}) only when the
 * setting LOG_DEBUG is "true".
 */
public class VsLog {

    /** Name of the log file inside APPLICATION_LOG_DIR. */
    public static final String LOG_FILE_NAME = "vmmgr.log";

    private static final ConcurrentMap<String, VsLog> LOGGERS = new ConcurrentHashMap<String, VsLog>();
    private static final Object LOCK = new Object();
    private static PrintWriter out;
    private static Boolean debugEnabled;

    private final String name;

    private VsLog(String name) {
        this.name = name;
    }

    /** Returns the logger named after the class. */
    public static VsLog getInstance(Class c) {
        return getInstance(c == null ? "?" : c.getName());
    }

    /** Returns the logger of the given name. */
    public static VsLog getInstance(String name) {
        String key = name == null ? "?" : name;
        VsLog log = LOGGERS.get(key);
        if (log == null) {
            VsLog created = new VsLog(key);
            log = LOGGERS.putIfAbsent(key, created);
            if (log == null) {
                log = created;
            }
        }
        return log;
    }

    /** True when debug lines are written (setting LOG_DEBUG). */
    public boolean isDebugEnabled() {
        synchronized (LOCK) {
            if (debugEnabled == null) {
                debugEnabled = Boolean.valueOf(
                    "true".equalsIgnoreCase(VsServerProperty_t.LOG_DEBUG.getValue()));
            }
            return debugEnabled.booleanValue();
        }
    }

    /** Writes a debug line on entry to the calling method. */
    public void enter() {
        if (isDebugEnabled()) {
            write("DEBUG", "enter " + caller(), null);
        }
    }

    /** Writes a debug line on exit from the calling method. */
    public void exit() {
        if (isDebugEnabled()) {
            write("DEBUG", "exit " + caller(), null);
        }
    }

    /** Writes a debug line recording that the calling method was reached. */
    public void visit() {
        if (isDebugEnabled()) {
            write("DEBUG", "visit " + caller(), null);
        }
    }

    /** Writes a trace (debug) message; a collection is written one element a line. */
    public void log(Object message) {
        if (!isDebugEnabled()) {
            return;
        }
        if (message instanceof Collection) {
            for (Object o : (Collection<?>) message) {
                write("DEBUG", String.valueOf(o), null);
            }
        } else {
            write("DEBUG", String.valueOf(message), null);
        }
    }

    /** Writes a debug message. */
    public void debug(String message) {
        if (isDebugEnabled()) {
            write("DEBUG", message, null);
        }
    }

    /** Writes a debug message with an exception. */
    public void debug(String message, Throwable t) {
        if (isDebugEnabled()) {
            write("DEBUG", message, t);
        }
    }

    /** Writes an informational message. */
    public void info(String message) {
        write("INFO", message, null);
    }

    /** Writes an informational message with an exception. */
    public void info(String message, Throwable t) {
        write("INFO", message, t);
    }

    /** Writes an error message. */
    public void error(String message) {
        write("ERROR", message, null);
    }

    /** Writes an error message with an exception. */
    public void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    /** Writes an exception with its stack trace. */
    public void exception(Throwable t) {
        exception(t, true);
    }

    /** Writes an exception, with its stack trace when {@code stackTrace} is true. */
    public void exception(Throwable t, boolean stackTrace) {
        if (stackTrace) {
            write("ERROR", "exception", t);
        } else {
            write("ERROR", "exception: " + t, null);
        }
    }

    private static String caller() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        // [0] caller(), [1] enter/exit/visit, [2] the method that called it
        if (st.length > 2) {
            return st[2].getClassName() + "." + st[2].getMethodName() + ":" + st[2].getLineNumber();
        }
        return "?";
    }

    private void write(String level, String message, Throwable t) {
        StringBuilder line = new StringBuilder(128);
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
            .append(' ').append(level)
            .append(" [").append(Thread.currentThread().getName()).append("] ")
            .append(name).append(": ").append(message);
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            line.append(System.lineSeparator()).append(sw.toString().trim());
        }
        synchronized (LOCK) {
            PrintWriter w = writer();
            w.println(line);
            w.flush();
        }
    }

    private static PrintWriter writer() {
        if (out == null) {
            try {
                File file = new File(VsServerProperty_t.APPLICATION_LOG_DIR.getValue(), LOG_FILE_NAME);
                Writer fw = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                out = new PrintWriter(fw);
            } catch (IOException e) {
                System.err.println("Cannot open the application log: " + e + "; logging to stderr");
                out = new PrintWriter(new OutputStreamWriter(System.err, StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
