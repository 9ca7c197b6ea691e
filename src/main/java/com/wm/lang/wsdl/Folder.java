package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * Port type holding named operations; several operations may share a name and differ only by
 * messages.
 */
public class Folder extends WSDComponent{
   QName _name;
   Vector _operations;

   private Folder(){}

private Folder(QName name, Vector ops)
{
   _name = name;
   _operations = ops;
}

 public static Folder create(QName name, Operation[] oa)
 {
     Vector ops = WSDComponent.toVector(oa);
     return new Folder(name, ops);
 }

   /**
    * Returns an array of operations in this Folder, or null
    * if there are none.
    */
   public Operation[] getOperations()
   {
       Operation[] oa;
       if(_operations != null)
       {

           int len = _operations.size();
           oa =  new Operation[len];
           _operations.copyInto(oa);
           return oa;
       }
       return null;
   }


   /**
    * Gets all Operations with the requested name. Will return null if no such
    * operation exists.
    * @param ncName String name of the requested Operations
    * @return array of the matching operations.
    */
   public Operation[] getOperations(String ncName)
   {
      Operation[] oa = getOperations();
      Vector holder = new Vector();//hold some temporary objects
      if(oa != null)
      {
         Operation o = null;
         String temp = null;
         for(int i = 0; i < oa.length;i++)
         {
             o = oa[i];
             temp = (o != null) ? o.getName() : null;
             if(temp != null && temp.equals(ncName))
             {
                 holder.addElement(o);
             }
         }
         int size = holder.size();
         if(size > 0)
         {
             Operation[] operations = new Operation[size];
             holder.copyInto(operations);
	         return operations;
         }
         else
         {
 	 	     return null;
         }
      }
      else
      {
          return null;
      }
   }

   /**
    * Gets the requested Operation. Will return null if no such
    * operation exists. The inputMessage and outputMessage parameters
    * are used to determine the operations criteria.
    * @param ncName String name of the requested Operation
    * @param inputMessage Name of an input message. Can be null
    * @param outputMessage Name of an output message. Can be null
    * @return Operation object of the requested operation.
    */
   public Operation getOperation(  String ncName,
   								                 QName inputMessage,
   								                 QName outputMessage)
   {
      Operation[] oa = getOperations(ncName);
      if(oa != null)
      {
         String temp = null;
         Signature input = null, 
    	       output = null, 
    	       fault = null;
         QName _inputMsg = null,
               _outputMsg = null,
               _faultMsg = null;
         for(int i = 0; i < oa.length;i++)
         {
          input = oa[i].getInput();
          output = oa[i].getOutput();

          _inputMsg = (input != null && input.getMessage() != null) ? 
                         input.getMessage().getQName() : null;
          _outputMsg = (output != null && output.getMessage() != null) ? 
                         output.getMessage().getQName() : null;

          // Faults are not compared, so two operations that differ only in faults resolve to the
          // first one.
          if(inputMessage == _inputMsg && outputMessage == _outputMsg)
          {
            return oa[i];
          }
         }
         return null;
      }
      else
      {
          return null;
      }
   }

   public QName getQName()
   {
      return _name;
   }

	public String getName()
	{
		return null;
	}

   public boolean hasQName()
   {
      return true;
   }

   /**
    * Creates the list lazily, so a Folder built from a null array can still take operations.
    */
   public void addOperation(Operation o)
   {
      if(_operations != null)
         _operations.addElement(o);
      else
      {
         _operations = new Vector();
         _operations.addElement(o);
      }
   }

   public boolean removeOperation(Operation o)
	{
		return false;
	}

   /**
    * Component type code 4 identifies port types.
    */
   public int getComponentType()
   {
		return WSDLKeys.FOLDER;
   }
}
