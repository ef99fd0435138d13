// Stand-in for the missing framework class VsException: the base checked exception with a locale-aware message.
package com.hp.vse.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the framework's checked exceptions. The localized message comes from the bundle
 * {@code com.hp.vse.exception.VsExceptionMessages} under the key {@link #getMessageKey()}, formatted
 * with {@link #getMessageArguments()}, in the locale given by {@link #setLocale(Locale)}.
 */
public class VsException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Resource bundle holding the localized message patterns. */
    public static final String BUNDLE = "com.hp.vse.exception.VsExceptionMessages";

    private Locale locale;

    /** Creates an exception without a message. */
    public VsException() {
        super();
    }

    /** Creates an exception with the given message. */
    public VsException(String message) {
        super(message);
    }

    /** Creates an exception caused by another. */
    public VsException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    /** Creates an exception with a message and a cause. */
    public VsException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Sets the locale used by {@link #getLocalizedMessage()}. */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** Returns the locale used for the localized message (the default locale when unset). */
    public Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    /** Key of this exception's message pattern in the bundle; the simple class name by default. */
    protected String getMessageKey() {
        return getClass().getSimpleName();
    }

    /** Arguments for the message pattern: {0} is the plain message (or the cause's message). */
    protected Object[] getMessageArguments() {
        return new Object[] { detail() };
    }

    /** The plain message, or the message of the cause when there is none. */
    protected String detail() {
        String msg = super.getMessage();
        Throwable cause = getCause();
        if (cause != null && (msg == null || msg.equals(cause.toString()))) {
            String causeMsg = cause.getLocalizedMessage();
            msg = causeMsg != null ? causeMsg : cause.toString();
        }
        return msg != null ? msg : "";
    }

    /** Returns the message in the locale set with {@link #setLocale(Locale)}. */
    @Override
    public String getLocalizedMessage() {
        try {
            ResourceBundle rb = ResourceBundle.getBundle(BUNDLE, getLocale());
            String pattern = rb.getString(getMessageKey());
            MessageFormat fmt = new MessageFormat(pattern, getLocale());
            return fmt.format(getMessageArguments()).trim();
        } catch (MissingResourceException e) {
            String msg = detail();
            return msg.length() > 0 ? msg : getClass().getSimpleName();
        }
    }
}
