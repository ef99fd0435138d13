package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.prop.VsSmhPreferences;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.ui.VmGetWbemCredentialsController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmCredentialsParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The WBEM credentials page asks for the user and password of the VM host, of each known guest and
 * of the global entry used when a system has none of its own. Two checkboxes choose whether the
 * credentials are stored and whether certificates are required. Values from the page reach
 * VmGetWbemCredentialsAction through VmCredentialsParameters.
 */
public class VmGetWbemCredentialsPageG extends TaskPageG {

    private static final VsLog LOG = VsLog.getInstance(VmGetWbemCredentialsPageG.class.getName());

    private static final String PAGE_NAME = "get_wbem_credentials";
    private static final String HELP_TOPIC_ID = "vmmgrWbemCredentials";

    // Field names are fixed so that the parameters can read them with only a Context.
    private static final String PMAN_NAME = PAGE_NAME + "_pmanName";
    private static final String PMAN_USER = PAGE_NAME + "_pmanUser";
    private static final String PMAN_PASSWORD = PAGE_NAME + "_pmanPassword";
    private static final String VM_NAME = PAGE_NAME + "_vmName";
    private static final String VM_USER = PAGE_NAME + "_vmUser";
    private static final String VM_PASSWORD = PAGE_NAME + "_vmPassword";
    private static final String GLOBAL_USER = PAGE_NAME + "_globalUser";
    private static final String GLOBAL_PASSWORD = PAGE_NAME + "_globalPassword";
    private static final String STORE = PAGE_NAME + "_store";
    private static final String REQUIRE_CERTS = PAGE_NAME + "_requireCerts";

    private static final int FIELD_SIZE = 20;
    private static final int FIELD_MAX_LENGTH = 64;

    /** The credentials controller. */
    private VmGetWbemCredentialsController credentialsController;

    /**
     * Creates the credentials page.
     *
     * @param controller
     *            the credentials controller
     * @param action
     *            the action run by the OK button
     */
    public VmGetWbemCredentialsPageG(VmGetWbemCredentialsController controller, Action action) {
        super(controller, PAGE_NAME, HELP_TOPIC_ID, action);
        this.credentialsController = controller;
        createPageBanner("WbemCredentials.title.str", "WbemCredentials.desc.format");
        createPageContents(createCredentialsLayout());
    }

    /**
     * Builds the rows: a heading, the VM host, one row per guest, the global entry, then the two
     * checkboxes. User fields start with the stored user; password fields always start empty.
     */
    private LayoutG createCredentialsLayout() {
        Context context = getContext();
        VmCSWbemCredentialsManager credMgr = credentialsController.getCredentialsManager();

        // Values from an earlier visit are cleared, so a shorter guest list leaves no names behind
        // and no password stays in the page state.
        Gadget.clearStateFor(context, PAGE_NAME);

        LayoutG layout = new LayoutG(context, getName() + "_credentials", 3);
        layout.addTableAttr("style", "margin:15px 15px 15px 15px");
        layout.addTableAttr("cellpadding", "3");
        int row = 0;

        layout.setCell(row, 0, createHeading("WbemCredentials.system.label"));
        layout.setCell(row, 1, createHeading("WbemCredentials.user.label"));
        layout.setCell(row, 2, createHeading("WbemCredentials.password.label"));
        row++;

        String pmanName = credentialsController.getPmanName();
        if (pmanName != null) {
            StringG pmanLabel = new StringG(context, PMAN_NAME + "_label",
                new HiddenInputG(context, PMAN_NAME, pmanName));
            pmanLabel.append(pmanName);
            layout.setCell(row, 0, pmanLabel);
            layout.setCell(row, 1, createUserEdit(PMAN_USER, storedUser(credMgr, pmanName)));
            layout.setCell(row, 2, createPasswordEdit(PMAN_PASSWORD));
            row++;
        }

        // One row per guest, named "<base>_0", "<base>_1" and so on with no gaps, as the
        // parameters read them back until the first missing index.
        int index = 0;
        for (VmViewNode vm : credentialsController.getVmContainerViewNodes()) {
            String vmName = vm.getName();
            StringG vmLabel = new StringG(context, VM_NAME + "_label_" + index,
                new HiddenInputG(context, indexedName(VM_NAME, index), vmName));
            vmLabel.append(vm.getGuestName());
            layout.setCell(row, 0, vmLabel);
            layout.setCell(row, 1, createUserEdit(indexedName(VM_USER, index), storedUser(credMgr, vmName)));
            layout.setCell(row, 2, createPasswordEdit(indexedName(VM_PASSWORD, index)));
            row++;
            index++;
        }

        layout.setCell(row, 0, new StringG(context, GLOBAL_USER + "_label",
            tasksBundle.getString("WbemCredentials.global.label")));
        layout.setCell(row, 1, createUserEdit(GLOBAL_USER,
            storedUser(credMgr, VmCSWbemCredentialsManager.GLOBAL_CRED)));
        layout.setCell(row, 2, createPasswordEdit(GLOBAL_PASSWORD));
        row++;

        layout.setCell(row, 0, new StringG(context, getName() + "_blank", "\u00A0"));
        row++;

        CheckBoxG store = new CheckBoxG(context, STORE,
            tasksBundle.getString("WbemCredentials.store.label"), true);
        layout.setCell(row, 0, store);
        layout.addCellAttr(row, 0, "colspan", "3");
        row++;

        CheckBoxG requireCerts = new CheckBoxG(context, REQUIRE_CERTS,
            tasksBundle.getString("WbemCredentials.requireCerts.label"), getRequireCertsPreference());
        layout.setCell(row, 0, requireCerts);
        layout.addCellAttr(row, 0, "colspan", "3");

        return layout;
    }

