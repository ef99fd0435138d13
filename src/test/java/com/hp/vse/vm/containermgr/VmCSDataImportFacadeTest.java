package com.hp.vse.vm.containermgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;

/** Discovery of the stand-in VM host "localhost" and its guests through the program's own importer. */
public class VmCSDataImportFacadeTest {

    /** The VM host's name, and the WBEM user and password its stand-in data accepts. */
    public static final String HOST = "localhost";
    static final String USER = "wbemuser";
    public static final String PASSWORD = "wbempass";

    /**
     * A session's facade as VsSession makes it, its importer holding the credentials the credentials
     * page gives for the host and for all other systems (kept in memory, not stored in a file).
     */
    public static VsCollectorFacade session(String password) {
        String smhUser = VsServerProperty_t.SMH_USER.getValue();
        VsCollectorFacade facade = new VsCollectorFacade(smhUser);
        VmCSWbemCredentialsManager credentials = new VmCSWbemCredentialsManager(smhUser) {
            @Override
            protected String getFilename() {
                return null;
            }
        };
        credentials.addCredentials(list(HOST, VmCSWbemCredentialsManager.GLOBAL_CRED), list(USER, USER),
            list(password, password), false);
        importer(facade).setWbemCredentialsManager(credentials);
        return facade;
    }

    /** The session's importer (the program's SMH-mode one). */
    public static VmCSDataImportFacade importer(VsCollectorFacade facade) {
        return (VmCSDataImportFacade) facade.getSessionObjs().getDataImporter();
    }

    /** Discovers the host and its guests; their associations by name. */
    public static Map<String, VsAssociation> discover(VsCollectorFacade facade) throws Exception {
        VsAuthInfo auth = facade.getSessionObjs().getAuth();
        VmCSDataImportFacade importer = importer(facade);
        Map<String, VsAssociation> found = new TreeMap<String, VsAssociation>();
        for (VsAssociation a : importer.getNodeObjectsForName(auth, importer.getNodeNamesForNodeGroup(auth, HOST))) {
            found.put(a.getName(), a);
        }
        return found;
    }

    /**
     * Runs the facade's update with a listener; per association name, the success of each event heard
     * (waits for one per association, then briefly for any extra one).
     */
    public static Map<String, List<Boolean>> update(VsCollectorFacade facade, List<VsAssociation> associations,
        VsAttribute_t... attributes) throws InterruptedException {
        final BlockingQueue<VsCollectionEvent> heard = new LinkedBlockingQueue<VsCollectionEvent>();
        facade.update(associations, Arrays.asList(attributes), heard::add);
        Map<String, List<Boolean>> events = new TreeMap<String, List<Boolean>>();
        for (int i = 0; i <= associations.size(); i++) {
            VsCollectionEvent e = heard.poll(i < associations.size() ? 60000 : 300, TimeUnit.MILLISECONDS);
            if (e == null) {
                break;
            }
            VsAssociation source = (VsAssociation) e.getSource();
            assertTrue(associations.stream().anyMatch(a -> a == source), "event source " + source);
            events.computeIfAbsent(source.getName(), k -> new ArrayList<Boolean>()).add(e.isSuccess());
        }
        return events;
    }

    /** The value of an attribute of an association's container, or null when it has none. */
    public static Object value(VsAssociation association, VsAttribute_t type) {
        return association.getContainer().getAttributeSet().getAttribute(type) != null
            ? association.getContainer().getAttributeSet().getAttribute(type).getAsObj() : null;
    }

    static List<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        // Discovery: the importer's collection failure carries the WBEM "no permission" error.
        RuntimeException e = assertThrows(RuntimeException.class, () -> discover(session("wrong")));
        assertTrue(e.getCause() instanceof VsCollectionException, String.valueOf(e.getCause()));
        assertEquals(VsWbemException.NO_PERMISSION, ((VsWbemException) e.getCause().getCause()).getWbemErr());

        // A collector reached with a wrong password reports a failed collection.
        VsCollectorFacade facade = session(PASSWORD);
        VsAssociation vm01 = discover(facade).get("localhost.vm01");
        importer(facade).getWbemCredentialsManager().addCredentials(list(VmCSWbemCredentialsManager.GLOBAL_CRED),
            list(USER), list("wrong"), false);
        assertEquals(Collections.singletonMap(vm01.getName(), Arrays.asList(false)),
            update(facade, Arrays.asList(vm01), VmContainerAttribute_t.OS_INFO));
        assertNull(value(vm01, VmContainerAttribute_t.OS_INFO));
    }
}
