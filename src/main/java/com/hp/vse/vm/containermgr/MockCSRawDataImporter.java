package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * This class is a mocked raw data importer, returning a fixed
 * internal set of one host and its guests.
 *
 */

public class MockCSRawDataImporter
	implements VmRawDataImporter {

	private VsLog LOG =
		VsLog.getInstance(MockCSRawDataImporter.class);

	private VsVmHost host = null;
	private Map<String,VmGuest> guestsByUuid =
		new HashMap<String,VmGuest>();
	private Map<String,VmGuest> guestsByContainerName =
		new HashMap<String,VmGuest>();
	private Map<String,VmGuestInfo> guestInfo =
		new HashMap<String,VmGuestInfo>();

	/*
	 * hard coded mock host data
	 */
	public static final String HOST_NAME = "vmhost01.lab.example";
	public static final String HOST_ELEMENT_NAME = "vmhost01";
	public static final String HOST_UUID = "ad2b3532-abd9-11d8-a988-7877a7f45c12_P0";
	public static final int HOST_ROLE = 3;

	private static final String[] GUEST_UUIDS =
	{
		"4383696a-9a54-11d9-bb00-000e7fed810c",
		"9c39a408-60c9-11d9-84a2-000e7fed810c"
	};
	/**
	 * Parallel to GUEST_UUIDS by index. These are the keys of guestsByContainerName, e.g.
	 * "vmhost01.lab.example.vmguest01".
	 */
	private static final String[] GUEST_NAMES = // container external names
	{
		HOST_NAME + ".vmguest01",
		HOST_NAME + ".vmguest02"
	};
	private static final String[] GUEST_ELEMENT_NAMES =
	{
		"vmguest01",
		"vmguest02"
	};
	/**
	 * Gives "vmguest01.lab.example" and "vmguest02.lab.example".
	 */
	private static final String[] GUEST_ADMIN_ADDRESSES =
	{
		GUEST_ELEMENT_NAMES[0] + ".lab.example",
		GUEST_ELEMENT_NAMES[1] + ".lab.example"
	};


	// construct the mock data
	/**
	 * Simple discovery method.  Fills in the fixed mock host and
	 * guest data.
	 *
	 * @param hostAddress	server address; must not be null
	 * @param creds		credentials for the server; not used by the mock
	 * @throws VsCollectionException on a null address or problems with discovery
	 */
	public void discover(InetAddress hostAddress, VsWbemUserPassword creds)
		throws VsCollectionException
	{
        // A null address is rejected before anything is filled in, so the maps stay as they were;
        // the credentials are never read.
        if( hostAddress == null)
        {
            throw new VsCollectionException();
        }

		try
        {
		   {
			// Property names are stored lower-cased; new properties should follow the same form as
			// the others.
			Vector<CIMProperty> vec = new Vector<CIMProperty>();
			// construct the top level cim objects
			vec.add(new CIMProperty("CreationClassName".toLowerCase(),
				new CIMValue("HPVM_Host",
					new CIMDataType(CIMDataType.STRING))));

			vec.add(new CIMProperty("Name".toLowerCase(),
				new CIMValue(HOST_NAME,
					new CIMDataType(CIMDataType.STRING))));
			// manual entry name
			vec.add(new CIMProperty("ElementName".toLowerCase(),
				new CIMValue(HOST_ELEMENT_NAME,
					new CIMDataType(CIMDataType.STRING))));
			vec.add(new CIMProperty("UUID".toLowerCase(),
				new CIMValue(HOST_UUID,
					new CIMDataType(CIMDataType.STRING))));

			vec.add(new CIMProperty("Role".toLowerCase(),
				new CIMValue(HOST_ROLE,
					new CIMDataType(CIMDataType.SINT32))));

			VsWbemResult result = new VsWbemResult(vec);
			// Each call replaces the host. The guest maps use put with the same keys, so repeated
			// discovery overwrites entries rather than adding duplicates.
			host = new VsVmHost(result);
		   }

		   // guest 1
			{
				Vector<CIMProperty> vec2 = new Vector<CIMProperty>();

				vec2.add(new CIMProperty("Name".toLowerCase(),
					new CIMValue(GUEST_UUIDS[0],
						new CIMDataType(CIMDataType.STRING))));

				// manual entry name
				vec2.add(new CIMProperty("ElementName".toLowerCase(),
					new CIMValue(GUEST_ELEMENT_NAMES[0],
						new CIMDataType(CIMDataType.STRING))));

				vec2.add(new CIMProperty("AdminAddress".toLowerCase(),
					new CIMValue(GUEST_ADMIN_ADDRESSES[0],
						new CIMDataType(CIMDataType.STRING))));
				VsWbemResult result2 = new VsWbemResult(vec2);
				// The two maps get separate VmGuest objects built from the same result, so a guest
				// found by UUID is not the same instance as one found by container name.
				guestsByUuid.put(GUEST_UUIDS[0], new VmGuest(result2));
				guestsByContainerName.put(GUEST_NAMES[0], new VmGuest(result2));

				// Keyed by UUID, the same keys as guestsByUuid.
				guestInfo.put(GUEST_UUIDS[0],
						new VmGuestInfo(GUEST_ELEMENT_NAMES[0], GUEST_UUIDS[0],
							0));
			}

			{
				// guest 2

				Vector<CIMProperty> vec3 = new Vector<CIMProperty>();

				vec3.add(new CIMProperty("Name".toLowerCase(),
					new CIMValue(GUEST_UUIDS[1],
						new CIMDataType(CIMDataType.STRING))));

				// manual entry name
				vec3.add(new CIMProperty("ElementName".toLowerCase(),
					new CIMValue(GUEST_ELEMENT_NAMES[1],
						new CIMDataType(CIMDataType.STRING))));

				vec3.add(new CIMProperty("AdminAddress".toLowerCase(),
					new CIMValue(GUEST_ADMIN_ADDRESSES[1],
						new CIMDataType(CIMDataType.STRING))));

				VsWbemResult result3 = new VsWbemResult(vec3);
				guestsByUuid.put(GUEST_UUIDS[1], new VmGuest(result3));
				guestsByContainerName.put(GUEST_NAMES[1], new VmGuest(result3));

				guestInfo.put(GUEST_UUIDS[1],
						new VmGuestInfo(GUEST_ELEMENT_NAMES[1], GUEST_UUIDS[1],
							0));
			}

		} catch(RuntimeException e)
		{
			// Unchecked exceptions pass through unchanged; only checked ones become a
			// VsCollectionException, which carries no cause.
			throw e;
		} catch(Exception e)
		{
			throw new VsCollectionException();
		}
	}

	public Map<String,VmGuestInfo> getGuestInfo(InetAddress hostAddress, 
		VsWbemUserPassword creds)
		throws VsCollectionException
	{
        if( hostAddress == null)
        {
            throw new VsCollectionException();
        }
		// Returns the internal map itself, which stays empty until discover has run.
		return guestInfo;
	}

	
	public java.util.Map<String,VmDeviceTypeInfo> getDeviceInformation(InetAddress hostAddress, 
			com.hp.vse.datamgr.containermgr.VsWbemUserPassword creds,
			java.util.Collection<String> cdsfs)
			throws VsCollectionException
	{
		// no device information is mocked
		return new HashMap<String,VmDeviceTypeInfo>(0);
	}

	/**
	 * Called once the list of guests for a host has had an event.
	 * This mock simply returns the known guest matching the given uuid.
	 *
	 * @return the guest matching the uuid, or null if none matches
	 * @throws VsCollectionException on communication or protocol errors
	 */
	public com.hp.vse.vm.datamgr.datacollector.VmGuest updateGuest(
		InetAddress hostAddress,
		com.hp.vse.datamgr.containermgr.VsWbemUserPassword creds, 
		String guestUuid)
	throws com.hp.vse.exception.VsCollectionException
	{
		// Host address and credentials are ignored; a null or unknown UUID yields null.
		return getGuestByUuid(guestUuid);
	}
	
	public VmGuest getGuestByUuid(String uuid)
	{
		LOG.enter();
		if(null == uuid)
		{
			LOG.exit();
			return null;
		}

		// Before discover this map is empty, so every lookup returns null.
		VmGuest guest = guestsByUuid.get(uuid);
		if(guest != null)
		{
			LOG.log("Guest " + guest.getElementName() + " matching " + uuid + " found.");
		} else
		{
			LOG.log("No guest matching " + uuid + " found.");
		}
		LOG.exit();
		return guest;
	}
	public VmGuest getGuestByContainerName(String nodeName)
	{
		LOG.enter();
		if(null == nodeName)
		{
			LOG.exit();
			return null;
		}

		VmGuest guest = guestsByContainerName.get(nodeName);
		if(guest != null)
		{
			LOG.log("Guest " + guest.getElementName() + " matching " + nodeName + " found.");
		} else
		{
			LOG.log("No guest matching " + nodeName + " found.");
		}
		LOG.exit();
		return guest;
	}

	public String getHostname()
	{
		// Returns the short element name, not HOST_NAME.
		return HOST_ELEMENT_NAME;
	}
	public InetAddress getHostAddress()
	{
		InetAddress result = null;
		try
		{
			// Needs a name lookup; yields null when the name cannot be resolved.
			result = InetAddress.getByName(HOST_NAME);
		} catch(UnknownHostException ex)
		{
			result = null;
		}
		return result;
	}

	public VsVmHost getHost()
	{
		// Null until discover has run.
		return host;
	}

	public Map<String,VmGuest> getGuests()
	{
		// Live internal map, not a copy.
		return guestsByUuid;
	}

	public Collection<String> getGuestContainerNames()
	{
		// Key set backed by the internal map.
		return guestsByContainerName.keySet();
	}

}
