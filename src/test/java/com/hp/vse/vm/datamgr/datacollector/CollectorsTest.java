/*
 * Integration tests that drive the data collectors through a VsCollectorFacade session, using
 * helpers from VmCSDataImportFacadeTest. discover returns the associations keyed by name, with
 * guests as "host.vm". update requests attributes for a list of associations and returns, per
 * name, a list holding one Boolean result. value reads an attribute back. The first test requests
 * every host attribute and the guests' OS and LAN attributes, then checks what each collector
 * stored. The second test points VM_HOSTS_DIR at a copy of the host that lacks two class files,
 * and checks that only the optional class is tolerated.
 */
package com.hp.vse.vm.datamgr.datacollector;

import static com.hp.vse.vm.containermgr.VmCSDataImportFacadeTest.discover;
import static com.hp.vse.vm.containermgr.VmCSDataImportFacadeTest.session;
import static com.hp.vse.vm.containermgr.VmCSDataImportFacadeTest.update;
import static com.hp.vse.vm.containermgr.VmCSDataImportFacadeTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vm.containermgr.VmCSDataImportFacadeTest;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;
import com.hp.vse.vm.ui.PmanViewNode;

/** Each collector fills its attributes from the stand-in VM host through the facade's update. */
class CollectorsTest {

    @Test
    void everyCollectorFillsItsAttributesFromTheHost() throws Exception {
        // All later calls share this session, and the associations found here are the objects
        // whose attributes update fills and value reads.
        VsCollectorFacade facade = session(VmCSDataImportFacadeTest.PASSWORD);
        Map<String, VsAssociation> found = discover(facade);
        VsAssociation host = found.get("localhost");
        VsAssociation vm01 = found.get("localhost.vm01");
        VsAssociation vm02 = found.get("localhost.vm02");

        // The host: the attributes the main view asks of each of the eight collectors.
        assertEquals(Collections.singletonMap("localhost", Arrays.asList(true)), update(facade, Arrays.asList(host),
            VmContainerAttribute_t.HPVM_HOST_CAPABILITIES, VmContainerAttribute_t.HPVM_SWITCHES,
            VmContainerAttribute_t.HPVM_IO_DEVICES, VmContainerAttribute_t.HPVM_IO_DEVICE_DB,
            VmContainerAttribute_t.PCI_LAN_DEVICES,
            VmContainerAttribute_t.DISK_DEVICES, VmContainerAttribute_t.PCI_STORAGE_DEVICES,
            VmContainerAttribute_t.LVM_VOLUME_GROUPS, VmContainerAttribute_t.LVM_LOGICAL_VOLUMES,
            VmContainerAttribute_t.VXVM_DISK_GROUPS, VmContainerAttribute_t.VXVM_LOGICAL_VOLUMES,
            VmContainerAttribute_t.GWLM_POLICY_MAPPINGS, VmContainerAttribute_t.OS_INFO,
            VmContainerAttribute_t.FS_INFO));
        // The volume-group map alone is enough for the storage collector.
        assertEquals(Collections.singletonMap("localhost", Arrays.asList(true)),
            update(facade, Arrays.asList(host), VmContainerAttribute_t.VG_DISK_MAP));
        // The two running guests: their own OS and LAN devices, from their admin addresses.
        Map<String, List<Boolean>> expected = new TreeMap<String, List<Boolean>>();
        expected.put("localhost.vm01", Arrays.asList(true));
        expected.put("localhost.vm02", Arrays.asList(true));
        // A single update call covers both guests, and each one reports its own result under its
        // own name.
        assertEquals(expected, update(facade, Arrays.asList(vm01, vm02),
            VmContainerAttribute_t.OS_INFO, VmContainerAttribute_t.PCI_LAN_DEVICES));

        // VM
        assertNotNull(value(host, VmContainerAttribute_t.HPVM_HOST_CAPABILITIES));
        assertEquals(Arrays.asList("sw1", "sw2"), names(value(host, VmContainerAttribute_t.HPVM_SWITCHES)));
        assertEquals(7, ((List<?>) value(host, VmContainerAttribute_t.HPVM_IO_DEVICES)).size());
        // LAN
        List<?> lans = (List<?>) value(host, VmContainerAttribute_t.PCI_LAN_DEVICES);
        // The LAN devices are listed in host order, lan0 then lan1, and the first carries the MAC
        // from the host data.
        assertEquals(Arrays.asList("lan0", "lan1"), Arrays.asList(((VsPciLanDevice) lans.get(0)).getNetInterface(),
            ((VsPciLanDevice) lans.get(1)).getNetInterface()));
        assertEquals("0x001A4B0C1D2E", ((VsPciLanDevice) lans.get(0)).getMACAddress());
        assertEquals(1, ((List<?>) value(vm01, VmContainerAttribute_t.PCI_LAN_DEVICES)).size());
        // STORAGE: five disks, grouped by the volume and disk groups they hold
        assertEquals(5, ((List<?>) value(host, VmContainerAttribute_t.DISK_DEVICES)).size());
        // The keys mix LVM volume groups with the VxVM disk group dg01. TreeSet copies compare
        // them without depending on the map's key order or set type.
        assertEquals(new TreeSet<Object>(Arrays.asList("dg01", "vg00", "vg01")),
            new TreeSet<Object>(((Map<?, ?>) value(host, VmContainerAttribute_t.VG_DISK_MAP)).keySet()));
        // LVM and VxVM
        assertEquals(2, ((List<?>) value(host, VmContainerAttribute_t.LVM_VOLUME_GROUPS)).size());
        assertEquals("dg01", ((VsVxvmDiskGroup) ((List<?>) value(host, VmContainerAttribute_t.VXVM_DISK_GROUPS))
            .get(0)).getDiskGroupName());
        // The view node reads the VxVM volumes of dg01 back from the host association filled
        // above.
        assertEquals("vol01", new PmanViewNode(host, Locale.US).getVxvmLogicalVolumes("dg01").get(0).getVolumeName());
        // gWLM
        assertEquals("7f3e2d10-4c5b-11dc-8a1e-001a4b0c1d01", ((GWLMPolicyMapping) ((List<?>) value(host,
            VmContainerAttribute_t.GWLM_POLICY_MAPPINGS)).get(0)).getUUID());
        // OS, on the host and on each guest
        for (VsAssociation a : Arrays.asList(host, vm01, vm02)) {
            // The association name is the failure message, so a mismatch shows which node failed.
            assertEquals("B.11.31", ((VmOsInfo) value(a, VmContainerAttribute_t.OS_INFO)).getVersion(), a.getName());
        }
        // FS
        assertEquals(Arrays.asList("/", "/stand", "/var"),
            ((VmFsInfo) value(host, VmContainerAttribute_t.FS_INFO)).getMountPoints());
    }

