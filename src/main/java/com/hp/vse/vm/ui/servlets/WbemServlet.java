/*
 * Serves a browser page for looking at WBEM (CIM) data: each GET or POST redraws one HTML form,
 * then runs the action the form asked for and writes the result below it. doPost calls doTop,
 * doForm, doSave, doAction and doEndBody in that order, and the page only closes properly in that
 * order. The form echoes the submitted parameters back as its defaults, so values survive from one
 * post to the next. doAction sends the hidden "action" field to one handler. That handler builds
 * an object path or method arguments, opens a CIMClient through openConnection and always closes
 * it in a finally block. Results are printed as table rows by dumpProperties and dumpValue. When
 * "Save to file" is ticked, doSave hands an open file writer to the enumerate handler.
 */
package com.hp.vse.vm.ui.servlets;

import com.hp.vse.ui.glib.Javascript;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Servlet implementation class for Servlet: WbemServlet
 */
public class WbemServlet extends HttpServlet implements SingleThreadModel {
	/**
	 * Kept only because HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = -7190972645855341957L;
	/**
	 * Namespace used by the internal-data, guest-list and device-info methods, and the fallback in
	 * getClassAndNamespace.
	 */
	private static final String HPVM_NAMESPACE = "root/cimv2/hpvm";
	/**
	 * Namespace used for the utilization method and its object paths.
	 */
	private static final String ROOT_NAMESPACE = "root/cimv2";
	/**
	 * Each action constant must equal a value the form's hidden "action" field can carry. Plain
	 * submit leaves the field at "enumerate", and the buttons set the other values in JavaScript
	 * before submitting.
	 */
	private static final String ENUM_ACTION = "enumerate";
	private static final String ENUM_NAMES_ACTION = "names";
	private static final String HPVM_METHOD_ACTION = "hpvm_method";
	private static final String GUESTLIST_ACTION = "guestlist";
	private static final String DEVINFO_ACTION = "devinfo";
	private static final String UTIL_ACTION = "utilization";

	/**
	 * Each entry is a namespace, a slash, then a class name. doForm shows the last segment as the
	 * option text and posts the whole string. getClassAndNamespace splits it at the last slash, so
	 * "root/cimv2/hpvm/HPVM_Guest" gives namespace "root/cimv2/hpvm" and class "HPVM_Guest".
	 */
	private static String[] paths = new String[] {
			"root/cimv2/CIM_ComputerSystem",
			"root/cimv2/CIM_OperatingSystem",
			"root/cimv2/CIM_PCIDevice",
			"root/cimv2/hpvm/HPVM_Host",
			"root/cimv2/hpvm/HPVM_Guest",
			"root/cimv2/hpvm/HPVM_IODevice",
			"root/cimv2/hpvm/HPVM_Switch",
			"root/cimv2/hpvm/HPVM_HostCapabilities",
			"root/cimv2/hpvm/HPVM_GuestCapabilities",
			"root/cimv2/hpvm/HPVM_EntitlementCapabilities",
			"root/cimv2/hpvm/HPVM_IODeviceDB",
			"root/cimv2/hpvm/HPVM_GuestIODeviceDB",
			"root/cimv2/hpvm/HPVM_ServerIODeviceDB",
			"root/cimv2/hpvm/HPVM_RestrictedIODeviceDB",
			"root/cimv2/hpvm/HPVM_DistributedHost",
			"root/cimv2/hpvm/HPVM_HostLanDevice",
			"root/cimv2/hpvm/HPVM_MSEServer",
			"vmware/esxv2/VMWare_VMComputerSystem",
			"root/virtualization/Msvm_ComputerSystem",
			"root/virtualization/Msvm_VirtualSystemSettingData",
			"root/cimv2/npar/HP_NParCabinet",
			"root/cimv2/npar/HP_NParCabinetStatus",
			"root/cimv2/npar/HP_NParCell",
			"root/cimv2/npar/HP_NParCellConnectedToIOChassis",
			"root/cimv2/npar/HP_NParCellInSlot",
			"root/cimv2/npar/HP_NParCellSlot",
			"root/cimv2/npar/HP_NParCellSlotInCabinet",
			"root/cimv2/npar/HP_NParCellStatus",
			"root/cimv2/npar/HP_NParComplex",
			"root/cimv2/npar/HP_NParComplexStatus",
			"root/cimv2/npar/HP_NParDomainInCabinet",
			"root/cimv2/npar/HP_NParDynamicProfile",
			"root/cimv2/npar/HP_NParIOChassis",
			"root/cimv2/npar/HP_NParIOChassisInSlot",
			"root/cimv2/npar/HP_NParIOChassisSlot",
			"root/cimv2/npar/HP_NParIOChassisSlotInCabinet",
			"root/cimv2/npar/HP_NParIOChassisStatus",
			"root/cimv2/npar/HP_NParLocalPartition",
			"root/cimv2/npar/HP_NParLocalPartitionStatus",
			"root/cimv2/npar/HP_NParPartition",
			"root/cimv2/npar/HP_NParPartitionStatus",
			"root/cimv2/npar/HP_NParPotentialErrorObject",
			"root/cimv2/npar/HP_NParPowerCoolingDomain",
			"root/cimv2/npar/HP_NParPowerCoolingDomainStatus",
			"root/cimv2/npar/HP_NParProfile",
			"root/cimv2/npar/HP_NParRemoteComplex",
			"root/cimv2/npar/HP_NParSlot",
			"root/cimv2/npar/HP_NParSlotInCabinet",
			"root/cimv2/npar/HP_NParStatus",
			"root/cimv2/npar/HP_CellOnlineOperationCapabilities",
			"root/cimv2/npar/HP_CellOnlineOperationService",
			"root/cimv2/npar/HP_GiCAPGroup",
			"root/cimv2/npar/HP_GiCAPManager",
			"root/cimv2/npar/HP_GiCAPMember",
			"root/cimv2/npar/HP_iCAPComplex",
			"root/cimv2/npar/HP_iCAPPartition",
			"root/cimv2/npar/HP_iCODComplex",
			"root/cimv2/vpar/HPUX_VParLocalPartition",
			"root/cimv2/vpar/HPUX_VParMonitor",
			"root/cimv2/vpar/HPUX_VParPartition",
			"root/cimv2/HP_WorkloadUtilization",
	};

