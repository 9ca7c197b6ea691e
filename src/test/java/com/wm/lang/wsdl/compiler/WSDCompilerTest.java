/*
 * Checks that WSDCompiler turns WSDL into its WSD model, and that it reports failure through the
 * returned IData rather than by throwing. Each test reads the result through a cursor:
 * "isSuccessful" as a string flag, "wsdObj" as the compiled model and "errors" as an array of
 * Values. The first test compiles a classpath resource given by URL. The other two append a tail
 * to HEAD and compile the text through compileText.
 */
package com.wm.lang.wsdl.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class WSDCompilerTest {

    /**
     * Shared opening for the inline documents: it declares the wsdl, xsd, mime and tns prefixes
     * and defines message M with one string part. Each test then appends only its port type, its
     * binding and the closing tag.
     */
    static final String HEAD = "<wsdl:definitions name='T' targetNamespace='urn:t'"
        + " xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:mime='http://schemas.xmlsoap.org/wsdl/mime/' xmlns:tns='urn:t'>"
        + "<wsdl:message name='M'><wsdl:part name='p' type='xsd:string'/></wsdl:message>";

    /**
     * Compiles WSDL given as text rather than as a location, by putting it under the "source" key;
     * the null first argument is passed through unchanged.
     */
    static IData compileText(String wsdl) throws Exception {
        IData source = IDataFactory.create();
        IDataUtil.put(source.getCursor(), "source", wsdl);
        return WSDCompiler.compile(null, source, Locale.ENGLISH);
    }

    @Test
    void compilesWsdlIntoTheModel() throws Exception {
        // The calc.wsdl resource must be on the test classpath, or getResource returns null and
        // this line fails before compile runs.
        String url = WSDCompilerTest.class.getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
        IData result = WSDCompiler.compile(null, url, Locale.ENGLISH);

        IDataCursor c = result.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        WSD wsd = (WSD) IDataUtil.get(c, "wsdObj");
        assertEquals("Calc", wsd.getName());
        assertEquals("urn:calc", wsd.getTargetNamespace());

        // Port types come back as folders, and the operations of a folder can be looked up by
        // name; the input message of add must resolve to the qualified name TwoNumbers.
        Folder folder = wsd.getFolders()[0];
        assertEquals(2, folder.getOperations().length);
        assertEquals("TwoNumbers", folder.getOperations("add")[0].getInput().getMessage().getQName().getNCName());

        Binding binding = wsd.getBindings()[0];
        // The protocol code is compared as a raw number, and the binding's port type must equal
        // the folder read above.
        assertEquals(2, binding.getProtocol());
        assertEquals(folder, binding.getPortType());
        assertEquals(2, binding.getOperationInfos().length);

        Service service = wsd.getServices()[0];
        Port port = service.getPort("CalcPort");
        assertEquals(binding, port.getBinding());
        // The port's extensibility element must be the one named address.
        assertEquals("address", port.getExtendedElement().getQName().getNCName());
    }

    @Test
    void aMessageWithAnUndeclaredPrefixGivesAnError() throws Exception {
        // The input refers to prefix nope, which HEAD never declares, so resolving the message
        // fails.
        IData result = compileText(HEAD + "<wsdl:portType name='P'><wsdl:operation name='o'>"
            + "<wsdl:input message='nope:M'/></wsdl:operation></wsdl:portType></wsdl:definitions>");

        IDataCursor c = result.getCursor();
        assertEquals("false", IDataUtil.getString(c, "isSuccessful"));
        Values[] errors = (Values[]) IDataUtil.get(c, "errors");
        // Only the first entry of the errors array is checked.
        assertEquals("XSDC-009", errors[0].getString("errorCode"));
    }

    @Test
    void nestedExtensibilityElementsKeepAllTheirSiblings() throws Exception {
        // The binding input holds one multipartRelated element with two mime:part children, so the
        // test can check that nesting keeps every sibling and not only one.
        IData result = compileText(HEAD + "<wsdl:portType name='P'><wsdl:operation name='o'>"
            + "<wsdl:input message='tns:M'/></wsdl:operation></wsdl:portType>"
            + "<wsdl:binding name='B' type='tns:P'><wsdl:operation name='o'><wsdl:input>"
            + "<mime:multipartRelated><mime:part name='a'/><mime:part name='b'/></mime:multipartRelated>"
            + "</wsdl:input></wsdl:operation></wsdl:binding></wsdl:definitions>");

        WSD wsd = (WSD) IDataUtil.get(result.getCursor(), "wsdObj");
        OperationBindingInfo op = wsd.getBindings()[0].getOperationInfos()[0];
        ExtendedElement multipart = op.getInput().getExtendedElements()[0];
        // getChildren must return both parts, in a non-null array of length 2.
        ExtendedElement[] parts = multipart.getChildren();
        assertNotNull(parts);
        assertEquals(2, parts.length);
    }
}
