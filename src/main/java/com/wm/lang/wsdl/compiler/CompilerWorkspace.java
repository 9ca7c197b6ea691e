/*
 * Holds the shared state of one WSD compile. A stack of WSDInfoSet tracks which definitions are
 * being read, and the first one pushed stays as the top-level fallback for the target namespace.
 * Expression translators fill the working Vectors, which are read back as typed arrays; consumers
 * such as BindingOperationExp empty them after each component. Errors collect as Values records,
 * and packageResults folds them into the result IData together with the compiled WSD.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * The state of one WSD compile: the symbols of the first pass, the lists the expressions fill
 * and empty while translating, the finished components by name, and the errors.
 */
public class CompilerWorkspace extends WSDWorkspace
{
    private static final Name TARGET_NS = Name.create("targetNamespace");

    Namespace ns;
    Locale locale;
    IData _source;
    WSD _wsd;

    Vector _messageSymbol = new Vector();
    Vector _folderSymbol = new Vector();
    Vector _bindingSymbol = new Vector();
    Vector _serviceSymbol = new Vector();

    Vector _operations = new Vector();
    Vector _parts = new Vector();
    Vector _signatures = new Vector();
    Vector _bindingOperations = new Vector();
    Vector _serExtendedElements = new Vector();
    Vector _portExtendedElements = new Vector();
    Vector _bindingExtendedElements = new Vector();
    Vector _boperExtendedElements = new Vector();
    Vector _sigExtendedElements = new Vector();
    Vector _extendedElements = new Vector();
    Vector _extendedAttributes = new Vector();

    Hashtable _messages = new Hashtable();
    Hashtable _folders = new Hashtable();
    Hashtable _bindings = new Hashtable();
    Hashtable _services = new Hashtable();
    Hashtable _ports = new Hashtable();

    private Stack _current = new Stack();
    /** the first WSD pushed: the top-level definitions */
    WSDInfoSet _top;
    private Vector _errors = new Vector();

    void pushCurrent(WSDInfoSet wis)
    {
        // Only the first push ever sets _top, so it keeps the outermost definitions even after the
        // stack empties.
        if (_top == null)
            _top = wis;
        _current.push(wis);
    }

    void popCurrent()
    {
        _current.pop();
    }

    /** The targetNamespace of the WSD being symbolized, else of the top-level one. */
    String getTargetNamespace()
    {
        // Falls back to _top once every push has been popped; returns null when nothing was pushed
        // or there is no definitions element.
        WSDInfoSet wis = _current.isEmpty() ? _top : (WSDInfoSet) _current.peek();
        if (wis == null || wis.getDefination() == null)
            return null;
        return wis.getDefination().getAttributeValue(null, TARGET_NS);
    }

    SymbolComponent[] getMessageSymbols() { return (SymbolComponent[]) toArray(_messageSymbol, new SymbolComponent[_messageSymbol.size()]); }

    SymbolComponent[] getFolderSymbols() { return (SymbolComponent[]) toArray(_folderSymbol, new SymbolComponent[_folderSymbol.size()]); }

    SymbolComponent[] getBindingSymbols() { return (SymbolComponent[]) toArray(_bindingSymbol, new SymbolComponent[_bindingSymbol.size()]); }

    SymbolComponent[] getServiceSymbols() { return (SymbolComponent[]) toArray(_serviceSymbol, new SymbolComponent[_serviceSymbol.size()]); }

    /**
     * The order follows the Hashtable, not the order in which the components were added.
     */
    Message[] getMessages() { return (Message[]) _messages.values().toArray(new Message[_messages.size()]); }

    Folder[] getFolders() { return (Folder[]) _folders.values().toArray(new Folder[_folders.size()]); }

    Binding[] getBindings() { return (Binding[]) _bindings.values().toArray(new Binding[_bindings.size()]); }

    Service[] getServices() { return (Service[]) _services.values().toArray(new Service[_services.size()]); }

    Operation[] getOperations() { return (Operation[]) toArray(_operations, new Operation[_operations.size()]); }

    Part[] getParts() { return (Part[]) toArray(_parts, new Part[_parts.size()]); }

    Signature[] getSignatures() { return (Signature[]) toArray(_signatures, new Signature[_signatures.size()]); }

    OperationBindingInfo[] getBindingOperations() { return (OperationBindingInfo[]) toArray(_bindingOperations, new OperationBindingInfo[_bindingOperations.size()]); }

    /** The ports of the service being translated; they are handed on once. */
    Port[] getPorts()
    {
        // Clearing the table means a second call returns an empty array, so each service gets only
        // the ports added since the last call.
        Port[] ports = (Port[]) _ports.values().toArray(new Port[_ports.size()]);
        _ports.clear();
        return ports;
    }

    /**
     * @param kind 1 service, 2 port, 3 binding, 8 binding operation, 9 signature, other values
     *             the nested list
     */
    ExtendedElement[] getExtendedElements(int kind)
    {
        Vector v;
        // Each kind picks its own Vector so that nested extension elements do not mix; any key not
        // listed falls to the general list.
        switch (kind)
        {
            case WSDLKeys.SERVICE: v = _serExtendedElements; break;
            case WSDLKeys.PORT: v = _portExtendedElements; break;
            case WSDLKeys.BINDING: v = _bindingExtendedElements; break;
            case WSDLKeys.OPERATION_BINDING_INFO: v = _boperExtendedElements; break;
            case WSDLKeys.SIGNATURE: v = _sigExtendedElements; break;
            default: v = _extendedElements;
        }
        return (ExtendedElement[]) toArray(v, new ExtendedElement[v.size()]);
    }

    ExtendedElement[] getExtendedElements()
    {
        // Kind 0 goes through the switch above; unless a key constant equals 0, it returns the
        // general list.
        return getExtendedElements(0);
    }

    ExtendedAttribute[] getExtendAttributes()
    {
        return (ExtendedAttribute[]) toArray(_extendedAttributes, new ExtendedAttribute[_extendedAttributes.size()]);
    }

    void addError(String identifier, String errorCode, LocalizedMessage errorMessage)
    {
        Values error = new Values(4);
        error.put("identifier", identifier);
        error.put("errorCode", errorCode);
        // The message is rendered now, in the workspace locale or the JVM default when none is
        // set, so later locale changes do not alter stored errors.
        error.put("errorMessage", errorMessage.getLocalizedMessage(locale != null ? locale : Locale.getDefault()));
        _errors.addElement(error);
    }

    /** The errors, or null if there are none. */
    Values[] getErrors()
    {
        // Returns null rather than an empty array when no error was recorded.
        return _errors.isEmpty() ? null : (Values[]) toArray(_errors, new Values[_errors.size()]);
    }

    /** isSuccessful, errors, warnings and the compiled WSD under wsdObj. */
    public IData packageResults()
    {
        IData results = super.packageResults();
        IDataCursor idc = results.getCursor();
        // isSuccessful is overwritten only when errors exist; otherwise whatever the parent's
        // results hold is kept.
        if (!_errors.isEmpty())
        {
            IDataUtil.put(idc, "isSuccessful", "false");
            IDataUtil.put(idc, "errors", getErrors());
        }
        // wsdObj is put even when errors exist and holds whatever _wsd is, including null.
        IDataUtil.put(idc, "wsdObj", _wsd);
        // Releases the cursor before the results leave this method.
        idc.destroy();
        return results;
    }

    private static Object[] toArray(Collection c, Object[] a)
    {
        // Every caller passes an array of exactly the collection's size, so toArray fills and
        // returns that typed array instead of allocating one.
        return c.toArray(a);
    }
}