	/**
	 * The position in this array is the number sent as DataSet to the internal-data method:
	 * "ifconfig" is at index 1, so picking it sends {1}. Reordering or inserting entries changes
	 * which number each label sends.
	 */
	private static String[] dataSets = new String[] {
			"lanscan -v",
			"ifconfig",
			"extbus ioscan",
			"LAN ioscan",
			"disklist",
			"VxVM logical volumes",
			"VxVM disk groups",
			"VxVM physical disks",
			"ioscan",
			"char device list",
			"gWLM policy",
			"vgdisplay -v",
			"file system name",
			"VxVM volume set",
			"tape",
			"changer",
			"netstat",
			"Lspci",
			"lanscan -q",
			"agile/legacy device file map",
			"agile/legacy hwpath map",
			"11iv3 disklist"
	};

	/**
	 * Unlike dataSets, the option value here is the text itself, not its index.
	 */
	private static String[] utilDataSets = new String[] {
			"current"
	};

	/**
	 * Creates a new WbemServlet object.
	 */
	public WbemServlet() {
		super();
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// GET and POST share one path, so a plain link with query parameters behaves like a form
		// post.
		doPost(request, response);
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// The session is created when absent because the simulator choice is stored in it.
		final HttpSession session = request.getSession(true);

		// This copies the session value left by the previous request, before the overwrite a few
		// lines below. The request attribute therefore carries the earlier request's simulator
		// choice, not this one's.
		request.setAttribute("usesimulator", session.getAttribute("usesimulator"));

		// Has to run before any getParameter call, or the container may already have decoded the
		// body with another charset.
		request.setCharacterEncoding("utf-8");
		response.setHeader("content-type", "text/html; charset=utf-8");
		response.setHeader("cache-control", "no-store");
		// An unticked checkbox sends no parameter, so this stores null, not "off", when the box is
		// cleared.
		session.setAttribute("usesimulator", request.getParameter("usesimulator"));
		PrintWriter out = response.getWriter();
		// The page is written in order: head and opening body, the form, an optional save notice,
		// the action result, then the closing tags.
		doTop(out, request);
		doForm(out, request);
		// The file writer is opened before the action runs so doEnumerate can write to it. It is
		// closed here after the action returns, and that close is what flushes the buffered XML to
		// disk.
		PrintWriter writer = doSave(out, request);
		doAction(out, request, writer);
		if (writer != null) {
			writer.close();
		}
		doEndBody(out);
	}

