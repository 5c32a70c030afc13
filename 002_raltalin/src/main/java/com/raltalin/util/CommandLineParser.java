/*
 * Turns an argument array into a table of option names, with the "--" removed, mapped to their
 * values.
 */
package com.raltalin.util;

import java.util.Hashtable;

public class CommandLineParser
{
	public final static String argumentMarker = "--";

	public static void main(String[] args)
	{

	}

	public static Hashtable<String,String> parseArgs(String[] args)
	{
		Hashtable<String,String> g = new Hashtable<String,String>();
		if (args != null)
		{
			for (int i=0; i<args.length; i++)
			{
				String k = args[i];
				if (k.startsWith(argumentMarker))
				{
					k = k.substring(argumentMarker.length());
					String v = "";
					// The value is the following argument unless it starts with "--"; for example,
					// --a x --b gives a=x and b="". A repeated option keeps its last value.
					if (i+1 < args.length)
					{
						String k2 = args[i+1];
						if (!k2.startsWith(argumentMarker))
						{
							v = k2;
						}
					}
					g.put(k,v);
				}
			}
		}
		return g;
	}
}
