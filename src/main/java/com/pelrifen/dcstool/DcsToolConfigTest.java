/*
 * Loads the configuration through its shared instance and prints every stored property to standard
 * output.
 */
package com.pelrifen.dcstool;

import java.io.IOException;

public class DcsToolConfigTest
{
	public DcsToolConfigTest()
	{
	}

	public static void main(String[] args)
		throws IOException
	{
		DcsToolConfig.instance().save(System.out);
	}
}