	/**
	 * The stylesheet links use the context path, so the page works under any deployment prefix.
	 * The body opened here is closed by doEndBody.
	 */
	private void doTop(PrintWriter out, HttpServletRequest request) {
		String base = request.getContextPath();
		out.println("<html>");
		out.println("  <head>");
		out.println("  <title>WBEM Browser</title>");
		out.println("    <link href=\"" + base + "/css/default.css\" rel=\"stylesheet\" type=\"text/css\">");
		out.println("    <link href=\"" + base + "/css/blue_theme.css\" rel=\"stylesheet\" type=\"text/css\">");
		out.println("  </head>");

		out.println("  <body margin=\"10\">");
		out.println("  <h1>WBEM data browser</h1>");
	}
	/**
	 * Builds the whole input form from the current request's parameters, so a redisplayed page
	 * keeps what the user typed. Every value put into an attribute goes through Javascript.encode.
	 */
	private void doForm(PrintWriter out, HttpServletRequest request) {
		// Get parameters.
		String f_hostname = request.getParameter("hostname");
		// These parameters are read again, separately, by the action handlers. Renaming a field
		// means changing both places.
		String f_usesimulator = request.getParameter("usesimulator");
		String f_usessl = request.getParameter("usessl");
		String f_username = request.getParameter("username");
		String f_password = request.getParameter("password");
		String f_path = request.getParameter("path");
		String f_classname = request.getParameter("classname");
		String f_namespace = request.getParameter("namespace");
		String f_pathmode = request.getParameter("pathmode");
		String f_dirname = request.getParameter("dirname");
		String f_dataset = request.getParameter("dataset");
		String f_datasetarg = request.getParameter("datasetarg");
		String f_cdsf = request.getParameter("cdsf");
		String f_utildataset = request.getParameter("utildataset");
		String f_utilseconds = request.getParameter("utilseconds");

		// Set defaults.

		String usesimulator = f_usesimulator != null ? f_usesimulator : "off";
		// The empty-string and literal defaults apply only when a parameter is absent, as on the
		// first visit. An empty submitted field stays empty.
		String hostname = f_hostname != null ? f_hostname : "";
		// The SSL box starts ticked only when no hostname was posted, which means a first visit.
		// After any submit, a missing "usessl" means the user cleared the box, so it becomes
		// "off".
		String usessl = f_usessl != null ? f_usessl : (f_hostname != null ? "off" : "on");
		String username = f_username != null ? f_username : "root";
		String password = f_password != null ? f_password : "";
		String dirname = f_dirname != null ? f_dirname : "c:\\src\\wbemdata\\";
		String dataset = f_dataset != null ? f_dataset : "0";
		String datasetarg = f_datasetarg != null ? f_datasetarg : "";
		String cdsf = f_cdsf != null ? f_cdsf : "";
		String utildataset = f_utildataset != null ? f_utildataset : "0";
		String utilseconds= f_utilseconds != null ? f_utilseconds : "300";

		// Picks which predefined option is marked selected. If no path was posted, the entry whose
		// class name equals this default is the one selected.
		String classname = "HPVM_Host";
		String namespace = f_namespace != null ? f_namespace : "root/cimv2";
		String formClassname = f_classname != null ? f_classname : "";
		// Only the class name part of the posted path is kept, because the options below are
		// matched by class name alone.
		if (f_path != null) {
			int index = f_path.lastIndexOf("/");
			classname = f_path.substring(index + 1);
		}
		// Predefined mode is the default. Only the exact value "userdefined" switches the radio to
		// the free-text namespace and class fields.
		boolean usePredefinedPath = true;
		if (f_pathmode != null && f_pathmode.equals("userdefined")) {
			usePredefinedPath = false;
		}

		out.println("<form action=\"wbem\" method=\"post\">");

		// This is so the action buttons can set the value in javascript.
		out.println("<input name=\"action\" id=\"action\" value=\"enumerate\" type=\"hidden\">");

		// Host, username, password, etc.
		out.println("<h2>Connection Info:</h2>");

		// Any value other than "off" ticks the box, including the "on" that browsers send for a
		// ticked checkbox.
		if (usesimulator.equals("off"))
			out.println("<input name=\"usesimulator\" type=\"checkbox\" /> Use Wbem Simulator<br><br>");
		else
			out.println("<input name=\"usesimulator\" type=\"checkbox\" CHECKED/> Use Wbem Simulator<br><br>");

		// The value is escaped with Javascript.encode so a quote typed by the user cannot end the
		// attribute early.
		out.println("Hostname: <input name=\"hostname\" value=\"" +
				Javascript.encode(hostname) +
		"\" type=\"text\" />");
		// Only the exact string "on" ticks the SSL box.
		out.println("<input name=\"usessl\" type=\"checkbox\" " +
				(usessl.equals("on") ? "checked" : "") + " /> SSL");
		out.println("&nbsp;&nbsp;&nbsp;Username: <input name=\"username\" value=\"" +
				Javascript.encode(username) +
		"\" type=\"text\" size=\"6\" />");
		out.println("&nbsp;&nbsp;&nbsp;Password: <input name=\"password\" value=\"" +
				Javascript.encode(password) +
		"\" type=\"password\" size=\"6\" />");

		// Class and namespace.
		out.println("<p>");
		out.println("<h2>Class Info:</h2>");
		// Both radio buttons share the name "pathmode", so at most one of "predefined" or
		// "userdefined" is posted.
		out.println("<input type=\"radio\" name=\"pathmode\" value=\"predefined\" " +
				(usePredefinedPath ? "checked" : "") +
		"> Existing Object path: <select name=\"path\">");

		// Enumerate the list of predefined classes.
		for (int i=0; i<paths.length; i++) {
			// The same last-slash split as getClassAndNamespace, applied here to label the option
			// and compare it with the chosen class.
			String path = paths[i];
			String aClassname = path.substring(path.lastIndexOf("/") + 1);
			String selected = aClassname.equals(classname) ? "selected" : "";
			
			out.println("<option value=\"" + path + "\" " + selected + ">" + aClassname +
			"</option>");
		}
		out.println("</select>");

		out.println("<br><input type=\"radio\" name=\"pathmode\" value=\"userdefined\" " +
				(!usePredefinedPath ? "checked" : "") +
		">");
		// The namespace field defaults to "root/cimv2", but getClassAndNamespace falls back to the
		// hpvm namespace when the field is not posted at all.
		out.println(" Namespace: <input name=\"namespace\" value=\"" +
				Javascript.encode(namespace) + "\" type=\"text\">");
		out.println("&nbsp;&nbsp;&nbsp;Class: <input name=\"classname\" value=\"" +
				Javascript.encode(formClassname) + "\" type=\"text\">");

		// Enumerate button.
		out.println("<p>");
		out.println("<table border=\"0\" cellspacing=\"20\">");
		out.println("<tr>");
		// This button sets the hidden action to "names" and submits, which routes to
		// doEnumerateInstanceNames.
		out.println("  <td><input value=\"Enumerate Instance Names\" type=\"button\" onclick=\"var actionobj = document.getElementById('action'); actionobj.value = 'names'; document.forms[0].submit();\"></td>");
		out.println("</tr><tr>");
		// A real submit button: it leaves the hidden action at its "enumerate" default.
		out.println("  <td><input type=\"submit\" value=\"Enumerate Instances\" /></td>");
		out.println("  <td><input type=\"checkbox\" name=\"save\" /> Save to file");
		// The browser's file field posts only a file name. doSave keeps just that name, so the
		// value written here serves as a hint only.
		out.println("      <input type=\"file\" name=\"dirname\" value=\"" + Javascript.encode(dirname) + "\" /></td>");
		out.println("</tr>");
		out.println("</table>");

		// Invoke-method testing.
		out.println("<h2>HPVMInternalData</h2>");
		out.println("Data Set: <select name=\"dataset\">");
		for (int i=0; i<dataSets.length; i++) {
			// The option value is the array index, compared as a string. The default "0" selects
			// the first data set.
			String selected = dataset.equals(Integer.toString(i)) ? "selected" : "";
			out.println("<option value=\"" + i + "\" " + selected + ">" + dataSets[i] + "</option>");
		}
		out.println("</select>");
		out.println("<input name=\"datasetarg\" type=\"text\" value=\"" + Javascript.encode(datasetarg) + "\" />");

		// Here is how we submit the form using a button instead of an input
		// of type=submit.
		out.println("<p>");
		// This button sets the action to "hpvm_method" and submits, which routes to doVmMethod.
		out.println("<input value=\"Invoke HPVMInternalData method\" "
				+ "type=\"button\" onclick=\"var actionobj = document.getElementById('action'); "
				+ "actionobj.value = 'hpvm_method'; document.forms[0].submit();\">");

		// Invoke GetGuestList for HPVM_Host.
		out.println("<h2>HPVM_Host.GetGuestList</h2>");
		// Sets the action to "guestlist", which routes to doGuestListMethod. It needs no other
		// field.
		out.println("<input value=\"Invoke HPVM_Host.GetGuestList method\" type=\"button\" " +
				"onclick=\"var actionobj = document.getElementById('action'); " +
				"actionobj.value = 'guestlist'; document.forms[0].submit();\">");

		// Invoke GetDeviceInformation for HPVM_Host.
		out.println("<h2>HPVM_Host.GetDeviceInformation</h2>");
		// The text typed here is sent as the single element of the CDSF argument by
		// doGetDeviceInfoMethod.
		out.print("Character device special file (i.e. /dev/rdsk/c0t0d0): ");
		out.println("<input name=\"cdsf\" type=\"text\" value=\"" + Javascript.encode(cdsf) + "\" />");

		// Here is how we submit the form using a button instead of an input
		// of type=submit.
		out.println("<p>");
		// Sets the action to "devinfo", which routes to doGetDeviceInfoMethod.
		out.println("<input value=\"Invoke HPVM_Host.GetDeviceInformation method\" type=\"button\" " +
				"onclick=\"var actionobj = document.getElementById('action'); " +
				"actionobj.value = 'devinfo'; document.forms[0].submit();\">");
		
		// Invoke Utilization data. (from getCurrentUtilization)
		out.println("<h2>Current Utilization Data</h2>");
		
		// The default "0" matches no option value here, so on the first visit nothing is marked
		// selected and the browser shows the only option.
		out.println("Data Set: <select name=\"utildataset\">");
		for (int i=0; i<utilDataSets.length; i++) {
			// The choice is echoed back by text, but doUtilMethod never reads "utildataset", so it
			// has no effect on the call.
			String selected = utildataset.equals(utilDataSets[i]) ? "selected" : "";
			out.println("<option value=\"" + utilDataSets[i] + "\" " + selected + ">" + utilDataSets[i] + "</option>");
		}
		out.println("</select>");
		// The default of 300 seconds is only the form's starting text. doUtilMethod parses
		// whatever is posted.
		out.println(" Seconds of History <input name=\"utilseconds\" type=\"text\" value=\"" + Javascript.encode(utilseconds) + "\" />");

		out.println("<p>");
		// These two fields are not echoed back, so they are empty on every redisplay.
		out.println("Workload GUID: <input name='workloadguid' type='text' />");
		out.println("Workload Name: <input name='workloadname' type='text' />");
		out.println("<br>Note: You can get the GUID and Classname through an Enumerate Instance Names on HP_WorkloadUtilization</br>");
		out.println("<br>Note: If either of these is blank it will get the default utilization</br>");
		out.println("<br>Note: Current utilization only works for workloads which are active.</br>");
		
		// Here is how we submit the form using a button instead of an input
		// of type=submit.
		out.println("<p>");
		// Sets the action to "utilization", which routes to doUtilMethod.
		out.println("<input value=\"Invoke Utilization method\" type=\"button\" " +
				"onclick=\"var actionobj = document.getElementById('action'); " +
				"actionobj.value = 'utilization'; document.forms[0].submit();\">");

		// End of form.
		out.println("</form><p>");
	}
	/**
	 * Initiate saving to a file.
	 */
	private PrintWriter doSave(PrintWriter out, HttpServletRequest request) {
		// Returns null unless saving was requested, a name was given and the file could be opened.
		// doEnumerate checks for null before writing.
		PrintWriter writer = null;
		String f_save = request.getParameter("save");
		String f_dirname = request.getParameter("dirname");
		if (f_save != null && f_dirname != null && !f_dirname.equals("")) {
			// Only the file's own name is kept, as a browser's file field sends it, so the file stays
			// in the server's working folder.
			File savedir = new File(new File(f_dirname).getName());
			// The notice is printed before the open is tried, so on failure the page shows both
			// this line and the error line.
			out.println("<font color=\"green\">Saving instances to " +
					Javascript.encode(savedir.toString()) + ".</font>");
			try {
				// FileWriter truncates an existing file of that name, so each save replaces the
				// last one. The writer is buffered, so nothing reaches disk until doPost closes
				// it.
				writer = new PrintWriter(new BufferedWriter(new FileWriter(savedir)));
			} catch (IOException ex) {
				// String.valueOf guards against a null exception message before encoding.
				out.println("Couldn't create " + Javascript.encode(savedir.toString()) + ": "
						+ Javascript.encode(String.valueOf(ex.getMessage())));
			}
		} 
		return writer;
	}
	
