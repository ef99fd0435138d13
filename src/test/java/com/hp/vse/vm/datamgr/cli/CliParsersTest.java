/*
 * Unit tests that call each command-output parser's parse method directly on hand-written String
 * arrays, passing null for the constructor arguments these checks leave unused, and assert on the
 * objects it builds. The helper ioscan lays out one colon-separated ioscan row, and hbas parses
 * one such row into the single adaptor ext_bus1. The disk-list, tape and autochanger parsers take
 * that list, so the test can check that each device finds its adaptor. findSet supplies the
 * device-file set that the ioscan disk, tape and autochanger parsers draw their character and
 * pass-through files from. Most inputs end with a short or garbled line, and the expected counts
 * show that the parser skips it instead of failing.
 */
package com.hp.vse.vm.datamgr.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.vse.vm.datamgr.cli.VsLanscanIfconfigCommands.NetInterface;
import com.hp.vse.vm.datamgr.datacollector.GWLMPolicyMapping;
import com.hp.vse.vm.datamgr.datacollector.VsAutochangerDevice;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPhysicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsTapeDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVolumeGroup;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmDiskGroup;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmPhysicalDisk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Feeds each AcquireData parser the command output it expects (plus one malformed line where the
 * parser checks for it) and checks what it builds.
 */
class CliParsersTest {

    /** ioscan -kFC line: class, driver, hwpath, description and instance at fields 8, 9, 10, 17, 18. */
    private static String ioscan(String cls, String driver, String hwpath, String bytes, String desc, String inst) {
        // Splitting the result on ':' gives 19 fields: cls at index 8, driver at 9 and again at 14
        // (and inside root.driver at 13), hwpath at 10, bytes at 11, desc at 17 and inst at 18.
        // The other fields are fixed values the tests never vary. The tests expect getScsiType to
        // equal the first number in bytes: 0 for the disk row, 1 for the tape row and 8 for the
        // autochanger row.
        return "x:wsio:T:T:F:31:188:0:" + cls + ":" + driver + ":" + hwpath + ":" + bytes
            + ":0:root." + driver + ":" + driver + ":CLAIMED:DEVICE:" + desc + ":" + inst;
    }

    /**
     * Sixteen zero values for the bytes field, used where a test doesn't check the SCSI type.
     */
    private static final String ZERO_BYTES = "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";

    /**
     * Parses one ext_bus row into an adaptor whose id joins class and instance, "ext_bus" + "1" =
     * "ext_bus1". The three-field second line yields nothing, so the list always has exactly one
     * entry, at hardware path 0/0/1/0.
     */
    private static List<VsPciStorageDevice> hbas() {
        return new VsIoscanCommand.IoscanBusAdaptor(null, null).parse(new String[] {
            ioscan("ext_bus", "c8xx", "0/0/1/0", ZERO_BYTES, "SCSI C1010 Ultra160 Wide LVD", "1"),
            "ext_bus:too:short"});
    }

    /**
     * Four /dev paths survive. The indented line and the "find:" error line are left out, as the
     * assertion in findAndIoscanMaps shows.
     */
    private static Set<String> findSet() {
        return new VsFindCommand(null, null).parse(new String[] {
            "/dev/rdsk/c1t1d0", "/dev/rscsi/c2t3d0", "/dev/rchgr/autoch1", "/dev/rscsi/autoch1",
            "  /dev/indented", "find: cannot open"});
    }