    private StringG createHeading(String key) {
        StringG heading = new StringG(getContext(), null, tasksBundle.getString(key));
        heading.setBold(true);
        return heading;
    }

    private TextEditG createUserEdit(String name, String user) {
        TextEditG edit = new TextEditG(getContext(), name, "", FIELD_SIZE, FIELD_MAX_LENGTH);
        if (user != null && edit.getValue() == null) {
            edit.setValue(user);
        }
        edit.addAttribute("autocomplete", "off");
        return edit;
    }

    private TextEditG createPasswordEdit(String name) {
        TextEditG edit = new TextEditG(getContext(), name, "", FIELD_SIZE, FIELD_MAX_LENGTH);
        edit.addAttribute("type", "password");
        edit.addAttribute("autocomplete", "off");
        return edit;
    }

    /**
     * The stored user for a name, or "" when there is no credentials manager or no entry.
     */
    private static String storedUser(VmCSWbemCredentialsManager credMgr, String name) {
        if (credMgr == null) {
            return "";
        }
        VsWbemUserPassword creds = credMgr.getRawWbemCredentialsByName(name);
        return creds == null || creds.getUser() == null ? "" : creds.getUser();
    }

    /**
     * The current certificate preference; a preference that cannot be read counts as false.
     */
    private static boolean getRequireCertsPreference() {
        try {
            VsSmhPreferences prefs = new VsSmhPreferences();
            prefs.load();
            return prefs.getBoolProperty("REQUIRE_CERTS_IN_SMH");
        } catch (Exception ex) {
            LOG.exception(ex);
            return false;
        }
    }

    private static String indexedName(String base, int index) {
        return base + "_" + index;
    }

    /**
     * Returns the credentials entered on this page.
     *
     * @param context
     *            the context of the submitted page
     * @return the credentials parameters
     */
    public Parameters getVmWbemCredentialsParameters(Context context) {
        return new VmWbemCredentialsParameters(context, credentialsController.getCredentialsManager());
    }

    /**
     * The credentials entered on the page. The values are read from the context when asked for. A
     * system left as shown (no password typed, user unchanged) keeps what is stored: the VM host and
     * the guests are left out, and the global entry returns its stored values.
     */
    public static class VmWbemCredentialsParameters implements VmCredentialsParameters {

        private Context context;
        private VmCSWbemCredentialsManager credMgr;

