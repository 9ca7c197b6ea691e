/*
 * Times three loops over an iteration count taken from the command line: a guarded cast where
 * instanceof fails, one where it succeeds, and a bare cast inside try/catch, printing each elapsed
 * time.
 */
package com.wm.lang.flow;

public class CastTest
{
	public static void main(String[] argv)
	{
		Object		a = new com.wm.lang.flow.ClassA();
		Object		b = new com.wm.lang.flow.ClassB();
		long		start, stop;

		if (argv.length != 1)
		{
			System.out.println("java CastTest <number-of-iterations>");
			return;
		}

		long	sample;

		try
		{
			// Integer.parseInt limits the count to int range even though sample is a long; a
			// non-numeric argument prints a message and ends the run.
			sample = Integer.parseInt(argv[0]);
		}
		catch (NumberFormatException exc)
		{
			System.out.println("argument must be a number");
			return;
		}

		start = System.currentTimeMillis();
		com.wm.lang.flow.ClassB c;
		for (long i = 0; i < sample; i++)
			if (a instanceof com.wm.lang.flow.ClassB) // DO NOT SIMPLIFY
				c = (com.wm.lang.flow.ClassB)a;
		stop = System.currentTimeMillis();

		showResults("Unsuccessful instanceof check", start, stop);

		start = System.currentTimeMillis();
		for (long i = 0; i < sample; i++)
			if (b instanceof com.wm.lang.flow.ClassB) // DO NOT SIMPLIFY
				c = (com.wm.lang.flow.ClassB)b;
		stop  = System.currentTimeMillis();

		showResults("Successful instanceof check", start, stop);

		start = System.currentTimeMillis();
		for (long i = 0; i < sample; i++)
		{
			try
			{
				c = (com.wm.lang.flow.ClassB)b;
			}
			catch (ClassCastException exc)
			{
			}
		}
		stop  = System.currentTimeMillis();

		showResults("Successful class cast", start, stop);
	}

	static void showResults(String msg, long start, long stop)
	{
		// Integer division truncates milliseconds to whole seconds, so 1999 ms prints 1 sec and
		// short runs print 0.
		System.out.println(msg + ": " + ((stop - start)/1000) + " sec");
	}
}