    @Test
    void lanscanWithAggregate() {
        // The first token of each line is the key and the remaining tokens are its values. A
        // parenthesised run becomes its own entry keyed by the port before it, so "LinkAgg1 lan8
        // (lan9 lan10) lan11" gives LinkAgg1 → [lan8, lan11] and lan8 → [lan9, lan10].
        Map<String, List<String>> ppa = new VsLanscanIfconfigCommands.LanscanQ(null, null).parse(new String[] {
            "900 2 3", "LinkAgg1 lan8 (lan9 lan10) lan11", "LinkAgg2 (lan4)"});
        assertEquals(Arrays.asList("2", "3"), ppa.get("900"));
        assertEquals(Arrays.asList("lan8", "lan11"), ppa.get("LinkAgg1"));
        assertEquals(Arrays.asList("lan9", "lan10"), ppa.get("lan8"));
        assertEquals(Collections.emptyList(), ppa.get("LinkAgg2")); // group without a port is dropped

        // Tables are separated by "-----" and each opens with two header rows. The second table
        // (LinkAgg0, ppa 900) and the rows after the "Driver Specific Information" block describe
        // the aggregate, whose member ppas 2 and 3 come from the ppa map built above.
        List<NetInterface> nics = new VsLanscanIfconfigCommands.LanscanV(null, null, ppa).parse(new String[] {
            "-----", "hdr", "hdr", "0/1/2/0 0x001A4B0C1D2E 0 UP lan0 snap0 1 ETHER Yes 119",
            "-----", "hdr", "hdr", "LinkAgg0 0x001A4B0C1D2F 900 UP lan900 snap900 5 ETHER Yes 119",
            "Driver Specific Information", "hp_apa", ".....", "hdr", "hdr",
            "0/1/2/1 1 UP lan1 snap1 2 ETHER Yes 119 -",
            "LinkAgg0 900 UP lan900 snap900 5 ETHER Yes 119 -",
            "-----", "hdr", "hdr", "garbled ETHER row", "-----"});
        // Only lan0 and the aggregate lan900 become interfaces. The driver-specific rows and the
        // three-token "garbled ETHER row" add none.
        assertEquals(2, nics.size());
        assertEquals("0/1/2/0", nics.get(0).hwPath);
        assertEquals("0x001A4B0C1D2E", nics.get(0).MAC);
        assertEquals("lan0", nics.get(0).interfaceName);
        NetInterface agg = nics.get(1);
        assertEquals("lan900", agg.interfaceName);
        // The aggregate gets three cards. The first takes its hardware path from the 0/1/2/1 row
        // and the MAC of the LinkAgg0 row. The other two are named from ppa 900's members, 2 and
        // 3.
        assertEquals(3, agg.lanCards.size());
        assertEquals("0/1/2/1", agg.lanCards.get(0).hwPath);
        assertEquals("0x001A4B0C1D2F", agg.lanCards.get(0).MAC);
        assertEquals("lan2", agg.lanCards.get(1).interfaceName);
        // No row in the input carries ppa 3, so that card has no hardware path and gets the "?"
        // placeholder.
        assertEquals("?", agg.lanCards.get(2).hwPath);
        assertEquals("lan3", agg.lanCards.get(2).interfaceName);
    }

    @Test
    void ioscanLanAndExtBus() {
        // Device id is "lan" + instance ("lan0"), and the instance also becomes the card index.
        // The two-field line is dropped.
        List<VsPciLanDevice> lans = new VsIoscanCommand.VsIoscanLanCommand(null, null).parse(new String[] {
            ioscan("lan", "igelan", "0/1/2/0", ZERO_BYTES, "PCI 1000Base-T", "0"), "lan:short"});
        assertEquals(1, lans.size());
        assertEquals("lan0", lans.get(0).getDeviceID());
        assertEquals("igelan", lans.get(0).getDriverName());
        assertEquals("0/1/2/0", lans.get(0).getHwPath());
        assertEquals("0", lans.get(0).getCardIndexNumber());

        List<VsPciStorageDevice> hbas = hbas();
        assertEquals(1, hbas.size());
        assertEquals("ext_bus1", hbas.get(0).getDeviceID());
        assertEquals("0/0/1/0", hbas.get(0).getHwPath());
        // An ext_bus row is built as a storage adaptor.
        assertTrue(hbas.get(0).isStorage());
    }

