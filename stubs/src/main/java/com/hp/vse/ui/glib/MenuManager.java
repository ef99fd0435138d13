// Stand-in for the missing framework class MenuManager: builds a menu bar from a menu file.
package com.hp.vse.ui.glib;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.util.log.VsLog;

/**
 * Builds a MenuBarG from a menu file (a properties resource on the class path). For each container
 * type the caller passes, in that order, the file may hold {@code <TYPE>.label} = the menu title and
 * {@code <TYPE>} = the SelectionActionView classes of that menu, comma-separated, in menu order; each
 * class is created with its (Context) constructor; {@code <TYPE>.smh} = entries appended in SMH mode only (not
 * when SIM is present). Types without entries give no menu.
 */
public final class MenuManager {
    private static final VsLog LOG = VsLog.getInstance(MenuManager.class);

    private MenuManager() {
    }

    /** Builds the menu bar named "menuBar" for the given container types. */
    public static MenuBarG create(Context context, String menuPropertiesFile, String[] containerTypes) {
        Properties props = load(menuPropertiesFile);
        MenuBarG bar = new MenuBarG(context, "menuBar");
        for (String type : containerTypes) {
            String classes = props.getProperty(type, "") + ","
                    + (context.isSimPresent() ? "" : props.getProperty(type + ".smh", ""));
            List<SelectionActionView> views = new ArrayList<SelectionActionView>();
            for (String className : classes.split(",")) {
                className = className.trim();
                if (className.length() > 0) {
                    SelectionActionView v = newView(context, className);
                    if (v != null) {
                        views.add(v);
                    }
                }
            }
            if (!views.isEmpty()) {
                bar.addMenu(props.getProperty(type + ".label", type), views);
            }
        }
        return bar;
    }

    private static Properties load(String resource) {
        Properties props = new Properties();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = MenuManager.class.getClassLoader();
        }
        InputStream in = cl.getResourceAsStream(resource);
        if (in == null) {
            in = MenuManager.class.getClassLoader().getResourceAsStream(resource);
        }
        if (in == null) {
            throw new IllegalStateException("Menu file not found on the class path: " + resource);
        }
        try {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read menu file " + resource, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LOG.exception(e);
            }
        }
        return props;
    }

    /** Creates one entry; an entry that cannot be created is logged and left out. */
    private static SelectionActionView newView(Context context, String className) {
        try {
            Class<?> c = Class.forName(className, true, MenuManager.class.getClassLoader());
            return (SelectionActionView) c.getConstructor(Context.class).newInstance(context);
        } catch (InvocationTargetException e) {
            LOG.log("Menu entry " + className + " failed: " + e.getTargetException());
            LOG.exception(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            LOG.log("Menu entry " + className + " cannot be created: " + e);
        } catch (ClassCastException e) {
            LOG.log("Menu entry " + className + " is not a SelectionActionView");
        }
        return null;
    }
}
