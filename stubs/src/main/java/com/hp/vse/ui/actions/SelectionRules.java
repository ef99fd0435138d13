// Stand-in helper of the missing UI framework: decides which selected objects a selection action applies to.
package com.hp.vse.ui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.hp.vse.ui.glib.SelectedObject;

/**
 * The selection rules of selection actions. Primary objects are the explicitly selected objects of
 * the action's types; when there are none and the action is not explicit-only (an
 * ImplicitSelectionAction or a DoubleSelectionAction that is not marked explicit), the implicit
 * selections of those types. The secondary object (DoubleSelectionAction) is the first explicit,
 * else implicit, object of the secondary types. The selection fits when there is a primary object,
 * at most one unless isMultipleSelection, all of one type unless isDisparateSelection, and a
 * secondary object when one is needed.
 */
public final class SelectionRules {
    private SelectionRules() {
    }

    /** Marker for actions that accept explicit selections only. */
    public interface ExplicitOnly {
    }

    /** The objects of the given types, in order. */
    public static List<SelectedObject> ofTypes(Collection<?> objects, String[] types) {
        List<SelectedObject> result = new ArrayList<SelectedObject>();
        if (objects == null || types == null) {
            return result;
        }
        for (Object o : objects) {
            if (!(o instanceof SelectedObject)) {
                continue;
            }
            SelectedObject s = (SelectedObject) o;
            for (String t : types) {
                if (s.hasType(t) && !result.contains(s)) {
                    result.add(s);
                    break;
                }
            }
        }
        return result;
    }

    /** True when the action may use implicit selections. */
    public static boolean acceptsImplicit(SelectionAction action) {
        return !(action instanceof ExplicitOnly)
                && (action instanceof ImplicitSelectionAction || action instanceof DoubleSelectionAction);
    }

    /** The primary objects of the action. */
    public static List<SelectedObject> primary(SelectionAction action, Collection<?> explicit,
            Collection<?> implicit) {
        List<SelectedObject> p = ofTypes(explicit, action.getSelectionTypes());
        if (p.isEmpty() && acceptsImplicit(action)) {
            p = ofTypes(implicit, action.getSelectionTypes());
        }
        return p;
    }

    /** The secondary object of a DoubleSelectionAction, or null. */
    public static SelectedObject secondary(SelectionAction action, Collection<?> explicit,
            Collection<?> implicit) {
        if (!(action instanceof DoubleSelectionAction)) {
            return null;
        }
        String[] types = ((DoubleSelectionAction) action).getSecondarySelectionTypes();
        List<SelectedObject> s = ofTypes(explicit, types);
        if (s.isEmpty()) {
            s = ofTypes(implicit, types);
        }
        return s.isEmpty() ? null : s.get(0);
    }

    /** True when the selection fits the action's rules. */
    public static boolean fits(SelectionAction action, Collection<?> explicit, Collection<?> implicit) {
        List<SelectedObject> p = primary(action, explicit, implicit);
        if (p.isEmpty()) {
            return false;
        }
        if (p.size() > 1 && !action.isMultipleSelection()) {
            return false;
        }
        if (p.size() > 1 && !action.isDisparateSelection()) {
            List<String> common = null;
            for (SelectedObject o : p) {
                List<String> own = new ArrayList<String>(Arrays.asList(o.getTypes()));
                own.retainAll(Arrays.asList(action.getSelectionTypes()));
                if (common == null) {
                    common = own;
                } else {
                    common.retainAll(own);
                }
            }
            if (common == null || common.isEmpty()) {
                return false;
            }
        }
        if (action instanceof DoubleSelectionAction && secondary(action, explicit, implicit) == null) {
            return false;
        }
        return true;
    }
}