    @Test
    void disklistLegacyAndAgile() {
        // Pipe-separated fields: hwpath, block device file, use, use detail, two unused fields,
        // size, description. Size 70006 becomes the float 70006. The disk is linked to ext_bus1
        // because that adaptor's path 0/0/1/0 leads the disk's path 0/0/1/0.1.0. The two-field
        // line is dropped.
        List<VsDiskDevice> legacy = new VsDiskListCommand(null, null, hbas(), null).parse(new String[] {
            "0/0/1/0.1.0|/dev/dsk/c1t1d0|LVM|vg00|-|-|70006|73.4G ST373454LC", "short|line"});
        assertEquals(1, legacy.size());
        VsDiskDevice disk = legacy.get(0);
        assertArrayEquals(new String[] {"0/0/1/0.1.0"}, disk.getHwPaths());
        assertArrayEquals(new String[] {"/dev/dsk/c1t1d0"}, disk.getDsfs());
        assertEquals("LVM", disk.getUse());
        assertEquals("vg00", disk.getUseDetail());
        assertEquals(70006f, disk.getSize());
        assertEquals("ext_bus1", disk.getAdaptors().get(0).getDeviceID());

        // Agile rows start with either a LUN hardware path or a lunpath. A LUN path is resolved to
        // legacy paths through lunToLegacy and also kept as the LUN path. A lunpath is resolved
        // through lunpathToLegacy and leaves the LUN path null.
        Map<String, List<String>> lunToLegacy = new HashMap<String, List<String>>();
        lunToLegacy.put("64000/0xfa00/0x4", Arrays.asList("0/0/1/0.1.0"));
        Map<String, String> lunpathToLegacy = new HashMap<String, String>();
        lunpathToLegacy.put("0/0/1/0.0x2.0x0", "0/0/1/0.2.0");
        List<VsDiskDevice> agile = new VsAgileDiskListCommand(null, null, hbas(), lunToLegacy, lunpathToLegacy)
            .parse(new String[] {
                "64000/0xfa00/0x4|-|/dev/disk/disk4|LVM|vg00|-|-|-|70006|-|-|73.4G ST373454LC|-",
                "0/0/1/0.0x2.0x0|-|/dev/dsk/c1t2d0|unused|-|-|-|-|1024|-|-|SCSI disk|-",
                "short|line"});
        assertEquals(2, agile.size());
        assertArrayEquals(new String[] {"0/0/1/0.1.0"}, agile.get(0).getHwPaths());
        assertEquals("64000/0xfa00/0x4", agile.get(0).getLunHwPath());
        // The character file is derived from the block file in field 2, /dev/disk/disk4 →
        // /dev/rdisk/disk4.
        assertEquals("/dev/rdisk/disk4", agile.get(0).getAgileCharDeviceFile());
        assertArrayEquals(new String[] {"0/0/1/0.2.0"}, agile.get(1).getHwPaths());
        assertNull(agile.get(1).getLunHwPath());
    }

    @Test
    void findAndIoscanMaps() {
        assertEquals(new HashSet<String>(Arrays.asList("/dev/rdsk/c1t1d0", "/dev/rscsi/c2t3d0",
            "/dev/rchgr/autoch1", "/dev/rscsi/autoch1")), findSet());

        Map<String, String> legacyToAgile = new HashMap<String, String>();
        Map<String, List<String>> agileToLegacy = new HashMap<String, List<String>>();
        // Each "agile:legacy legacy…" line maps every legacy file to the agile one and the agile
        // file to its legacy files in input order. The line without a colon adds nothing, hence
        // the size of 1.
        new VsIoscanCommand.DsfMap(null, null).testParse(new String[] {
            "/dev/rdisk/disk4:/dev/rdsk/c1t1d0 /dev/rdsk/c2t1d0", "no-colon"}, legacyToAgile, agileToLegacy);
        assertEquals("/dev/rdisk/disk4", legacyToAgile.get("/dev/rdsk/c2t1d0"));
        assertEquals(Arrays.asList("/dev/rdsk/c1t1d0", "/dev/rdsk/c2t1d0"), agileToLegacy.get("/dev/rdisk/disk4"));
        assertEquals(1, agileToLegacy.size());

        Map<String, String> legacyToLun = new HashMap<String, String>();
        Map<String, List<String>> lunToLegacy = new HashMap<String, List<String>>();
        Map<String, String> legacyToLunpath = new HashMap<String, String>();
        Map<String, String> lunpathToLegacy = new HashMap<String, String>();
        // A "lun:lunpath:legacy" line fills all four maps, each direction keyed by one path. The
        // two-field "a:b" line fills none of them, so each map keeps one entry.
        new VsIoscanCommand.HwpathMap(null, null).testParse(new String[] {
            "64000/0xfa00/0x4:0/0/1/0.0x1.0x0:0/0/1/0.1.0", "a:b"},
            legacyToLun, lunToLegacy, legacyToLunpath, lunpathToLegacy);
        assertEquals("64000/0xfa00/0x4", legacyToLun.get("0/0/1/0.1.0"));
        assertEquals(Arrays.asList("0/0/1/0.1.0"), lunToLegacy.get("64000/0xfa00/0x4"));
        assertEquals("0/0/1/0.0x1.0x0", legacyToLunpath.get("0/0/1/0.1.0"));
        assertEquals("0/0/1/0.1.0", lunpathToLegacy.get("0/0/1/0.0x1.0x0"));
        assertEquals(1, lunpathToLegacy.size());
    }

