/*
 * Parses scope parameter strings of the form type(name=args) into parameter objects. "param"
 * yields a StringParam holding one string, or a string array when the name ends in []. "rparam"
 * yields a RecordParam holding Values records built from {key=value;...} groups. Parsing runs once
 * in the constructor through parseArgs, and getValue returns the result.
 */
package com.wm.util.template;

import com.wm.util.StringParser;
import com.wm.util.Strings;
import com.wm.util.Values;

public class ScopeParams
{
	public final static int PARAM_STRING = 1;
	public final static int PARAM_RECORD = 2;
	
	/*
		nv = scope param
				scopeParam = param(varName=arg1,arg2,...,argN) |
			  					 rparam(rvarName=rec1|rec2|...|recN)
			  varName    = id | id[]
			  recN       = { name1=arg1,arg2,...,argN;
			  								 ...
			  	    					nameN=arg1,arg2,...,argN; }
			  argN       = value | 'value'
			  id = a-z,A-Z,_,$,0-9	    					
	 */
	
	public static GenericParam create(String arg)
	{
		int lpar;
	  int epos;
	  // Returns null when the input is too short, has no '(' or no '=' after it, does not end in
	  // ')', or has an unknown type. Example: "param(ids[]=a,b)" gives type "param", name "ids"
	  // with dim 1, and args "a,b".
	  int rpar = arg.length()-1;
	  if( arg == null || arg.length() < 3 
	  	  || (lpar = arg.indexOf('(')) < 0
	  	  || (epos = arg.indexOf('=',lpar)) < 0
	  	  || arg.charAt(rpar) != ')')
	    return null;
	  String typeS = arg.substring(0,lpar);
	  String name = arg.substring(lpar+1,epos);
	  String args = arg.substring(epos+1,rpar);
	  int dim;
	  if(name.endsWith("[]") )
	  {
	    dim = 1;
	    name = name.substring(0,name.length()-2);
	  } else dim = 0;
	  
	  if(typeS.equals("param"))
	    return new StringParam(name,dim,args);
	  else if(typeS.equals("rparam"))
	    return new RecordParam(name,dim,args);
	  else
	    return null;
	}
		
	public abstract static class GenericParam
	{
		  String name;
		  int dim;
		  Object value;
		  
		  /**
		   * parseArgs runs inside this constructor after name and dim are assigned, so subclasses
		   * can rely on both.
		   */
		  protected GenericParam(String name, int dim, String value)
		  {
		    this.name = name;
		    this.dim = dim;
		    parseArgs(value);	
		  }
		  public abstract int getType();
		  
		  public abstract void parseArgs(String args);
		  
		  public String getName() { return name; }
		  public int getDimensions() { return dim; }
		  public Object getValue() { return value; }
		  
		  protected void setValue( Object val ) { value = val; }
	 
		  public String toString()
		  { 
		    return "SP:("+getName()+"="+ getValue()+")";
		  }
	}
	
	static class StringParam extends GenericParam
	{
    public StringParam(String name, int dim, String args)
    {
      super(name,dim,args);
    }
    
	  public int getType() { return PARAM_STRING; }
	  
    public void parseArgs(String args)
    {
      // Splits on commas with single quotes for quoting. With no tokens the value stays null, and
      // a scalar param keeps only the first token.
      StringParser st = new StringParser(args,',','\'');
      int count = st.countTokens();
      
      if(count == 0)
        return;
      if(dim != 0)
      {
        String[] s = new String[count];
        for(int i =0; i < s.length; i++)
          s[i] = st.nextToken();       
            
        setValue(s); 
      } else
        setValue(st.nextToken());
    }	  
	}
	
	static class RecordParam extends GenericParam
	{
	  public RecordParam(String name, int dim, String args)
	  {
	    super(name,dim,args);
	  }
	  public int getType() { return PARAM_RECORD; }
	  
	  public void parseArgs(String args)
	  {
	    // Each |-separated token becomes one record; a scalar rparam keeps only the first.
	    StringParser st = new StringParser(args,"|","'",true);
	    int count = st.countTokens();
	    
	    if(count == 0) 
	     return; 
	    if(dim != 0)
	    {
	      Values v[] = new Values[count];
	      for(int i = 0; i < v.length; i++)
	        v[i] = parseValues(st.nextToken());  
	      setValue(v);	    
      } else
        setValue(parseValues(st.nextToken()));
	  }
	  
	  private Values parseValues(String arg)
	  {
      // A record must be wrapped in braces. Each ;-separated entry is re-parsed as param(entry),
      // and malformed entries are dropped. Text without braces, or with no entries, yields null.
      if(arg.startsWith("{") && arg.endsWith("}"))
	    {
        arg = arg.substring(1,arg.length()-1);
        StringParser st = new StringParser(arg, ";","'",true);
        int count = st.countTokens();
        
        if( count == 0 )
          return null;
        
        Values nv = new Values();
        for(int i = 0; i < count; i++ )
        {
          GenericParam sp = create( Strings.cat("param(",st.nextToken(),")"));
          if( sp != null )
          nv.put(sp.getName(),sp.getValue());
        }
        return nv;
	    }	  
	    return null;
	  }
	}
}