    @Test
    void aClassTheHostLacksIsToleratedOnlyWhereTheCodeAllowsIt(@TempDir Path hosts) throws Exception {
        // A copy of the host without HPVM_HostCapabilities (optional) and HPVM_Switch (required).
        Path from = new File(VsServerProperty_t.VM_HOSTS_DIR.getValue(), "localhost").toPath();
        // Files.walk lists each directory before its entries, starting with from itself, which
        // relativizes to "". Each directory is therefore created (Files.copy makes an empty one)
        // before its files are copied into it. The try-with-resources closes the walk's open
        // directory handles.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                // The two class files are left out wherever they occur in the tree.
                if (!name.equals("HPVM_HostCapabilities.txt") && !name.equals("HPVM_Switch.txt")) {
                    Files.copy(f, hosts.resolve("localhost").resolve(from.relativize(f).toString()));
                }
            }
        }
        // The old value is saved so the finally block can restore it for later tests. The session
        // below is opened only after the property points at the copy.
        String name = "VM_HOSTS_DIR";
        String before = System.getProperty(name);
        System.setProperty(name, hosts.toString());
        try {
            VsCollectorFacade facade = session(VmCSDataImportFacadeTest.PASSWORD);
            VsAssociation host = discover(facade).get("localhost");

            // HPVM_ENTITLEMENT_DELTA is requested in the same call. With the optional class
            // missing, the call still reports true, leaves the capabilities null and sets the
            // delta to 1.
            assertEquals(Collections.singletonMap("localhost", Arrays.asList(true)), update(facade,
                Arrays.asList(host), VmContainerAttribute_t.HPVM_HOST_CAPABILITIES,
                VmContainerAttribute_t.HPVM_ENTITLEMENT_DELTA));
            assertNull(value(host, VmContainerAttribute_t.HPVM_HOST_CAPABILITIES));
            assertEquals(1, value(host, VmContainerAttribute_t.HPVM_ENTITLEMENT_DELTA));

            // With the required switch class missing, the update reports false and no switch list
            // is stored.
            assertEquals(Collections.singletonMap("localhost", Arrays.asList(false)),
                update(facade, Arrays.asList(host), VmContainerAttribute_t.HPVM_SWITCHES));
            assertNull(value(host, VmContainerAttribute_t.HPVM_SWITCHES));
        } finally {
            // System.setProperty throws NullPointerException for a null value, so a property that
            // was unset before is cleared instead of restored.
            if (before == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, before);
            }
        }
    }

    /**
     * Collects the switch names in list order. Every element must be a VsVmSwitch, or the cast
     * throws ClassCastException.
     */
    private static List<String> names(Object switches) {
        List<String> names = new ArrayList<String>();
        for (Object s : (List<?>) switches) {
            names.add(((VsVmSwitch) s).getName());
        }
        return names;
    }
}