    @Test
    void ioscanDiskTapeAutochanger() {
        // Null adaptors suffice here, because IoscanDisk updates the disks already in this list
        // instead of creating new ones.
        List<VsDiskDevice> disks = new VsDiskListCommand(null, null, null, null).parse(new String[] {
            "0/0/1/0.1.0|/dev/dsk/c1t1d0|LVM|vg00|-|-|70006|73.4G ST373454LC"});
        // The line after an ioscan row lists that device's files. The raw file /dev/rdsk/c1t1d0 is
        // also in findSet and becomes the character file. The row at 0/0/9/0.1.0 matches no listed
        // disk, and only the first disk is checked.
        new VsIoscanCommand.IoscanDisk(null, null, disks, findSet(), null, null, true).parse(new String[] {
            ioscan("disk", "sdisk", "0/0/1/0.1.0", "0 0 2 18 0 0 0 0 32 76 89 12 23 45 12 11", "73.4G ST373454LC", "1"),
            "/dev/dsk/c1t1d0 /dev/rdsk/c1t1d0",
            ioscan("disk", "sdisk", "0/0/9/0.1.0", ZERO_BYTES, "not a known disk", "2")});
        VsDiskDevice disk = disks.get(0);
        assertEquals(0, disk.getScsiType());
        assertArrayEquals(new String[][] {{"/dev/rdsk/c1t1d0"}}, disk.getCharDeviceFiles());
        // After the ioscan pass the disk's dsfs hold the bare name "c1t1d0", not the "/dev/dsk/…"
        // path it had after the disk-list parse.
        assertArrayEquals(new String[] {"c1t1d0"}, disk.getDsfs());

        // The tape's only file line names /dev/rmt/c2t3d0BEST files, yet the expected pass-through
        // file is /dev/rscsi/c2t3d0 from findSet, which shares the c2t3d0 part. Its adaptor is
        // again ext_bus1.
        List<VsTapeDevice> tapes = new VsIoscanTapeCommand(null, null, hbas(), null, findSet(), null).parse(new String[] {
            ioscan("tape", "stape", "0/0/1/0.3.0", "1 0 2 2 0 0 0 0 72 80 32 32 32 32 32 32", "Ultrium 3-SCSI", "2"),
            "/dev/rmt/c2t3d0BEST /dev/rmt/c2t3d0BESTn"});
        assertEquals(1, tapes.size());
        assertEquals(1, tapes.get(0).getScsiType());
        assertArrayEquals(new String[][] {{"/dev/rscsi/c2t3d0"}}, tapes.get(0).getPassThroughDeviceFiles());
        assertEquals("ext_bus1", tapes.get(0).getAdaptors().get(0).getDeviceID());

        // The bytes field here has only four values, and the first, 8, is still read as the SCSI
        // type. The raw changer file /dev/rchgr/autoch1 pairs with /dev/rscsi/autoch1 from findSet
        // as the pass-through file, and the three-field header line is skipped.
        List<VsAutochangerDevice> changers = new VsIoscanAutochangerCommand(null, null, hbas(), null, findSet(), null)
            .parse(new String[] {
                ioscan("autoch", "schgr", "0/0/1/0.4.0", "8 0 2 2", "Tape library", "0"),
                "/dev/rchgr/autoch1",
                "autoch:short:header"});
        assertEquals(1, changers.size());
        assertEquals(8, changers.get(0).getScsiType());
        assertArrayEquals(new String[][] {{"/dev/rscsi/autoch1"}}, changers.get(0).getPassThroughDeviceFiles());
    }

    @Test
    void vxprint() {
        // Only 7-field lines become volumes. vol02, with an eighth field, and "a:b" are dropped.
        // Size 2097152 from the fifth field comes out as 2048, smaller by a factor of 1024.
        List<VsVxvmLogicalVolume> vols = new VsVxprintCommand.LogicalVolumes(null, null).parse(new String[] {
            "vol01:dg01:ENABLED:ACTIVE:2097152:512:-", "vol02:dg01:ENABLED:ACTIVE:2048:512:-:vset1", "a:b"});
        assertEquals(1, vols.size());
        assertEquals("vol01", vols.get(0).getVolumeName());
        assertEquals(VsVxvmLogicalVolume.AVAILABLE_STATUS, vols.get(0).getStatus());
        assertEquals(2048, vols.get(0).getSize());

        // A second field of "off" gives ENABLED_STATUS and "on" gives DISABLED_STATUS. The
        // three-field line is dropped.
        List<VsVxvmDiskGroup> groups = new VsVxprintCommand.DiskGroup(null, null).parse(new String[] {
            "dg01:off", "dg02:on", "x:y:z"});
        assertEquals(2, groups.size());
        assertEquals(VsVxvmDiskGroup.ENABLED_STATUS, groups.get(0).getStatus());
        assertEquals(VsVxvmDiskGroup.DISABLED_STATUS, groups.get(1).getStatus());

        // Fields are device, disk name, disk group and two flags. The device gets the /dev/dsk/
        // prefix, both flags off give AVAILABLE_STATUS, and the two-field line is dropped.
        List<VsVxvmPhysicalDisk> pds = new VsVxprintCommand.PhysicalDisks(null, null).parse(new String[] {
            "c2t0d0:disk01:dg01:off:off", "c2:d"});
        assertEquals(1, pds.size());
        assertEquals("disk01", pds.get(0).getDiskName());
        assertEquals("/dev/dsk/c2t0d0", pds.get(0).getDeviceFileName());
        assertEquals("dg01", pds.get(0).getDiskGroupName());
        assertEquals(VsVxvmPhysicalDisk.AVAILABLE_STATUS, pds.get(0).getStatus());
    }

