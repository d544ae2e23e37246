package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ndbcBattery": decodes NDBC battery voltages.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class NdbcBattery extends DecodesFunction
{
	/** Creates the function. */
	public NdbcBattery()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// Scripts refer to the function by this string; a rename breaks every script that calls
		// it.
		return "ndbcBattery";
	}
}
