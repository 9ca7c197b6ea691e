/*
 * Describes one operation by its plain name, nullable input and output Signatures, fault
 * Signatures, parameter order and an optional extra signature list. It is identified by name
 * rather than by QName, which is how Folder's getOperations(String) finds it.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

public class Operation extends WSDComponent {
    String _operName;
    Signature _input;
    Signature _output;
    Signature[] _fault;
    Signature[] _sigList;
    String[] _parameterOrder;

   private Operation(){}

   /**
    * This form leaves _sigList null, so getSigList returns null for operations built through the
    * five-argument create.
    */
   private Operation( String operName,
                      Signature input,
                      Signature output,
                      Signature[] fault,
                      String[] parameterOrder)
   {
       _operName = operName;
       _input = input;
       _output = output;
       _fault = fault;
       _parameterOrder = parameterOrder;
   }

   private Operation( String operName,
           Signature input,
           Signature output,
           Signature[] fault,
           String[] parameterOrder,
           Signature[] sigList)
	{
		_operName = operName;
		_input = input;
		_output = output;
		_fault = fault;
		_parameterOrder = parameterOrder;
		_sigList = sigList;
	}

   public static Operation create( String operName,
                    				Signature input,
                    				Signature output,
                    				Signature[] fault,
                    				String[] parameterOrder)
   {
      return new Operation(operName, input, output, fault, parameterOrder);
   }

   public static Operation create( String operName,
   								Signature input,
   								Signature output,
   								Signature[] fault,
   								String[] parameterOrder,
   								Signature[] sigList)
   {
      return new Operation(operName, input, output, fault, parameterOrder,sigList);
   }
   
   public Signature getInput()
   {
       return _input;
   }

   public Signature getOutput()
   {
       return _output;
   }

   /**
    * The array getters return the stored arrays themselves, not copies, so changes made through
    * them alter this operation.
    */
   public Signature[] getFault()
   {
       return _fault;
   }

   public Signature[] getSigList()
   {
      return _sigList;
   }

   public String[] getParaOrder()
   {
       return _parameterOrder;
   }

   public String getName()
   {
       return _operName;
   }

   /**
    * Identified by name only, so getQName is null and hasQName reports false, the reverse of
    * Binding and Folder.
    */
   public QName getQName()
   {
      return null;
   }

   public boolean hasQName()
   {
      return false;
   }

   public int getComponentType()
   {
		return WSDLKeys.OPERATION;
   }
}