	/**
	 * Runs at most one handler for each request. An unknown action value matches no branch and
	 * prints nothing.
	 */
	private void doAction(PrintWriter out, HttpServletRequest request, PrintWriter writer) {
		String f_action = request.getParameter("action");
		// No action parameter means the page was opened without a form post, so only the empty
		// form is shown.
		if (f_action == null) {
			// Don't do anything.
			return;
		}
		// Every exception a handler throws is printed into the page and not rethrown, so the form
		// above still renders. This covers a bad number in a field, which surfaces as a
		// NumberFormatException.
		try {
			if (f_action.equals(ENUM_ACTION)) {
				doEnumerate(out, request, writer);
			} else if (f_action.equals(HPVM_METHOD_ACTION)) {
				doVmMethod(out, request);
			} else if (f_action.equals(GUESTLIST_ACTION)) {
				doGuestListMethod(out, request);
			} else if (f_action.equals(DEVINFO_ACTION)) {
				doGetDeviceInfoMethod(out, request);
			} else if (f_action.equals(UTIL_ACTION)) {
				doUtilMethod(out, request);
			} else if (f_action.equals(ENUM_NAMES_ACTION)) {
				doEnumerateInstanceNames(out, request);
			}
		} catch (Exception ex) {
			// Only the exception's toString is shown, not its stack trace.
			out.println(Javascript.encode(ex.toString()));
		}		
	}

