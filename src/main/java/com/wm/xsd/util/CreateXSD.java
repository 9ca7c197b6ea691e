package com.wm.xsd.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.TypeName;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderException;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSParticle;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.mapper.IResult;
import com.wm.xsd.mapper.IXSDMapper;
import com.wm.xsd.mapper.IXSDMapperFactory;
import com.wm.xsd.mapper.XSDMapperException;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is the top level class for generating Schema from NSRecord, NSService
 * 
 */
public class CreateXSD implements CreateXSDConstants
{
	/**
	 * Sets whether to use generated URI instead of null in case of createXSD
	 * @return value of the property watt.core.xsd.useGeneratedURIForCreateXSD
	 */		
	public static boolean getUseGeneratedURIForCreateXSD()
	{
		// Read on every call, so the system property can change between calls; any value other
		// than "true" (ignoring case) counts as false.
		return new Boolean(System.getProperty("watt.core.xsd.useGeneratedURIForCreateXSD",
					String.valueOf(false))).booleanValue();				
	}

	/**
	 * Sets whether to use generated URI instead of null in case of non RPC
	 * @return value of the property watt.core.xsd.useGeneratedURIForNonRPC
	 */		
	public static boolean getUseGeneratedURIForNonRPC()
	{
		return new Boolean(System.getProperty("watt.core.xsd.useGeneratedURIForNonRPC",
			String.valueOf(true))).booleanValue();						
	}
	