    @Test
    void gwlmPolicyMappings() {
        GWLMPolicyMappingCommand command = new GWLMPolicyMappingCommand(null, null);
        // The first line is read as a version number, "#" lines are skipped, and '*'-separated
        // rows give the UUID in field 4 and the policy in field 5. The two-field row is dropped.
        List<GWLMPolicyMapping> mappings = command.parse(new String[] {"1.0", "# header",
            "HPVM*host1*vm1*4383696a-9a54-11d9-bb00-000e7fed810c*OwnBorrow_policy", "HPVM*short"});
        assertEquals(1, mappings.size());
        assertEquals("4383696a-9a54-11d9-bb00-000e7fed810c", mappings.get(0).getUUID());
        assertEquals("OwnBorrow_policy", mappings.get(0).getPolicy());
        // Version 2.0 yields an empty list even for a well-formed row, and a non-numeric first
        // line throws NumberFormatException out of parse.
        assertTrue(command.parse(new String[] {"2.0", "# header", "HPVM*h*v*u*p"}).isEmpty());
        assertThrows(NumberFormatException.class, () -> command.parse(new String[] {"not a version"}));
    }

    @Test
    void vgdisplayAndDf() {
        List<VsVolumeGroup> vgs = new ArrayList<VsVolumeGroup>();
        List<VsLogicalVolume> lvs = new ArrayList<VsLogicalVolume>();
        List<VsPhysicalVolume> pvs = new ArrayList<VsPhysicalVolume>();
        // The static parser fills the three caller-supplied lists. The PV Name line before the
        // first "VG Name" produces no physical volume, so pvs ends up with only c1t1d0. Each name
        // is the text after its label, and the LV size comes from the "LV Size (Mbytes)" line.
        VsVgdisplayCommand.parseVgdisplay(new String[] {"PV Name /dev/dsk/c9t9d9", "--- Volume groups ---",
            "VG Name /dev/vg00", "   LV Name /dev/vg00/lvol1", "   LV Size (Mbytes) 1024",
            "   PV Name /dev/dsk/c1t1d0"}, vgs, lvs, pvs);
        assertEquals(1, vgs.size());
        assertEquals("/dev/vg00", vgs.get(0).getName());
        assertEquals(1, lvs.size());
        assertEquals("/dev/vg00/lvol1", lvs.get(0).getDeviceID());
        assertEquals(1024, lvs.get(0).getSize());
        assertEquals(1, pvs.size());
        assertEquals("/dev/dsk/c1t1d0", pvs.get(0).getDeviceID());
        // The last LV of the output has no size line: it is kept with size 0.
        lvs.clear();
        // vgs and pvs are not cleared and keep the entries from the first call, so only lvs is
        // checked here.
        VsVgdisplayCommand.parseVgdisplay(new String[] {"VG Name /dev/vg01", "LV Name /dev/vg01/lvol1"}, vgs, lvs, pvs);
        assertEquals("/dev/vg01/lvol1", lvs.get(0).getDeviceID());
        assertEquals(0, lvs.get(0).getSize());

        // Each mount point is the text before " (", kept in input order, and the "df: junk" line
        // yields none.
        assertEquals(Arrays.asList("/home", "/"), new VsFileSystemNameCommand(null, null).parse(new String[] {
            "/home (/dev/vg00/lvol5 ) : vxfs", "/ (/dev/vg00/lvol3 ) : vxfs", "df: junk"}));
    }
}