	/**
	 * Connect to the CIMOM.
	 * @param request Servlet request.
	 * @param ns Namespace
	 * @return CIM client, or null if no hostname was given.
	 */
	private CIMClient openConnection(HttpServletRequest request, String ns)
		throws CIMException, ClassNotFoundException, SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Get system info.
		String f_hostname = request.getParameter("hostname");
		// Handlers rely on a hostname parameter being present. An empty hostname still goes on to
		// build a URL with no host in it.
		if (f_hostname == null) {
			return null;
		}
		String f_usesimulator = request.getParameter("usesimulator");
		String f_usessl = request.getParameter("usessl");
		String f_username = request.getParameter("username");
		String f_password = request.getParameter("password");
		String protocol;
		String port;
		// SSL selects https on port 5989. Anything else selects http on 5988, the usual WBEM
		// ports.
		if (f_usessl != null && f_usessl.equals("on")) {
			protocol = "https";
			port = "5989";
		} else {
			protocol = "http";
			port = "5988";
		}
		
		// Tell the CIM client where the cim.properties file is.
		if (System.getProperty("org.snia.wbem.cimom.properties") == null) {
			String propsFile = request.getSession().getServletContext().getRealPath("/WEB-INF/classes/cim.properties");
			System.setProperty("org.snia.wbem.cimom.properties", propsFile);
		}
		
