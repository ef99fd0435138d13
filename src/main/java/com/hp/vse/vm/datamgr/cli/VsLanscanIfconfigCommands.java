package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VsLanscanIfconfigCommands {
	private static final String UP = "UP";
    private static final String UNKNOWN_HWPATH = "?";
    private static final String EMPTY = "";
    private static final VsLog LOG = 
        VsLog.getInstance(VsLanscanIfconfigCommands.class);

	private List<NetInterface> netInterfaces;
	private VsInet inet;
	private VsWbemUserPassword creds;
	
    public VsLanscanIfconfigCommands(VsInet inet, VsWbemUserPassword creds) 
        throws VsCollectionException {
		this.inet = inet;
		this.creds = creds;
		// The PPA map is fetched first because LanscanV needs it to expand aggregate rows. If the
		// lanscan -q data cannot be collected, the map comes back empty and construction still
		// goes ahead.
		Map<String, List<String>> ppaMap = getPpaMap();
		LanscanV command = new LanscanV(inet, creds, ppaMap);
		netInterfaces = command.getData();
	}
	
	/**
	 * Use the results from lanscan to add the LAN MAC address and 
     * network interface information to a VsPciLanDevice instance.
	 * @param nic represents a single network interface card
	 * @return true if NIC number is found, false otherwise
	 */
	public boolean addLanInfo(VsPciLanDevice nic) {
        LOG.enter();
        if (nic == null || netInterfaces == null) {
            LOG.exit();
            return false;
        }
		for (NetInterface ni : netInterfaces) {
			// netInterfaceForIP is the interface name used in ifconfig command to get IP address
	        String interfaceName = "";
			// A direct hwpath match covers a plain card, or an aggregate whose own hwpath matches.
			if (ni.hwPath.equals(nic.getHwPath())) {
				nic.setCardIndexNumber(ni.cardIndexNumber);
				nic.setNetInterface(ni.interfaceName);
				nic.setMACAddress(ni.MAC);
				nic.setIsUp(ni.hwStatus.equals(UP));
				interfaceName = ni.interfaceName;
				nic.setNetInterfaceForIP(interfaceName);

			} else {
				if (ni.lanCards.size() > 0) {
					for (NetInterface card : ni.lanCards) {
					    // we have a partial match on either the card instance
					    // number or the device name - so cross-check on the
					    // hwpath to disambiguate
						if (UNKNOWN_HWPATH.equals(card.hwPath) && (
						    card.cardIndexNumber.equals(nic.getCardIndexNumber()) ||
	                        card.interfaceName.equals(nic.getDeviceID())
		                    ) || card.hwPath.equals(nic.getHwPath())) {
							nic.setCardIndexNumber(card.cardIndexNumber);
							nic.setNetInterface(card.interfaceName);
							nic.setMACAddress(card.MAC);
							// A member card reports the aggregate's UP status, not its own, and is
							// marked as belonging to APA.
							nic.setIsUp(ni.hwStatus.equals(UP));
			                nic.setBelongsToApa(true);
							// IP lookup uses the aggregate's interface name, because the address
							// is configured on the aggregate rather than on the member port.
							interfaceName = ni.interfaceName;
							nic.setNetInterfaceForIP(interfaceName);
							break;
						}
					}
				}
			}
			// An empty name means nothing on this entry matched, so the scan moves on. The first
			// match ends the search.
			if (interfaceName.length() == 0) {
				continue;
			}
	        LOG.exit();
			return true;
		}
		LOG.exit();
		return false;
	}

	/**
	 * Run lanscan -q to get the aggregate port number information
	 * @return the port map, or an empty map if the data could not be collected
	 */
	private Map<String, List<String>> getPpaMap() {
	    try {
	        LanscanQ command = new LanscanQ(inet, creds);
	        return command.getData();
	    } catch (VsCollectionException ex) {
	        // On failure, aggregate rows in lanscan -v expand to no member cards instead of
	        // failing the whole collection.
	        return new TreeMap<String, List<String>>();
	    }
	}
	
	/**
	 * Exposed so that the parsing of lanscan -q can be tested.
	 */
	protected static Map<String, List<String>> parseLanscanQ(String[] lines) {
        // parse uses neither host nor credentials, so null is passed for both.
        LanscanQ command = new LanscanQ(null, null);
        return command.parse(lines);
	}

    /**
     * Exposed so that the parsing of lanscan -v can be tested.
     */
    protected static List<NetInterface> parseLanscanV(String[] lines, 
           Map<String, List<String>> ppaMap) {
        LanscanV command = new LanscanV(null, null, ppaMap);
        return command.parse(lines);
    }

	private static String getNonNullValue(String s) {
	    return (s == null) ? EMPTY : s;
	}
	
    protected static class NetInterface {
        public String hwPath;
        public String MAC;
        public String cardIndexNumber;
        public String hwStatus;
        public String interfaceName;
        public String snap;
        public List<NetInterface> lanCards;

        /**
         * Every string field is stored as "" instead of null, so callers can call equals() without
         * null checks. lanCards always starts as an empty list.
         */
        public NetInterface(String path, String mac, String index, String status, String name, String SNAP) {
            lanCards = new ArrayList<NetInterface>();
            hwPath = getNonNullValue(path);
            MAC = getNonNullValue(mac);
            cardIndexNumber = getNonNullValue(index);
            hwStatus = getNonNullValue(status);
            interfaceName = getNonNullValue(name);
            snap = getNonNullValue(SNAP);
        }
    }

    /**
	 * Command to parse the output of lanscan -v
	 */
	protected static class LanscanV 
        extends VsInternalDataCommand<List<NetInterface>> {

        private static final String LANSCAN_V = "lanscan -v"; 
		// Field indexes
		private static final int HWPATH_INDEX = 0;
		private static final int MAC_INDEX = 1;
		private static final int INSTANCE_INDEX = 2;
		private static final int STATUS_INDEX = 3;
		private static final int LAN_INDEX = 4;
		private static final int SNAP_INDEX = 5;
        private static final int CARD_TYPE_INDEX = 7;
		
	    private static final int FIELD_COUNT = 10;

	    // First line - containing the field names
	    // 12/12        0x0018B181B5E5  0      UP      lan0       snap0     0      ETHER   Yes   109
	    // Second line and the ones following it after any of the trunk lines
	    // ..        18/4/4a       3    UP      lan3        snap3     3     TOKEN_RING Yes  89
	    // LinkAgg0          ppa        1    UP      lan1        snap1     1     ETHER   Yes  119
		
		// Regex components
	    static final String numPathRex = "(?:(?:\\d+/)*\\d+?)";
	    static final String linkAggRex = "(?:[A-Za-z]+\\d+?)";
        static final String hwpathRex = "(" + numPathRex + "|" + linkAggRex + ")";
        static final String macRex = "(0x[0-9a-fA-F]{12})";
        static final String cardNumRex = "(\\d+)";
        static final String statusRex = "([A-Z]+?)";
        static final String lanRex = "(lan\\d+)";
        static final String snapRex = "snap\\d+?";
        static final String nmIdRex = "\\d+";
        static final String macTypeRex = "([a-zA-Z]+?)";
        static final String dlpiRex = "(?:Yes|No)";
        static final String restOfLineRex = ".*";
        static final String optWhiteSpace = "\\s*";

        static final String cardRex = hwpathRex + optWhiteSpace + macRex + optWhiteSpace
                                    + cardNumRex + optWhiteSpace + statusRex + optWhiteSpace
                                    + lanRex + optWhiteSpace + snapRex + optWhiteSpace 
                                    + nmIdRex + optWhiteSpace + macTypeRex + optWhiteSpace
                                    + dlpiRex + optWhiteSpace + restOfLineRex;
        // Match group numbers
        static final int HWPATH_GROUP = 1;
        static final int MAC_GROUP = 2;
        static final int INSTANCE_GROUP = 3;
        static final int STATUS_GROUP = 4;
        static final int LAN_GROUP = 5;
        static final int TYPE_GROUP = 6;

		// Fields for the APA sub devices
        private static final int APA_HWPATH_INDEX = 0;
		private static final int APA_INSTANCE_INDEX = 1;
		private static final int APA_STATUS_INDEX = 2;
		private static final int APA_LAN_INDEX = 3;
		private static final int APA_SNAP_INDEX = 4;
        private static final int APA_TYPE_INDEX = 6;
	    private static final int APA_FIELD_COUNT = 10;

        static final Pattern cardPattern = Pattern.compile(cardRex);


        // .... 18/4/0a       1     1/UP      lan1    snap1      1    ETHER    Yes  119
        static final String apaRex = hwpathRex + optWhiteSpace + cardNumRex + optWhiteSpace
                                   + statusRex + optWhiteSpace + lanRex + optWhiteSpace
                                   + snapRex + optWhiteSpace + nmIdRex + optWhiteSpace
                                   + macTypeRex + optWhiteSpace + dlpiRex + optWhiteSpace
                                   + restOfLineRex;
        static final Pattern apaPattern = Pattern.compile(apaRex);
        static final int APA_HWPATH_GROUP = 1;
        static final int APA_INSTANCE_GROUP = 2;
        static final int APA_STATUS_GROUP = 3;
        static final int APA_LAN_GROUP = 4;
        static final int APA_TYPE_GROUP = 5;
        
		// For link aggregation cards
		Map<String, List<String>> ppaMap;

		public LanscanV(VsInet inet, VsWbemUserPassword creds, Map<String, List<String>> ppaMap) {
		    super(inet, creds);
		    this.ppaMap = ppaMap;
		}

        @Override
        public int getDatasetId() {
            return 0;
        }

        @Override
        public List<NetInterface> parse(String[] lines) {
            LOG.enter();
            List<NetInterface> nicList = new ArrayList<NetInterface>();
            String entryMarker = "-----";
            String apaMarker = ".....";
            String apaDriver = "hp_apa";
            String LAN = "lan";
            String SNAP = "snap";
            String ETHER = "ETHER";

            int ci = 0;
            int lastLine = lines.length - 1;
            // Each entry starts at an entry marker line, and its data row is three lines further
            // on. After an entry is handled, ci is left on the next marker (or on hp_apa), so the
            // next step of 3 lands on the next data row.
            while (ci < lastLine) {
                ci += 3;
                if (ci >= lines.length)
                    break;
                // Entries whose data row has no ETHER anywhere are skipped whole, by moving to the
                // next marker.
                if (!lines[ci].contains(ETHER)) {
                    while (ci < lines.length && !lines[ci].startsWith(entryMarker)) {
                        ci++;
                    }
                     continue;
                }

                // First line
                String[] comps = lines[ci].trim().split("\\s+");
                // Fewer than 10 whitespace fields means some columns ran together, so the row is
                // re-read with the regex. Only the slots that are used below get filled; the rest
                // stay null.
                if (comps.length < FIELD_COUNT) {
                    // 12/12/4.6.6         0x00306E4F7A63 0      DOWN    lan0       snap0     0      OTHER   Yes   47
                    Matcher matcher = cardPattern.matcher(lines[ci]);
                    if (!matcher.matches()) {
                        parseError(LANSCAN_V, ci, "incorrect number of fields", lines[ci]);
                        while (ci < lines.length && !lines[ci].startsWith(entryMarker)) {
                            ci++;
                        };
                        continue;
                    }
                    comps = new String[FIELD_COUNT];
                    comps[HWPATH_INDEX] = matcher.group(HWPATH_GROUP);
                    comps[MAC_INDEX] = matcher.group(MAC_GROUP);
                    comps[STATUS_INDEX] = matcher.group(STATUS_GROUP);
                    comps[LAN_INDEX] = matcher.group(LAN_GROUP);
                    // The instance is taken from the lan name, e.g. "lan3" gives instance "3" and
                    // snap "snap3".
                    comps[INSTANCE_INDEX] = comps[LAN_INDEX].substring(LAN.length());
                    comps[SNAP_INDEX] = SNAP + comps[INSTANCE_INDEX];
                    comps[CARD_TYPE_INDEX] = matcher.group(TYPE_GROUP);
                }

                NetInterface thisNIC = new NetInterface(
                      comps[HWPATH_INDEX], 
                      comps[MAC_INDEX],
                      comps[INSTANCE_INDEX],
                      comps[STATUS_INDEX], 
                      comps[LAN_INDEX],
                      comps[SNAP_INDEX]
                      );

                // Look for link aggregation and gather its component ports
                while (ci < lastLine && !lines[ci].trim().startsWith(apaDriver) &&
                       !lines[ci].trim().startsWith(entryMarker)) {
                    ci++;
                }
                // A non-ETHER card type reaching a marker is dropped without being added to the
                // list.
                if (lines[ci].trim().startsWith(entryMarker) && !ETHER.equals(comps[CARD_TYPE_INDEX])) {
                    // This card is not an APA driver and is not a plain ETHER card, so skip it.
                    continue;
                }
                // Both the hp_apa line and the "....." line that follows it are required;
                // otherwise the entry is added as a plain card. The jump of 4 assumes exactly this
                // layout: driver line, marker line, then the header lines before the first member
                // row.
                if (ci < lastLine && lines[ci].trim().startsWith(apaDriver) && lines[ci + 1].trim().startsWith(apaMarker)) {
                    // Lines look like this:
                            // --- aggregate header
                            // LinkAgg0          ppa        1    UP      lan1        snap1     1     ETHER   Yes  119
                            // LinkAgg0          ppa        2    UP      lan2        snap2     2     ETHER   Yes  119
                            // --- single port 
                            // 12/12/8        0x00306E501EB5 0      UP      lan0       snap0     0      ETHER   Yes   47
                            // --- another aggregate header
                            // LinkAgg1          ppa        1    UP      lan8        snap8     8     ETHER   Yes  119
                            // LinkAgg1          ppa        2    UP      lan9        snap9     9     ETHER   Yes  119
                            // LinkAgg1          ppa        3    UP      lan10       snap10    10    ETHER   Yes  119
                            // LinkAgg1          ppa        4    UP      lan11       snap11    11    ETHER   Yes  119
                            // --- another single port
                            // 12/16/2        0x00306E501EB6 0      UP      lan2       snap2     0      ETHER   Yes   47
                    // Skip lines 0 and 1 and field names line, and we are at the info for ppa 1
                    ci += 4;
                    // Go while lines start with an aggregate name
                    while (ci <= lastLine && !lines[ci].trim().startsWith(entryMarker)) {
                        String [] c = lines[ci].trim().split("\\s+");
                        // Same fallback as for the first line: rows with columns run together are
                        // re-read with apaPattern. A row that fails the regex is logged and
                        // skipped, and the rest of the members are still read.
                        if (c.length < APA_FIELD_COUNT) {
                            Matcher matcher = apaPattern.matcher(lines[ci]);
                            if (!matcher.matches()) {
                                parseError(LANSCAN_V, ci, "incorrect number of fields", lines[ci]);
                                ci++;
                                continue;
                            }
                            c = new String[APA_FIELD_COUNT];
                            c[APA_STATUS_INDEX] = matcher.group(APA_STATUS_GROUP);
                            c[APA_LAN_INDEX] = matcher.group(APA_LAN_GROUP);
                            c[APA_INSTANCE_INDEX] = c[APA_LAN_INDEX].substring(LAN.length());
                            c[APA_SNAP_INDEX] = SNAP + c[APA_INSTANCE_INDEX];
                            c[APA_TYPE_INDEX] = matcher.group(APA_TYPE_GROUP);
                            c[APA_HWPATH_INDEX] = matcher.group(APA_HWPATH_GROUP);
                            // The instance number is not necessarily a separate field, so make sure that
                            // if they are separate, they are equal
                            if (!c[APA_INSTANCE_INDEX].equals(matcher.group(APA_INSTANCE_GROUP))) {
                                // Possibly the snap name and the LinkAgg name are adjacent
                                // So we need to lop off the LinkAgg name
                                String pathInst = c[APA_HWPATH_INDEX] + matcher.group(APA_INSTANCE_GROUP);
                                c[APA_HWPATH_INDEX] = pathInst.substring(0, pathInst.length() - c[APA_INSTANCE_INDEX].length());
                            }
                        }

                        // A numeric hwpath means a real member port. It takes the aggregate's MAC,
                        // since member rows have no MAC column.
                        if (c[APA_HWPATH_INDEX].matches(numPathRex)) {
                            NetInterface apaComponent = new NetInterface(
                                    c[APA_HWPATH_INDEX], 
                                    comps[MAC_INDEX],
                                    c[APA_INSTANCE_INDEX],
                                    c[APA_STATUS_INDEX], 
                                    c[APA_LAN_INDEX],
                                    c[APA_SNAP_INDEX]
                                    );
                            thisNIC.lanCards.add(apaComponent);
                        } else {
                            // In this case we have a line that looks like this:
                            // LinkAgg1          ppa        1    UP      lan8       snap8     8     ETHER   Yes  119
                            // which is an APA entry
                            // let's add the port number info from parsing the ppa map 
                            List<String> ppas = ppaMap.get(c[APA_INSTANCE_INDEX]);
                            if (ppas != null) {
                                for (String ppa : ppas) {
                                    // Each PPA gives one member with hwpath "?" and derived names,
                                    // e.g. PPA "8" gives "lan8" and "snap8". addLanInfo relies on
                                    // the "?" to match these cards by index or device ID.
                                    NetInterface apaComponent = new NetInterface(
                                             UNKNOWN_HWPATH, 
                                             comps[MAC_INDEX],
                                             ppa, 
                                             c[APA_STATUS_INDEX], 
                                             LAN + ppa,
                                             SNAP + ppa
                                             );
                                     thisNIC.lanCards.add(apaComponent);
                                 }
                            }
                        }
                        ci++;
                    }
                }
                // Every ETHER entry that gets this far is added, whether or not it has members.
                nicList.add(thisNIC);
            }
            LOG.exit();
            return nicList;
        }
	
	} // LanscanV
	
	public static class LanscanQ extends VsInternalDataCommand<Map<String, List<String>>> {

	    private static final String OPEN_PAREN = "(";
	    private static final String CLOSE_PAREN = ")";

	    private static final String SPREAD_OPEN = " ( ";
	    private static final String SPREAD_CLOSE = " ) ";

	    private static final String Q_PARSE_ERROR = 
	        "Error parsing lanscan -q output for line: ";

	    // lanscan -q can have lines that look as follows:
        // ------ space-delimited list of trunked ports 
        // LinkAgg1 lan8  lan9  lan10  lan11
        // ------ APA port nested in a link aggregation
        // LinkAgg0 (lan1 lan2)
        // ------ the default placement is in parentheses immediately after the
        //        LinkAgg identifier, nested inside the link aggregation
        // LinkAgg1 (lan8 lan9 lan10 lan11)
        // ------ a port alternates between any number of link aggregations
        // LinkAgg1 \
        //          ( lan8 (LinkAgg2) (LinkAgg3) lan9 lan10 lan11 )
        // LinkAgg2 lan0
        // ------ a port alternates between 2 link aggregations
        // LinkAgg3 \
        //          ( lan8 (LinkAgg1) lan9 lan10 lan11 )
        // LinkAgg1 (lan8 lan9 (LinkAgg4) lan10 lan11)
        // ------ port alternates across 3 link aggregations
        // LinkAgg4 lan8 (LinkAgg5) lan9
        // LinkAgg5 lan9 (LinkAgg6) lan11
        // LinkAgg5 lan9 (LinkAgg7) lan10
        
        public LanscanQ(VsInet inet, VsWbemUserPassword creds) {
            super(inet, creds);
        }

        @Override
        protected int getDatasetId() {
            return 0x12;  // lanscan -q
        }

        @Override
        protected Map<String, List<String>> parse(String[] lines) {
            Map<String, List<String>> portMap = new TreeMap<String, List<String>>();

            // Keys are first tokens. A later line with the same key replaces the earlier list.
            for (int i = 0; i < lines.length; i++) {
                String curr = lines[i].trim();
                // A line without any parentheses is a plain space-delimited list
                if (curr.indexOf(OPEN_PAREN) < 0) {
                    // A line like LinkaggN lan9 lan10 lan11 
                    //          or
                    // LinkaggN lan0
                    String[] fields = curr.split("\\s+");
                    List<String> comps = new ArrayList<String>(fields.length - 1);
                    // Skip the name of the link aggregation
                    for (int j = 1; j < fields.length; j++) {
                        comps.add(fields[j]);
                    }
                    portMap.put(fields[0], comps);
                } else {
                    // One of those lines that looks like this:
                    // LinkAgg3 \
                    //    ( lan8 (LinkAgg1) (LinkAgg0) lan9 lan10 lan11 )
                    // or
                    // LinkAgg0 (lan1 lan9)
                    curr = curr.replace(OPEN_PAREN, SPREAD_OPEN);
                    curr = curr.replace(CLOSE_PAREN, SPREAD_CLOSE);
                    List<String> comps = new ArrayList<String>();
                    List<String> subcomps = new ArrayList<String>();
                    boolean inParenList = false;
                    String[] tokens = curr.split("\\s+");

                    // Grab the top-most link aggregation.
                    String topApa = tokens[0];

                    // The others we can lump together; lanX goes into
                    // the top-most component list; (lanX) go into parenthesized
                    // list that follows the (LinkaggH)
                    for (int j = 1; j < tokens.length; j++) {
                        String token = tokens[j];
                        if (OPEN_PAREN.equals(token)) {
                            inParenList = true;
                        } else if (CLOSE_PAREN.equals(token)) {
                            if (inParenList && comps.size() != 0) {
                                // go back to the top list
                                // put newly-parsed member lanX's on the newly last subcomp
                                // i.e., the new rightmost APA component
                                String comp = comps.get(comps.size() - 1);
                                // subcomps is replaced rather than cleared, because the old list
                                // is now held in the map.
                                portMap.put(comp, subcomps);
                                subcomps = new ArrayList<String>();
                                inParenList = false;
                            } else {
                                // There was a close paren without an open paren
                                // or without a preceding component
                                LOG.error(Q_PARSE_ERROR + lines[i]);
                            }
                        } else if (inParenList) {
                            subcomps.add(token);
                        } else {
                            comps.add(token);
                        }
                    }
                    // Create port map entry for the group of lanX's and APA's
                    // outside of parentheses (which may be the only thing present on
                    // the line
                    portMap.put(topApa, comps);
                }
            }
            return portMap;
        }
	
	} // LanscanQ

} // VsLanscanIfconfigCommands
