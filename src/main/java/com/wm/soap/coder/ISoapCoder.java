package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.xml.Document;
import com.wm.util.Name;
import com.wm.util.QName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes IData to SOAP and decodes SOAP to IData.
 *
 */
 
public interface ISoapCoder {
	
	/**
		Prolog Setters: These set if the encoded document should contain Prolog header for XML
	*/

		/**Sets if the generated file contains the Prolog 
		*/

	public void setUseXMLDeclaration (boolean useXMLDeclaration);
	/**
	 * Each setter affects the encode calls that follow on the same coder.
	 */
	public void setUseUTF8 (boolean useUTF8);
	public void setUseMultiReferences(boolean b);
	public void setMakeItPretty(boolean b);
	
	/**
		Encoding Methods
		These encode using the QName designated with the style specified 
	*/
	
	public void encode (OutputStream out, IData idata)
		throws	IOException, 
				SoapCoderRuntimeException;
				
	public void encode (OutputStream out, IData idata, NSRecord rec, QName name)
		throws	IOException, 
				SoapCoderRuntimeException;
				
	/**
	 * This overload is the fullest form. The shorter overloads take the same stream and data but
	 * fewer of the rec, name and encoding-style arguments.
	 */
	public void encode (OutputStream out, IData idata, NSRecord rec, QName name , Name encodingStyle)
		throws	IOException, 
				SoapCoderRuntimeException;
				
		
	public byte[] encodeToBytes (IData idata)
		throws	IOException, 
				SoapCoderRuntimeException;
				
	public byte[] encodeToBytes (IData idata, NSRecord rec, QName name)
		throws	IOException, 
				SoapCoderRuntimeException;
	
	/**
	 * Returns the same output that encode would write to a stream, collected into a byte array.
	 */
	public byte[] encodeToBytes (IData idata, NSRecord rec, QName name, Name encodingStyle)
		throws	IOException, 
				SoapCoderRuntimeException;
				
	/**
		Decoding Methods
	*/
	
	/**Decodes data from the input stream
	*/
	
	public IData decode (InputStream in)
		throws IOException, 
			SoapCoderRuntimeException;
			
	/**Decodes a given parsed document, with ns as the record
		containing the namespace associations used in parsing it.
	*/
	public IData decode (Document body, NSRecord ns)
		throws IOException,
			SoapCoderRuntimeException;
			
			
	
	/**Decodes data from a byte array
	*/
	public IData decodeFromBytes(byte[] in)
			throws IOException,
				   SoapCoderRuntimeException;

}
