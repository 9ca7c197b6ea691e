/*
 * Supplies English display text for client feature names and for server-version compatibility
 * messages, keyed by short strings. ListResourceBundle builds its key lookup from the array that
 * getContents returns, so a value is reached by passing its key to getString or getObject on a
 * bundle loaded for this class. No text holds a placeholder, so each value is shown exactly as
 * written.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class B2BClientResourceBundle extends ListResourceBundle {

	/**
	 * Returns the static array itself; ListResourceBundle reads it when it first builds its lookup
	 * table, so any change belongs in the contents initializer below.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * Each row is a {key, text} pair and keys are case-sensitive, so "webservices" and "wsdl" must
	 * be asked for in lowercase. The LockWarning, OlderServer, NewerServer and
	 * BackwardsCompatiblityNotSupported rows hold whole messages rather than feature names.
	 */
	static final Object[][] contents = {

		{ "CreateTransformers", "Create Transformers" },
		{ "StepIntoFlowoperations", "Step Into Flow operations" },
		{ "TraceIntoFlowoperations", "Trace Into Flow operations" },
		{ "SetBreakpoints", "Set Breakpoints" },
		{ "DisableFlowoperations", "Disable Flow operations" },
		{ "ChangePasswords", "Change Passwords" },
		{ "CreateSchemas", "Create Schemas" },
		{ "SetEventsinEventManager", "SetEventsinEventManager" },
		{ "ManagePackages", "Manage Packages" },
		{ "SaveandRestorePipelinevalues", "Save and Restore Pipeline values" },
		{ "SetService-specificAuditLevels", " Set Service-specific Audit Levels" },
		{ "ViewtheCallStack", "View the Call Stack" },
		{ "ReferenceContentTypesinSchemas", "ReferenceContentTypesinSchemas" },
		{ "SaveLayoutofFlowDiagrams", "Save Layout of Flow Diagrams" },
		{ "Locking", "Lock and unlock Service Browser elements" },
		{ "webservices", "Create Web Service Connectors" },
		{ "wsdl", "Generate WSDL for services" },
		{ "ReferenceContentTypesinSchemas", "Reference Content Types in Schemas" },
		{ "UseFlowDiagramView", " Use Flow Diagram View" },
		{ "ManageServiceandRecordDependencies", "Manage Service and Record Dependencies" },
		{ "ReceiveNotificationofServerShutdown", " Receive Notification of Server Shutdown" },
		{ "DisableTransformersandMapConditions", "Disable Transformers and Map Conditions" },
		{ "SetBreakpointsonTransformers", "Set Breakpoints on Transformers" },
		{ "ViewPipelineorRecordasHTML", "View Pipeline or Record as HTML" },
		{ "ModifyPipelineDuringTraceorStep", "Modify Pipeline During Trace or Step" },
		{ "SetEventsinEventManager", "Set Events in Event Manager" },
		{ "MultipleServers", "Open session to multiple Servers" },
		{ "SchemaDetails", "View details of Schema components" },
		{ "LockWarning", "WARNING: To edit elements on this Server, you must first disable the Locking feature using the Server Administrator." },
		{ "OlderServer", 
			"You are connected to an earlier Server version and will NOT be able to perform the following actions:" },
		{ "NewerServer", 
			"You are connected to a newer Server version and will NOT be able to perform the following actions:" },
		{ "ViewPropertyConstraints", "View or edit variable properties" },
		{ "BackwardsCompatiblityNotSupported", 
			"Backwards compatibility is not supported between the Developer version and the Server version you are using. Please disconnect." }
	};
}
