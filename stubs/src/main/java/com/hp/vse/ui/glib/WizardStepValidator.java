// Stand-in for the missing framework interface WizardStepValidator: checks a wizard step before it is left.
package com.hp.vse.ui.glib;

import java.util.ArrayList;

/** Checks the input of a wizard step before the wizard leaves it. */
public interface WizardStepValidator {
    /** Localized error messages, or null (or empty) when the step is valid. */
    ArrayList<String> getValidationErrors();
}