        /**
         * Creates the parameters of a submitted page.
         *
         * @param context
         *            the context of the submitted page
         * @param credMgr
         *            the credentials manager holding the stored values, may be null
         */
        public VmWbemCredentialsParameters(Context context, VmCSWbemCredentialsManager credMgr) {
            this.context = context;
            this.credMgr = credMgr;
        }

        /** The container names of the guests given a user or password, in page order. */
        public List getVmNames() {
            List<String> names = new ArrayList<String>();
            for (int i : getEnteredGuests()) {
                names.add(HiddenInputG.get(context, indexedName(VM_NAME, i)));
            }
            return names;
        }

        /** The users of the guests in getVmNames, index-aligned. */
        public List getUsers() {
            List<String> users = new ArrayList<String>();
            for (int i : getEnteredGuests()) {
                users.add(value(indexedName(VM_USER, i)));
            }
            return users;
        }

        /** The passwords of the guests in getVmNames, index-aligned. */
        public List getPasswords() {
            List<String> passwords = new ArrayList<String>();
            for (int i : getEnteredGuests()) {
                passwords.add(password(indexedName(VM_PASSWORD, i)));
            }
            return passwords;
        }

        /** The indexes of the guest rows where a user or a password was entered. */
        private List<Integer> getEnteredGuests() {
            List<Integer> entered = new ArrayList<Integer>();
            for (int i = 0; HiddenInputG.get(context, indexedName(VM_NAME, i)) != null; i++) {
                if (!isUntouched(indexedName(VM_USER, i), indexedName(VM_PASSWORD, i),
                        HiddenInputG.get(context, indexedName(VM_NAME, i)))) {
                    entered.add(Integer.valueOf(i));
                }
            }
            return entered;
        }

        /** The user entered for the VM host. */
        public String getPmanUser() {
            return value(PMAN_USER);
        }

        /** The password entered for the VM host. */
        public String getPmanPassword() {
            return password(PMAN_PASSWORD);
        }

        /** The global user, or the stored one when the global entry was left as shown. */
        public String getGlobalUser() {
            VsWbemUserPassword stored = storedGlobal();
            return stored != null ? stored.getUser() : value(GLOBAL_USER);
        }

        /** The global password, or the stored one when the global entry was left as shown. */
        public String getGlobalPassword() {
            VsWbemUserPassword stored = storedGlobal();
            return stored != null ? stored.getPassword() : password(GLOBAL_PASSWORD);
        }

        /** The stored global credentials when the global entry was left as shown, else null. */
        private VsWbemUserPassword storedGlobal() {
            return isGlobalEmpty() && credMgr != null
                ? credMgr.getRawWbemCredentialsByName(VmCSWbemCredentialsManager.GLOBAL_CRED) : null;
        }

        private boolean isGlobalEmpty() {
            return isUntouched(GLOBAL_USER, GLOBAL_PASSWORD, VmCSWbemCredentialsManager.GLOBAL_CRED);
        }

        /** True when no password was typed and the user is still the one the page showed. */
        private boolean isUntouched(String userField, String passwordField, String name) {
            return password(passwordField).length() == 0 && value(userField).equals(storedUser(credMgr, name));
        }

        /** The VM host's name, or null when the page had no host or nothing was entered for it. */
        public String getPmanName() {
            if (isUntouched(PMAN_USER, PMAN_PASSWORD, HiddenInputG.get(context, PMAN_NAME))) {
                return null;
            }
            return HiddenInputG.get(context, PMAN_NAME);
        }

        /** True when the credentials are to be stored. */
        public boolean getStoreData() {
            return CheckBoxG.isSelected(context, STORE);
        }

        /** True when certificates are required. */
        public boolean getRequireCerts() {
            return CheckBoxG.isSelected(context, REQUIRE_CERTS);
        }

        /** The trimmed value of a field, or "" when absent. */
        private String value(String name) {
            String v = TextEditG.get(context, name);
            return v == null ? "" : v.trim();
        }

        /** The value of a password field as typed, or "" when absent. */
        private String password(String name) {
            String v = TextEditG.get(context, name);
            return v == null ? "" : v;
        }
    }
}
