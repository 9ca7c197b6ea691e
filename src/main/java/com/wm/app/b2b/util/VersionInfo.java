/*
 * Compares a developer client version with a server version and produces a message listing the
 * features that the newer side adds. It can also produce an incompatibility notice instead. The
 * constructor stores both versions and then copies the matching slices of two static feature lists
 * into per-instance tables keyed by version number. getFeatureInfo uses a static compatibility map
 * to check the pair. It then walks the versions above the lower side, looking each one up in the
 * higher side's table. The static lists and titles come from a resource bundle loaded once per
 * class.
 */
package com.wm.app.b2b.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class VersionInfo {
	/**
	 * Feature text keyed by version number written as a decimal string; filled once by
	 * storeFeatureList, with devInfo drawing on the developer list and serverInfo on the server
	 * list.
	 */
	private Hashtable devInfo = new Hashtable();
	private Hashtable serverInfo = new Hashtable();
	private int devVersion, serverVersion;
	/**
	 * Lowest version index copied into both tables.
	 */
	int startIndex = 0;

	/**
	 * Loaded during class initialization; a missing bundle or key makes initialization of this
	 * class fail.
	 */
	final static ResourceBundle bundle = ResourceBundle.getBundle("com.wm.app.b2b.util.resources.B2BClientResourceBundle");
	final static String DEV_TITLE = bundle.getString("OlderServer") + "\n\n";
	final static String SVR_TITLE = bundle.getString("NewerServer") + "\n\n";
    
	/**
	 * Indexed by developer version number. Entry i lists what that version adds, and an empty
	 * string means there is nothing to show for that version.
	 */
	final static String[] DEV_FEATURE_LIST = {
		"",
		"  - " + bundle.getString("CreateTransformers") + "\n" +
		"  - " + bundle.getString("StepIntoFlowoperations") + "\n" +
		"  - " + bundle.getString("TraceIntoFlowoperations") + "\n" +
		"  - " + bundle.getString("SetBreakpoints") + "\n" +
		"  - " + bundle.getString("DisableFlowoperations") + "\n" +
		"  - " + bundle.getString("ChangePasswords") + "\n" +
		"  - " + bundle.getString("CreateSchemas") + "\n" +
		"  - " + bundle.getString("ManagePackages") + "\n" +
		"  - " + bundle.getString("SaveandRestorePipelinevalues") + "\n" +
		"  - " + bundle.getString("SetService-specificAuditLevels") + "\n" +
		"  - " + bundle.getString("ViewtheCallStack") + "\n",
		"  - " + bundle.getString("ReferenceContentTypesinSchemas") + "\n",
		"  - " + bundle.getString("SaveLayoutofFlowDiagrams") + "\n",
		"",
		"",
		"",
		"  - " + bundle.getString("Locking") + "\n" +
		"  - " + bundle.getString("webservices") + "\n" +
		"  - " + bundle.getString("wsdl") + "\n" +
		"  - " + bundle.getString("SchemaDetails") + "\n" +
		"  - " + bundle.getString("ViewPropertyConstraints") + "\n",
		"",
		"",
		"",
		"Christmas jollies"
	};

	/**
	 * Indexed by server version number in the same way, with empty strings for versions that add
	 * nothing to list.
	 */
	static final String[] SERVER_FEATURE_LIST = {
		"", 	
		"",
		"  - " + bundle.getString("ReferenceContentTypesinSchemas") + "\n",
		"  - " + bundle.getString("UseFlowDiagramView") + "\n",
		"  - " + bundle.getString("ManageServiceandRecordDependencies") + "\n" +
		"  - " + bundle.getString("ReceiveNotificationofServerShutdown") + "\n" +
		"  - " + bundle.getString("DisableTransformersandMapConditions") + "\n" +
		"  - " + bundle.getString("SetBreakpointsonTransformers") + "\n" +
		"  - " + bundle.getString("ViewPipelineorRecordasHTML") + "\n" +
		"  - " + bundle.getString("ModifyPipelineDuringTraceorStep") + "\n" +
		"  - " + bundle.getString("SetEventsinEventManager") + "\n",
		"",
		"", 
		"  - " + bundle.getString("Locking") + "\n" +
		"  - " + bundle.getString("webservices") + "\n" +
		"  - " + bundle.getString("wsdl") + "\n" +
		"  - " + bundle.getString("MultipleServers") + "\n" +
		"  - " + bundle.getString("SchemaDetails") + "\n" +
		"  - " + bundle.getString("ViewPropertyConstraints") + "\n\n" +
		bundle.getString("LockWarning") + "\n",
		"", 
		"",
		""
	};

	/**
	 * Each map is keyed by a version as a decimal string and maps to the versions on the other
	 * side that it accepts. Both maps hold only the entry 10 to {10}, so two unequal versions are
	 * never found compatible.
	 */
	final static HashMap serverVersionsDeveloperIsCompatibleWith    =  new HashMap();
	final static HashMap developerVersionsServerIsCompatibleWith    =  new HashMap();
	
	  static {
			serverVersionsDeveloperIsCompatibleWith.put("10" , new int[] { 10 });
			
			developerVersionsServerIsCompatibleWith.put("10" ,  new int[] { 10 });		
		 }
	
	
	/**
	 * Both versions must be set before storeFeatureList, which sizes the copied ranges from them.
	 */
	public VersionInfo (int dev, int server) {
		setDevVersion(dev);
		setServerVersion(server);
		storeFeatureList();
	}
	
	/**
	 * Uses the side with the higher version and gathers its table entries from the lower version
	 * plus one up to the higher one. For example, dev 10 and server 10 are compatible, but the
	 * loop from 11 to 10 runs zero times, so the result is empty and no title is added. Dev 11
	 * against server 10 finds no map entry for 11 and returns the incompatibility text.
	 */
	public  String getFeatureInfo () {
		String msg = "";
		int i = 0;
				
		if (getDevVersion() > getServerVersion()) {
			if (isCompatible(getDevVersion(), getServerVersion())){
				// Versions past the stored range have no table entry and count as empty.
				for (i = ( getServerVersion() + 1); i <= getDevVersion(); i++) {
					Object featureInfo = getDevInfo().get(String.valueOf(i));
					msg = msg + featureInfo != null ? (String)featureInfo : "";
				}
				
				// Prepend title (if there are features to be displayed.
				if ((msg != null) &&  (msg.length() > 0) && (msg.indexOf(DEV_TITLE) < 0))
					msg = DEV_TITLE + msg;
				
				return msg;					
				
			}
			else 
				msg = getVersionsIncompatibleMsg();

		}
		else {
			
			// Also reached when both versions are equal.
			if (isCompatible(getDevVersion(), getServerVersion())){
				for (i = ( getDevVersion() + 1); i <= getServerVersion(); i++) {
					Object  featureInfo = getServerInfo().get(String.valueOf(i));
					msg = msg + featureInfo != null ? (String)featureInfo : "";
				}
			
				// Prepend title (if there are features to be displayed.
				if (msg != null &&  msg.length() > 0 && (msg.indexOf(SVR_TITLE) < 0))
				msg = SVR_TITLE + msg;	
			
				return msg;
			}
			else
				msg = getVersionsIncompatibleMsg();
		}
		
		return msg;
	}

	public  String getVersionsIncompatibleMsg () {
		return bundle.getString("BackwardsCompatiblityNotSupported");
	}
	public boolean versionsCompatible () {
		return isCompatible(getDevVersion(), getServerVersion());
	}

	/**
	 * Equal versions always pass. Otherwise only the map for the higher side is consulted, and a
	 * missing entry or a list without the lower version gives false.
	 */
	private boolean isCompatible (int devVersion, int serverVersion) {
		boolean isCompatible = false;
		
		if (devVersion == serverVersion) 
			isCompatible = true;
		else if  (devVersion > serverVersion){
			
			// Check if supplied serverVersion is found any of a set of serverVersions that this dev is compatible with.
			int[] compatibleServerVersions = getCompatibleServerVersions(devVersion);
			
			if (compatibleServerVersions != null) {
				for (int i = 0; i < compatibleServerVersions.length; i++) { // Scroll through serverVersions that are compatible.
					int compatibleServerVersion = compatibleServerVersions[i];
					
					if (compatibleServerVersion == serverVersion) {  // They're compatible.
						isCompatible = true;					
						return isCompatible;  // In order to guarantee only true can be returned here.
					}
				}
			}
		}
		else if  (serverVersion > devVersion){
			
			// Check if supplied devVersion is found any of a set of devVersions that this server(which the dev is talking to) is compatible with.
			int[] compatibleDevVersions = getCompatibleDevVersions(serverVersion);
			
			if  (compatibleDevVersions != null) {
			
				for (int i = 0; i < compatibleDevVersions.length; i++) {
					int compatibleDevVersion = compatibleDevVersions[i];
	
					if (compatibleDevVersion == devVersion) {
						isCompatible = true;				
						return isCompatible; // In order to guarantee only true can be returned here.
					}
				}
			}
			else 
				isCompatible = false;
		}
		//Anything else will be false.
		
		return isCompatible;
		
	}
	
	/**
	 * Returns null when the server version has no entry.
	 */
	private int[] getCompatibleDevVersions (int serverVersion) {
		
		return (int[]) (developerVersionsServerIsCompatibleWith.get(Integer.toString(serverVersion)));
	}
	
	private int[] getCompatibleServerVersions (int developerVersion) {
		
		return (int[]) (serverVersionsDeveloperIsCompatibleWith.get(Integer.toString(developerVersion)));
	}


	/**
	 * Copies entries 0 through the version into each table, capped at the list's last index. A
	 * developer version of 15 copies DEV_FEATURE_LIST entries 0 to 11, because that list has 12
	 * entries. A negative version copies nothing.
	 */
	private void storeFeatureList() {
		int allFeaturesUpTo =  getDevVersion();
		int devFeaturesLength = DEV_FEATURE_LIST.length - 1;
		
		allFeaturesUpTo = (allFeaturesUpTo > devFeaturesLength) ? devFeaturesLength: allFeaturesUpTo;
			
		for (int i = startIndex; i <= allFeaturesUpTo; i++) {
			getDevInfo().put(String.valueOf(i), DEV_FEATURE_LIST[i]);
		}
		
		allFeaturesUpTo =  getServerVersion() ;
		int serverFeaturesLength = SERVER_FEATURE_LIST.length - 1;
		
		allFeaturesUpTo = (allFeaturesUpTo > serverFeaturesLength) ? serverFeaturesLength: allFeaturesUpTo;

		for (int j = startIndex; j <= allFeaturesUpTo; j++) {
			getServerInfo().put(String.valueOf(j), SERVER_FEATURE_LIST[j]);
		}

	}
	
	private Hashtable getDevInfo() {
		return devInfo;
	}

	private Hashtable getServerInfo() {
		return serverInfo;
	}

	public int getDevVersion() {
		return devVersion;
	}

	private void setDevVersion(int devVersion) {
		this.devVersion = devVersion;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	private void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}
	
}