		// Connect to the CIMOM.
		CIMNameSpace clientNamespace = new CIMNameSpace(protocol + "://" + f_hostname + ":" + port, ns);
		Class<?> clazz;
		// The client class is chosen by name at run time, so the simulator class is loaded only
		// when asked for. It needs a constructor taking (CIMNameSpace, String, String) and must be
		// a CIMClient, or the cast below throws.
		if (f_usesimulator != null && f_usesimulator.equals("on")) {
			clazz = Class.forName("com.hp.vse.simulators.wbem.client.CIMClient");
		} else {
			clazz = Class.forName("org.snia.wbem.client.CIMClient");
		}
		// getDeclaredConstructor finds a constructor of any access level, but newInstance still
		// throws IllegalAccessException if it is not accessible.
		Constructor<?> cons = clazz.getDeclaredConstructor(CIMNameSpace.class, String.class, String.class);
		CIMClient client = (CIMClient) cons.newInstance(clientNamespace, f_username, f_password);
		return client;
	}
	
	/**
	 * Determine the classname and namespace that should be used based on form params.
	 */
	private String [] getClassAndNamespace(HttpServletRequest request) {
		// Returns {classname, namespace} in that order; callers read index 0 and 1.
		String f_path = request.getParameter("path");
		// These defaults apply when a value is not posted. In predefined mode with no path, the
		// class is HPVM_Host in the hpvm namespace.
		String ns = HPVM_NAMESPACE;
		String classname = "HPVM_Host";
		String f_classname = request.getParameter("classname");
		String f_namespace = request.getParameter("namespace");
		String f_pathmode = request.getParameter("pathmode");
		boolean usePredefinedPath = true;
		if (f_pathmode != null && f_pathmode.equals("userdefined")) {
			usePredefinedPath = false;
		}
		// Predefined mode ignores the free-text fields. User mode ignores the select, and each
		// field absent from the request falls back on its own.
		if (usePredefinedPath) {
			if (f_path != null) {
				int index = f_path.lastIndexOf("/");
				// Everything before the last slash is the namespace and everything after it is the
				// class, for example "root/cimv2/CIM_PCIDevice" gives "root/cimv2" and
				// "CIM_PCIDevice".
				ns = f_path.substring(0, index);
				classname = f_path.substring(index + 1);
			}
		} else {
			if (f_namespace != null) {
				ns = f_namespace;
			}
			if (f_classname != null) {
				classname = f_classname;
			}
		}
		String [] toRet = new String[]{classname, ns};
		return toRet;
	}
	
	
	/**
	 * Enumerate objects.
	 */
	private void doEnumerate(PrintWriter out, HttpServletRequest request, PrintWriter writer)
		throws CIMException, SecurityException, IllegalArgumentException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Enumerates all instances of the chosen class, shows each as a block of table rows, and
		// appends each one's XML to the save file when a writer was given.
		String [] classAndNamespace = getClassAndNamespace(request);
		String classname = classAndNamespace[0];
		String ns = classAndNamespace[1];
		CIMClient client = openConnection(request, ns);
		try {
			// Enumerate the instances of the selected class
			CIMObjectPath cimpath = new CIMObjectPath(classname, ns);
			// The timing covers only the enumerateInstances call, not the rendering that follows.
			long starttime = System.currentTimeMillis();
			Enumeration<?> instances = client.enumerateInstances(cimpath, true, false, true, false, null);
			long endtime = System.currentTimeMillis();
			long elapsed = endtime - starttime;
			out.println("<hr>");
			out.println("Elapsed time = " + Long.toString(elapsed) + " ms");

			// Dump the objects.

			out.println("<h2> Instances for " + Javascript.encode(request.getParameter("hostname")) + " " + 
					Javascript.encode(classname) + " <font size=\"-2\">" +
					Javascript.encode(ns) + "</font></h2>");
			out.println("<table border=\"1\">");
			while (instances.hasMoreElements()) {
				CIMInstance instance = (CIMInstance)instances.nextElement();
				// Each instance is written as XML before it is rendered, so the file and the table
				// follow the same order.
				if (writer != null) {
					try {
						writer.println(instance.toXml());
					} catch (MalformedURLException ex) {
						out.println("Couldn't write to file: " + ex);
					}
				}
				Vector<CIMProperty> properties = instance.getProperties();
				// The instance name is encoded here because dumpProperties prints its label as
				// given. Key properties come out bold, and "%%%" is not split into lines for
				// instances.
				dumpProperties(out, Javascript.encode(instance.getName()), properties, false);
			}
			out.println("</table>");
		} finally {
			client.close();
		}
	}

	/**
	 * Invoke a method.
	 */
	private void doVmMethod(PrintWriter out, HttpServletRequest request)
		throws CIMException, SecurityException, IllegalArgumentException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Calls AcquireData on the internal-data class with the chosen data set number and one
		// text argument.
		String f_dataset = request.getParameter("dataset");
		String f_datasetarg = request.getParameter("datasetarg");
		// A missing value means data set 0. A value outside 0 to dataSets.length-1 is also forced
		// to 0, so "99" asks for "lanscan -v".
		int dataset = f_dataset == null ? 0 : Integer.parseInt(f_dataset);
		if (dataset < 0 || dataset >= dataSets.length) {
			dataset = 0;
		}
		// An empty argument is still sent, as a one-element array holding "".
		String datasetarg = f_datasetarg == null ? "" : f_datasetarg;
		
		// Set the input parameters.
		Vector<CIMProperty> in = new Vector<CIMProperty>(2);
		// The data set number goes in as a one-element sint32 array, not a scalar, as the
		// "DataSet" input is typed.
		Integer[] methods = new Integer[1];
		methods[0] = new Integer(dataset);
		in.add(new CIMProperty("DataSet", new CIMValue(methods, new CIMDataType(CIMDataType.SINT32_ARRAY))));
		String[] params = new String[1];
		params[0] = datasetarg;
		in.add(new CIMProperty("Parameters", new CIMValue(params, new CIMDataType(CIMDataType.STRING_ARRAY))));

		// Execute the method.
		CIMClient client = openConnection(request, HPVM_NAMESPACE);
		try {
			CIMObjectPath objpath = new CIMObjectPath("HPVM_InternalDataAcquisition", HPVM_NAMESPACE);
			// invokeMethod fills this vector with the method's output parameters. It is rendered
			// after the return value.
			Vector<CIMProperty> outValues = new Vector<CIMProperty>();
			long starttime = System.currentTimeMillis();
			CIMValue value = client.invokeMethod(objpath, "AcquireData", in, outValues);
			long endtime = System.currentTimeMillis();
			long elapsed = endtime - starttime;
			out.println("<hr>");
			out.println("Elapsed time = " + Long.toString(elapsed) + " ms");
			
			// Dump the results.
			out.println("<table border=\"1\">");
			dumpValue(out, "Method Return Value", null, value, false, false);
			// True splits "%%%" in the returned text into separate lines.
			dumpProperties(out, "Method Out values", outValues, true);
			out.println("</table>");
		} finally {
			client.close();
		}
	}

	/**
	 * Invoke the HPVM_Host.GetGuestList method.
	 */
	private void doGuestListMethod(PrintWriter out, HttpServletRequest request)
		throws CIMException, SecurityException, IllegalArgumentException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Set the input parameters.
		Vector<CIMProperty> in = new Vector<CIMProperty>(0);

		// Execute the method.
		CIMClient client = openConnection(request, HPVM_NAMESPACE);
		try {
			// The path carries no keys, so the method is invoked on the class, not on a chosen
			// instance.
			CIMObjectPath objpath = new CIMObjectPath("HPVM_Host", HPVM_NAMESPACE);
			Vector<CIMProperty> outValues = new Vector<CIMProperty>();
			long starttime = System.currentTimeMillis();
			CIMValue value = client.invokeMethod(objpath, "GetGuestList", in, outValues);
			long endtime = System.currentTimeMillis();
			long elapsed = endtime - starttime;
			out.println("<hr>");
			out.println("Elapsed time = " + Long.toString(elapsed) + " ms");

			// Dump the results.
			out.println("<table border=\"1\">");
			dumpValue(out, "Method Return Value", null, value, false, false);
			dumpProperties(out, "Method Out values", outValues, true);
			out.println("</table>");
		} finally {
			client.close();
		}
	}

	/**
	 * Invoke the HPVM_Host.GetDeviceInformation method
	 */
	private void doGetDeviceInfoMethod(PrintWriter out, HttpServletRequest request)
		throws CIMException, SecurityException, IllegalArgumentException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Get method parameters.
		String f_cdsf = request.getParameter("cdsf");
		// A missing field becomes the empty string, which is still sent.
		String cdsf = f_cdsf == null ? "" : f_cdsf;

		// Set the input parameters.
		Vector<CIMProperty> in = new Vector<CIMProperty>(1);
		// The device file goes in as a one-element string array under the name "CDSF".
		String[] params = { cdsf };
		in.add(new CIMProperty("CDSF", new CIMValue(params, new CIMDataType(CIMDataType.STRING_ARRAY))));

		// Execute the method.
		CIMClient client = openConnection(request, HPVM_NAMESPACE);
		try {
			CIMObjectPath objpath = new CIMObjectPath("HPVM_Host", HPVM_NAMESPACE);
			Vector<CIMProperty> outValues = new Vector<CIMProperty>();
			long starttime = System.currentTimeMillis();
			CIMValue value = client.invokeMethod(objpath, "GetDeviceInformation", in, outValues);
			long endtime = System.currentTimeMillis();
			long elapsed = endtime - starttime;
			out.println("<hr>");
			out.println("Elapsed time = " + Long.toString(elapsed) + " ms");

			// Dump the results.
			out.println("<table border=\"1\">");
			dumpValue(out, "Method Return Value", null, value, false, false);
			dumpProperties(out, "Method Out values", outValues, true);
			out.println("</table>");
		} finally {
			client.close();
		}
	}

	/**
	 * Invoke the getCurrentUtilization method on HP_OSUtilization, or on
	 * HP_WorkloadUtilization when a workload GUID and name are given.
	 */
	private void doUtilMethod(PrintWriter out, HttpServletRequest request)
		throws CIMException, SecurityException, IllegalArgumentException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// Get method parameters.
		String f_utilseconds = request.getParameter("utilseconds");
		String f_utilguid = request.getParameter("workloadguid");
		String f_utilname = request.getParameter("workloadname");
		String f_hostname = request.getParameter("hostname");
		
		// Both the GUID and the name must be non-empty to target a workload. If either is missing
		// or blank, the default path is used and the label reads "Default".
		boolean useDefault = f_utilguid == null || f_utilguid.equals("")  || f_utilname == null || f_utilname.equals("");
		String workloadName = useDefault ? "Default" : f_utilname;
		
		// A missing value means 0 seconds. A negative value is replaced by 300. A non-numeric or
		// empty value throws a NumberFormatException, which doAction prints.
		int utilseconds = f_utilseconds == null ? 0 : Integer.parseInt(f_utilseconds);
		if (utilseconds < 0) {
			utilseconds = 300;
		}

		// Set the input parameters.
		Vector<CIMProperty> in = new Vector<CIMProperty>(1);
		// Unlike the other methods, the history length is sent as a single sint32, not an array.
		in.add(new CIMProperty("NumSecondsOfHistory", new CIMValue(new Integer(utilseconds), new CIMDataType(CIMDataType.SINT32))));

		// Execute the method.
		CIMClient client = openConnection(request, ROOT_NAMESPACE);
		try {
			// The GUID is parsed only when a workload was chosen, so a bad GUID fails here, after
			// the connection is opened. The finally block still closes it.
			CIMObjectPath objPath = useDefault ? createDefaultObjPath() : createWkldObjPath(Long.valueOf(Long.parseLong(f_utilguid)), f_utilname);
			Vector<CIMProperty> outValues = new Vector<CIMProperty>();
			CIMValue value = client.invokeMethod(objPath, "getCurrentUtilization", in, outValues);

			// Dump the results.
			out.println("<table border=\"1\">");
			dumpValue(out, "Method Return Value", null, value, false, false);
			dumpProperties(out, "Current Utilization for (" + Javascript.encode(workloadName) + ") on system ("
					+ Javascript.encode(f_hostname) + ").", outValues, true);
			out.println("</table>");
		} finally {
			client.close();
		}
	}

	/**
	 * Builds the keyed path for the default utilization object: the fixed dailyTimeStamp literal
	 * and an empty GUID.
	 */
	private CIMObjectPath createDefaultObjPath() {
		CIMObjectPath defaultObjpath = new CIMObjectPath("HP_OSUtilization", ROOT_NAMESPACE);
		defaultObjpath.addKey("dailyTimeStamp", new CIMValue("00000000000000.000000:000"));
		defaultObjpath.addKey("GUID", new CIMValue(""));	
		return defaultObjpath;
	}

	/**
	 * Same fixed timestamp key as the default path, plus the numeric GUID and the workload name as
	 * keys, for example GUID 42 and name "web".
	 */
	private CIMObjectPath createWkldObjPath(Long workloadGuid, String workloadName) {
		CIMObjectPath subOsObjpath = new CIMObjectPath("HP_WorkloadUtilization", ROOT_NAMESPACE);
		subOsObjpath.addKey("dailyTimeStamp", new CIMValue("00000000000000.000000:000"));
		subOsObjpath.addKey("GUID", new CIMValue(workloadGuid));
		subOsObjpath.addKey("WorkloadName", new CIMValue(workloadName));
		return subOsObjpath;
	}
	
	
	/**
	 * Lists only the object paths of the chosen class and prints each path's key properties as its
	 * own small table.
	 */
	private void doEnumerateInstanceNames(PrintWriter out, HttpServletRequest request) throws SecurityException, IllegalArgumentException, CIMException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		String [] classAndNamespace = getClassAndNamespace(request);
		String classname = classAndNamespace[0];
		String ns = classAndNamespace[1];
		CIMClient client = openConnection(request, ns);
		try {
			CIMObjectPath wkldObjPath = new CIMObjectPath(classname, ns);
			Enumeration<CIMObjectPath> instanceNames = client.enumerateInstanceNames(wkldObjPath);
			CIMObjectPath path = null;

			while (instanceNames.hasMoreElements()) {
				path = instanceNames.nextElement();
				// The keys of each returned path are rendered as properties. "%%%" is split into
				// lines here, unlike in doEnumerate.
				Vector<CIMProperty> keys = path.getKeys();
				out.println("<table border=\"1\">");
				dumpProperties(out, Javascript.encode(classname) + " instance ID", keys, true);
				out.println("</table>");
			}
		} finally {
			client.close();
		}
	}
	
	/**
	 * Prints one grey header row, then one row for each property through dumpValue. The label is
	 * printed as given, so callers must encode any user text in it.
	 */
	private void dumpProperties(PrintWriter out, String label, Vector<CIMProperty> properties,
			boolean replacePercents) {
		out.println("<tr bgcolor=\"#CCCCCC\">");
		// colspan 3 matches the three cells dumpValue writes: name, type and value.
		out.println("<td colspan=\"3\"><font size=\"+2\">" + label + "</font></td>");
		out.println("</tr>");
		for (CIMProperty prop : properties) {
			// isKey is passed as the bold flag, so key properties stand out.
			dumpValue(out, prop.getName(), prop.getType(), prop.getValue(), prop.isKey(), replacePercents);
		}
	}

	private void dumpValue(PrintWriter out, String label, CIMDataType type, CIMValue v,
			boolean bold, boolean replacePercents) {
		// The declared type is preferred. The value's own type is used only when none was given,
		// as for a method's return value.
		CIMDataType dataType = null;
		String dataTypeString = "";
		if (type != null) {
			dataType = type;
		} else if (v != null) {
			dataType = v.getType();
		}

		if (dataType != null) {
			// The type column shows the CIM type name, with "[]" added for arrays, and stays empty
			// when no type is known.
			dataTypeString = CIMDataType.convertTypeEnumToString(dataType.getType());
			if (dataType.isArrayType()) {
				dataTypeString += "[]";
			}
		}

		StringBuffer value = new StringBuffer();
		if (bold) {
			value.append("<b>");
		}
		if (v == null) {
			value.append("null");
		} else {
			// Array values are read as a Vector and shown as comma-separated braces, so elements a
			// and b show as {a,b}. Each element is encoded separately.
			if (dataType.isArrayType()) {
				value.append("{");
				Vector<?> values = (Vector<?>)v.getValue();
				Iterator<?> valIter = values.iterator();
				while (valIter.hasNext()) {
					String valStr = valIter.next().toString();
					value.append(Javascript.encode(valStr));
					if (valIter.hasNext()) {
						value.append(",");
					}
				}
				value.append("}");
			} else {
				value.append(Javascript.encode(v.toString()));
			}
		}
		if (bold) {
			value.append("</b>");
		}
		// "%%%" is turned into line breaks after the bold tags are added. "<b>a%%%b</b>" becomes
		// "<b>a<br>b</b><br>".
		if (replacePercents) {
			// "%%%" separates lines in the returned text.
			StringBuffer linesBuf = new StringBuffer();
			// split drops trailing empty pieces, so "a%%%" yields just "a<br>", and every kept
			// piece gets a trailing <br>.
			String[] lines = value.toString().split("%%%");
			for (int i=0; i<lines.length; i++) {
				linesBuf.append(lines[i]);
				linesBuf.append("<br>");
			}
			value = linesBuf;
		}
		out.println("<tr>");
		out.println("   <td width=\"1%\" bgcolor=\"#EEEEEE\">" + Javascript.encode(label) + "</td>");
		out.println("   <td width=\"1%\">" + Javascript.encode(dataTypeString) + "</td>");
		// The value is not encoded here because its parts were already encoded above and it holds
		// markup such as <b> and <br>.
		out.println("   <td width=\"98%\">" + value + "</td>");
		out.println("</tr>");
	}

	/**
	 * Output footer.
	 */
	private void doEndBody(PrintWriter out) {
		// Closes the body and html tags that doTop opened.
		out.println("</body>");
		out.println("</html>");
	}
}
