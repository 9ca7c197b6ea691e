/*
 * A command-line driver for FSValuesHash: it opens a store, runs the write pattern chosen by the
 * first argument, and prints the store. The -s, -t and -z modes use fixed keys; -zr and -z time
 * ten thousand puts.
 */
package com.wm.util.queue;

import com.wm.util.Values;

import java.io.IOException;

public class ValuesHashTest
{

    public static void main( String[] args )
            throws Exception
    {
	    String usage = "test: [ -t | -z]";
	
		String qName;
		// The store name comes only from a second argument; with one argument or none it is
		// "test".
		if(args.length==2) qName=args[1];
		else qName="test";
	    FSValuesHash test = FSValuesHash.create(null,qName);

	    // With no arguments or with -r nothing is written, so the store is only opened and
	    // printed.
	    if(args.length>=1 && !args[0].equals("-r"))
	    {
	        if(args[0].equals("-s"))
	        {
	            test.put("xxx", new Values());
	            test.put("yyy", new Values());
	            test.close();
	        }
	        else if (args[0].equals("-t"))
	        {
	            Object v1[][] = { { "small", new byte[100] } };
	            Object v2[][] = { { "medium", new byte[200] } };
	            Object v3[][] = { { "large", new byte[400] } };
	            Values small = new Values(v1);
	            Values medium = new Values(v2);
	            Values large = new Values(v3);
	
	            test.put("SML100", small);
	            test.put("BIG400", large);
	            test.put("MED200", medium);
	            test.remove("BIG400");
	            test.remove("SML100");
	            test.put("BIG400", large);
	
	            test.close();
				// Reopening means the printout below comes from a fresh instance of the closed
				// store.
				test = FSValuesHash.create(null,qName);
	        }
	        else if (args[0].equals("-z"))
	        {
	            ztest(test, false);
	        }
	        else if (args[0].equals("-zr"))
	        {
	            ztest(test, true);
	        }
	        else
	        {
	            System.err.println(usage);
	        }
	    }
	    
	    System.out.println(test.toString());
    }
    
    
    private static void ztest(FSValuesHash test, boolean replace) throws IOException
    {
        int i, ops = 10000;
        // The low 16 bits of the clock, for example 1234, give keys such as "1234-0", so each run
        // adds new keys.
        String prefix = Long.toString(System.currentTimeMillis() & 0xFFFF);
        System.out.println("---( starting size: " + test.size() + " replace: " + replace + " )---");
        long start = System.currentTimeMillis();
        for(i = 0; i < ops; i++)
        {
            Values v = new Values();
            v.put("num", prefix + "-" + Long.toString(i));
            try
            {
	            // With replace the keys are just "0" to "9999", so repeated runs overwrite the
	            // same entries.
	            if (replace)
	            {
	                test.put(Long.toString(i), v);
	            }
	            else
	            {
	                test.put(prefix + "-" + Long.toString(i), v);
	            }
            }
            catch(Exception e)
            {
                System.out.println( i + ") " + v );
                e.printStackTrace();
                break;
            }
        }
        long time = System.currentTimeMillis() - start;
        // On an exception i counts the finished puts; 10000 puts in 2000 ms print 5000 ops/sec.
        System.out.println("ops: " + ops + " time: " + time + " = " + (i * 1000 / time) + " ops/sec");
    }
    
}