	/**
	 * Create Schema from documenttypes provided
	 * @param docTypes nsrecords
	 * @param aURI the application level URI to identify the  target namespace
	 * @param initialPadding initial padding
	 * @param useRpcStyle output tweaked in rpc conformant doc literal style
	 * @param useGlobalDeclForToplevlField global decl for top level fields
	 * @param useSchemaLocation use schema location
	 * @param separateXSD encode each schema into its own stream
	 * @return bytearrays containing schema
	 */	
	static OutputStream[]
    createXSD(NSRecord[] docTypes, Name aURI, int initialPadding,
		     boolean useRpcStyle, boolean useGlobalDeclForToplevlField,
		     boolean useSchemaLocation, boolean separateXSD) throws IOException, XSDMapperException
	{
		ByteArrayOutputStream[] streams = null;
		
		// use the mapper
		IXSDMapper mapper = IXSDMapperFactory.create(1);
		mapper.setUseGlobalDeclForTopLevelField(useGlobalDeclForToplevlField);
		mapper.setUseSchemaLocation(useSchemaLocation);
		mapper.setUseSoapRPCStyle(useRpcStyle); 
				
		// Warnings are printed to standard output, whether or not mapping succeeds.
		IResult result = mapper.map(docTypes, aURI);
						
		IData[] warnings = result.getWarnings();
		if(null!=warnings){
			for (int index=0;index<warnings.length;index++){
				System.out.println(warnings[index].toString());
			}
		}
		
		if (result.successful()==true){
			XSSchema [] schemata = result.getSchemata();
			Namespaces ns = result.getNamespaces();
				
			IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
			coder.setMakeItPretty(true);
			coder.setInitialPadding(initialPadding); 
			try
			{	
				if(separateXSD)
				{
					// Separate mode gives one stream per schema, in the mapper's schema order;
					// otherwise all schemata share one stream.
					streams = new ByteArrayOutputStream[schemata.length];
					for(int i=0; i < streams.length; i++) {
						streams[i] = new ByteArrayOutputStream();
						coder.encode(streams[i], schemata[i], ns);
					}					
				}
				else 
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
						streams = new ByteArrayOutputStream[1];
						streams[0] = stream;
						coder.encode(stream, schemata, ns);
				}	

			}
		 
			catch (Exception e)
			{
				e.printStackTrace();
			}						 
		}
		// Returns null when mapping fails. If encoding throws, the exception is only printed, and
		// the caller gets the streams filled so far, partly written or empty.
		return streams;
	}

    /**
     * Create one schema entry (url and source) per generated schema
     * for the given document types.
     */
    static IData generateXSD(NSRecord[] docTypes, Name aURI) throws IOException, XSDMapperException, XSDCoderException {
                
        IData result = IDataFactory.create();
        IDataCursor idc = result.getCursor();

        ByteArrayOutputStream[] streams = null;

        IXSDMapper mapper = IXSDMapperFactory.create(1);
        mapper.setUseGlobalDeclForTopLevelField(true);
        mapper.setUseSchemaLocation(true);
        mapper.setUseSoapRPCStyle(false);

        IResult mapresult = mapper.map(docTypes, aURI);

        IDataUtil.put(idc, "warnings", mapresult.getWarnings());
        IDataUtil.put(idc, "errors", mapresult.getErrors());

        if (mapresult.successful() == true) {
            XSSchema[] schemata = mapresult.getSchemata();
            Namespaces ns = mapresult.getNamespaces();
            Hashtable schemaURLs = mapresult.getSchemaURLs();

            IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
            coder.setMakeItPretty(true);
            coder.setInitialPadding(0); 
            coder.setUseXMLDeclaration(true);

            IData[] xsds = new IData[schemata.length];

            for (int i = 0; i < schemata.length; i++) {
                String tns = schemata[i].getTargetNamespace();
                Object targetNS;
                if (null == tns) {
                    targetNS = IResult.NULL;
                } else {
                    targetNS = tns;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                coder.encode(stream, schemata[i], ns);

                IData temp = IDataFactory.create();
                IDataCursor tempc = temp.getCursor();
                
                // URLs are keyed by target namespace, so a schema without one is looked up under
                // IResult.NULL, since a Hashtable cannot hold a null key.
                IDataUtil.put(tempc, "url", schemaURLs.get(targetNS));
                // Encoded bytes are read back as UTF-8, the charset the source string is taken to
                // use.
                IDataUtil.put(tempc, "source", stream.toString("UTF8"));
                tempc.destroy();
                
                xsds[i] = temp;
            }

            IDataUtil.put(idc, "xsd", xsds);
            IDataUtil.put(idc, "isSuccessful", "true");
        } else {
            IDataUtil.put(idc, "isSuccessful", "false");
        }

        idc.destroy();
        return result;
    
    }
		
    /**
     * Create Schema from Array of Messages
     * @param msgs instance of array of messages
     * @param initialPadding initial padding
     * @return IData with schema info and schema
     */
    public static IData generateXSD(Message[] msgs, Name aURI, int initialPadding)
            throws IOException, XSDMapperException, XSDCoderException {

        // check if we need to set the flag 'useSoapRPCStyle' to tru or not
        NSRecord[] docs = new NSRecord[msgs.length];
        boolean useSoapRpcStyle = false;
        boolean useGlobalDeclForTopLevelField = false;

        for (int i = 0; i < msgs.length; i++) {
            docs[i] = msgs[i].getNSRecord();
            // One RPC message switches the whole batch to RPC style; global declarations are only
            // requested when no earlier message in the loop was RPC, though a later RPC message
            // still sets the RPC flag.
            if (msgs[i].useSoapRpc())
                useSoapRpcStyle = true;
            else if (msgs[i].useHttpGetPost())
                useGlobalDeclForTopLevelField = true;
        }

        // The URI is kept for RPC-style messages, or for any message when
        // watt.core.xsd.useGeneratedURIForNonRPC is true (its default); otherwise the schema gets
        // no target namespace.
        if (useSoapRpcStyle || getUseGeneratedURIForNonRPC())
            ;
        else
            aURI = null; // we dont want the uri

        // use the mapper
        IXSDMapper mapper = IXSDMapperFactory.create(1);
        mapper.setUseGlobalDeclForTopLevelField(useGlobalDeclForTopLevelField);
        mapper.setUseSchemaLocation(false);
        mapper.setUseSoapRPCStyle(useSoapRpcStyle);

        // target namespace = null if using Global Declns
        IResult mapresult = mapper.map(docs, useGlobalDeclForTopLevelField ? null : aURI);

        IData result = IDataFactory.create();
        IDataCursor idc = result.getCursor();

        IDataUtil.put(idc, "warnings", mapresult.getWarnings());
        IDataUtil.put(idc, "errors", mapresult.getErrors());

        if (mapresult.successful() == true) {
            XSSchema[] schemata = mapresult.getSchemata();
            Namespaces ns = mapresult.getNamespaces();

            // Runs before encoding so each Message gets its part QNames; typeNames is indexed in
            // step with msgs, so the mapper must return one entry per input record in the same
            // order.
            getPartsInfo(msgs, mapresult.getTypeNamesForInputDocumentTypes(), schemata, result);

            IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
            coder.setMakeItPretty(true);
            coder.setInitialPadding(initialPadding); 

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            coder.encode(stream, schemata, ns);

            IDataUtil.put(idc, "xsd", stream.toString("UTF8"));
            IDataUtil.put(idc, "isSuccessful", "true");
        } else {
            IDataUtil.put(idc, "isSuccessful", "false");
        }

        idc.destroy();
        return result;
    }
		
    /**
     * Create Schema for NSNodes passed in
     * @param nsNode object must be of NSService or NSRecord type
     * @return the pipeline with the schema results added
     */
    public static IData generateXSD(NSNode nsNode, IData pipeline) throws IOException,
            XSDMapperException, XSDCoderException, WSDException {

        if (null == nsNode) {
            throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NODE_IS_NULL, "");
        }

        IData result = null;
        Name aURI = null;

        /* 
         * set System.getProperty("watt.core.xsd.useGeneratedURIForCreateXSD", "true");
         * to generate an application level uri.
         */
        if (getUseGeneratedURIForCreateXSD()) {
            String path = nsNode.getNSName().getInterfaceName().toString();
            String nodename = nsNode.getNSName().getNodeName().toString();
            String aURIstr = TypeName.createURI(path, nodename);
            aURI = Name.create(aURIstr); 
        }

        int type = nsNode.getNodeType();
        // Node type 4 is taken as a document type and 2 as a service; for any other type, or a
        // service without a signature, result stays null and the node is reported as not found.
        if (type == 4) { // record
            result = generateXSD((NSRecord) nsNode, aURI);
        } else if (type == 2) { // service
            result = generateXSD((NSService) nsNode, aURI);
        }
        if (null == result) {
            throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NODE_IS_NULL, "");
        }

        IDataCursor idc = pipeline.getCursor(); // output
        IDataCursor rc = result.getCursor(); // result of func call

        IDataUtil.put(idc, "isSuccessful", String.valueOf(IDataUtil.getBoolean(rc, "isSuccessful")));
        // The mapper result carries "xsd" only on success; on failure format receives null and the
        // pipeline gets a null "xsd" value.
        IDataUtil.put(idc, "xsd", format((IData[]) IDataUtil.get(rc, "xsd")));

        Object o = IDataUtil.get(rc, "errors");
        if (o != null) {
            IDataUtil.put(idc, "errors", o);
        }

        o = IDataUtil.get(rc, "warnings");
        if (o != null) {
            IDataUtil.put(idc, "warnings", o);
        }

        idc.destroy();
        rc.destroy();

        return pipeline;
    }
		
	/**
	 * Create Schema for NSService
	 * @param svc instance of NsSERVICE
	 * @return Schema for documenttype associated with service
	 */
	static IData
	generateXSD(NSService svc,Name aURI) throws IOException, XSDMapperException, XSDCoderException {
		if (null!=svc){
			NSSignature sig = svc.getSignature();
			// A service without a signature yields null, which generateXSD(NSNode, IData) reports as
			// a node not found.
			if(null==sig) return null;
			String temp = null;
			
			NSRecord[] records = new NSRecord[2];
			records[0] = sig.getInput();
			
			// Only anonymous inputs (no name and no namespace name) are renamed, e.g. service
			// "getOrder" gives "getOrderInput"; the record is changed in place on the signature.
			if (null!=records[0] && null==records[0].getName()
			   && null==records[0].getNSName()){
			   	temp = Strings.cat(
			   	     svc.getNSName().getNodeName().toString(), "Input");
				records[0].setName(temp); 
			}
			records[1] = sig.getOutput();
			
			if (null!=records[1] && null==records[1].getName()
					  && null==records[1].getNSName()){
			   	temp = svc.getNSName().getNodeName().toString()+ "Output";
				records[1].setName(temp); 
			}
			return generateXSD(records,aURI);
		}	
		return null;
	}
	/**
	 * Create Schema for Service Signature
	 * @param sig instance of NSSignature 
	 * @return Schema for input and output documenttypes
	 */
	static IData
	generateXSD(NSSignature sig,Name aURI) throws IOException, XSDMapperException, XSDCoderException {
		if (null==sig) return null;
		
		NSRecord[] records = new NSRecord[2];
		records[0] = sig.getInput();
		records[1] = sig.getOutput();

		// Both input and output are assumed non-null here, and aURI must be non-null whenever a
		// name is generated.
		if(null==records[0].getName() &&
		   null==records[0].getNSName()) records[0].setName(aURI.toString()+"Input");
		if(null==records[1].getName() &&
		   null==records[1].getNSName()) records[1].setName(aURI.toString()+"Output");
		return generateXSD(records,aURI);		
	}
	/**
	 * Create Schema for an document types
	 * @param record instance of NS record
	 * @return Schema  to handle nested documenttypes
	 */
    static IData
    generateXSD(NSRecord record,Name aURI) throws IOException, XSDMapperException, XSDCoderException {
		NSRecord[] records = new NSRecord[1];
		records[0] = record;
		return generateXSD(records,aURI);		
	}	
		
	/*
	 * Populate the parameters (Message for WSDL and NSRecord for XSD) with
	 * part info of the generated XSD.
	 *
	 */
	private static void 
	getPartsInfo(Message[] msgs, QName[] typeNames, XSSchema[] schemata, IData retVal)
	                    throws XSDMapperException
	{
		XSSchema rootSchema = null;
		IDataCursor ic = retVal.getCursor();
		XSComplexType typeDef = null;

		for (int i=0; i < typeNames.length; i++)
		{
			QName qn = typeNames[i];
			rootSchema = null;
			typeDef = null;
			if (null != typeNames[i]) 
			{
				String urn = qn.getNamespace();
				for (int k=0; k < schemata.length; k++)
				{
					String tns = schemata[k].getTargetNamespace();
					if(null != tns)
					{
						// A schema without a target namespace matches only a null namespace in the
						// type name, and a named one only an equal string.
						if(tns.equals(urn)) {
							rootSchema = schemata[k];
							break;
						}
					}
					else if(null == urn) {
						rootSchema = schemata[k];
						break;
					}
						
				}
				if(null!= rootSchema) 
					typeDef = (XSComplexType)rootSchema.getTypeDefinition(qn);

				if(null != typeDef) {
					ArrayList partQNames = getPartQNames(typeDef, msgs[i].useSoapRpc());
					msgs[i].setPartInfoFromRecord(partQNames);
				}
			}
		}
		IDataUtil.put(ic, "msgs", msgs);
		ic.destroy();
	}
	
	/*
	 * Gets QNames of all the elements
	 * present within the typeDefinition.
	 * ArrayList will contain elementQNames[] i.e. an array of QNames.
	 * The ArrayList is later placed in the Message created.
	 *
	 */
	private static ArrayList
	getPartQNames(XSComplexType typeDef, boolean useRPC)
	                   throws XSDMapperException
	{
		ArrayList partQNames = new ArrayList(5);
		XSContentType contentType = typeDef.getContentType();
		if(contentType.isComplexContent()) 
		{
			// The casts assume the complex content is a sequence of element particles; any other
			// model fails with a ClassCastException.
			XSSequence cm = (XSSequence) ((XSComplexContent)contentType).getContentModel();
			XSParticle[] particles = cm.getParticles();
			for (int i=0; i < particles.length; i++) {
				XSElement element = ((XSElementParticle)particles[i]).getElementDeclaration();
				QName[] partQN = new QName[2];
				partQN[0] = element.getQName(); 
				// In RPC style each part carries the element's type QName as well; in document
				// style the second slot is null.
				partQN[1] = (useRPC) ? element.getTypeDefinition().getQName() : null;
				if ( null != partQN[0]) {
					partQNames.add(partQN);
				}
			}
		} else {
			throw new XSDMapperException(MapperExceptionBundle.class, 
                                 MapperExceptionBundle.MUST_BE_COMPLEXCONTENT, null);
		}
		return partQNames;
	}
	
	/**
	 * Deals with pulling the primary schema information
	 * up to the wrapper level.
	 *
	 * @param xsds - Input IData[] with the url and source
	 *            of each generated schema.
	 *
	 * @return result - Output IData that formats the xsd's.
	 */
	private static IData format(IData[] xsds) {
		if (xsds == null) { return null; }		
		
		IData result = null;
		
		// top schema
		IData top = null;
		
		// secondary schemas
		List sec = new ArrayList(xsds.length);
		
		IData ind = null;
		IDataCursor cursor = null;
		String tns;
		
		// split out the input
		for (int y=0;y<xsds.length;y++) {
			ind = xsds[y];
			cursor = ind.getCursor();
			tns = IDataUtil.getString(cursor, "url");
						
			// The secondary "url" entry is matched against "no-tns.xsd" to pick the top schema; a
			// null url throws here. If several entries match, the last one wins and the earlier
			// ones are dropped, not imported.
			if (tns.equals("no-tns.xsd")) {
				top = ind;
			} else {
				sec.add(ind);
			}
		}
		
		// flat format: the top schema is copied in,
		// all other schemas are added as imports
		result = IDataFactory.create();
		cursor = result.getCursor();
		if (top != null) {
			// just one top
			IDataUtil.copy(top, result);
		}
						
		// everyone else gets an import
		int size = sec.size();
			
		for (int x=0;x<size;x++) {
			// Each secondary schema is inserted under the same key "import-xsd", so the result
			// holds duplicate keys in mapping order rather than one array.
			cursor.insertAfter("import-xsd", sec.get(x));
		}
		
		return result;
	}

}
